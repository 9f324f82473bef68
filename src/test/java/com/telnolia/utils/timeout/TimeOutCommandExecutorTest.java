package com.telnolia.utils.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

public class TimeOutCommandExecutorTest {

	/** Waits for its latch, ignoring interruptions, then keeps what it is given as its result or error. */
	static final class LatchCommand extends TimeOutCommand {
		private final CountDownLatch latch;
		private final Object outcome;

		LatchCommand(final CountDownLatch latch, final Object outcome) {
			this.latch = latch;
			this.outcome = outcome;
		}

		@Override
		public String getCommandName() {
			return "latch command";
		}

		@Override
		public void doInterrupt() {
		}

		@Override
		public void execute() throws Exception {
			while (latch.getCount() > 0) {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// stuck
				}
			}
			if (outcome instanceof Exception) {
				throw (Exception) outcome;
			}
			result = outcome;
		}
	}

	@Test
	public void commandEndingInTimeKeepsItsResultOrError() throws Exception {
		LatchCommand done = new LatchCommand(new CountDownLatch(0), "done");
		TimeOutCommandExecutor.getInstance().execute(done, 5000, 1);
		assertEquals("done", done.getResult());
		Exception failure = new IllegalStateException("failed");
		LatchCommand failed = new LatchCommand(new CountDownLatch(0), failure);
		TimeOutCommandExecutor.getInstance().execute(failed, 5000, 1);
		assertSame(failure, failed.getError());
	}

	@Test
	public void overrunningCommandIsListedOverJmx() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		try {
			TimeOutCommandExecutor.getInstance().execute(new LatchCommand(latch, null), 100, 2);
			fail("no timeout");
		} catch (TimeoutException e) {
			// expected
		}
		try {
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			ObjectName name = new ObjectName("Integrator:type=Arch,name=TimeOutExecutor");
			assertEquals(1, mbs.getAttribute(name, "LockedThreadCount"));
			String locked = (String) mbs.getAttribute(name, "LockedThreads");
			assertTrue(locked, locked.startsWith("[latch command - "));
			String key = locked.substring(1, locked.length() - 1);
			String stack = (String) mbs.invoke(name, "getThreadStack", new Object[] {key},
					new String[] {String.class.getName()});
			assertTrue(stack, stack.contains("LatchCommand.execute"));
		} finally {
			latch.countDown();
		}
	}
}
