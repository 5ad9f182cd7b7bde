/*
 * Unchecked exception that entity step or alarm code throws to end the current level.
 */
package mini.basket;

public class NextLevelException extends RuntimeException {}
