/*
 * Runs an interactive editor mode that connects or disconnects a link field on the pivot object
 * with a link field on another object. A small state machine drives it. First a rotary menu lists
 * the source object's link fields. Then the user points at a destination object. Then a second
 * menu lists that object's fields, each checked against the chosen source field by fits. Mouse
 * clicks, mnemonic keys and the automatic advance when only one field is valid all go through
 * next(). terminate either cancels, or validates the choices and runs a link or unlink operation
 * through the editor, and then always finishes the mode.
 */
package owg.util.editor2d.modes;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Intangible;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkUtil;
import owg.util.editor2d.operations.LinkOperation;
import owg.util.editor2d.operations.UnlinkOperation;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TTFFontRenderer;

public class Linking extends Mode{

	// CONSTANTS

	private static final String DUPLEX_STR = "Duplex";
	private static final String INPUT_STR = "Input";
	private static final String OUTPUT_STR = "Output";
	private static final String CONNECTOR_NAME = "Connector";
	private static final String LINK_EXPLANATION = "Output Connectors can only be connected to Input Connectors on a different object, forming directional connections."
					+ "\nDuplex Connectors can only be connected to Duplex Connectors on a different object, forming nondirectional connections."
					+ "\nAlso, a Connector can only accept a connection if the other object is a subtype of the Connector's type. "
					+ "\nFor example, a Input Connector with type Animal can only be connected to a Output Connector on an object which is an instance of Animal,"
					+ "\nlike a Cat or a Dog. If the object holding the Output Connector is a Boat(i.e. not an Animal), then the connection is illegal."
					+ "\nThis also applies in the other direction: The object which holds the Input Connector must be an instance of the type of the Output Connector.";

	// CHOICE AND MENU

	private class Choice implements RotaryMenu.Option{

		final Placeable2D obj;
		final Link<?, ?> field;
		final String name;
		/**
		 * Connector function code from LinkUtil.getFunc: 1 input, 2 output, 3 duplex; makeChoices
		 * turns 0 into an error.
		 */
		final byte func;
		final double radianThreshold, angle;
		/**
		 * '\0' marks an option without a mnemonic, and renderText then leaves the bracketed key
		 * out of the label.
		 */
		final char mnemonic;
		/**
		 * Non-null when this field cannot be chosen in the current step; it greys the option,
		 * withholds a mnemonic and makes terminate refuse the link.
		 */
		final String error;

		public Choice(Placeable2D obj, Link<?, ?> field, String name,
				char mnemonic, byte func, double radianThreshold, double angle, String error) {

			this.obj = obj;
			this.name = name;
			this.mnemonic = mnemonic;
			this.field = field;
			this.func = func;
			this.radianThreshold = radianThreshold;
			this.angle = angle;
			this.error = error;
		}

		@Override
		public double getAngle() {

			return angle;
		}

		@Override
		public double getRadianThreshold() {

			return radianThreshold;
		}

		@Override
		public ColorF getBackgroundColor(boolean isSelected) {

			if (error != null) return Linking.ERROR;
			else if (isSelected) return Linking.SELECTED;
			else return Linking.DEFAULT;
		}

		@Override
		public void renderText(TTFFontRenderer font, float textX, float textY, boolean isSelected) {

			// Draws three stacked lines around textY: the name half a line up, the function and
			// opposite owner type half a line down, and the click hint one and a half lines down.
			font.setColor(getFontColor(isSelected));
			font.draw(name + (mnemonic == '\0' ? "" : " [" + mnemonic + ']'),
					textX, textY - font.getSize()*0.5f, Compass.CENTER);
			font.draw(getClickToMessage(), textX, textY + font.getSize()*1.5f, Compass.CENTER);
			font.draw(Linking.funcString(func) + " (" + field.getOppositeOwnerType().getSimpleName() + ")",
					textX, textY + font.getSize()*0.5f, Compass.CENTER);
		}

		private String getClickToMessage() {

			// An opposite choice exists only in the destination-field step; if the source field
			// already holds this field, clicking unlinks, otherwise it links.
			Choice oppositeChoice = getOppositeChoice();
			if (oppositeChoice == null) return "Click to select";
			else if (field.containsObj(oppositeChoice.field)) return "Click to unlink";
			else return "Click to link";
		}

		private Choice getOppositeChoice(){

			if(Linking.this.state == Linking.SELECT_DST_FIELD)
				return Linking.this.srcChoice;
			else return null;
		}

		private ColorF getFontColor(boolean isSelected) {

			if (error != null) return ColorF.DKGRAY;
			else if (isSelected) {

				// A held left button or mnemonic key shows the pressed colour until the release
				// calls next().
				if (Linking.this.isLMBPressing || Linking.this.pressedKey != -1)
					return Editor2D.bColors[3];
				else return Editor2D.bColors[1];
			}
			else return Editor2D.bColors[0];
		}

		@Override
		public Character getMnemonic() {

			return mnemonic;
		}
	}

	// CONSTANTS

	private static final int EDGE = 72;
	/**
	 * Negative states are dead ends where any left or right press cancels (mouse tests state < 0).
	 * SELECT_SRC_FIELD and SELECT_DST_OBJECT are adjacent so that next() can advance with ++state.
	 */
	private static final byte
		INVALID_SRC_OBJECT = -1,
		INVALID_DST_OBJECT = -2,
		SELECT_SRC_FIELD = 0,
		SELECT_DST_OBJECT = 1,
		SELECT_DST_FIELD = 2;

	byte state;
	/**
	 * Set only by a left press seen by this mode, so a release advances only after a matching
	 * press; while set, key selection is ignored.
	 */
	boolean isLMBPressing = false;
	/**
	 * Key code of the mnemonic key being held, or -1 when none; while set, mouse input other than
	 * cancelling is ignored.
	 */
	int pressedKey = -1;

	Placeable2D srcObject;
	Choice[] srcOptions;
	/**
	 * updateChoice only overwrites this with a non-null hover, so it keeps the last highlighted
	 * source field.
	 */
	Choice srcChoice;

	Placeable2D dstObject;
	Choice[] dstOptions;
	/**
	 * Unlike srcChoice, updateChoice resets this to null whenever no option is hovered.
	 */
	Choice dstChoice;

	protected static final ColorF ERROR = new ColorF(0.33f, 0.33f, 0.33f, 0.75f);
	protected static final ColorF SELECTED = new ColorF(0, 0, 0, 0.5f);
	protected static final ColorF DEFAULT = new ColorF(0, 0, 0, 0.75f);



	public Linking(Editor2D e) {

		super(e);
		// The pivot object is the link source; without one no options are built and the mode
		// starts in INVALID_SRC_OBJECT.
		this.srcObject = e.getPivotObject();
		if (this.srcObject == null)
			this.srcOptions = null;
		else this.srcOptions = makeChoices(null, srcObject);

		// With exactly one valid source field, it is taken at once and next() moves straight to
		// picking the destination object.
		this.srcChoice = singleChoice(srcOptions);

		if (srcOptions == null || srcOptions.length == 0){
			state = INVALID_SRC_OBJECT;
		}else{

			state = SELECT_SRC_FIELD;
			if(srcChoice != null){

				next();
			}
		}

		this.dstObject = null;
		this.dstOptions = null;
		this.dstChoice  = null;
		if (srcObject == null) editor.editorUI().message("Link...");
		else editor.editorUI().message("Link " + srcObject.getName() + "...");

		// Refreshes the status line and hover selection for whichever state the steps above
		// reached.
		updateChoice(null);
	}

	/**
	 * Returns the single option without an error, or null when there are none or several. Example:
	 * errors on options 0 and 2 but not on 1 yields option 1.
	 */
	private Choice singleChoice(Choice[] options) {

		if (options == null) return null;
		Choice c = null;
		for (int i = 0; i < options.length ; ++i) {

			if (options[i].error == null) {

				if (c != null) return null;
				else c = options[i];
			}
		}
		return c;
	}

	/**
	 * Finds the option under the pointer, or the one whose mnemonic matches, for the current menu
	 * and rewrites the status line. Returns true only when an option matched, which key() uses to
	 * decide whether to hold the key. In SELECT_DST_OBJECT it only names the highlighted object.
	 */
	private boolean updateChoice(Character mnemonic){

		if (state == SELECT_DST_OBJECT) {

			Placeable2D h = editor.getHighlightedObject();
			editor.editorUI().replaceMessage("Link " + srcObject.getName() + "'s "
					+ srcChoice.name + " to" + (h == null ? "" : " " + h.getName()) + "...");
		}else{

			final Placeable2D obj;
			final Choice[] options;
			if (state == SELECT_SRC_FIELD) {

				obj = srcObject;
				options = srcOptions;
			}else if (state == SELECT_DST_FIELD) {

				obj = dstObject;
				options = dstOptions;
			}else{

				options = null;
				obj = null;
			}
			if (options != null) {

				byte[] clamps = new byte[1];
				// Uses the same clamped origin that display draws the menu around, so pointer hit
				// testing matches what is shown.
				final V2D rotaryMenuOrigin = clampedPos(obj, clamps);
				final Choice ch;
				if (mnemonic == null) ch = RotaryMenu.getSelectedOption(editor, rotaryMenuOrigin, options);
				else ch = RotaryMenu.getSelectedOption(mnemonic.charValue(), options);

				if(state == SELECT_SRC_FIELD){

					if(ch != null) srcChoice = ch;
					editor.editorUI().replaceMessage("Link " + srcObject.getName() + (ch == null ? "..." : ("'s "
							+ ch.name + " to...")));
				}else{

					editor.editorUI().replaceMessage("Link " +  srcObject.getName() + "'s " + srcChoice.name + " to " + dstObject.getName()
							+ (ch == null ? "..." : ("'s " + ch.name)));
					dstChoice = ch;
				}
				if(ch != null) return true;
				return false;
			}
		}
		return false;
	}

	/**
	 * Builds one option per link field of obj through RotaryMenu.makeOptions, which supplies each
	 * index's angle and threshold. With a counterpart (the source choice), each field's error is
	 * fits' verdict against it. Without one, Intangible fields on the source object are rejected.
	 * Only error-free options take a mnemonic, so mnemonics run consecutively over the valid
	 * options.
	 */
	@SuppressWarnings("synthetic-access")
	private Choice[] makeChoices(Choice counterpart, Placeable2D obj) {

		final Link<?,?>[] fields = LinkUtil.getLinkSets(obj);
		Choice[] choices = new Choice[fields.length];
		// One-element array so the lambda can advance the shared mnemonic counter.
		final int[] mnemonicIndex = new int[1];
		choices = RotaryMenu.makeOptions((i, angle, threshold) -> {

			byte func = LinkUtil.getFunc(fields[i]);
			String name = LinkUtil.nameOf(fields[i]);
			String error;
			if(func == 0) error = "Must be " + 
					OUTPUT_STR + ", " + INPUT_STR + " or " + DUPLEX_STR + "...";
			else if (counterpart != null)
				error = fits(	counterpart.obj.getClass(), counterpart.field.getOppositeOwnerType(),
						counterpart.func, obj.getClass(), fields[i].getOppositeOwnerType(), func);
			else if (obj == srcObject && 
					LinkUtil.getAnnotation(fields[i], Intangible.class) != null) {

				error = "Is Intangible...";
			} 
			else {

				error = null;
			}
			char mnemonic = error == null ? 
					RotaryMenu.getMnemonic(mnemonicIndex[0]++) : '\0';
					return new Choice(obj, fields[i], name, mnemonic, func, threshold, angle, error);
		}, new Choice[fields.length]);
		return choices;
	}

	// Function codes: 1 = input, 2 = output, 3 = duplex (both bits set).
	public static String fits(
			Class<?> objA,	Class<?> connectorA,	byte funcA,
			Class<?> objB,	Class<?> connectorB,	byte funcB){

		// Returns null when the pair can link, otherwise a message. Duplex only pairs with duplex.
		// An input bit on A needs an output bit on B, and B's object class must be a subtype of
		// A's connector type. The output bit is checked the other way round, so duplex checks
		// both. Example: input (1) with input (1) passes the duplex test, then B lacks bit 2,
		// giving "Mismatch: Input <-/-> Input".
		if ( (funcA == 3) != (funcB == 3))
			return noFitString(funcA, funcB);
		if((funcA & 1) != 0){

			if((funcB & 2) == 0) return noFitString(funcA, funcB);
			else{

				if(!connectorA.isAssignableFrom(objB))
					return incompatibleString(objB, connectorA);
			}
		}

		if((funcA & 2) != 0){

			if((funcB & 1) == 0) return noFitString(funcA, funcB);
			else{

				if(!connectorB.isAssignableFrom(objA))
					return incompatibleString(objA, connectorB);
			}
		}
		return null;
	}

	private static String incompatibleString(Class<?> obj, Class<?> connector){

		// Reads as: the object's class is not a subtype of the connector type.
		return "Illegal: " + obj.getSimpleName() + " </: " + connector.getSimpleName();
	}

	private static String noFitString(byte funcA, byte funcB){

		return "Mismatch: " + funcString(funcA) + " <-/-> " + funcString(funcB);
	}

	@Override
	public void render(EGL<?> egl) {

		// The menu states draw their menu. SELECT_DST_OBJECT draws a link from the source object
		// to the pointer, grid-snapped when snapSelect is on. The two invalid states darken the
		// view and show the object's name and the reason.
		if(state == SELECT_DST_FIELD)
			display(egl, this.dstOptions, this.dstChoice, this.srcChoice);
		else if(state == SELECT_SRC_FIELD)
			display(egl, this.srcOptions, this.srcChoice, null);
		else if(state == SELECT_DST_OBJECT){

			float[] c = Editor2D.bColors[1].getFloat();
			V2D mouse = editor.eventHandler().getMousePosition(false);
			if (editor.settings.snapSelect.get()) editor.eventHandler().correctToGrid(mouse);
			editor.putLink(srcObject.getX(), srcObject.getY(), mouse.x(), mouse.y(), 
					srcChoice.func, c, c, 0);
		}else {

			egl.setColor(new ColorF(0, 0, 0, 0.5f));
			egl.nwSquare.render(editor.camera.pos, editor.camera.size.x(), editor.camera.size.y(), 1);
			Placeable2D obj;
			String message;
			if (state == INVALID_SRC_OBJECT) {

				obj = srcObject;
				if (obj == null) message = "No object selected...";
				else message = "The pivot object has no non-hidden " + CONNECTOR_NAME + "s!";
			}else {

				obj = dstObject;
				message = "The other object has no non-hidden " + CONNECTOR_NAME + "s!";
			}

			float cx = (float) (editor.camera.pos.x() + editor.camera.size.x()/2);
			float cy = (float) (editor.camera.pos.y() + editor.camera.size.y()/2);
			TTFFontRenderer font = editor.getFont();
			font.begin(egl);
			font.draw(obj == null ? "NULL" : obj.getName(), cx, cy - font.getSize(), Compass.CENTER);
			font.draw(message, cx, cy + font.getSize(), Compass.CENTER);
			font.end();
			font.setColor(ColorF.WHITE);
		}
	}

	private void display(EGL<?> egl, Choice[] display, Choice currentChoice, Choice oppositeChoice){

		byte[] isClamped = new byte[1];
		// Every option in the menu belongs to the same object, and the menu is never empty here.
		final Placeable2D menuObj = display[0].obj;
		// The menu origin comes from RotaryMenu.clampPosition, which may move it away from the
		// object and reports this in isClamped.
		final V2D rotaryMenuOrigin = clampedPos(menuObj, isClamped);
		RotaryMenu.render(egl, editor, display, currentChoice, rotaryMenuOrigin);

		// The current option's error is drawn at the bottom centre of the camera view.
		if(currentChoice != null && currentChoice.error != null){

			TTFFontRenderer font = editor.getFont();
			font.setColor(ColorF.WHITE);
			font.render(egl, currentChoice.error, (int) (editor.camera.pos.x() + editor.camera.size.x()/2), (int) (editor.camera.pos.y() + editor.camera.size.y()), 
					Compass.SOUTH);
		}

		// When the menu was moved off its object, an inverted stippled line joins the menu origin
		// to that object.
		if(isClamped[0] > 0){

			egl.setStippleEnabled(true);
			egl.setColor(ColorF.WHITE);
			egl.setBlendMode(BlendMode.INVERT);
			ImmediateModeWrapper<?> im = egl.immediateMode();
			im.glBegin(false, 1, 2, false, 0, 0);
			im.glVertex2d(rotaryMenuOrigin.x(), rotaryMenuOrigin.y());
			im.glVertex2d(menuObj.getX(), menuObj.getY());
			im.glEnd();
			egl.setBlendMode(BlendMode.NORMAL);
			egl.setStippleEnabled(false);
		}
	}

	private static String funcString(byte funcB){

		if(funcB == 3) return DUPLEX_STR;
		else if(funcB == 1) return INPUT_STR;
		else if(funcB == 2) return OUTPUT_STR;
		else return "N/A";
	}

	/**
	 * Advances one step and returns whether it acted. The source-field step needs a choice. The
	 * destination-object step takes the highlighted object, or cancels if there is none. The
	 * destination-field step ends the mode, cancelling when no field is chosen. Invalid states
	 * return false.
	 */
	private boolean next(){

		if(state == SELECT_SRC_FIELD){

			if(srcChoice == null){

				updateChoice(null);
				return false;
			}else{

				++state;
				updateChoice(null);
				return true;
			}
		} else if(state == SELECT_DST_OBJECT){

			Placeable2D highlight = editor.getHighlightedObject();
			if(highlight == null){

				terminate(true);
				return true;
			} else{

				dstObject = highlight;
				// Destination options are checked against srcChoice, so incompatible fields carry
				// fits' error.
				dstOptions = makeChoices(srcChoice, dstObject);
				dstChoice = singleChoice(dstOptions);
				if(dstOptions.length == 0)
					state = INVALID_DST_OBJECT;
				else{

					state = SELECT_DST_FIELD;
					// With exactly one valid destination field, this recursive next() terminates
					// at once and links without a second click.
					if(dstChoice != null)
						next();
				}
				updateChoice(null);
				return true;
			}
		} else if(state == SELECT_DST_FIELD){

			terminate(dstChoice == null);
			return true;
		} else return false;
	}

	private V2D clampedPos(Placeable2D obj, byte[] clamps){

		return RotaryMenu.clampPosition(editor, obj, EDGE, clamps);
	}

	@Override
	public void mouse(MouseEvent e) {

		// A right press always cancels, as does a left press in either invalid state; other mouse
		// input is ignored while a mnemonic key is held.
		if(e.getID() == MouseEvent.MOUSE_PRESSED &&
				(e.getButton() == MouseEvent.BUTTON3 || 
				(e.getButton() == MouseEvent.BUTTON1 
				&& state < 0))) terminate(true);
		else if(pressedKey == -1){

			if(e.getID() == MouseEvent.MOUSE_PRESSED){

				if(e.getButton() == MouseEvent.BUTTON1)
					isLMBPressing = true;
			}else if (e.getID() == MouseEvent.MOUSE_RELEASED){

				if(e.getButton() == MouseEvent.BUTTON1 && isLMBPressing){

					next();
					isLMBPressing = false;
				}
			} else if(e.getID() == MouseEvent.MOUSE_MOVED
					|| e.getID() == MouseEvent.MOUSE_DRAGGED){
				updateChoice(null);
			}
		}
	}

	@Override
	public void key(KeyEvent e) {

		if(!isLMBPressing){
			// A key press selects by its character, and only a matching key is remembered. Its
			// release, matched by key code, then advances, mirroring a mouse press and release.
			if(e.getID() == KeyEvent.KEY_PRESSED && pressedKey == -1){

				boolean b = updateChoice(e.getKeyChar());
				if(b) pressedKey = e.getKeyCode();
			}
			if(e.getID() == KeyEvent.KEY_RELEASED && e.getKeyCode() == pressedKey) {
				pressedKey = -1;
				next();
			}
		}
		// Escape cancels even while the left button is held.
		if(e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_ESCAPE)
			terminate(true);
	}

	@Override
	public void terminate(boolean cancel) {

		// Cancelling only reports it. Otherwise each missing or invalid piece throws
		// IllegalArgumentException, whose message is shown in a dialog run outside the GL context.
		if (cancel) {

			editor.editorUI().replaceMessage("Linking Cancelled.");
		}else {

			try{

				if (srcObject == null) throw new IllegalArgumentException("Pivot object cannot be null...");
				if (srcChoice == null) throw new IllegalArgumentException(
						"You must choose a " + CONNECTOR_NAME + " on the pivot object...");
				if (dstObject == null) throw new IllegalArgumentException(
						"You must choose a destination object...");
				if (dstChoice == null) throw new IllegalArgumentException(
						"Must choose a " + CONNECTOR_NAME + " on the destination object...");
				if (dstChoice.error != null) 
					throw new IllegalArgumentException(dstChoice.error + "\n\n" + LINK_EXPLANATION);

				LinkOperation linker = new LinkOperation(editor, 
						editor.indexOf(srcObject), srcChoice.name, 
						editor.indexOf(dstObject), dstChoice.name);
				UnlinkOperation unlinker = new UnlinkOperation(linker);
				// If the source field already holds the destination field, the request is an
				// unlink. The link operation is prepared rather than applied and is passed
				// alongside the unlink. Otherwise the link is applied here, with the unlink passed
				// as its counterpart.
				if (srcChoice.field.containsObj(dstChoice.field)) {

					linker.prepare(editor, true);
					editor.execute(unlinker , linker, true, 
							"Unlink " + srcObject.getName() + "." + srcChoice.name + " from " + dstObject.getName() + "." + dstChoice.name + ".", 
							true, false);
				}else{

					linker.applyWithoutCatch(editor);
					editor.execute(linker , unlinker, false, 
							"Linked " + srcObject.getName() + "." + srcChoice.name + " to " + dstObject.getName() + "." + dstChoice.name + ".",
							true, false);
				}
			}catch(IllegalArgumentException e){

				editor.doWithoutGLContext(() -> JOptionPane.showMessageDialog(null, 
						e.getMessage(), "Cannot link objects", JOptionPane.INFORMATION_MESSAGE));
			}

		}
		// Reached on cancel, success and validation failure alike.
		editor.modeFinished();
	}

	/**
	 * Highlighting follows the pointer only while choosing the destination object, which next()
	 * then reads through getHighlightedObject.
	 */
	@Override
	public boolean shouldUpdateHighlight(){

		if(state == SELECT_DST_OBJECT) return true;
		else return false;
	}
}
