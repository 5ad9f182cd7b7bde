/*
 * Marker type grouping patterns that fill sentence arguments.
 */
package mini.textbogus;

public interface SentencePattern extends Pattern
{
}
