/*
 * Test screen that draws a background sprite, two randomly generated characters and a speech
 * bubble. forward and backward move a counter that picks the animation frames and the bubble
 * variant. cancel regenerates both characters, and confirm toggles whether they are drawn dirty.
 */
package mini.pet;

import fenlanix.deprecated.Sprite;

import mini.pet.displayable.Displayable;
import mini.pet.scene.Prop;

import owg.util.Calc;
import owg.util.euclidian.Compass;

public class UITest implements Displayable {

	public UITest() {
		speech.setText("Hey gamer, I want to see one-hundred puppies before I die.", "What's up?");
		vore = new Sprite("gradient", Compass.NORTHWEST);

		changed = true;
	}

	private int penus = 0;

	/**
	 * Each of body, eyes, hat and deco is picked from the loaded character names. The colours are
	 * a name plus " #1" or " #2".
	 */
	Character genCharacter() {
		String[] names = Pet.instance(Pet.class).characters.keySet().toArray(new String[0]);
		return new Character(
				(String)Calc.choose(names),
				(String)Calc.choose(names),
				(String)Calc.choose(names),
				(String)Calc.choose(names),
				Calc.choose(names) + Calc.choose(new String[]{" #1", " #2"}),
				Calc.choose(names) + Calc.choose(new String[]{" #1", " #2"}),
				Calc.choose(Pet.Outline.OUTLINES)
		);
	}

	private final Character[] character = new Character[]{genCharacter(), genCharacter()};
	private final Speech speech = new Speech();
	private Sprite vore;
	private boolean changed;

	@Override
	public void display() {
		vore.render(0, 0, 0);
		// Both characters use the counter modulo twice the animation count, with abs keeping the
		// index non-negative after backward steps.
		character[0].render(new Prop((byte) 0, (byte) 96, (byte) 90, Math.abs(penus % (Anim.ANIMS.length * 2)), false, false));
		character[1].render(new Prop((byte) 0, (byte) 32, (byte) 90, Math.abs(-penus % (Anim.ANIMS.length * 2)), true, false));
		boolean e = penus % 2 == 0;
		speech.render(new Prop((byte) 0, (byte) 0, (byte) 0, e ? 0 : 1, e, false));
	}

	@Override
	public void forward() {
		penus++;
		changed = true;
	}

	@Override
	public void backward() {
		penus--;
		changed = true;
	}

	@Override
	public void cancel() {
		for (int i = 0; i < this.character.length; i++)
			this.character[i] = genCharacter();
		changed = true;
	}

	@Override
	public void confirm() {
		for (int i = 0; i < this.character.length; i++)
			this.character[i].dirty = !this.character[i].dirty;
		changed = true;
	}

	/**
	 * Returns true once after each change, then false until the next one.
	 */
	@Override
	public boolean updateDisplay() {
		if (changed) {
			changed = false;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void logic() {

	}

	@Override
	public void attach() {

	}

	@Override
	public void reset() {

	}
}
