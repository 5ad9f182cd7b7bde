package org.citydb.textureAtlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Random;

import org.citydb.textureAtlas.model.TextureImage;
import org.citydb.textureAtlas.model.TextureImagesInfo;
import org.junit.Test;

public class TextureAtlasCreatorTest
{
	@Test
	public void packsImagesWithoutOverlap()
	{
		// As zulu.test.Test uses it: 64 x 32 atlases, full coordinates for each image.
		Random r = new Random(7);
		HashMap<String, TextureImage> images = new HashMap<>();
		HashMap<Object, String> coords = new HashMap<>(), uris = new HashMap<>();
		int n = 30;
		for (int i = 0; i < n; i++)
		{
			BufferedImage im = new BufferedImage(3 + r.nextInt(20), 3 + r.nextInt(14), BufferedImage.TYPE_INT_ARGB);
			for (int x = 0; x < im.getWidth(); x++)
				for (int y = 0; y < im.getHeight(); y++)
					im.setRGB(x, y, 0xFF000000 | (i * 8 + 1));
			images.put("img" + i, new TextureImage(im));
			uris.put(i, "img" + i);
			coords.put(i, "0 0 1 1");
		}
		TextureAtlasCreator crt = new TextureAtlasCreator(1, 64, 32);
		crt.setUsePOTS(true);
		TextureImagesInfo info = new TextureImagesInfo();
		info.setTexImages(images);
		info.setTexCoordinates(coords);
		info.setTexImageURIs(uris);
		crt.convert(info);
		
		assertTrue(images.size() < n);
		Rectangle2D[] areas = new Rectangle2D[n];
		for (int i = 0; i < n; i++)
		{
			BufferedImage atlas = images.get(uris.get(i)).getBufferedImage();
			assertTrue(atlas.getWidth() <= 64 && atlas.getHeight() <= 32);
			assertEquals(0, atlas.getWidth() & (atlas.getWidth() - 1));
			String[] c = coords.get(i).split(" ");
			double x0 = Double.parseDouble(c[0]) * atlas.getWidth(), y0 = Double.parseDouble(c[1]) * atlas.getHeight();
			double x1 = Double.parseDouble(c[2]) * atlas.getWidth(), y1 = Double.parseDouble(c[3]) * atlas.getHeight();
			areas[i] = new Rectangle2D.Double(x0, y0, x1 - x0, y1 - y0);
			// Every pixel of the image's area holds the image.
			for (int x = (int) Math.round(x0); x < Math.round(x1); x++)
				for (int y = (int) Math.round(y0); y < Math.round(y1); y++)
					assertEquals(i * 8 + 1, atlas.getRGB(x, y) & 0xFFFFFF);
			for (int j = 0; j < i; j++)
				if (uris.get(j).equals(uris.get(i)))
					assertFalse(i + " overlaps " + j, areas[i].intersects(areas[j]));
		}
	}
}
