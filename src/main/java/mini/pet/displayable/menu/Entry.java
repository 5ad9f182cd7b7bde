package mini.pet.displayable.menu;

import static bogus.core.BogusCore.egl;

import java.util.function.Consumer;
import java.util.function.Supplier;

import mini.pet.Character;
import mini.pet.Device;
import mini.pet.Pet;
import mini.pet.displayable.Displayable;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.scene.Prop;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;

/**
 * Text entry on the device: forward and backward turn through the letters, confirm types the
 * chosen letter, cancel erases the last one. The last two choices erase and accept; accepting
 * hands the text to onEnter, which is expected to move on to another screen.
 */
public class Entry implements Displayable {
	/**
	 * 27 letters, the last a space. Index 27 is erase and index 28 is accept.
	 */
	private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ ";
	private static final String ERASE = "<", ACCEPT = "OK";
	/** Logic ticks per half period of the cursor blink. */
	private static final int BLINK = 20;

	private final String prompt;
	private final int maxLength;
	private final Consumer<String> onEnter;
	private final Supplier<Character> character;
	private final Prop at;

	private String text = "";
	private int selected = 0;
	private int blinkTimer = 0;
	private boolean update = false;

	public Entry(String prompt, int maxLength, Consumer<String> onEnter, Supplier<Character> character, Prop at) {
		// The prompt is wrapped once, to a width of 122.
		this.prompt = Pet.instance(Pet.class).font.getConstrainedText(prompt, 122, null);
		this.maxLength = maxLength;
		this.onEnter = onEnter;
		this.character = character;
		this.at = at;
	}

	/** The letters, then erase, then accept. */
	private int choices() {
		return LETTERS.length() + 2;
	}

	private String choice(int i) {
		if (i < LETTERS.length())
			return String.valueOf(LETTERS.charAt(i));
		return i == LETTERS.length() ? ERASE : ACCEPT;
	}

	public String getText() {
		return text;
	}

	@Override
	public void reset() {
		text = "";
		selected = 0;
		blinkTimer = 0;
		update = true;
	}

	@Override
	public void attach() {
		update = true;
	}

	@Override
	public void forward() throws DisplayableChangedException {
		// The selection wraps around, so after accept comes A again.
		selected = (selected + 1) % choices();
		update = true;
	}

	@Override
	public void backward() throws DisplayableChangedException {
		// choices() is added before subtracting so the result is never negative: 0 goes to 28.
		selected = (selected + choices() - 1) % choices();
		update = true;
	}

	@Override
	public void cancel() throws DisplayableChangedException {
		if (!text.isEmpty())
			text = text.substring(0, text.length() - 1);
		update = true;
	}

	@Override
	public void confirm() throws DisplayableChangedException {
		update = true;
		if (selected == LETTERS.length()) {
			cancel();
		} else if (selected == LETTERS.length() + 1) {
			// A name is never empty or only spaces.
			String t = text.trim();
			if (!t.isEmpty())
				onEnter.accept(t);
		} else if (text.length() < maxLength) {
			text += LETTERS.charAt(selected);
			// After a full name the selection jumps to accept.
			if (text.length() == maxLength)
				selected = LETTERS.length() + 1;
		}
	}

	@Override
	public void logic() throws DisplayableChangedException {
		// Requests a redraw every 20 ticks, in time with each flip of the blink.
		if (++blinkTimer % BLINK == 0)
			update = true;
	}

	@Override
	public boolean updateDisplay() {
		// The flag is consumed, so each change gives exactly one true.
		if (update) {
			update = false;
			return true;
		}
		return false;
	}

	@Override
	public void display() {
		egl.clearColor(ColorF.WHITE);
		Pet p = Pet.instance(Pet.class);
		MatrixStack mv = egl.modelviewMatrix();
		mv.push();
		mv.translated(4, 4, 0);
		float h = Device.boxedInfo(p, mv, 0, 0, prompt, ColorF.WHITE, p.getOutline().source);
		// Centres the text horizontally, undoing the earlier 4 pixel offset.
		mv.translated(Device.DISPLAY_SIZE / 2 - 4, h + 16, 0);
		// The chosen letter stands at the end of the text and blinks.
		boolean cursorOn = (blinkTimer / BLINK) % 2 == 0;
		String c = choice(selected);
		// Erase and accept are shown steadily without blinking. A chosen space is shown as "_" so
		// it stays visible, for example "BOB_".
		String shown = text + (cursorOn || selected >= LETTERS.length() ? (c.equals(" ") ? "_" : c) : " ");
		Device.text(p, shown, Compass.CENTER);
		mv.pop();
		Character ch = character.get();
		if (ch != null)
			ch.render(at);
	}
}
