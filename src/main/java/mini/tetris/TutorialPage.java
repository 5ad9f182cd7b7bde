/*
 * One tutorial page entity. It plays a bell when built, reveals its caption two characters at a
 * time, and draws its example graphics plus a text box holding the part revealed so far. destroy
 * also releases the GL models of every graphic.
 */
package mini.tetris;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

public class TutorialPage extends OwgEntity2D
	{
	private static final double CENX=432;
	private static final double CENY=400-10;

	public TutorialGraphic[] docs;
	public String text;
	public int textProg;
	public Tetris tetris;

	public TutorialPage(TutorialGraphic[] docs,String text)
		{
		super(new V2D(432,400-10),0);
		Audio.play("bell",null,0.5,null,0.99+Math.random()*0.02);
		this.text=text;
		this.docs=docs;
		textProg=0;
		tetris=Tetris.instance(Tetris.class);
		orientation=Compass.CENTER;
		}

	@Override
	public void step()
		{
		super.step();
		if(text!=null && textProg<text.length())
			{
			if(Tetris.instance().blink==1)
				{
				// Two characters are added on each step where blink is 1. The step that reaches
				// the end clamps textProg and plays the finish sound instead of the typing sound.
				textProg+=2;
				if(textProg>=text.length())
					{
					textProg=text.length();
					Audio.play("fin",null,0.4,null,0.98+Math.random()*0.04);
					}
				else
					Audio.play("type",null,0.75,null,0.99+Math.random()*0.02);
				}
			}
		}

	@Override
	public void destroy()
		{
		super.destroy();
		if(docs!=null)
			{
			for(TutorialGraphic d:docs)
				d.destroy();
			}
		}

	@Override
	public void render()
		{
		if(docs!=null)
			{
			for(TutorialGraphic d:docs)
				d.render();
			}
		// The text box stays hidden until the first characters appear.
		if(textProg>0)
			{
			drawTexture(TextureLib.tex("hTextBox"),0f,pos,orientation,100.0,1.0,0.0);
			final String txt;
			if(textProg>=text.length())
				txt=text;
			else
				txt=text.substring(0,textProg);
			tetris.beeb.render(BogusCore.egl,txt,(float)pos.x(),(float)pos.y(),orientation);
			}
		}
	}
