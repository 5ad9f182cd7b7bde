/*
 * Checks that AttendeeProperties.read accepts a partial file with a comment line and an unknown
 * field, keeps the defaults for the fields it lacks, and writes those fields back.
 */
package mini.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AttendeePropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Fields the file lacks keep the constructor's values, and read() adds them to the file. */
	@Test
	public void missingFieldsKeepDefaults() throws Exception {
		File f = new File(tmp.getRoot(), "partial.txt");
		Files.write(f.toPath(), "// hand written\nN = 7\nunknownField = 1\n".getBytes("UTF-8"));
		// The lookup wraps names in angle brackets, so a default taken through it shows as
		// "<desiredMessage>".
		AttendeeProperties r = AttendeeProperties.read(f, s -> "<" + s + ">");
		assertEquals(7, r.N);
		assertEquals("<desiredMessage>", r.desiredMessage);
		assertEquals(NeedyAttendee.Quirk.N_PAINTINGS, r.quirk);
		String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
		// The rewritten file holds the bare name, not the bracketed value held in memory.
		assertTrue(text, text.contains("desiredMessage = desiredMessage"));
	}
}
