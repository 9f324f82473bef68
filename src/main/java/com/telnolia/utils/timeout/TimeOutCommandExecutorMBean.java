/*
 * JMX view of timed-out command threads: count, keys, and one thread's stack.
 */
package com.telnolia.utils.timeout;

public interface TimeOutCommandExecutorMBean {

    public int getLockedThreadCount();

    public String getLockedThreads();
    
    public String getThreadStack(String key);
    
}
