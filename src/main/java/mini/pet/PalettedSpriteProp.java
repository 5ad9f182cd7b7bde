/*
 * A sprite prop whose colours come from another palette source, for example a character.
 */
package mini.pet;

import mini.pet.scene.Prop;

import owg.util.opengl.Tex;

class PalettedSpriteProp extends SpriteProp{
	
	public PalettedSpriteProp(Tex tex, PaletteApplicator p) {
		super(tex);
		source=p;
	}

	private final PaletteApplicator source;
	
	@Override
	public void render(Prop prop) {
		// The palette has to be loaded before the sprite is drawn, or the sprite picks up whatever
		// palette the previous prop left behind.
		applyPaletteTo(Pet.instance(Pet.class));
		super.render(prop);
	}

	@Override
	public void applyPaletteTo(Pet pet) {
		// With no source, the palette is left as it was and only an error is printed.
		if (source!=null)
			source.applyPaletteTo(pet);
		else {
			System.err.println("source should not be null!");
		}
	}

}
