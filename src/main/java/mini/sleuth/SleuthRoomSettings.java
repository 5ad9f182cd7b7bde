/*
 * Editable per-room properties: the name of the next level, defaulting to "level1", and
 * noWormCompletion, defaulting to 100.
 */
package mini.sleuth;

import owg.util.data.property.Property;
import owg.util.editor2d.ParametricSettings;

public class SleuthRoomSettings extends ParametricSettings
{
	public final Property<String> nextLevel = new Property<>("level1");
	public final Property<Integer> noWormCompletion = new Property<>(100);
}
