/*
 * Key is a Mapping for a single keyboard key. Its label is the AWT key text plus " Key", with an
 * optional modifier in front. It always asks for a marker, and it finds its spot on the keyboard
 * diagram by looking up its key code in a static table. When drawn, it moves the matrix to that
 * spot and then draws a short bent leader line, whose end is where the marker is placed.
 */
package bogus.minigame.detail.controls;

import java.awt.event.KeyEvent;
import java.util.HashMap;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;

public class Key extends Mapping {
	
	/**
	 * The label is built from the key code alone. The key code must be one of the entries in
	 * DIAGRAM_UNITS, because drawing and MultiMapping both read its diagram origin.
	 */
	public Key(int id, String description) {
		this(getKeyName(id), description, id);
	}
	
	/**
	 * The modifier text goes in front of the key name with one space between them, so "Shift" with
	 * VK_A gives "Shift A Key" under the default AWT key texts.
	 */
	public Key(String modifier, int id, String description) {this(modifier + " " + getKeyName(id), description, id);}
	
	/**
	 * The arguments run label, description, key code, in a different order from the public
	 * constructors, which both delegate here.
	 */
	private Key(String readableInput, String result, int id) {
		super(readableInput, result);
		keyCode = id;
	}
	
	public static final String getKeyName(int input) {return KeyEvent.getKeyText(input) + " Key";}
	
	@Override
	protected boolean producesMarker() {return true;}
	
	@Override
	protected void renderLinesToMarkerImpl(MatrixStack mvm, float weight) {
		V2F o = getDiagramOrigin();
		mvm.translatef(o.x(), o.y(), 0);
		drawLineAndTranslate(0, 0, -0, -.07f, weight);
		drawLineAndTranslate(0, 0, .04f, -.04f, weight);
		drawLineAndTranslate(0, 0, 0, -.05f, weight);
	}
	
	@Override
	protected V2F getDiagramOrigin() {return DIAGRAM_UNITS.get(keyCode);}
	
	/**
	 * The key code is used only to look up the diagram position.
	 */
	private final int keyCode;
	
	/**
	 * The table is filled once, in the static block below, and is only read after that.
	 */
	private static final HashMap<Integer, V2F> DIAGRAM_UNITS = new HashMap<Integer, V2F>();

	static {
		// Each entry: key code, then its x and y on the keyboard diagram texture
		for(int[] tmp : new int[][] {
			{KeyEvent.VK_Q, 91, 94}, {KeyEvent.VK_W, 104, 98}, {KeyEvent.VK_E, 117, 102}, {KeyEvent.VK_R, 129, 107}, 
			{KeyEvent.VK_T, 140, 111}, {KeyEvent.VK_Y, 155, 116}, {KeyEvent.VK_U, 167, 120}, {KeyEvent.VK_I, 181, 126}, 
			{KeyEvent.VK_O, 196, 130}, {KeyEvent.VK_P, 208, 134},
			{KeyEvent.VK_A, 86, 104}, {KeyEvent.VK_S, 98, 109}, {KeyEvent.VK_D, 111, 113}, 
			{KeyEvent.VK_F, 123, 119}, {KeyEvent.VK_G, 135, 124}, {KeyEvent.VK_H, 149, 128}, {KeyEvent.VK_J, 162, 132}, 
			{KeyEvent.VK_K, 176, 136}, {KeyEvent.VK_L, 190, 142},
			{KeyEvent.VK_SHIFT, 55, 107}, {KeyEvent.VK_CONTROL, 31, 112}, {KeyEvent.VK_SPACE, 123, 146}, 
			{KeyEvent.VK_Z, 80, 115}, {KeyEvent.VK_X, 92, 120}, {KeyEvent.VK_C, 104, 125}, {KeyEvent.VK_V, 117, 129}, 
			{KeyEvent.VK_B, 131, 134}, {KeyEvent.VK_N, 144, 139}, {KeyEvent.VK_M, 157, 143},
			{KeyEvent.VK_LEFT, 243, 191}, {KeyEvent.VK_DOWN, 260, 197}, {KeyEvent.VK_UP, 274, 187}, {KeyEvent.VK_RIGHT, 279, 204}, 
			{KeyEvent.VK_ESCAPE, 113, 65},
			{KeyEvent.VK_F1, 134, 72}, {KeyEvent.VK_F2, 147, 77}, {KeyEvent.VK_F3, 158, 80}, {KeyEvent.VK_F4, 172, 85}, 
			{KeyEvent.VK_F5, 192, 91}, {KeyEvent.VK_F6, 205, 96}, {KeyEvent.VK_F7, 220, 101}, {KeyEvent.VK_F8, 233, 105}, 
			{KeyEvent.VK_F9, 254, 112}, {KeyEvent.VK_F10, 269, 117}, {KeyEvent.VK_F11, 284, 121}, {KeyEvent.VK_F12, 299, 126},
			{KeyEvent.VK_UNDEFINED, 86, 80},
			{KeyEvent.VK_1, 100, 83}, {KeyEvent.VK_2, 111, 88}, {KeyEvent.VK_3, 124, 92}, {KeyEvent.VK_4, 136, 97}, 
			{KeyEvent.VK_5, 149, 101}, {KeyEvent.VK_6, 161, 106}, {KeyEvent.VK_7, 175, 111}, {KeyEvent.VK_8, 188, 115},
			{KeyEvent.VK_9, 202, 120}, {KeyEvent.VK_0, 216, 124},
			{KeyEvent.VK_COMMA, 171, 150}, {KeyEvent.VK_PERIOD, 185, 155}, {KeyEvent.VK_MINUS, 199, 159},
			{KeyEvent.VK_ALT, 68, 124},
			{KeyEvent.VK_DELETE, 285, 161}, {KeyEvent.VK_INSERT, 299, 152}, {KeyEvent.VK_HOME, 315, 158}, {KeyEvent.VK_END, 302, 167},
			{KeyEvent.VK_PAGE_UP, 332, 164}, {KeyEvent.VK_PAGE_DOWN, 317, 174},
			{KeyEvent.VK_BACK_SPACE, 267, 141}, {KeyEvent.VK_ENTER, 245, 161}, {KeyEvent.VK_TAB, 77, 85}
			
		}) for(int i=0;i<tmp.length;i+=3)
			DIAGRAM_UNITS.put(tmp[i], ControlsRenderer.asKeyboardMouseTextureUnit(tmp[i + 1], tmp[i + 2]));
	}
}
