/*
 * Draws a speech bubble prop. The prop's subimage selects one of several pre-wrapped lines of
 * text. The bubble texture is drawn scaled to 128x64, and then the text is drawn with the default
 * shader, after which the previous program and colour are restored.
 */
package mini.pet;

import bogus.core.BogusCore;

import java.awt.Point;

import mini.pet.scene.Prop;
import mini.pet.scene.PropRenderable;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Speech implements PropRenderable{
	public Speech(){}
	
	private String[] text;
	
	/**
	 * Replaces all lines at once and wraps each one to 110 px with the pet's font, so every later
	 * render draws text that is already wrapped.
	 */
	public void setText(String... matrix){
		text=new String[matrix.length];
		Pet pet = Pet.instance(Pet.class);
		for(int i=0;i<matrix.length;i++)
			text[i]=pet.font.getConstrainedText(matrix[i], 110, null);
	}
	
	@Override public void render(Prop prop) {
		Pet pet = Pet.instance(Pet.class);
		// A horizontal flip selects frame 1 of the dialog texture instead of mirroring the quad,
		// so the text is never drawn mirrored.
		BogusCore.egl.enableTexture2D(TextureLib.tex("dialog"),prop.xFlip()?1:0);
		BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef(SPEECH_SIZE.x,SPEECH_SIZE.y,1);
			BogusCore.egl.nwSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.disableTexture();
		// The colour and program are saved because the font is drawn with the default program, and
		// the prop drawn next expects the earlier state.
		ColorF c=BogusCore.egl.getColor();
		ShaderProgram prog=BogusCore.egl.getCurrentProgram();
		BogusCore.egl.useDefaultProgram();
		// The low 8 bits of the subimage index the line. An index at or beyond the number of lines
		// throws ArrayIndexOutOfBoundsException.
		pet.font.render(BogusCore.egl,text[prop.subimage()&0xFF],8,8,Compass.NORTHWEST);
		BogusCore.egl.useProgram(prog);
		BogusCore.egl.setColor(c);
	}

	@Override public int width() {return (int)(SPEECH_SIZE.x);}
	@Override public int height() {return (int)(SPEECH_SIZE.y);}
	@Override public Tex previewTex() {return null;}
	@Override public int subimages() {return text.length;}
	@Override public String name() {return "speech";}
	@Override public void applyPaletteTo(Pet pet) {}
	/**
	 * The static block gives DUMMY one line, so its subimage count is 1.
	 */
	public static final Speech DUMMY=new Speech();
	static{
		DUMMY.setText("test");
	}
	private static final Point SPEECH_SIZE=new Point(128,64);
}
