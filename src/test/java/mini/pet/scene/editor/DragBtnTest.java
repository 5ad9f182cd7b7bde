package mini.pet.scene.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import bogus.userInput.Input;

import java.awt.Rectangle;

import org.junit.Test;

/** The frame property sliders: how a drag picks a value and when it reaches the frame. */
public class DragBtnTest
{
	/** Stands for one frame's duration, as the "Length(ms)" slider of WorkScene edits it. */
	int duration = 750;
	/**
	 * Stays null until pipeValue runs, so the tests can see whether anything was piped.
	 */
	Integer piped = null;
	boolean flag = false;

	@Test
	public void dragMovesByTravelAndPipesOnRelease()
	{
		// 8 positions on 128 pixels: 16 pixels per position, values 250 .. 2000.
		DragBtn<Integer> length = new DragBtn<Integer>(new Rectangle(4, 272, 128, 16), 8, "Length(ms): ", null)
		{
			// Positions 0 to 7 give 250 to 2000 ms in steps of 250.
			@Override protected Integer valueOf(int input) { return (input + 1) * 250; }
			@Override protected void pipeValue(Integer value) { piped = value; duration = value; }
			@Override protected Integer contextChangeValue() { return duration; }
		};
		Input.mouseX = 100;
		// begin takes the start from contextChangeValue: 750 = (2 + 1) * 250.
		length.begin(); // starts at 750, position 2
		Input.mouseX = 135; // 35 pixels right: 2 positions
		// 35 pixels is 2 whole positions of 16: position 4, 1250 ms.
		length.step();
		assertNull("not live: nothing piped while dragging", piped);
		length.end(false); // released off the button still ends the drag
		assertEquals(Integer.valueOf(1250), piped);

		// A value changed from outside is picked up by forceValue, and the next drag starts there.
		duration = 2000;
		// 2000 is position 7, the last.
		length.forceValue();
		Input.mouseX = 0;
		length.begin();
		Input.mouseX = 500; // past the end: stays at the last position
		length.step();
		piped = null;
		// The value is still 2000, as at begin, so end pipes nothing.
		length.end(true);
		assertNull("a drag that moved nothing pipes nothing", piped);
		Input.mouseX = 0; // far left: clamps to the first position
		length.begin();
		Input.mouseX = -1000;
		length.step();
		length.end(true);
		// -1000 pixels clamps to position 0: 250 ms.
		assertEquals(Integer.valueOf(250), piped);
	}

	@Test
	public void booleanButtonTogglesOnlyWhenReleasedOver()
	{
		BooleanBtn pop = new BooleanBtn(new Rectangle(4, 304, 128, 16), "PopRunnable: ", null)
		{
			@Override protected void pipeValue(Boolean value) { flag = value; }
			@Override protected Boolean contextChangeValue() { return flag; }
		};
		// Each begin and end(true) flips the value; end(false) leaves it.
		pop.begin();
		pop.end(true);
		assertEquals(true, flag);
		pop.begin();
		pop.end(false);
		assertEquals(true, flag);
		pop.begin();
		pop.end(true);
		assertEquals(false, flag);
	}
}
