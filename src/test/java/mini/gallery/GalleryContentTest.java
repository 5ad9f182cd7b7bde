package mini.gallery;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.junit.Test;

import com.esotericsoftware.kryo.io.Input;

import fenlanix.tmgc.TexToMesh;
import owg.util.data.KryoInstance;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class GalleryContentTest {
	/**
	 * What GALLERY is played for: the attendee wants a painting that ships, and his body and the
	 * medal have opaque pixels, from which TexToMesh makes the mesh that is aimed at and clicked.
	 */
	@Test
	public void attendeeAndMedalCanBeReached() throws Exception {
		String[] paintings;
		// Paths are relative: the test runs from the project root.
		try (Input in = new Input(new FileInputStream("res/content/GALLERY/paintings.bin"))) {
			paintings = KryoInstance.kryo(null).readObject(in, String[].class);
		}
		StringHashSet wanted = AttendeeProperties.serializer.read(new File("res/content/GALLERY/attendees/Effepus K.txt")).desiredTexNames;
		// The emptiness check matters: containsAll on an empty set always passes.
		assertTrue(wanted.toString(), !wanted.isEmpty() && Arrays.asList(paintings).containsAll(wanted));
		for (String f : new String[] {"res/content/TMGC/body.png", "res/content/GALLERY/sprites/jank medal.png"}) {
			Tex t = TextureLib.loadTexture(new File(f), false);
			// A texture with no rectangles gives no mesh, so nothing could be aimed at.
			assertFalse(f, TexToMesh.listRectangles(t, 0, t.getBytesPerPixel()).isEmpty());
		}
	}
}
