/*
 * Stand-in: the management interface of the JRockit JVM's console MBean, which the JVMs
 * on these machines lack. Compiled for the tests and the example only.
 */
package oracle.jrockit.management;

public interface JRockitConsoleMBean {

	String execute(String command);
}
