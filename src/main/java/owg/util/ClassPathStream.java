package owg.util;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Reads a resource from the class path of the given class. The path is relative to the class path
 * root, e.g. "owg/util/opengl/shaders/default.vert".
 */
public class ClassPathStream extends NamedInputStream {
	public ClassPathStream(Class<?> loader, String path) throws FileNotFoundException {
		super(open(loader, path), path);
	}

	private static InputStream open(Class<?> loader, String path) throws FileNotFoundException {
		// The leading slash makes the lookup start at the class path root instead of the package
		// of loader.
		InputStream in = loader.getResourceAsStream("/" + path);
		if (in == null)
			throw new FileNotFoundException("Class path resource not found: " + path);
		return in;
	}
}
