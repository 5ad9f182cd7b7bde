// Replaces the texture atlas library's image holder (org.citydb.textureAtlas.model.TextureImage): one image, a texture or a packed atlas.
package org.citydb.textureAtlas.model;

import java.awt.image.BufferedImage;

public class TextureImage
{
	private final BufferedImage image;
	
	public TextureImage(BufferedImage image)
	{
		this.image = image;
	}
	
	public BufferedImage getBufferedImage()
	{
		return image;
	}
	
	public int getWidth()
	{
		return image.getWidth();
	}
	
	public int getHeight()
	{
		return image.getHeight();
	}
}
