/*
 * Draws a texture as a scene prop, centred on the prop's position and flipped when the prop asks.
 * The prop's subimage picks the frame. make builds it from a "texture#designation" string, and a
 * designation wraps the sprite so it takes its palette from that designated renderable.
 */
package mini.pet;

import bogus.core.BogusCore;

import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;

import owg.util.euclidian.MatrixStack;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class SpriteProp implements PropRenderable{
	private final Tex tex;
	
	protected SpriteProp(Tex tex){this.tex=tex;}
	
	/**
	 * Returns null when the texture name is unknown. The designation is found only through the
	 * SpecialDefineException that matchSpecialDesignations throws, and the exception's defined
	 * field becomes the palette source.
	 */
	public static SpriteProp make(String newText){
		String[] split=newText.split("\\#");
		Tex tex=TextureLib.tex(split[0]);
		if(tex==null)return null;
		if(split.length>1){
			PropRenderable possibleDesignated=null;
			try{
				PropRenderable.matchSpecialDesignations(split[1]);
			}catch (SpecialDefineException e) {
				possibleDesignated=e.defined;
			}
			assert possibleDesignated!=null;
			return new PalettedSpriteProp(tex, possibleDesignated);
		}
		return new SpriteProp(tex);
	}
	
	@Override public void render(Prop prop) {
		MatrixStack mv=BogusCore.egl.modelviewMatrix();
		mv.push();{
			// Masking keeps the position in 0..255, the same as in Character.
			mv.translatef(prop.x & 0xFF, prop.y & 0xFF, 0);
			// The quad is scaled to the texture's pixel size, and a negative factor mirrors it on
			// the flipped axis.
			mv.scalef(tex.width*(prop.xFlip()?-1:1), (prop.yFlip()?-1:1)*tex.height, 1);
			mv.translatef(-.5f,-.5f, 0);
			
			// The frame wraps, so subimage 5 on a 4-frame texture draws frame 1.
			BogusCore.egl.enableTexture2D(0,tex, prop.subimage() % tex.length);
			if (tex.xMult==1&&tex.yMult==1)
				BogusCore.egl.nwSquare.render();
			else{
				BogusCore.egl.textureMatrix().push();BogusCore.egl.textureMatrix().scalef(tex.xMult,  tex.yMult, 1);
				BogusCore.egl.nwSquare.render();
				BogusCore.egl.textureMatrix().pop();
			}
		}mv.pop();
	}
	@Override public int width() {return tex.width;}
	@Override public int height() {return tex.height;}
	@Override public Tex previewTex() {return tex;}
	@Override public int subimages() {return tex.length;}
	@Override public String name() {return tex.name;}
	@Override public void applyPaletteTo(Pet pet){}
}
