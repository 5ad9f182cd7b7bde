// Replaces the texture atlas library's input and output set (org.citydb.textureAtlas.model.TextureImagesInfo): images by name, and per target id the name of its image and its texture coordinates ("s t s t ...", 0..1 across the image, t from the top).
package org.citydb.textureAtlas.model;

import java.util.HashMap;

public class TextureImagesInfo
{
	private HashMap<String, TextureImage> texImages = new HashMap<>();
	private HashMap<Object, String> texCoordinates = new HashMap<>();
	private HashMap<Object, String> texImageURIs = new HashMap<>();
	
	public HashMap<String, TextureImage> getTexImages()
	{
		return texImages;
	}
	
	public void setTexImages(HashMap<String, TextureImage> texImages)
	{
		this.texImages = texImages;
	}
	
	public HashMap<Object, String> getTexCoordinates()
	{
		return texCoordinates;
	}
	
	public void setTexCoordinates(HashMap<Object, String> texCoordinates)
	{
		this.texCoordinates = texCoordinates;
	}
	
	public HashMap<Object, String> getTexImageURIs()
	{
		return texImageURIs;
	}
	
	public void setTexImageURIs(HashMap<Object, String> texImageURIs)
	{
		this.texImageURIs = texImageURIs;
	}
}
