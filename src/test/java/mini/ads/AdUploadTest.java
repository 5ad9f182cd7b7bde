package mini.ads;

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

public class AdUploadTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * ADS through the dev start, played to the shop's export: the ad is saved as the first
	 * billboard and tweeted with it to the upload stand-in, reached as the HTTP proxy.
	 */
	@Test
	public void exportedAdIsTweeted() throws Exception {
		File kept = folder.newFolder("server");
		File game = folder.newFolder("game");
		// The file in the game's working directory selects ADS for the dev start.
		Files.write(new File(game, "DEFAULT_MINIGAME.txt").toPath(), "ADS".getBytes(StandardCharsets.UTF_8));
		StandInServer server = new StandInServer(0, kept);
		server.start();
		try {
			String log = BogusMkIIStartTest.runGame(game, Arrays.asList("-Dhttp.proxyHost=127.0.0.1",
					"-Dhttp.proxyPort=" + server.getPort(), "-Dkept=" + kept), "ads", "dev");
			File[] ads = kept.listFiles((dir, name) -> name.startsWith("ad-"));
			assertEquals(log, 1, ads.length);
			// ISO-8859-1 maps each byte to one char, so the PNG bytes in the multipart body
			// compare byte for byte as text.
			String body = new String(Files.readAllBytes(ads[0].toPath()), StandardCharsets.ISO_8859_1);
			String png = new String(Files.readAllBytes(new File(game, "save/billboard0.png").toPath()), StandardCharsets.ISO_8859_1);
			// (?s) lets .* cross lines; the tweet part is a single line naming one of the two.
			assertTrue(body, body.matches("(?s).*name=\"tweet\"\r\n\r\n[^\r]*(Meat Barn|Worm Disco)[^\r]*\r\n.*"));
			// The image part must hold the saved billboard's bytes unchanged, ended by CRLF.
			assertTrue(body.contains("Content-Type: image\r\n\r\n" + png + "\r\n"));
		} finally {
			server.stop();
		}
	}
}
