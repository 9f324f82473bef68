/*
 * Stand-in: the JRockit JVM's console MBean, which the JVMs on these machines lack. It knows
 * the one command that ThreadDump sends, "print_threads", and answers it with the live
 * threads of this JVM, read at the call. Compiled for the tests and the example only.
 */
package oracle.jrockit.management;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;

public class JRockitConsole implements JRockitConsoleMBean {

	@Override
	public String execute(final String command) {
		if (!"print_threads".equals(command)) {
			throw new IllegalArgumentException("Unknown command: " + command);
		}
		StringBuilder dump = new StringBuilder();
		for (ThreadInfo info : ManagementFactory.getThreadMXBean().dumpAllThreads(false, false)) {
			dump.append(info);
		}
		return dump.toString();
	}
}
