package mini.pet.props;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FoodPropertiesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The color fields are strings so the file can say null: the text must reach getColor as the
	 * string "null" (a real null would throw there), and an enum field's null is a real null.
	 */
	@Test
	public void nullTextInStringFieldStaysText() throws Exception {
		File f = new File(tmp.getRoot(), "food.txt");
		// "null" is written for a string field and for an enum field.
		Files.write(f.toPath(), ("price = 12\nprimaryColorChange = null\nsecondaryColorChange = 3\n"
				+ "outlineChange = null\n").getBytes("UTF-8"));
		FoodProperties p = FoodProperties.read(f);
		assertEquals(12, p.getPrice());
		assertNull(p.getPrimaryColor());
		// A number in a string field stays text.
		assertEquals("3", p.getSecondaryColor());
		assertNull(p.outlineChange);
		// read() wrote the file back; it must read the same again.
		p = FoodProperties.read(f);
		assertNull(p.getPrimaryColor());
		assertEquals("3", p.getSecondaryColor());
		assertNull(p.outlineChange);
	}
}
