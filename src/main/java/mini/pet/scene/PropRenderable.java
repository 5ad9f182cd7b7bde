/*
 * Something that can draw a Prop and report its preview texture, size, subimage count and name.
 * parse turns a name into a renderable: a matching special designation first, then a sprite from
 * SpriteProp.make, and ERROR otherwise. Special designations resolve through suppliers, so each
 * lookup reads the Pet's state at the moment of the call.
 */
package mini.pet.scene;

import java.io.File;
import java.util.HashMap;
import java.util.function.Supplier;

import mini.pet.PaletteApplicator;
import mini.pet.Pet;
import mini.pet.Speech;
import mini.pet.SpriteProp;

import owg.util.opengl.Tex;

import world.Global;

public interface PropRenderable extends PaletteApplicator{
	void render(Prop p);

	Tex previewTex();
	int width();
	int height();
	int subimages();

	String name();
	
	/**
	 * Fallback that draws and measures as the Pet's nullProp, names itself error and applies no
	 * palette.
	 */
	PropRenderable ERROR = new PropRenderable() {
		
		@Override
		public void render(Prop p) {
			Pet.instance(Pet.class).nullProp.render(p);
		}
		
		@Override
		public Tex previewTex() {
			return Pet.instance(Pet.class).nullProp.previewTex();
		}
		
		@Override
		public int width() {
			return Pet.instance(Pet.class).nullProp.width();
		}
		
		@Override
		public int height() {
			return Pet.instance(Pet.class).nullProp.height();
		}
		
		@Override
		public int subimages() {
			return Pet.instance(Pet.class).nullProp.subimages();
		}
		
		@Override
		public String name() {
			return "error";
		}

		@Override
		public void applyPaletteTo(Pet p) {
			
		}
	};
	
	static interface Special extends Supplier<PropRenderable>{
	}
	
	/**
	 * Index-matched with P: DESIGNATIONS[i] resolves through P[i], so both arrays must change
	 * together.
	 */
	public static final String[] DESIGNATIONS = new String[]{
		"character",
		"speech",
		"character friend",
		"character parent1",
		"character parent2",
		"wallpaper",
		"held toy"};
	
	public static final Special[] P = new Special[]{
		() -> Pet.instance(Pet.class).status.character,
		() -> Speech.DUMMY,
		() -> Pet.instance(Pet.class).friendWrapper,
		() -> Pet.instance(Pet.class).status.getParentLeft(),
		() -> Pet.instance(Pet.class).status.getParentRight(),
		() -> Pet.instance(Pet.class).locationWrapper,
		() -> Pet.instance(Pet.class).toyWrapper,
	};
	
	/**
	 * Maps each designation to special/<name>.png under the content folder.
	 */
	public static void putSpecialDesignations(HashMap<String, File> map){
		for(int i = 0; i < DESIGNATIONS.length; i++){
			map.put(DESIGNATIONS[i], Global.contentRelative("special/" + DESIGNATIONS[i] + ".png"));
		}
	}
	
	public static class SpecialDefineException extends Exception{
		private static final long serialVersionUID = 3442328561810842510L;
		public final PropRenderable defined;

		SpecialDefineException(PropRenderable defined){
			this.defined = defined;
		}
	}
	
	/**
	 * A match is reported by throwing SpecialDefineException carrying the resolved renderable;
	 * returning normally means no match.
	 */
	public static void matchSpecialDesignations(String match) throws SpecialDefineException{
		for(int i = 0; i < DESIGNATIONS.length; i++){
			if(match.equals(DESIGNATIONS[i])){
				throw new SpecialDefineException(P[i].get());
			}
		}
	}
	
	public default boolean isActive(){
		return true;
	}
	
	public static PropRenderable parse(boolean playMode, String toParse){
		try{
			matchSpecialDesignations(toParse);
		}catch(SpecialDefineException sde){
			return sde.defined;
		}
		
		// A null result here falls through to ERROR.
		SpriteProp s = SpriteProp.make(toParse);
		if(s != null){
			return s;
		}
		
		
		return ERROR;
	}
}
