/*
 * Describes a pet's look as named body, eye, hat and decoration sprites, two palette names, an
 * outline and a dirty flag, and draws it as a scene prop. render applies the palette and outline,
 * draws body, hat, eyes and decoration in layers, and then restores the previous outline and
 * shader program. Characters can be copied, or turned into and parsed back from a tab-separated
 * line.
 */
package mini.pet;

import bogus.core.BogusCore;

import java.io.Serializable;

import mini.pet.Pet.Outline;
import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Character extends Palette implements PropRenderable, Serializable{
	private static final long serialVersionUID = -6525834262070246376L;
	
	private static final String DRUMMER="The Drummer";
	/**
	 * A placeholder that uses one name for every sprite part and derives both palette names from
	 * it, the same way makeExact does.
	 */
	public static final Character DUMMY=new Character(DRUMMER,DRUMMER,DRUMMER,DRUMMER,DRUMMER+" #1",DRUMMER+" #2",Outline.NORMAL);
	public static final Character NONE=new Character();
	static final byte BODY_SUBIMAGES=6,DECO_SUBIMAGES=4,EYE_SUBIMAGES=5,HAT_SUBIMAGES=4;
	
	public String body,eyes,hat,deco,primaryColor,secondaryColor;
	public Outline outline;
	
	/**
	 * When set, render temporarily switches to the colorizer program with the dirty black and
	 * white colours.
	 */
	public boolean dirty=false;
	public boolean isActive=true;
	
	/**
	 * An inactive character reports false from isActive.
	 */
	public Character() {
		isActive=false;
	}

	public Character(String body,String eyes,String hat,String deco,String primaryColor,String secondaryColor,Outline outline){
		this.body=body;this.eyes=eyes;this.hat=hat;this.deco=deco;
		this.primaryColor=primaryColor;this.secondaryColor=secondaryColor;this.outline=outline;
	}
	
	@Override public boolean isActive() {return isActive;}
	
	public static Character makeExact(String name){
		return new Character(name,name,name,name,name+" #1",name+" #2",Outline.NORMAL);
	}

	public Character(Character other){
		setTo(other);
	}
	
	public void setTo(Character other){
		body=other.body;eyes=other.eyes;hat=other.hat;deco=other.deco;
		primaryColor=other.primaryColor;secondaryColor=other.secondaryColor;outline=other.outline;
		dirty=other.dirty;isActive=other.isActive;
	}
	
	/**
	 * Parses the eight tab-separated fields written by toString, in the same order. Fewer than
	 * eight fields throws ArrayIndexOutOfBoundsException, and an unknown outline name makes
	 * Outline.valueOf throw IllegalArgumentException.
	 */
	public Character(String string) {
		String[] split=string.split("\t");
		body=split[0];eyes=split[1];hat=split[2];deco=split[3];
		primaryColor=split[4];secondaryColor=split[5];
		outline=Outline.valueOf(split[6]);dirty=Boolean.parseBoolean(split[7]);
	}

	public String toString(){return body+"\t"+eyes+"\t"+hat+"\t"+deco+"\t"+primaryColor+"\t"+secondaryColor+"\t"+outline+"\t"+dirty;}
	public Outline getOutline(){return outline;}
	/**
	 * Rounds away from zero, so a nonzero fraction never collapses to zero: 0.5 becomes 1, -0.5
	 * becomes -1, -1.5 becomes -2, and 0 stays 0.
	 */
	public static float idiot(float value){return value>0?(float)Math.ceil(value):(float)Math.floor(value);}
	@Override public void render(Prop prop) {
		Pet pet = Pet.instance(Pet.class);
		applyPaletteTo(pet);
		{
			// The pet's current outline is saved here so it can be re-applied once this character
			// is drawn.
			Outline oldOutline=pet.getOutline();
			getOutline().applyPaletteTo(pet);
			if(dirty){
				BogusCore.egl.useProgram(pet.paletteAndColorizer);
				pet.paletteAndColorizer.enableUniform3fv("black",Pet.DIRTY_BLACK,0);
				pet.paletteAndColorizer.enableUniform3fv("white",Pet.DIRTY_WHITE,0);
			}
			MatrixStack mv=BogusCore.egl.modelviewMatrix();
			mv.push();
			String prefix="";
			float multiply=1f;
			int subimage=prop.subimage();
			// the second half of the subimages uses the half-size sprites
			if (subimage>=Anim.ANIMS.length){
				prefix="sm_";
				multiply=.5f;
			}
			// Masking keeps the low 8 bits, so the position always lands in 0..255.
			mv.translatef(prop.x & 0xFF, prop.y & 0xFF, 0);
			// The quad becomes 64 px, or 32 px for the small variant, and a flip makes that axis
			// negative.
			mv.scalef(SIZE*(prop.xFlip()?-1:1)*multiply,SIZE*(prop.yFlip()?-1:1)*multiply, 1);
			mv.translatef(-.5f,-.5f, 0);
			
			// 3552 = GL_TEXTURE_1D
			BogusCore.egl.enableTexture(3552,1,pet.palette[0],256,1,0);
			// The pose wraps around the pose count. With 19 poses, subimage 20 gets the sm_ prefix
			// and pose 1 (IDLE2).
			Anim anim=Anim.ANIMS[subimage%Anim.ANIMS.length];
			
			BogusCore.egl.enableTexture2D(TextureLib.tex(prefix+"body"+body),anim.body);BogusCore.egl.nwSquare.render();
			// The hat's own entry in pet.characters decides whether it is drawn under the eyes or
			// over them.
			boolean hatBehind=pet.characters.get(hat).hatBehind;
			if (hatBehind) renderHat(prefix,anim);
			BogusCore.egl.enableTexture2D(TextureLib.tex(prefix+"eye"+eyes),anim.eye);
			mv.push();
			// The pixel offset is scaled to the sprite size, rounded away from zero, and then
			// converted to quad units. For SIT poses at half size, -6 becomes -3, and -3/64/0.5
			// moves 3 px of the 32 px quad. A 1 px offset at half size still moves 1 px.
			mv.translatef(idiot(anim.eyeOffset.x*multiply)/SIZE/multiply,idiot(anim.eyeOffset.y*multiply)/SIZE/multiply,0);
			BogusCore.egl.nwSquare.render();
			mv.pop();
			if (!hatBehind) renderHat(prefix,anim);
			BogusCore.egl.enableTexture2D(TextureLib.tex(prefix+"deco"+deco),anim!=null?anim.deco:0);
			mv.push();
			mv.translatef(idiot(anim.decoOffset.x*multiply)/SIZE/multiply,idiot(anim.decoOffset.y*multiply)/SIZE/multiply,0);
			BogusCore.egl.nwSquare.render();
			mv.pop();
			BogusCore.egl.disableTexture(0);
			mv.pop();
			// Switches back from the dirty colorizer to the plain palette program.
			if(dirty){
				BogusCore.egl.useProgram(pet.paletter);
			}
			oldOutline.applyPaletteTo(pet);
		}
	}

	private void renderHat(String prefix, Anim anim) {
		BogusCore.egl.enableTexture2D(TextureLib.tex(prefix+"hat"+hat),anim!=null?anim.hat:0);
		BogusCore.egl.nwSquare.render();
	}
	
	@Override public void applyPaletteTo(Pet pet){applyPalette(primaryColor, secondaryColor, pet);}
	
	@Override public int width() {return (int)SIZE;}
	@Override public int height() {return (int)SIZE;}
	@Override public Tex previewTex() {return null;}
	/**
	 * The first half of the subimages are full-size poses and the second half the same poses drawn
	 * small.
	 */
	@Override public int subimages() {return Anim.ANIMS.length*2;}
	@Override public String name() {return "character";}
	private static final float SIZE = 64;
}
