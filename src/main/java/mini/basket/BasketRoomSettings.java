/*
 * Per-level editor settings. They hold the next level's file name, where empty returns to the
 * world map, and the background texture, scroll speed and scale that Basket applies when a map
 * starts.
 */
package mini.basket;

import owg.util.data.property.Property;
import owg.util.editor2d.ParametricSettings;

public class BasketRoomSettings extends ParametricSettings {

    Property<String> nextLevel = new Property<>("");

    Property<String> background = new Property<>("skybaby2");
    Property<Double> backgroundXSpeed = new Property<>(0.5);
    Property<Double> backgroundYSpeed = new Property<>(0.25);
    Property<Float> backgroundXScale = new Property<>(2f);
    Property<Float> backgroundYScale = new Property<>(2f);

}
