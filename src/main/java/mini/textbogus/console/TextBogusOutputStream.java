package mini.textbogus.console;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Collects the game's UTF-8 output and hands each finished line, without its line break, to the
 * console's queue. Text not yet ended by a line break waits for the rest of its line.
 */
public class TextBogusOutputStream extends OutputStream {

	private final LinkedBlockingQueue<String> lines;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();

	public TextBogusOutputStream(LinkedBlockingQueue<String> lines) {
		this.lines = lines;
	}

	@Override
	public synchronized void write(int b) {
		if (b == '\n') {
			// Decoded only at the line break, so a UTF-8 character whose bytes arrive in separate
			// writes still decodes whole.
			String s = new String(line.toByteArray(), StandardCharsets.UTF_8);
			// Drops the carriage return of a CRLF line end.
			if (s.endsWith("\r"))
				s = s.substring(0, s.length() - 1);
			line.reset();
			lines.add(s);
		} else
			line.write(b);
	}
}
