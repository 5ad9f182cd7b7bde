/*
 * Per-wall settings read from file: rotation, uniform scale, the review value needed to open the
 * wall, and its display name.
 */
package mini.gallery;

import java.io.File;

import owg.shallowserializer.ShallowSerializer;

public class ConeWallProperties
{
	static ShallowSerializer<ConeWallProperties> serializer = new ShallowSerializer<>(ConeWallProperties.class);
	
	float zAngle = 0;
	float scale = 1;
	short value = 0;
	String name = "";

	
	public static ConeWallProperties read(File file)
	{
		final ConeWallProperties c = serializer.read(file);
		serializer.write(file, c);
		return c;
	}
}
