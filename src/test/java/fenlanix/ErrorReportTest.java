package fenlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import servers.StandInServer;

public class ErrorReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The report names the thread, holds the whole trace with its cause, the system info and what
     * was written to System.err before the crash; a part that cannot be read falls back.
     */
    @Test
    public void reportHoldsCrashContext() {
        CaptureErrStream.setup();
        System.err.println("warning before the crash 4711");

        Throwable crash = new IllegalStateException("outer failure", new ArithmeticException("inner cause"));
        Thread thread = new Thread("Crashing thread");
        String report = BogusErrorReportGenerator.createBogusErrorReport(thread, crash);

        assertTrue(report, report.contains("Crashing thread"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: outer failure"));
        assertTrue(report, report.contains("Caused by: java.lang.ArithmeticException: inner cause"));
        assertTrue(report, report.contains("at fenlanix.ErrorReportTest.reportHoldsCrashContext"));
        assertTrue(report, report.contains(SystemInfo.javaVersion));
        assertTrue(report, report.contains("numberOfCores=" + SystemInfo.numberOfCores));
        assertTrue(report, report.contains("warning before the crash 4711"));

        assertEquals("fallback", BogusErrorReportGenerator.evaluateOrDefault(() -> { throw new RuntimeException(); }, "fallback"));
        assertEquals("fallback", BogusErrorReportGenerator.evaluateOrDefault(() -> null, "fallback"));
        assertEquals("value", BogusErrorReportGenerator.evaluateOrDefault(() -> "value", "fallback"));
    }

    /**
     * The upload reaches the receiver stand-in through the JVM's HTTP proxy setting, whole.
     */
    @Test
    public void reportIsUploaded() throws Exception {
        StandInServer server = new StandInServer(0, folder.getRoot());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
        try {
            String report = "Bogus error report\nStack trace: ÆØÅ\n";
            ErrorReportClient.uploadErrorReport(report);

            File[] kept = folder.getRoot().listFiles((dir, name) -> name.startsWith("error-report"));
            assertEquals(1, kept.length);
            assertEquals(report, new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop();
        }
    }
}
