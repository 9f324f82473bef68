/*
 * Base for a command whose work in execute runs inside run(): any Throwable is stored for
 * getError, running is true during the call, and subclasses set result for getResult.
 */
package com.telnolia.utils.timeout;

public abstract class TimeOutCommand extends Thread {
    protected transient volatile boolean running;
    protected transient Object result;
    protected transient  Throwable error;
    
    public abstract String getCommandName();
    
    public abstract void doInterrupt();
	
	public abstract void execute() throws Exception;
	
	@Override
    public void run() {
		try {
			this.running = true;
			this.execute();
			
		} catch (Throwable t) 	{
			this.error = t;
		} 
		this.running = false;
	}
	
    public boolean isRunning() {
        return this.running;
    }
	
    public Object getResult() {
        return result;
    }

    public Throwable getError() {
        return error;
    }
	
}
