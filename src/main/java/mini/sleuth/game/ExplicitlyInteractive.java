/*
 * Marker subtype of Interactive that adds no members of its own.
 */
package mini.sleuth.game;

public interface ExplicitlyInteractive extends Interactive{
}
