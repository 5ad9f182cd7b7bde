package mini.pet.scene.editor;

import java.awt.image.RenderedImage;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

/**
 * Writes frames one by one into an animated GIF, each shown for its own duration. Delays are
 * stored in hundredths of a second, so 250 ms becomes 25. The caller closes the stream after
 * {@link #close()}.
 */
public class GifSequenceWriter
{
	private final ImageWriter writer;
	private final ImageWriteParam params;
	private final ImageTypeSpecifier type;
	private final boolean loop;
	private boolean first = true;

	/**
	 * @param imageType the BufferedImage type of the frames
	 * @param loop whether viewers repeat the animation forever
	 */
	public GifSequenceWriter(ImageOutputStream output, int imageType, boolean loop) throws IOException
	{
		// Takes the first GIF writer that ImageIO offers; next() throws when none is registered.
		this.writer = ImageIO.getImageWritersBySuffix("gif").next();
		this.params = writer.getDefaultWriteParam();
		this.type = ImageTypeSpecifier.createFromBufferedImageType(imageType);
		this.loop = loop;
		writer.setOutput(output);
		// Must run before any frame is written; null stream metadata keeps the writer's defaults.
		writer.prepareWriteSequence(null);
	}

	public void writeToSequence(RenderedImage image, int delayMillis) throws IOException
	{
		writer.writeToSequence(new IIOImage(image, null, frameMetadata(delayMillis)), params);
		// Cleared after the first frame is written, so only that frame gets the looping extension.
		first = false;
	}

	private IIOMetadata frameMetadata(int delayMillis) throws IOException
	{
		// Every frame starts from fresh default metadata, so no setting carries over from the
		// frame before.
		IIOMetadata metadata = writer.getDefaultImageMetadata(type, params);
		String format = metadata.getNativeMetadataFormatName();
		IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);

		IIOMetadataNode control = child(root, "GraphicControlExtension");
		control.setAttribute("disposalMethod", "none");
		control.setAttribute("userInputFlag", "FALSE");
		control.setAttribute("transparentColorFlag", "FALSE");
		// Integer division drops the rest, so 255 ms is stored as 25 and anything under 10 ms as
		// 0.
		control.setAttribute("delayTime", Integer.toString(delayMillis / 10));
		control.setAttribute("transparentColorIndex", "0");

		// The looping extension goes with the first frame only; a count of 0 repeats forever.
		if (loop && first)
		{
			IIOMetadataNode extensions = child(root, "ApplicationExtensions");
			IIOMetadataNode netscape = new IIOMetadataNode("ApplicationExtension");
			netscape.setAttribute("applicationID", "NETSCAPE");
			netscape.setAttribute("authenticationCode", "2.0");
			// Sub-block id 1, then the 16-bit loop count with the low byte first.
			netscape.setUserObject(new byte[] { 1, 0, 0 });
			extensions.appendChild(netscape);
		}
		// The edits are made on a tree taken from the metadata and only take effect once set back.
		metadata.setFromTree(format, root);
		return metadata;
	}

	/** The named child of the metadata tree, added when it is absent. */
	private static IIOMetadataNode child(IIOMetadataNode root, String name)
	{
		for (int i = 0; i < root.getLength(); i++)
			if (root.item(i).getNodeName().equalsIgnoreCase(name))
				return (IIOMetadataNode) root.item(i);
		IIOMetadataNode node = new IIOMetadataNode(name);
		root.appendChild(node);
		return node;
	}

	/** Finishes the file. */
	public void close() throws IOException
	{
		// Ends the sequence and frees the writer, so no frame may be written after this.
		writer.endWriteSequence();
		writer.dispose();
	}
}
