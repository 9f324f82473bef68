package com.telnolia.utils.thread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Classe para geração de Dump durante a execução do Integrator.
 */
public final class ThreadDump {

	/** Logger. */
	private static final Logger LOG = Logger.getLogger(ThreadDump.class);

	/**
	 * Impede que sejam criadas instâncias.
	 */
	private ThreadDump() {
	}

	/**
	 * Creates a Thread dump using the provided MBean.
	 *
	 * @param mBeanName MBean name
	 * @return a valid dump, or {@code null} on errors
	 */
	public static String createDumpByMBean(final String mBeanName) {
		// Objeto que irá conter valor da execução do dump.
		String result = null;

		// Recuperando o objeto que contém os MBeans registrados na JVM.
		MBeanServer mbs = MBeanServerFactory.findMBeanServer(null).get(0);

		// Creating an ObjectName instance with the full object name of
		// the MBean we want
		ObjectName mBean = null;
		try {
			// JRockit-only console; on other JVMs, or if already registered, this fails and is
			// only logged.
			mbs.registerMBean(Class.forName("oracle.jrockit.management.JRockitConsole").newInstance(),
					new ObjectName("oracle.jrockit.management:type=JRockitConsole"));
		} catch (Exception e) {
			LOG.warn("Não conseguiu registrar oracle.jrockit.management.JRockitConsole.", e);
		}

		// Executando comando.
		try {
			mBean = new ObjectName(mBeanName);

			// Any failure leaves result null, which is what the caller gets.
			result = (String) mbs.invoke(mBean, "execute", new Object[] {"print_threads"}, new String[] {"java.lang.String"});
		} catch (Exception e) {
			LOG.warn("Não conseguiu gerar Dump com MBeanServer, chamando método createDump()", e);
		}
		return result;
	}

	/**
	 * Cria Thread dump.
	 * @param dump Thread dump.
	 */
	public static void saveDump(final String dump) {
		LOG.info("Criando Thread Dump.");

		// Defaults to 10 when the property is missing or not a number.
		int dumpMaxFiles = Integer.getInteger("thread.dump.maxfiles", 10);
		LOG.info("Valor máximo setado para geração de dump: " + dumpMaxFiles);

		String confDir = System.getProperty("integrator.conf.dir");
		String destFileFolder = confDir + File.separator + "logs" + File.separator + "dumps";
		File dumpDir = new File(destFileFolder);

		// Cria diretório de dumps se não existir.
		if (!dumpDir.exists()) {
			LOG.info("Diretório dumps não existe. Criando diretório dumps.");
			dumpDir.mkdirs();
		}

		// Counts every entry in the folder. With a maximum of 10 and 12 files: 12 + 1 - 10 = 3
		// oldest go, leaving 9 plus the new dump.
		if (dumpDir.listFiles().length >= dumpMaxFiles) {
			int qtd = (dumpDir.listFiles().length + 1) - dumpMaxFiles;
			LOG.info("Quantidade de arquivos sendo eliminados da pasta dumps:" + qtd);
			if (qtd > 0) {
				deleteLastDump(dumpDir, qtd);
			}
		}

		// Cria nome do arquivo de dump.
		SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);
		String timestamp = sdfTime.format(new Date());
		String name = "dump_" + timestamp + ".txt";

		File file = new File(dumpDir, name);

		// Cuida da operação de escrita no arquivo de dump.
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);

			// Encoded with the platform default charset.
			output.write(dump.getBytes());

			output.flush();
		} catch (FileNotFoundException fileNotFound) {
			LOG.error("Não encontrou o arquivo.", fileNotFound);
		} catch (IOException ioEx) {
			LOG.error("Não conseguiu executar a operação de escrita para o arquivo.", ioEx);
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException ioExcep) {
					LOG.error("Não conseguiu fechar a operação.", ioExcep);
				}
			}
		}
	}

	/**
	 * Creates a custom Thread Dump based on all stack traces
	 * found for each running thread.
	 *
	 * @return a valid String representing the dump file
	 */
	public static String createManualDump() {
		// A snapshot; threads may have ended or changed state before they are printed.
		Map<Thread, StackTraceElement[]> traces = Thread.getAllStackTraces();
		Iterator<Map.Entry<Thread, StackTraceElement[]>> iterator = traces.entrySet().iterator();

		StringBuilder strBuilder = new StringBuilder();
		while (iterator.hasNext()) {
			Map.Entry<Thread, StackTraceElement[]> pairs = iterator.next();
			Thread thr = pairs.getKey();

			StackTraceElement[] elements = pairs.getValue();

			// adiciona cabeçalho
			strBuilder.append(thr.getName()).append(" [id=")
					.append(thr.getId())
					.append(", ")
					.append(thr.getState())
					.append("]:\n");

			// only if there is info atm
			for (StackTraceElement stackTraceElement : elements) {
				// A thread with an empty stack gets only its header line.
				strBuilder.append("  ").append(stackTraceElement).append(" \n");
			}
		}

		return strBuilder.toString();
	}

	/**
	 * Deleta os dumps mais antigos.
	 *
	 * @param dumpDir Diretório dos dumps.
	 * @param qtd Quantidade de arquivos a serem eliminados da pasta dumps.
	 */
	private static void deleteLastDump(final File dumpDir, final int qtd) {
		File[] files = dumpDir.listFiles();

		ArrayList<File> arrayFiles = new ArrayList<File>();

		// converte vetor de files para a coleção de arquivos.
		for (File file : files) {
			arrayFiles.add(file);
		}

		// ordena arquivos.
		Collections.sort(arrayFiles, new Comparator<File>() {
			@Override
			public int compare(final File first, final File second) {
				int res;
				if (first.lastModified() > second.lastModified()) {
					res = 1;
				} else if (first.lastModified() < second.lastModified()) {
					res = -1;
				} else {
					res = 0;
				}
				return res;
			}
		});

		// deleta os arquivos.
		for (int i = 0; i < qtd; i++) {
			File fileDelete = createFileToDelete(dumpDir, arrayFiles.get(i).getName());

			LOG.debug("Eliminando arquivo " + dumpDir + File.separator + arrayFiles.get(i).getName());

			if (!fileDelete.delete()) {
				LOG.debug("Não conseguiu eliminar o arquivo " + arrayFiles.get(i).getName());
				// A file that cannot be deleted now is retried when the JVM exits.
				fileDelete.deleteOnExit();
			}
		}
	}

	/**
	 * Cria arquivo para ser deletado.
	 *
	 * @param dumpDir Diretório dos dumps.
	 * @param fileName Nome do arquivo a ser deletado.
	 * @return File.
	 */
	private static File createFileToDelete(final File dumpDir, final String fileName) {
		return new File(dumpDir, fileName);
	}
}
