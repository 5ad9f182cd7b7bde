// Replaces the texture atlas library's packer (org.citydb.textureAtlas.TextureAtlasCreator): packs the images of a TextureImagesInfo into as few atlases of at most the given size as it can, in rows, and rewrites the info in place so each id names its atlas and its coordinates point into it.
package org.citydb.textureAtlas;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.citydb.textureAtlas.model.TextureImage;
import org.citydb.textureAtlas.model.TextureImagesInfo;

public class TextureAtlasCreator
{
	/** Images in name order. */
	public static final int BASIC = 0;
	/** Images from the tallest down, which fills the rows better. */
	public static final int TALLEST_FIRST = 1;
	
	private final int packType, maxWidth, maxHeight;
	private boolean usePOTS;
	
	public TextureAtlasCreator(int packType, int maxWidth, int maxHeight)
	{
		this.packType = packType;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
	}
	
	/** Whether atlas sides are rounded up to powers of two. */
	public void setUsePOTS(boolean usePOTS)
	{
		this.usePOTS = usePOTS;
	}
	
	private static class Placement
	{
		final String name;
		final BufferedImage image;
		int atlas, x, y;
		
		Placement(String name, BufferedImage image)
		{
			this.name = name;
			this.image = image;
		}
	}
	
	/**
	 * Packs every image that some id refers to. An image larger than the maximum size gets an
	 * atlas of its own. Afterwards texImages holds the atlases (named "atlas0", "atlas1"...) in
	 * place of the packed images, texImageURIs maps each id to its atlas, and each coordinate
	 * pair is moved into the image's area of its atlas.
	 */
	public void convert(TextureImagesInfo info)
	{
		HashMap<String, TextureImage> images = info.getTexImages();
		List<Placement> order = new ArrayList<>();
		for (String name : new TreeSet<>(info.getTexImageURIs().values()))
			if (images.containsKey(name))
				order.add(new Placement(name, images.get(name).getBufferedImage()));
		if (packType != BASIC)
			order.sort(Comparator.comparingInt((Placement p) -> -p.image.getHeight()).thenComparingInt(p -> -p.image.getWidth()));
		
		// Next fit rows: an image goes to the right of the last one, else on a new row, else in a new atlas.
		List<int[]> used = new ArrayList<>();
		int atlas = -1, x = 0, rowY = 0, rowHeight = 0;
		for (Placement p : order)
		{
			int w = p.image.getWidth(), h = p.image.getHeight();
			if (w > maxWidth || h > maxHeight)
			{
				used.add(new int[] {w, h});
				p.atlas = used.size() - 1;
				continue;
			}
			if (atlas >= 0 && x + w > maxWidth)
			{
				rowY += rowHeight;
				x = 0;
				rowHeight = 0;
			}
			if (atlas < 0 || rowY + h > maxHeight)
			{
				used.add(new int[] {0, 0});
				atlas = used.size() - 1;
				x = rowY = rowHeight = 0;
			}
			p.atlas = atlas;
			p.x = x;
			p.y = rowY;
			x += w;
			rowHeight = Math.max(rowHeight, h);
			int[] size = used.get(atlas);
			size[0] = Math.max(size[0], x);
			size[1] = Math.max(size[1], rowY + h);
		}
		
		BufferedImage[] atlases = new BufferedImage[used.size()];
		for (int i = 0; i < atlases.length; i++)
		{
			int[] size = used.get(i);
			atlases[i] = new BufferedImage(usePOTS ? pot(size[0]) : size[0], usePOTS ? pot(size[1]) : size[1], BufferedImage.TYPE_4BYTE_ABGR);
		}
		Map<String, Placement> byName = new HashMap<>();
		for (Placement p : order)
		{
			Graphics2D g = atlases[p.atlas].createGraphics();
			g.drawImage(p.image, p.x, p.y, null);
			g.dispose();
			byName.put(p.name, p);
			images.remove(p.name);
		}
		for (int i = 0; i < atlases.length; i++)
			images.put("atlas" + i, new TextureImage(atlases[i]));
		
		for (Object id : new LinkedHashSet<>(info.getTexImageURIs().keySet()))
		{
			Placement p = byName.get(info.getTexImageURIs().get(id));
			if (p == null)
				continue;
			info.getTexImageURIs().put(id, "atlas" + p.atlas);
			String coords = info.getTexCoordinates().get(id);
			if (coords != null)
				info.getTexCoordinates().put(id, move(coords, p, atlases[p.atlas]));
		}
	}
	
	private static String move(String coords, Placement p, BufferedImage atlas)
	{
		String[] c = coords.trim().split("\\s+");
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < c.length; i++)
		{
			double v = Double.parseDouble(c[i]);
			double moved = i % 2 == 0 ? (p.x + v * p.image.getWidth()) / atlas.getWidth() : (p.y + v * p.image.getHeight()) / atlas.getHeight();
			if (i > 0)
				out.append(' ');
			out.append((float) moved);
		}
		return out.toString();
	}
	
	private static int pot(int n)
	{
		int p = 1;
		while (p < n)
			p <<= 1;
		return p;
	}
}
