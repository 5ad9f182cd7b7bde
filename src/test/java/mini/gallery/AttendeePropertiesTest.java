package mini.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import owg.util.euclidian.V3F;

public class AttendeePropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * read() writes the file straight back, so every field type in it (strings with separators,
	 * StringHashSet, V3F, enum, int) must come back unchanged, also after a second read.
	 */
	@Test
	public void fieldsSurviveReadWriteCycles() throws Exception {
		AttendeeProperties a = new AttendeeProperties();
		a.desiredTexNames.addAll(Arrays.asList("sunset", "cat_2"));
		a.desiredMessage = "I want, [one] \"painting\"\nnow";
		a.satisfiedMessage = "";
		a.almostMessage = "null";
		a.offset = new V3F(1.5f, -2, 0.25f);
		a.quirk = NeedyAttendee.Quirk.N_UNIQUE_PAINTINGS;
		a.N = 3;
		File f = new File(tmp.getRoot(), "attendee.txt");
		AttendeeProperties.serializer.write(f, a);
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(text, text.contains("N_PAINTINGS, N_UNIQUE_PAINTINGS"));

		for (int i = 0; i < 2; i++) {
			AttendeeProperties r = AttendeeProperties.read(f, s -> s);
			assertEquals(new HashSet<>(Arrays.asList("sunset", "cat_2")), r.desiredTexNames);
			assertEquals(a.desiredMessage, r.desiredMessage);
			assertEquals("", r.satisfiedMessage);
			assertEquals("null", r.almostMessage);
			assertEquals(a.offset, r.offset);
			assertEquals(NeedyAttendee.Quirk.N_UNIQUE_PAINTINGS, r.quirk);
			assertEquals(3, r.N);
		}
	}

	/** Fields the file lacks keep the constructor's values, and read() adds them to the file. */
	@Test
	public void missingFieldsKeepDefaults() throws Exception {
		File f = new File(tmp.getRoot(), "partial.txt");
		Files.write(f.toPath(), "// hand written\nN = 7\nunknownField = 1\n".getBytes("UTF-8"));
		AttendeeProperties r = AttendeeProperties.read(f, s -> "<" + s + ">");
		assertEquals(7, r.N);
		assertEquals("<desiredMessage>", r.desiredMessage);
		assertEquals(NeedyAttendee.Quirk.N_PAINTINGS, r.quirk);
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		assertTrue(text, text.contains("desiredMessage = desiredMessage"));
	}
}
