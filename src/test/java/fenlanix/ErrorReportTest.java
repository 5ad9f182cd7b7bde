package fenlanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import bogus.main.BogusMkIIStartTest;
import servers.StandInServer;

/**
 * Runs the game in its own JVM with a local server; the report is found as a file the server
 * keeps.
 */
public class ErrorReportTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * An exception in a step of the main menu reaches the crash handler, and the report, sent when
     * the player says yes, reaches the receiver stand-in through the JVM's HTTP proxy setting.
     */
    @Test
    public void crashInAStepIsReported() throws Exception {
        File kept = folder.newFolder("server");
        StandInServer server = new StandInServer(0, kept);
        server.start();
        // The game is started only after start(), since getPort is passed to it on the command
        // line.
        try {
            // http.proxyHost and http.proxyPort are standard JVM properties, so the game's plain
            // HTTP requests go to the local server.
            String log = BogusMkIIStartTest.runGame(folder.newFolder("game"), Arrays.asList("-Dhttp.proxyHost=127.0.0.1",
                    "-Dhttp.proxyPort=" + server.getPort()), "crash", "skipIntro");
            assertTrue(log, log.contains("dialog: The game crashed and cannot recover."));
            File[] reports = kept.listFiles((dir, name) -> name.startsWith("error-report"));
            // Exactly one report file: none or two fail.
            assertEquals(log, 1, reports.length);
            String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
            assertTrue(report, report.contains("Error in step"));
            assertTrue(report, report.contains("java.lang.IllegalStateException: crash in a step"));
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }
}
