/*
 * Hands the game each submitted line, blocking until Enter queues one; an interrupted wait returns
 * null.
 */
package mini.textbogus.console;

import java.util.concurrent.LinkedBlockingQueue;

import mini.textbogus.LineReader;

public class TextBogusLineReader implements LineReader {

	private LinkedBlockingQueue<String> eventInput;

	public TextBogusLineReader(LinkedBlockingQueue<String> eventInput) {
		this.eventInput = eventInput;
	}

	@Override
	public String readLine() {
		try {
			return eventInput.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			return null;
		}
	}

}
