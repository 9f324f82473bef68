/*
 * Runs a TimeOutCommand on a new thread per attempt, waiting up to the timeout for each, and
 * blocks the caller until one attempt ends in time or all are used. If none does, the last
 * attempt's thread is kept in a concurrent map under a descriptive key and TimeoutException is
 * thrown. With remote JMX enabled, the singleton is registered as an MBean exposing those kept
 * threads.
 */
package com.telnolia.utils.timeout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

public class TimeOutCommandExecutor implements TimeOutCommandExecutorMBean {
	private static final Logger LOG = Logger.getLogger(TimeOutCommandExecutor.class);
	private static TimeOutCommandExecutor instance = new TimeOutCommandExecutor();
	/**
	 * SimpleDateFormat is not thread-safe, so each use locks on it.
	 */
	private final transient SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH);
	private final transient Map<String, Thread> lockedThreads = new ConcurrentHashMap<String, Thread>();
	
	static {
        // Only the presence of the property counts, not its value.
        boolean jmxEnabled = System.getProperties().containsKey("com.sun.management.jmxremote");
        if (jmxEnabled) {
            try {
            	ArrayList<MBeanServer> servers =  MBeanServerFactory.findMBeanServer(null);
            	// Takes the first server found; with none, get(0) throws and the warning below is
            	// logged instead.
            	MBeanServer mbs = servers.get(0);
            	mbs.registerMBean(instance, ObjectName.getInstance("Integrator:type=Arch,name=TimeOutExecutor"));
            } catch (Exception e) {
            	LOG.warn("Could not register this MBean", e);
            }
        }
    }
	
	public static TimeOutCommandExecutor getInstance() {
		return instance;
	}

	/**
	 * Total wait is about retry × timeout: with timeout 2000 and retry 3, that is up to three 2 s
	 * attempts, roughly 6 s, before the exception. A timeout of 0 makes each attempt wait without
	 * limit, as Thread.join(0) does.
	 */
	public void execute(final TimeOutCommand cmd, final long timeout, final int retry) throws TimeoutException 	{
	   
		TimeOutThread execThread = instance.new TimeOutThread(cmd, timeout, retry);
		execThread.start();
		
		try {
		    execThread.join();
		} catch (InterruptedException e) {
		    LOG.debug(e.getMessage(), e);
		    // Restores the interrupt flag; the check below then runs while attempts may still be
		    // going.
		    Thread.currentThread().interrupt();
		}
		
		if(!execThread.isFinished()) {
		    String now;
		    synchronized (sdf) {
		        now = sdf.format(new Date());
		    }
		    // Only the final attempt's thread is recorded; earlier timed-out attempts, which may
		    // still be running, are not kept.
		    String key = cmd.getCommandName() + " - " + execThread.getThread().getName() + " - " + now + " (Id=" + execThread.getThread().getId() + ")";
		    lockedThreads.put(key, execThread.getThread());
		    throw new TimeoutException("Timeout on comand execution: " + cmd.getCommandName());
		}
	}
	
	class TimeOutThread extends Thread {
	    private transient boolean finished;
	    private final transient TimeOutCommand cmd; 
	    private final transient long timeout;
	    private final transient int retry;
	    private final transient long waitTime;
	    private transient Thread thr;
	    
	    public TimeOutThread(final TimeOutCommand cmd, final long timeout) {
            this(cmd, timeout, 1);
        }
        
	    public TimeOutThread(final TimeOutCommand cmd, final long timeout, final int retry) {
	        this(cmd, timeout, retry, 0);
	    }
	    
        public TimeOutThread(final TimeOutCommand cmd, final long timeout, final int retry, final long waitTime) {
	        this.cmd = cmd;
            this.timeout = timeout;
            this.retry = retry;
            this.waitTime = waitTime;
        }
	    
        public void run() {
        		
        		LOG.info("Start comand: " + cmd.getCommandName());
        		for (int i = 0; i < this.retry; i++) {
        			LOG.info("Retry: " + (i+1));
        			
        			// The same command object is the Runnable of every attempt, so its result,
        			// error and running fields are shared across attempts.
        			this.thr = new Thread(cmd);
        			thr.start();
        			
        			try {
        				thr.join(this.timeout);
        			} catch (InterruptedException e) {
        			    LOG.debug(e.getMessage(), e);
        			}
        			
        			// Completion is judged by whether this attempt's thread is still alive, as an
        			// earlier attempt that ends late clears the command's running flag.
        			if (!thr.isAlive()) {
        			    finished = true;
        			    break;
        			}
        			
        			// still running after the timeout: interrupt it and try again
        			cmd.doInterrupt();
        			// Interruption stops only code that checks the flag or blocks interruptibly,
        			// so the attempt may keep running.
        			thr.interrupt();
        			
        			// The pause follows the final timed-out attempt too; execute passes no wait
        			// time, so it is 0 there.
        			if (waitTime > 0) {
        			    try {
        			        Thread.sleep(waitTime);
        			    } catch (InterruptedException e) {}
        			}
        			if (i >= retry)
        				finished = false;
        			LOG.info("Finish comand: " + cmd.getCommandName());
        		}
	    }
        
        /**
         * True only when some attempt's thread ended within the timeout.
         */
        public boolean isFinished() {
            return finished;
        }
        
        public Thread getThread() {
            return thr;
        }
	}
	   
    @Override
    public int getLockedThreadCount() {
        return lockedThreads.size();
    }

    @Override
    public String getLockedThreads() {
        return lockedThreads.keySet().toString();
    }
    
    /**
     * The map's live key view: removing a key through it drops that entry.
     */
    public Set<String> getLockedThreadsKeys() {
        return lockedThreads.keySet();
    }

    @Override
    public String getThreadStack(String key) {
        Thread thread = lockedThreads.get(key);
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(thread.getName()).append(" (id=").append(thread.getId()).append(")").append("\r\n")
                .append("------------------------------------------------------")
                .append("\r\n");
        // A thread that has ended gives an empty stack, leaving just the header.
        StackTraceElement[] stack = thread.getStackTrace();
        for (StackTraceElement ste : stack) {
            sBuilder.append(ste.toString()).append("\r\n");
        }
        return sBuilder.toString();
    }
    


}
