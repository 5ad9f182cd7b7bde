/*
 * Anything that can load its colours into the pet's palette before drawing.
 */
package mini.pet;

public interface PaletteApplicator {

	void applyPaletteTo(Pet pet);
	
}
