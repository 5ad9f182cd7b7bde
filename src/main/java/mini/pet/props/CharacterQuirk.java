/*
 * Quirk a character properties file selects; NO_QUIRK is the field default.
 */
package mini.pet.props;

public enum CharacterQuirk {
	NO_QUIRK,
	GREEN_SHIT
}
