package owg.util.editor2d;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.KeyStroke;

import owg.shallowserializer.ShallowSerializer;

/**
 * A series of keybindings which perform important actions within an {@link Editor2D}.<br>
 * Keybindings get parsed according the <a href="http://docs.oracle.com/javase/7/docs/api/javax/swing/KeyStroke.html">
 * Swing KeyStroke API</a>, using pipes (<code>|</code>) for separation between otherwise <i>or</i>ed key
 * strokes (e.g. <code>ctrl pressed Z|pressed Y</code>).
 */
public class Editor2DKeyBindings {
	/** The <code>ShallowSerializer</code> which is used to read a set of key bindings from a file */
	static final ShallowSerializer<Editor2DKeyBindings> serializer = new ShallowSerializer<>(Editor2DKeyBindings.class);
	/** Stores the string representation of a key sequence and its <code>KeyStroke[]</code> representation */
	static final HashMap<String, KeyStroke[]> keystrokes = new HashMap<>();
	
	/**
	 * Opens a file containing a set of key bindings (serialized using the
	 * {@link ShallowSerializer} class).
	 * @param path The path of the file to load
	 * @return The loaded key bindings
	 */
	public static Editor2DKeyBindings open(String path) {
		Editor2DKeyBindings s = serializer.read(path);
		return s;
	}
	
	
	/**
	 * @param keybinding A string representation of a set of keystrokes
	 * @return A <code>KeyStroke[]</code> representing the given string
	 */
	public static KeyStroke[] getKeyStrokes(String keybinding) {
		// Parsed results are cached per exact string for the life of the program; the map is
		// static and unsynchronized.
		KeyStroke[] keys = keystrokes.get(keybinding);
		
		if (keys == null) {
			// Parse key binding
			ArrayList<KeyStroke> tmp = new ArrayList<>();
			int psplit = 0, nsplit;
			String substr;
			KeyStroke ks;
			
			do {
				nsplit = keybinding.indexOf('|', psplit);
				if (nsplit == -1)
					nsplit = keybinding.length();
				
				// Empty segments, as from "A||B", pass an empty string to getKeyStroke and are
				// reported as invalid rather than added.
				substr = keybinding.substring(psplit, nsplit);
				ks = KeyStroke.getKeyStroke(substr);
				
				if (ks == null)
					System.err.println("Warning: Invalid keystroke \"" + substr + "\"");
				else
					tmp.add(ks);
				
				// Loop ends once past the last character, so a trailing pipe adds no empty stroke,
				// but an empty keybinding still parses one empty segment.
				psplit = nsplit + 1;
			} while (psplit < keybinding.length());
			
			keys = tmp.toArray(new KeyStroke[tmp.size()]);
			keystrokes.put(keybinding, keys);
		}
		
		return keys;
	}
	
	/**
	 * Determines whether or not a key event matches some key sequence
	 * @param e The <code>AWTEvent</code> to evaluate
	 * @param keybinding The string representation of the key sequence to match against
	 * @return <code>true</code> if the event corresponds to the key sequence, <code>false</code> otherwise
	 */
	public static boolean matches(AWTEvent e, String keybinding) {
		if (e instanceof KeyEvent) {
			KeyStroke[] keystrokes = getKeyStrokes(keybinding);
			
			KeyEvent ke = (KeyEvent)e;
			for (KeyStroke ks : keystrokes) {
				// Typed strokes are never matched, because only KEY_PRESSED or KEY_RELEASED is
				// compared against.
				if (ke.getID() == (ks.isOnKeyRelease() ? KeyEvent.KEY_RELEASED : KeyEvent.KEY_PRESSED)
						&& ke.getKeyCode() == ks.getKeyCode()
						
						// compare against both the old and the extended modifier masks of the event
						&& (ke.getModifiers() | ke.getModifiersEx()) == ks.getModifiers()) {
					return true;
				}
			}
			return false;
		} else {
			return false;
		}
	}
	
	
	//-------- Keybindings --------//
	
	/** Key binding for toggling the edit mode. */
	public String toggleEditMode = "TAB";
	
	/** Key binding for the scale action. */
	public String scale = "S|M";
}
