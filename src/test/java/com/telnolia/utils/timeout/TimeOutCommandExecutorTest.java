/*
 * Drives the shared executor with two commands that ignore interruption: one blocked on a latch,
 * one busy-waiting per attempt. The tests check result and error on time, a timeout while a retry
 * still runs, and a stuck thread counted and readable over JMX.
 */
package com.telnolia.utils.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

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
			// await returns early only on an interrupt, which is swallowed, so the loop ends only
			// when the count reaches zero.
			while (latch.getCount() > 0) {
				try {
					latch.await();
				} catch (InterruptedException e) {
					// stuck
				}
			}
			// A thrown outcome is what the executor's getError is expected to return.
			if (outcome instanceof Exception) {
				throw (Exception) outcome;
			}
			result = outcome;
		}
	}

	/** Its first attempt overruns the timeout a little, ignoring interruptions; the next one overruns it for good. */
	static final class SlowAttemptsCommand extends TimeOutCommand {
		private final AtomicInteger attempts = new AtomicInteger();

		@Override
		public String getCommandName() {
			return "slow attempts";
		}

		@Override
		public void doInterrupt() {
		}

		@Override
		public void execute() throws Exception {
			// The deadline is set first: at 450 ms, an attempt overruns the 300 ms timeout by
			// about 150 ms.
			long end = System.currentTimeMillis() + 450;
			if (attempts.incrementAndGet() > 1) {
				Thread.sleep(5000);
			}
			// A busy loop rather than a sleep, so an interrupt cannot end it.
			while (System.currentTimeMillis() < end) {
				// busy, deaf to interruptions
			}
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
	public void retryStillRunningTimesOutWhenAnEarlierAttemptEnds() throws Exception {
		try {
			// Attempt 1 times out at 300 ms and the retry starts sleeping 5000 ms; attempt 1 ends
			// at 450 ms, yet execute must still throw, since the running attempt has not ended.
			TimeOutCommandExecutor.getInstance().execute(new SlowAttemptsCommand(), 300, 2);
			fail("no timeout");
		} catch (TimeoutException e) {
			// expected
		}
	}

	@Test
	public void overrunningCommandIsListedOverJmx() throws Exception {
		// Other tests may leave stuck threads in the shared executor, so only the increase is
		// checked.
		int lockedBefore = TimeOutCommandExecutor.getInstance().getLockedThreadCount();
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
			assertEquals(lockedBefore + 1, mbs.getAttribute(name, "LockedThreadCount"));
			String locked = (String) mbs.getAttribute(name, "LockedThreads");
			int start = locked.indexOf("latch command - ");
			assertTrue(locked, start > 0);
			// The key runs from the command name to the next ')', inclusive.
			String key = locked.substring(start, locked.indexOf(')', start) + 1);
			String stack = (String) mbs.invoke(name, "getThreadStack", new Object[] {key},
					new String[] {String.class.getName()});
			assertTrue(stack, stack.contains("LatchCommand.execute"));
		} finally {
			// Opens the latch so the stuck thread ends instead of lingering for the rest of the
			// run.
			latch.countDown();
		}
	}
}
