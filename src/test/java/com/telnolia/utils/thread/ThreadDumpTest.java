/*
 * Checks both dump sources and the saving of dumps: the console MBean's text, null for an
 * unregistered MBean, and the manual format. It also checks that saveDump under
 * integrator.conf.dir keeps at most thread.dump.maxfiles files.
 */
package com.telnolia.utils.thread;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ThreadDumpTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void dumpsThroughTheConsoleMBean() {
		String dump = ThreadDump.createDumpByMBean("oracle.jrockit.management:type=JRockitConsole");
		// ThreadInfo.toString, which the console's answer is built from, puts each thread's name
		// in double quotes.
		assertTrue(dump, dump.contains("\"" + Thread.currentThread().getName() + "\""));
		assertNull(ThreadDump.createDumpByMBean("oracle.jrockit.management:type=Unregistered"));
	}

	@Test
	public void manualDumpNamesRunningThreads() {
		Thread current = Thread.currentThread();
		String dump = ThreadDump.createManualDump();
		assertTrue(dump, dump.contains(current.getName() + " [id=" + current.getId() + ", RUNNABLE]:\n"));
		assertTrue(dump, dump.contains("manualDumpNamesRunningThreads"));
	}

	@Test
	public void savedDumpsAreRotated() throws Exception {
		File dumps = new File(folder.getRoot(), "logs/dumps");
		for (int i = 1; i <= 4; i++) {
			File old = new File(dumps, "dump_old" + i + ".txt");
			FileUtils.writeStringToFile(old, "old", "UTF-8");
			// Modification times of 1000 s, 2000 s, 3000 s and 4000 s after the epoch make old1
			// the oldest.
			old.setLastModified(1000000L * i);
		}
		System.setProperty("integrator.conf.dir", folder.getRoot().getPath());
		System.setProperty("thread.dump.maxfiles", "3");
		try {
			ThreadDump.saveDump("the dump");
		} finally {
			System.clearProperty("thread.dump.maxfiles");
		}
		String[] names = dumps.list();
		Arrays.sort(names);
		assertEquals(3, names.length);
		// With a limit of 3, the new dump and the two newest old files remain, so old1 and old2
		// are deleted; the new file's name sorts before dump_old.
		assertArrayEquals(new String[] {"dump_old3.txt", "dump_old4.txt"}, Arrays.copyOfRange(names, 1, 3));
		assertEquals("the dump", FileUtils.readFileToString(new File(dumps, names[0]), "UTF-8"));
	}
}
