package owg.util.editor2d.entity;

/**
 * Marks an entity that belongs to the current map state only: the editor destroys it when a map
 * is loaded or cleared, unless it was created by the map being loaded.
 */
public interface Ephemeral {
}
