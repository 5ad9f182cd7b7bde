package owg.util.editor2d.entity;

/**
 * A placeable object that is told when its map starts playing, after every object of the map
 * has been created, transformed and linked.
 */
public interface Startable2D extends Placeable2D {
	public void start();
}
