/*
 * Checks that TextBogusOutputStream queues a line only when it ends, whole and without its
 * newline, and that UTF-8 multibyte characters arrive intact.
 */
package mini.textbogus.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;

public class TextBogusOutputStreamTest {
	@Test
	public void linesReachTheConsoleWholeAndOnlyWhenEnded() throws Exception {
		LinkedBlockingQueue<String> q = new LinkedBlockingQueue<>();
		// Built as BogusTextAdventure builds it.
		PrintStream out = new PrintStream(new TextBogusOutputStream(q), false, "UTF-8");
		out.print("Collected ");
		out.print("fur");
		// Text without a line end queues nothing.
		assertNull(q.poll());
		out.println(" and a lighter.");
		// An empty line arrives as "".
		out.println();
		out.println("Smörgås \u2603");
		assertEquals("Collected fur and a lighter.", q.poll());
		assertEquals("", q.poll());
		assertEquals("Smörgås \u2603", q.poll());
		assertNull(q.poll());
	}
}
