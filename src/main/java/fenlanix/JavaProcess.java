/*
 * Builds a ProcessBuilder that starts a new JVM like the current one. It uses the same java
 * executable under java.home, the current VM input arguments minus some entries, and the current
 * class path. The caller appends the main class and its arguments, then starts it.
 */
package fenlanix;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.util.List;
import java.util.stream.Collectors;

public final class JavaProcess
{
    public static ProcessBuilder createProcessBuilder()
    {
        final RuntimeMXBean runtimeMxBean = ManagementFactory.getRuntimeMXBean();

        final List<String> vmArguments = runtimeMxBean.getInputArguments();

        final String separator = System.getProperty("file.separator");
        final String classpath = System.getProperty("java.class.path");
        final String javaPath = System.getProperty("java.home") + separator + "bin" + separator + "java";

        final ProcessBuilder pb = new ProcessBuilder();
        final List<String> cmd = pb.command();
        cmd.add(javaPath);
        // Matching is case-insensitive; the jdwp agentlib and javaagent entries are dropped so the
        // child starts without the parent's debugger or agents, and "exit" and "abort" are dropped
        // only on an exact match.
        cmd.addAll(vmArguments.stream().filter(
            x -> !(x.toLowerCase().startsWith("-agentlib:jdwp") ||
                x.toLowerCase().startsWith("-javaagent") ||
                x.toLowerCase().equals("exit") ||
                x.toLowerCase().equals("abort")
            )
        ).collect(Collectors.toList()));
        // The class path comes last, so the command is ready for a main class to be appended.
        cmd.add("-cp");
        cmd.add(classpath);
        return pb;
    }

    private JavaProcess()
    {
    }
}
