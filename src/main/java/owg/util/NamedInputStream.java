package owg.util;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * An input stream that knows the name of what it reads, for messages and as a cache key.
 */
public abstract class NamedInputStream extends FilterInputStream {
	public final String name;

	protected NamedInputStream(InputStream in, String name) {
		// Closing this stream closes the wrapped one.
		super(in);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
