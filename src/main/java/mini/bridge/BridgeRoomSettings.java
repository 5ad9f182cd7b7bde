/*
 * Holds the editable per-level settings for a bridge level as properties with default values:
 * budget, water height, neighbouring level names, colours, tutorial file and music. When the
 * editor initializes these settings, the background colour is pushed into the editor camera's
 * clear colour and kept in sync afterwards.
 */
package mini.bridge;

import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.ParametricSettings;
import owg.util.opengl.ColorF;

public class BridgeRoomSettings extends ParametricSettings {
	final Property<Integer> budget = new Property<Integer>(3000);
	final Property<Integer> waterY = new Property<Integer>(24*16);
	final Property<String> prevLevel = new Property<String>("");
	final Property<String> nextLevel = new Property<String>("");
	final Property<Boolean> generateCrap = new Property<Boolean>(true);
	final Property<String> backgroundColor = new Property<>("#80B1CB");
	final Property<String> tutorialFile = new Property<>("");
	final Property<String> demolitionMusic = new Property<>("");
	final Property<String> terrainColor = new Property<>("#FFFFFF");
	
	@Override
	public void initialize(Editor2D editor){
		super.initialize(editor);
		// The listener only fires on later changes, so the next line is needed to apply the
		// current colour once; the listener is weak and tied to refs(), not held strongly by the
		// property.
		backgroundColor.addWeakListener(refs(), (p,o,n)-> editor.camera.clearColor = new ColorF(backgroundColor.get()));
		editor.camera.clearColor = new ColorF(backgroundColor.get());
	}
}
