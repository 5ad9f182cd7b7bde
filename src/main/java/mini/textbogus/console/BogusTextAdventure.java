/*
 * Emulates a text console for the TextBogus game: a 27-row by 54-column character grid is drawn
 * each frame, fed by text the game writes to `out`, which arrives in `textIn` and is word-wrapped
 * into rows by `step()`, while typed keys edit the cursor row and Enter submits it to `textOut`
 * for `in.readLine()`. The boot text and the game run on daemon threads and hand work back to the
 * step thread through `eventQueue`. The identity markers GAME_WIN, GAME_QUIT and GAME_OVER in that
 * queue start the end-of-game prompts.
 */
package mini.textbogus.console;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseListener;
import bogus.minigame.PauseManager;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JPanel;

import mini.textbogus.TextBogus;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.SpriteFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class BogusTextAdventure implements MinigameBase, PauseManager, KeyListener {


	/**
	 * Markers compared by reference in step(), so only these exact instances trigger the
	 * end-of-game handling; their own bodies do nothing.
	 */
	public static final Runnable
			GAME_OVER = () -> {},
			GAME_QUIT = () -> {},
			GAME_WIN = () -> {};

	
	/**
	 * Control characters compared against KeyEvent.getKeyChar() in keyTyped.
	 */
	public static final char BS = 8;
	public static final char TAB = '\t';
	public static final char LF = '\n';
	public static final char DEL = 127;
	public static final char ETX = 3;
	public static final char ESC = 27;
	public static final char SPACE = 32;
	
	/**
	 * Virtual screen in pixels, exactly the grid size: 54 columns * C_W 16 = 864, 27 rows * C_H 18
	 * = 486.
	 */
	public static final int W = 864;
	public static final int H = 486;
	
	public static final int C_H = 18;
	public static final int C_W = 16;


	/**
	 * Rows are swapped and rotated between indices rather than copied, so a row array can change
	 * position.
	 */
	char[][] buf = new char[27][54];
	
	/**
	 * One flag per row except the last, shifted along with the rows by shiftUp; render draws
	 * flagged rows above the cursor in blue instead of white.
	 */
	boolean[] inputLines = new boolean[buf.length - 1];


	/**
	 * An image reserves ceil(height * 3 / C_H) rows, e.g. a 40 px texture gives 120 / 18 = 6.67,
	 * so 7 rows.
	 */
	public static final float imageScale = 3;

	
	/**
	 * An image placed in the text flow: y is its first row in buf, lines the number of blank rows
	 * reserved for it.
	 */
	static class Img {
		
		int y;
		int lines;
		Tex tex;
		
	}
	
	ArrayList<Img> images = new ArrayList<Img>();
	
	/**
	 * Cursor column and row; output lines are inserted above row ty, so the partly typed line
	 * stays under the cursor.
	 */
	int tx = 0;
	int ty = 0;
	
	/**
	 * Incremented each step and wrapping as a byte; render shows the cursor block while the low
	 * six bits are below 0x20, so it blinks 32 steps on and 32 off.
	 */
	byte byteTimer = 0;
	
	/**
	 * While true, typed keys only beep; set for the duration of the boot text.
	 */
	boolean locked = false;
	
	/**
	 * One-shot action that the next keypress runs instead of editing, even while locked.
	 */
	Runnable keyAction = null;
	
	LinkedBlockingQueue<Runnable> eventQueue;
	LinkedBlockingQueue<String> textIn;
	PrintStream out;
	
	LinkedBlockingQueue<String> textOut;
	TextBogusLineReader in;
	
	SpriteFontRenderer font;


	/**
	 * Blanks the grid, connects the streams and starts the boot thread; the game is started later
	 * from the step thread through eventQueue.
	 */
	@Override
	public void init() {

		Input.addKeyListener(this);
		
		font = new SpriteFontRenderer("acornBeeb", '!', ColorF.WHITE, 1, 1.125f);

		for (int i = 0; i < buf.length; i++) Arrays.fill(buf[i], ' ');


		textIn = new LinkedBlockingQueue<String>();
		textOut = new LinkedBlockingQueue<String>();
		eventQueue = new LinkedBlockingQueue<Runnable>();

		try {
			// UTF-8 must be supported by every Java platform, so the wrapped exception is not
			// expected.
			out = new PrintStream(new TextBogusOutputStream(textIn), false, "UTF-8");
			in = new TextBogusLineReader(textOut);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}

		locked = true;
		start(() -> {

			fsleep(100);

			out.println("BogOS ver.1.0.0");
			fsleep(1000);

			// Posted to eventQueue so the sound is played from the step thread, not from this boot
			// thread.
			eventQueue.add((Runnable) () -> Audio.play("pcBeep1", null, 0.5, null, 1));

			out.println(Runtime.getRuntime().totalMemory() + " BYTES TOTAL");
			fsleep(50);
			out.println(Runtime.getRuntime().freeMemory() + " BYTES FREE");
			fsleep(200);

			out.println("Ready.");
			out.println();
			fsleep(100);
			out.println("TXTBOGUS.exe");
			fsleep(200);
			locked = false;
			
			eventQueue.add((Runnable) () -> start(new TextBogus(in, out, eventQueue)));


		});
	}

	
	
	/**
	 * An interrupted sleep prints the trace and returns early instead of propagating.
	 */
	public static void fsleep(long t) {
		try {
			Thread.sleep(t);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Daemon threads so a thread blocked in readLine does not keep the JVM alive.
	 */
	public static void start(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}




	@Override
	public void step() {

		byteTimer++;



		{
			String s;
			while ((s = textIn.poll()) != null) {
				String st = s.trim();
				// A trimmed line of the form "[img name]", with the prefix case-insensitive,
				// becomes an image; if the texture is not found the line is printed as text.
				if (st.toLowerCase(Locale.ENGLISH).startsWith("[img ") && st.endsWith("]")) {
					Tex tex = TextureLib.tex(st.substring(5, st.length() - 1).trim());
					if (tex != null) {
						int lines = (int) Math.ceil(tex.height * imageScale / C_H);
						Img img = new Img();
						img.y = ty;
						img.lines = lines;
						img.tex = tex;
						images.add(img);
						// Each reserved row is opened with lf() and blanked so the image is drawn
						// over empty space.
						for (int j = 0; j < lines; j++) {
							lf();
							Arrays.fill(buf[ty - 1], ' ');
						}
						continue;
					}
				}

				// Each pass opens a new output row above the cursor and fills up to 54 characters
				// from position j.
				for (int j = 0; j < s.length(); ) {
					lf();

					int i = 0;
					int lastSpaceInString = -1;
					int lastSpaceInLine = -1;
					char[] out = buf[ty - 1];
					Arrays.fill(out, ' ');

					for (; j < s.length() && i < out.length; ) {
						char c = s.charAt(j);

						if (Character.isWhitespace(c)) {
							lastSpaceInString = j;
							lastSpaceInLine = i;
						}

						out[i] = c;
						j++;
						i++;

						// At the end of a full row ending mid-word, j is moved back to just after
						// the last whitespace and the partial word is blanked; if the next
						// character is whitespace it is skipped instead. A space only at string
						// index 0 does not count, so a word longer than the row is cut hard.
						if (i >= out.length) {
							char nc = (j >= s.length()) ? ' ' : s.charAt(j);

							if (!Character.isWhitespace(c)) { // Condition for word wrap
								if (Character.isWhitespace(nc)){
									j++; //Skip any whitespace before resuming on new line
									continue;
								}
								if (lastSpaceInString > 0) {
									j = lastSpaceInString + 1;
									Arrays.fill(out, lastSpaceInLine, out.length, ' ');
								}
							}
						}

					}

				}

			}

		}


		
		Runnable e;
		// Runnables are run here on the step thread; a ReturnToMapException they throw leaves
		// step().
		while ((e = eventQueue.poll()) != null) {
			if (e == GAME_WIN) {
				start(() -> {
					fsleep(500);
					out.println("Press any key to return to world map");
					// The award and the exception are deferred to the queue so they run on the
					// step thread rather than on the key thread.
					keyAction = () -> eventQueue.add((Runnable) () -> {
						BogusTextAdventureSpawner.win.award();
						throw new ReturnToMapException();
					});
				});
			} else if (e == GAME_QUIT) {
				start(() -> {
					fsleep(500);
					out.println("Press any key to return to world map");
					keyAction = () -> eventQueue.add((Runnable) () -> {
						throw new ReturnToMapException();
					});
				});
			} else if (e == GAME_OVER) {
				start(() -> {
					fsleep(500);
					out.println("Do you want to play again? y/n");
					// A null from an interrupted read or an answer starting with "y" starts a new
					// game; any other answer waits for one key before leaving.
					String str = in.readLine();
					if (str != null && !str.toLowerCase(Locale.ENGLISH).startsWith("y")) {
						keyAction = () -> eventQueue.add((Runnable) () -> {
							throw new ReturnToMapException();
						});
					} else {
						eventQueue.add((Runnable) () -> start(new TextBogus(in, out, eventQueue)));
					}
				});
			} else e.run();
		}


	}
	
	/**
	 * Below the last scroll position, swaps the cursor row down one place and advances ty;
	 * otherwise rotates rows 0 to 25 up, reusing the top row at index 25 and leaving the cursor
	 * row at index 26 in place.
	 */
	private void lf() {
		if (ty >= buf.length - 1) {
			char[] first = buf[0];
			for (int i = 0; i < buf.length - 2; i++) {
				buf[i] = buf[i + 1];
			}
			buf[buf.length - 2] = first;
			shiftUp(false);
		} else {
			char[] tmp = buf[ty];
			buf[ty] = buf[ty + 1];
			buf[ty + 1] = tmp;
			ty++;
		}
	}
	
	/**
	 * Images whose y + lines falls below zero are removed; flags move up with the rows and the new
	 * bottom flag is set to input.
	 */
	private void shiftUp(boolean input) {
		System.arraycopy(inputLines, 1, inputLines, 0, inputLines.length - 1);
		inputLines[inputLines.length - 1] = input;
		
		Iterator<Img> it = images.iterator();
		while (it.hasNext()) {
			Img img = it.next();
			img.y--;
			if (img.y + img.lines < 0) {
				it.remove();
				System.out.println("Image " + img.tex.name +" disposed.");
			}
		}
		
		
	}

	@Override
	public void render() {

		JPanel mainPanel = BogusCore.panel;
		
		{
			// Letterboxing: a 1000x1000 panel has aspect 1 below 864/486 = 1.778, giving a
			// 1000x562 viewport with yOff = (1000 - 562) / 2 = 219.
			float goodAspect = (float) W / H;
			float winAspect = (float) mainPanel.getWidth() / mainPanel.getHeight();
	
			int goodWidth;
			int goodHeight;
	
			int xOff;
			int yOff;
	
			if (goodAspect > winAspect) {
				goodWidth = mainPanel.getWidth();
				goodHeight = (int) (goodWidth / goodAspect);
				xOff = 0;
				yOff = (mainPanel.getHeight() - goodHeight) / 2;
			} else {
				goodHeight = mainPanel.getHeight();
				goodWidth = (int) (goodHeight * goodAspect);
				yOff = 0;
				xOff = (mainPanel.getWidth() - goodWidth) / 2;
			}
	
			BogusCore.egl.setViewport(xOff, yOff, goodWidth, goodHeight);
		}

		BogusCore.egl.clearScreen(ColorF.BLACK);
		BogusCore.egl.projectionMatrix().identity();
		// Y axis points down from the top left, so row i sits at i * line height.
		BogusCore.egl.projectionMatrix().ortho(0, W, H, 0, -1, 1);
		BogusCore.egl.modelviewMatrix().identity();

		// The cursor glyph is written into the buffer itself; cc() must erase it before the cursor
		// moves.
		if (tx < buf[ty].length) buf[ty][tx] = ((byteTimer & 0x3f) < 0x20) ? SpriteFontRenderer.SOLID_BLOCK : ' ';

		for (int i = 0; i < buf.length; i++) {
			if (i < ty && !inputLines[i]) font.setColor(ColorF.WHITE);
			else font.setColor(ColorF.BOGUSBLUE);
			font.render(BogusCore.egl, CharBuffer.wrap(buf[i]), 0, i * font.getLineHeight(), Compass.NORTHWEST);
		}
		
		for (Img img : images) {
			BogusCore.egl.enableTexture2D(img.tex, 0);
			// Drawn one column in and centred vertically within its reserved rows.
			BogusCore.egl.nwSquare.render(
					new V2D(C_W, img.y * C_H + (img.lines * C_H - imageScale * img.tex.height) / 2f),
					imageScale * img.tex.width, imageScale * img.tex.height,
					1.0);
		}





	}



	private void cc() {
		if (tx < buf[ty].length) buf[ty][tx] = ' ';
	}

	
	@Override
	public void keyTyped(KeyEvent e) {
		try {

			// A pending keyAction consumes the key whatever it is; an IllegalArgumentException
			// anywhere below only produces a beep.
			if (keyAction != null) {
				keyAction.run();
				keyAction = null;
				return;
			}
			
			if (locked) throw new IllegalArgumentException("Keyboard is locked");
			

			char c = e.getKeyChar();
			byteTimer = 1;
			
			// Ctrl+C or Esc replaces the cursor row with an automatic answer and submits it as
			// Enter: Y if the row above ends in "y/n" and mentions quit or exit, N for other y/n
			// prompts, otherwise EXIT.
			if (c == ETX || c == ESC) {
				//Ctrl+C
				Arrays.fill(buf[ty], ' ');

				String str;
				String lastStr;
				if (ty > 0 && (lastStr = new String(buf[ty - 1]).toLowerCase(Locale.ENGLISH).trim()).endsWith("y/n")) {
					if (lastStr.contains("quit") || lastStr.contains("exit")) {
						str = "Y";
					} else str = "N";
				} else str = "EXIT";
				str.getChars(0, str.length(), buf[ty], 0);
				tx = str.length();
				c = LF;
			}
			

			
			if (c == LF) {

				// Only the first tx characters are sent, so the cursor glyph is never part of the
				// submitted line.
				textOut.add(new String(buf[ty], 0, tx));
				
				cc();
				ty++;
				tx = 0;

				// Moving past the last row rotates every row up one, blanks the reused row and
				// marks it as an input row.
				if (ty >= buf.length) {
					char[] first = buf[0];
					for (int i = 0; i < buf.length - 1; i++) {
						buf[i] = buf[i + 1];
					}
					Arrays.fill(first, ' ');
					buf[buf.length - 1] = first;
					shiftUp(true);
					ty--;
				}

			} else if (c == TAB) {
				
				// Up to four spaces, stopping at the end of the row.
				for (int i = 0; i < 4 && tx < buf[ty].length; i++) {
					buf[ty][tx] = ' ';
					tx++;
				}

			} else if ((c == BS || c == DEL) && tx > 0) {

				cc();
				tx--;
				buf[ty][tx] = ' ';

			} else if ((c >= SPACE) && (c < font.getEndChar()) && tx < buf[ty].length) {

				
				buf[ty][tx] = c;
				tx++;

				
			} else {
				throw new IllegalArgumentException("No option for character " + c);
			}

			
		} catch (IllegalArgumentException ex) {
			eventQueue.add((Runnable) () -> Audio.play("pcBeep2", null, 0.5, null, 1.12));
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}
	
	
	
	
	
	@Override
	public void completed() {}

	@Override
	public CoreParams getCoreParams() {
		return new CoreParams(60);
	}

	@Override
	public void dispose(boolean isGLThread) {
		Input.removeKeyListener(this);
	}

	@Override
	public PauseManager getPauseManager() {
		return this;
	}

	@Override
	public void setPaused(boolean p) { }

	@Override
	public boolean isPaused() {
		return false;
	}

	@Override
	public boolean addPauseListener(PauseListener pl) {
		return false;
	}

	@Override
	public boolean removePauseListener(PauseListener pl) {
		return false;
	}

}
