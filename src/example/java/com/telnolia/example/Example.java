/*
 * Runs the library's jobs in turn from main and prints what each returns. The folder named by the
 * integrator.conf.dir property is shared by several steps: it gets the rewritten properties file,
 * the schema file and, under logs/dumps, the saved thread dump. Order matters once: the executor's
 * MBean is read right after a command has overrun its timeout, because the key parsed from
 * LockedThreads must name that stuck thread.
 */
package com.telnolia.example;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Properties;
import java.util.concurrent.TimeoutException;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MediaTray;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import com.telnolia.integrator.components.telnolia.data.EDIDocumentType;
import com.telnolia.integrator.components.telnolia.data.EDIProperties;
import com.telnolia.stubs.StandInPrintService;
import com.telnolia.utils.data.TelnoliaBasicDataSource;
import com.telnolia.utils.io.PropertiesUtils;
import com.telnolia.utils.io.ZipUtils;
import com.telnolia.utils.printing.PrinterUtils;
import com.telnolia.utils.sped.DocType;
import com.telnolia.utils.thread.ThreadDump;
import com.telnolia.utils.timeout.TimeOutCommand;
import com.telnolia.utils.timeout.TimeOutCommandExecutor;
import com.telnolia.utils.xml.XMLSchemaValidator;

/**
 * Calls each job of the library once, as the integrator's host does, and prints what comes back.
 * Started by {@code mvn -B -q test-compile exec:exec}, with the system properties that the host sets.
 */
public final class Example {

	private Example() {
	}

	/** A command that sleeps for the time it is given, ignoring interruptions. */
	static final class SleepCommand extends TimeOutCommand {
		private final long millis;

		SleepCommand(final long millis) {
			this.millis = millis;
		}

		@Override
		public String getCommandName() {
			return "sleep " + millis + " ms";
		}

		@Override
		public void doInterrupt() {
			// a stuck command does not listen
		}

		@Override
		public void execute() throws Exception {
			// The deadline is fixed once, so each wake-up, by interrupt or early, sleeps only the
			// time left, and the loop ends only once the clock passes the deadline.
			long end = System.currentTimeMillis() + millis;
			while (System.currentTimeMillis() < end) {
				try {
					Thread.sleep(end - System.currentTimeMillis());
				} catch (InterruptedException e) {
					// still stuck
				}
			}
			result = "slept " + millis + " ms";
		}
	}

	public static void main(final String[] args) throws Exception {
		// new File throws NullPointerException if the property is not set.
		File work = new File(System.getProperty("integrator.conf.dir"));
		work.mkdirs();

		System.out.println("EDI document types:");
		for (EDIDocumentType type : EDIProperties.getInstance().getDocTypes()) {
			System.out.println("  " + type.getCode() + " " + type.getName());
		}

		TelnoliaBasicDataSource dataSource = new TelnoliaBasicDataSource();
		dataSource.setDriverClassName("org.h2.Driver");
		dataSource.setUrl("jdbc:h2:mem:example");
		dataSource.setUsername("integrator");
		// Given in encoded form; TelnoliaBasicDataSourceTest shows that a plain password is
		// refused.
		dataSource.setPassword("czNjcjN0");
		Connection con = dataSource.getConnection();
		ResultSet rs = con.createStatement().executeQuery("SELECT CURRENT_USER");
		rs.next();
		System.out.println("connected with the decoded password as: " + rs.getString(1));
		con.close();
		dataSource.close();

		File props = new File(work, "example.properties");
		FileUtils.writeStringToFile(props, "# settings\nurl=jdbc\\:h2\\:mem\\:a\n#dir=/tmp\nold=1\n",
				StandardCharsets.ISO_8859_1);
		Properties newProps = new Properties();
		newProps.setProperty("url", "jdbc:h2:mem:b");
		newProps.setProperty("dir", "C:\\temp");
		// With the last argument false, #dir stays a comment and dir is added as a live key, url
		// takes the new value and old is deleted, as PropertiesUtilsTest checks.
		PropertiesUtils.modifyProperties(props, newProps, Collections.singleton("old"), false);
		System.out.println("modified properties file:\n"
				+ FileUtils.readFileToString(props, StandardCharsets.ISO_8859_1));

		// "hello, zip" is 10 UTF-8 bytes, the count printed below.
		byte[] zip = ZipUtils.compress("hello, zip".getBytes(StandardCharsets.UTF_8), "hello.txt");
		System.out.println("compressed 10 bytes to a ZIP of " + zip.length + " bytes");
		// Data that is not a ZIP comes back unchanged instead of failing.
		System.out.println("decompressed: " + new String(ZipUtils.decompress(zip), StandardCharsets.UTF_8)
				+ "; plain data passed through: " + IOUtils.toString(ZipUtils.decompress(
						new ByteArrayInputStream("not a zip".getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8));

		// Going by PrinterUtilsTest, ENVELOPE and the A4 size are dropped, leaving TOP and MANUAL.
		System.out.println("trays: " + Arrays.toString(PrinterUtils.enumerateTrays(new StandInPrintService(
				MediaTray.TOP, MediaTray.MANUAL, MediaTray.ENVELOPE, MediaSizeName.ISO_A4))));

		String dump = ThreadDump.createDumpByMBean("oracle.jrockit.management:type=JRockitConsole");
		System.out.println("dump through the console MBean:\n" + dump);
		System.out.println("manual dump:\n" + ThreadDump.createManualDump());
		// Per ThreadDumpTest, the file lands in logs/dumps under integrator.conf.dir, and once
		// there are more than thread.dump.maxfiles files, the oldest by modification time are
		// deleted.
		ThreadDump.saveDump(dump);
		System.out.println("saved dumps: " + Arrays.toString(new File(work, "logs/dumps").list()));

		TimeOutCommandExecutor executor = TimeOutCommandExecutor.getInstance();
		SleepCommand quick = new SleepCommand(10);
		// 1000 ms timeout and one attempt; 10 ms of sleep ends well within it.
		executor.execute(quick, 1000, 1);
		System.out.println("result: " + quick.getResult());
		try {
			// Needing 1500 ms and ignoring interrupts, the command overruns both 200 ms attempts,
			// so TimeoutException comes back and its thread stays busy for the MBean below.
			executor.execute(new SleepCommand(1500), 200, 2);
		} catch (TimeoutException e) {
			System.out.println(e.getMessage());
		}

		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		ObjectName name = new ObjectName("Integrator:type=Arch,name=TimeOutExecutor");
		String locked = (String) mbs.getAttribute(name, "LockedThreads");
		System.out.println(mbs.getAttribute(name, "LockedThreadCount") + " locked: " + locked);
		// Drops the first and last characters of the list; the rest is a whole key only while the
		// list holds one entry.
		String key = locked.substring(1, locked.length() - 1);
		System.out.println(mbs.invoke(name, "getThreadStack", new Object[] {key}, new String[] {"java.lang.String"}));

		File xsd = new File(work, "note.xsd");
		// The only element declared is note, so the memo message below is rejected.
		FileUtils.writeStringToFile(xsd, "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
				+ "<xs:element name=\"note\" type=\"xs:string\"/></xs:schema>", StandardCharsets.UTF_8);
		XMLSchemaValidator validator = new XMLSchemaValidator();
		System.out.println("valid: " + validator.validate("<note>hi</note>", xsd.getPath())
				.getDocumentElement().getTextContent());
		try {
			validator.validate("<memo>hi</memo>", xsd.getPath());
		} catch (org.xml.sax.SAXException e) {
			System.out.println("invalid: " + e.getMessage());
		}
		// The system id is the schema's file URI; the returned byte stream reads the schema text.
		System.out.println("resolved: " + IOUtils.toString(validator.resolveEntity(null,
				xsd.toURI().toString()).getByteStream(), StandardCharsets.UTF_8));

		// DocTypeTest shows that equality rests only on the number, so this prints true.
		System.out.println(new DocType("NF-e", 1) + " equals " + new DocType("NFe", 1) + ": "
				+ new DocType("NF-e", 1).equals(new DocType("NFe", 1)));
	}
}
