/*
 * Writes three solid 16 by 16 frames of 250, 500 and 2000 ms through GifSequenceWriter into
 * memory, then reads them back with the ImageIO GIF reader. It checks the image count, each
 * frame's delay in its GraphicControlExtension, and the NETSCAPE looping extension on the first
 * frame. find locates those nodes in the metadata tree.
 */
package mini.pet.scene.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;
import org.w3c.dom.Node;

/** The GIF export of a scene: one image per frame, each kept for its frame's duration, looping. */
public class GifSequenceWriterTest
{
	@Test
	public void framesComeBackWithTheirDurationsAndLoop() throws Exception
	{
		int[] durations = { 250, 500, 2000 };
		Color[] colors = { Color.RED, Color.GREEN, Color.BLUE };
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageOutputStream out = new MemoryCacheImageOutputStream(bytes);
		GifSequenceWriter writer = new GifSequenceWriter(out, BufferedImage.TYPE_3BYTE_BGR, true);
		for (int i = 0; i < durations.length; i++)
		{
			BufferedImage b = new BufferedImage(16, 16, BufferedImage.TYPE_3BYTE_BGR);
			b.getGraphics().setColor(colors[i]);
			b.getGraphics().fillRect(0, 0, 16, 16);
			writer.writeToSequence(b, durations[i]);
		}
		// Both streams are closed before the bytes are read, so everything written is flushed into
		// the array.
		writer.close();
		out.close();

		ImageReader reader = ImageIO.getImageReadersBySuffix("gif").next();
		try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes.toByteArray())))
		{
			reader.setInput(in);
			// Passing true makes the reader scan the whole stream to count images.
			assertEquals(durations.length, reader.getNumImages(true));
			for (int i = 0; i < durations.length; i++)
			{
				// The native GIF image metadata format, where the control and application
				// extensions appear as named nodes.
				Node root = reader.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0");
				Node control = find(root, "GraphicControlExtension");
				assertNotNull(control);
				// Hundredths of a second.
				assertEquals(String.valueOf(durations[i] / 10), control.getAttributes().getNamedItem("delayTime").getNodeValue());
			}
			Node loop = find(reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0"), "ApplicationExtension");
			assertNotNull(loop);
			assertEquals("NETSCAPE", loop.getAttributes().getNamedItem("applicationID").getNodeValue());
			// The NETSCAPE sub-block is id 1, then a 16-bit little-endian loop count; a count of 0
			// means loop forever.
			assertArrayEquals(new byte[] { 1, 0, 0 }, (byte[]) ((javax.imageio.metadata.IIOMetadataNode) loop).getUserObject());
		}
	}

	/**
	 * Depth-first search in pre-order, which returns the first node with the given name, or null
	 * if none matches.
	 */
	private static Node find(Node n, String name)
	{
		if (n.getNodeName().equals(name))
			return n;
		for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
		{
			Node f = find(c, name);
			if (f != null)
				return f;
		}
		return null;
	}
}
