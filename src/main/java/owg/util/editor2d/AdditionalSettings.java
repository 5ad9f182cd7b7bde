package owg.util.editor2d;

import com.esotericsoftware.kryo.Serializer;

import javax.swing.JPanel;

import owg.util.data.KryoInstance;

/**
 * An interface for additional settings to configure the instance of Editor2D when editing a game.
 */
public interface AdditionalSettings {

	/**
	 * Gets called when the editor is ready to be brought up. Use this to modify the settings of the editor as the interface describes.
	 *
	 * @param editor
	 *            The Editor2D that's about to open
	 */
	void initialize(Editor2D editor);

	/**
	 * Gets called when constructing the Editor2D UI. You should return one or more JPanels which make up the UI for this setting.
	 * The panels should have a name set by .setName(""), which is used as the name of the tab for the panel in the UI.
	 *
	 * @param editor
	 *            The Editor2D
	 *
	 * @return One or more JPanels to represent this setting.
	 */
	JPanel[] getUIs(Editor2D editor);

	/**
	 * Gets the proper Kryo serializer, if your settings have a special serialization function.
	 * If it doesn't, return null to use the default serialization.
	 *
	 * @param version The version
	 *
	 * @return The Kryo serializer, or null.
	 */
	default public Serializer<? extends AdditionalSettings> getSerializer(KryoInstance.Version version) {
		// Returning null here makes the caller fall back to default serialization, so
		// implementations only override this when their settings need a custom format for the
		// given version.
		return null;
	}

}
