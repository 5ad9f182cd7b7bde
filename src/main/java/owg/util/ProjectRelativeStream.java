package owg.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Reads the file with the given name in the given directory; the name of the stream is its path.
 */
public class ProjectRelativeStream extends NamedInputStream {
	public ProjectRelativeStream(File directory, String fileName) throws FileNotFoundException {
		this(new File(directory, fileName));
	}

	private ProjectRelativeStream(File file) throws FileNotFoundException {
		// Throws FileNotFoundException if the file is missing or is a directory. The name stays
		// relative when directory is relative.
		super(new FileInputStream(file), file.getPath());
	}
}
