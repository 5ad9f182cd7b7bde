package bogus.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SettingsSerializerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** settings.txt is written by save() and read by open() through the same serializer. */
	@Test
	public void settingsSurviveWriteAndRead() throws Exception {
		Settings s = new Settings();
		s.windowedBounds = new Rectangle(10, 20, 640, 360);
		s.isFullscreen = false;
		s.jsAudioFrameRate = 44100;
		s.useOpenAL = false;
		s.mouseSensitivity = 1.75f;
		File f = new File(tmp.getRoot(), "settings/settings.txt");
		Settings.serializer.write(f, s);
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(text, text.contains("The bounds of the game window"));

		Settings r = Settings.serializer.read(f);
		assertEquals(s.windowedBounds, r.windowedBounds);
		assertFalse(r.isFullscreen);
		assertEquals(44100, r.jsAudioFrameRate);
		assertFalse(r.useOpenAL);
		assertEquals(1.75f, r.mouseSensitivity, 0);
		assertEquals(s.toString(), r.toString());
	}

	/** The first start has no settings file: open() must still give the defaults, not null. */
	@Test
	public void missingFileGivesDefaults() {
		Settings r = Settings.serializer.read(new File(tmp.getRoot(), "absent.txt"));
		assertNull(r.windowedBounds);
		assertEquals(new Settings().toString(), r.toString());
	}
}
