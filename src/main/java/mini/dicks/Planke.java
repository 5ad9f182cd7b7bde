/*
 * Runs a timed plank-cutting screen: a plank slides in from the right, the player holds button 1
 * to trace a cut with the mouse, and releasing scores the traced outline against the current
 * species' reference mask. step drives the St state machine, going back to READY after a cut with
 * too few points and, through alarm 0, to a new sliding plank after each scored cut. Scoring fills
 * the traced path into the offscreen buffer, reads its alpha back and passes it to computePoints,
 * and the resulting mask becomes the texture for the sculpture and the two halves. Once timer
 * reaches END_TIME the screen hands over to Opptelling through next instead of starting another
 * plank.
 */
package mini.dicks;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import com.jogamp.opengl.GL2GL3;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUtessellator;

import java.awt.Point;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import mini.owg.OwgEntity2D;
import mini.owg.TextLabel;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.HPRFTessellator;
import owg.util.opengl.LineBuffer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Planke extends OwgEntity2D implements Skjerm
{
	/**
	 * SLIDE moves the plank in, READY waits for button 1, CUTTING records the cut while the button
	 * is held, and in DONE the scored pieces take over until alarm 0 fires.
	 */
	enum St { SLIDE, READY, CUTTING, DONE }
	
	/**
	 * 61 × 60 = 3660 steps, and the HUD shows (END_TIME−timer)/60, so it counts down from 61.
	 */
	public static final long END_TIME = 61L * 60L;
	
	Bakgrunn floor, table;
	Peker cursor;
	TextLabel lowHud, highHud;
	
	long timer;
	/**
	 * Moving average of mouse travel per step during a cut, which sets the cutting sound's
	 * playback speed.
	 */
	double smoothedSpeed;
	
	/**
	 * Starts at −1 so the constructor's setSpecies call makes it 0, then rises once per new plank,
	 * which gives each mask texture a distinct name.
	 */
	int counter;
	ArrayList<V2D> cut;
	/**
	 * Recorded cut points that fell inside the 512×256 plank rectangle; a cut needs at least 3 of
	 * them to be scored.
	 */
	int nGoodPts;
	LineBuffer lines;
	St st;
	
	int species;
	
	float accuracy;
	
	final Dicks dicks;
	final FramebufferObject fbo;
	/**
	 * destroy sets this to null, and step checks for null before spawning Gnist sparks into it.
	 */
	LineBuffer sparks;
	
	public Planke(Dicks dicks)
	{
		// Starts 256 units past the right edge so the plank slides in while in SLIDE.
		super( new V2D( dicks.width()+256, dicks.height()/2 ) );
		this.dicks = dicks;
		floor = new Bakgrunn(new V2D(0,0), "floor", 100+1);
		table = new Bakgrunn(new V2D(3*63,0), "craftingTable", 100);
		cursor = new Peker("knife", 1, 1);
		lowHud = new TextLabel(new V2D(432.0,422.0), -100, dicks.bigFont, Compass.CENTER, "");
		highHud = new TextLabel(new V2D(432.0,56.0), -100, dicks.bigFont, Compass.CENTER, "");
		// Same 512×256 size as the plank rectangle used for scoring, so the ortho projection in
		// step maps one unit to one pixel.
		fbo = new FramebufferObject(BogusCore.egl, 512, 256, true, true);
		sparks = new LineBuffer();
		orientation = Compass.CENTER;
		texture = TextureLib.tex("plank");
		xScale = 2.0f;
		yScale = 2.0f;
		imageIndex = -1.0f;
		species = -1;
		counter = -1;
		cut = new ArrayList<>();
		nGoodPts = 0;
		accuracy = -1.0f;
		lines = new LineBuffer(3);
		st = St.SLIDE;
		timer = 0;
		setSpecies();
		Audio.playMusic(-1, 0, 0.85, "workshit.ogg");
	}
	
	@Override
	public void destroy()
	{
		super.destroy();
		fbo.dispose(BogusCore.egl);
		sparks.dispose(BogusCore.egl);
		sparks = null;
		cursor.destroy();
		lowHud.destroy();
		highHud.destroy();
	}
	
	private void setSpecies()
	{
		// imageIndex starts at −1, so the first call selects frame 0 and later calls cycle through
		// the frames.
		imageIndex = (imageIndex+1)%texture.length;
		
		if(species==-1)
			species = (int) (Math.random()*Dicks.species.length);
		else
		{
			int lastSpecies = species;
			// Draws from one fewer species and steps over the previous one, so the new species
			// always differs: with 5 species and a last value of 2, draws 0..3 map to 0, 1, 3, 4.
			// This relies on there being at least two species.
			species = (int) (Math.random() * (Dicks.species.length-1));
			if(species>=lastSpecies) species++;
		}
		
		counter++;
	}
	
	void reset(boolean reconf)
	{
		cut.clear();
		nGoodPts = 0;
		accuracy = -1.0f;
		lines.clear();
		// With reconf the plank moves back off screen and slides in with a new species; without it
		// the same plank returns straight to READY.
		if(reconf)
		{
			pos.set(dicks.width() + 256 , dicks.height()/2);
			st = St.SLIDE;
			setSpecies();
		}
		else
		{
			st = St.READY;
		}
	}
	
	@Override
	public void step()
	{
		if(st==St.SLIDE)
		{
			// Moves 16 units per step and snaps to the exact centre once it passes it.
			pos.p[0] -= 16;
			if(timer>=END_TIME)
			{
				next();
			}
			else if(pos.p[0]<dicks.width()/2)
			{
				pos.p[0] = dicks.width()/2;
				st = St.READY;
			}
		}
		
		super.step();
		
		if(st==St.READY)
		{
			if(timer>=END_TIME)
			{
				next();
			}
			else if(Input.checkButton(1))
			{
				// Holding button 1 starts a cut, and smoothedSpeed restarts at 1 so the sound
				// begins near its base speed.
				st = St.CUTTING;
				Audio.stop("cutEnd");
				Audio.loop("cutting", null, 1.0, null, 0.8);
				smoothedSpeed = 1.0;
			}
		}
		if(st==St.CUTTING)
		{
			V2D currentPos = new V2D(Input.mouseX, Input.mouseY);
			// dir is the step from the last recorded point; with no points, dist is forced to 1 so
			// the first position is always recorded.
			V2D dir = cut.isEmpty() ? null : currentPos.clone().sub(cut.get(cut.size()-1));
			double dist = ( dir==null ? 1 : dir.len() );
			// Positions less than about one unit from the previous point are skipped, so a still
			// mouse adds nothing.
			if(dist>0.99)
			{
				cut.add(currentPos);
				lines.put(currentPos, ColorF.WHITE.getFloat());
				if(Math.abs(currentPos.p[0]-pos.p[0])<256 &&
						Math.abs(currentPos.p[1]-pos.p[1])<128)
				{
					nGoodPts++;
				}
				if(dir!=null)
				{
					// With three or more points lastDir is the previous segment; otherwise the
					// current segment stands in for it.
					V2D lastDir = cut.size()>2 ? cut.get(cut.size()-2).clone().sub(cut.get(cut.size()-3)) : dir;
					// The spark count grows with segment length up to 64: dist 5 gives 20 sparks,
					// and dist 16 or more gives 64.
					int N = (int) Math.ceil( Math.min(64, 4*dist) );
					for(int i=0; i<N; ++i)
					{
						// Each spark sits along the segment, and its velocity blends the previous
						// and current directions, reversed, plus random jitter that widens with
						// length.
						float f = (float)i/(float)N;
						float alen = (float) (  dir.len()*f + lastDir.len()*(1-f)  );
						float q =  0.25f + alen/4;
						if(sparks!=null)
						new Gnist(currentPos.clone().add(dir, -1.0f+f), sparks, 
								-(dir.x()*f + lastDir.x()*(1-f))  + (-0.5+Math.random())*q,
								-(dir.y()*f + lastDir.y()*(1-f))  + (-0.5+Math.random())*q,
								12 + 8*Math.random() + 2.0f*alen);
					}
				}
			}
			
			// Each new distance is weighted by 1/30, and playback speed is 0.8 plus speed/16
			// capped at 0.4, so it peaks at 1.2 once the average reaches 6.4.
			smoothedSpeed = (smoothedSpeed*29 + dist)/30;
			Audio.speed("cutting", null, 0.8+Calc.limit(smoothedSpeed/16, 0, 0.4));
			
			if(!Input.checkButton(1) || timer>=END_TIME)
			{
				Audio.stop("cutting");
				Audio.play("cutEnd", null, 1.0, null, 0.95+Math.random()*0.1);
				
			if(nGoodPts>=3)
			{
				// Rasterize the cut outline into the offscreen buffer to compare against the reference shape
				BogusCore.egl.pushAttribs(-1);
				// The attributes and all three matrices are saved here and restored after
				// readback, so the regular frame rendering is unaffected.
				BogusCore.egl.projectionMatrix().push();
				BogusCore.egl.modelviewMatrix().push();
				BogusCore.egl.textureMatrix().push();
				
				BogusCore.egl.projectionMatrix().identity();
				BogusCore.egl.modelviewMatrix().identity();
				BogusCore.egl.textureMatrix().identity();
				
				BogusCore.egl.resetAttribs(-1);
				BogusCore.egl.enableFramebuffer(fbo);
				BogusCore.egl.setViewport(0, 0, 512, 256);
				// Maps the plank's 512×256 rectangle onto the whole framebuffer.
				BogusCore.egl.projectionMatrix().ortho((float) pos.x()-256f, (float) pos.x()+256f,
						(float) pos.y()-128, (float) pos.y()+128, -1, 1);
				// Clearing to alpha 0 means only pixels inside the filled cut get nonzero alpha,
				// which computePoints reads as coverage.
				BogusCore.egl.clearScreen(new ColorF(0,0,0,0));
				BogusCore.egl.setColor(ColorF.WHITE);
				
				V3F normal = new V3F(0,0,1);
				
				GLUtessellator tess = GLU.gluNewTess();
				HPRFTessellator tessCallback = new HPRFTessellator(BogusCore.egl);
				
				GLU.gluTessNormal(tess, normal.x(), normal.y(), normal.z() );
				GLU.gluTessCallback(tess, GLU.GLU_TESS_VERTEX, tessCallback);
				GLU.gluTessCallback(tess, GLU.GLU_TESS_BEGIN, tessCallback);
				GLU.gluTessCallback(tess, GLU.GLU_TESS_ERROR, tessCallback);
				GLU.gluTessCallback(tess, GLU.GLU_TESS_COMBINE, tessCallback);
				GLU.gluTessCallback(tess, GLU.GLU_TESS_EDGE_FLAG, tessCallback);
				
				// The recorded points form a single contour, which the tessellator closes back to
				// the first point and turns into triangles collected by tessCallback.
				GLU.gluTessBeginPolygon(tess, null);
				GLU.gluTessBeginContour(tess);
				for(int i=0; i<cut.size(); ++i)
				{
					V2D d = cut.get(i);
					float[] tmpF = d.asV3F().p;
					VertexF data = new VertexF( tmpF, normal.p, ColorF.WHITE.getFloat(), tmpF, null);
					GLU.gluTessVertex(tess, d.asV3D().p, 0, data);
				}
				GLU.gluTessEndContour(tess);
				GLU.gluTessEndPolygon(tess);
				
				GLU.gluDeleteTess(tess);
				HPRF model = tessCallback.endAndGetModel();
				
				if(model!=null)
				{
					model.render();
					model.dispose(BogusCore.egl);
				}
				
				GL2GL3 gl  = BogusCore.egl.getGL();
				
				byte[] data = new byte[512*256*4];
				
				gl.glReadBuffer(GL2GL3.GL_COLOR_ATTACHMENT0);
				// With alignment 1 the rows are tightly packed, so pixel (x,y) starts at offset
				// 4*(y*512+x) in data.
				gl.glPixelStorei(GL2GL3.GL_PACK_ALIGNMENT, 1);
				gl.glReadPixels(0,0,512,256, GL2GL3.GL_RGBA, GL2GL3.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
				
				Pair<Integer,Integer> pts = computePoints(data, species);
				byte[] adata = new byte[ 512*256 ];
				// A negative result means the inverse of the cut matched better, so the mask is
				// built from 255 minus alpha and the score is made positive.
				if(pts.a<0)
				{
					for(int i=0; i<adata.length; ++i)
					{
						// The mask keeps signed bytes in range: alpha 255 is read as −1, 255−(−1)
						// = 256, and masking gives 0.
						adata[i] = (byte) ((255 - data[i*4+3])&0xFF);
					}
					pts.a = -pts.a;
				}
				else
				{
					for(int i=0; i<adata.length; ++i)
					{
						adata[i] = data[i*4+3];
					}
				}
				data = null;
				
				// For example, 80 over 100 gives 0.80, which passes the 0.795 cut-off, while 79
				// over 100 does not.
				accuracy = (float) pts.a/(float) pts.b;
				boolean accept = accuracy>=0.795f;
				
				BogusCore.egl.popAttribs();
				BogusCore.egl.projectionMatrix().pop();
				BogusCore.egl.modelviewMatrix().pop();
				BogusCore.egl.textureMatrix().pop();
				Tex texture = new Tex("Kappa"+counter, new byte[][]{adata},
						new Point(), 512, 256, 1.0f, 1.0f,
						GL2GL3.GL_R8, GL2GL3.GL_RED,
						GL2GL3.GL_UNSIGNED_BYTE, false, true, false, false);
				BogusCore.egl.enableTexture2D(texture, 0);
				// Swizzling red into all four channels lets the one-channel mask sample as grey
				// with matching alpha.
				int[] swizzleMask = new int[]{ GL2GL3.GL_RED, GL2GL3.GL_RED,
				                               GL2GL3.GL_RED, GL2GL3.GL_RED }; 
				gl.glTexParameteriv(GL2GL3.GL_TEXTURE_2D, GL2GL3.GL_TEXTURE_SWIZZLE_RGBA, swizzleMask, 0);
				BogusCore.egl.disableTexture();
				
				// The sculpture and both halves share the mask texture, and the halves take the
				// 0–0.5 and 0.5–1 ranges with opposite vertical speeds of 16.
				new Skulptur(pos.clone(), texture, (int) imageIndex, accept);
				Avkapp upper = new Avkapp(pos.clone(), texture, (int) imageIndex);
				upper.speed.p[1] = -16;
				upper.ty0 = 0; upper.ty1 = 0.5f;
				Avkapp lower = new Avkapp(pos.clone(), texture, (int) imageIndex);
				lower.speed.p[1] = 16;
				lower.ty0 = 0.5f; lower.ty1 = 1;
				
				if(accept)
				{
					// Only accepted cuts go to dicks, together with their species, frame and
					// accuracy.
					dicks.pushP(adata, species, (int) imageIndex, accuracy);
				}
				
				st = St.DONE;
				// Shows the rounded percentage, so 0.804 becomes "80%"; a rejected score is struck
				// through in red.
				lowHud.text = Math.round(100*accuracy) + "%";
				if(accept)
				{
					lowHud.color = ColorF.CYAN.deriveAlpha(0.75f);
					lowHud.strikethrough = false;
				}
				else
				{
					lowHud.color = ColorF.RED.deriveAlpha(0.75f);
					lowHud.strikethrough = true;
				}
				lowHud.flash(5);
				// When this alarm fires, alarmTriggered clears the label and either starts the
				// next plank or ends the round.
				alarm[0] = 30;
			}
			else
				if(timer>=END_TIME)
					next();
				else
					reset(false);
			}
		}
		
		// Every 300 steps the reminder sound plays and the label flashes, and the flashing stops
		// 60 steps later.
		if(timer<=END_TIME)
		{
			if(timer%(5L*60L)==0L)
			{ Audio.play("rem", null, 0.66, null, 1.0); highHud.flash(5); }
			if(timer%(5L*60L)==1L*60L)
			{ highHud.noFlash(); }
			if(timer==(END_TIME-10L*60L))
			{ Audio.play("noTime", null, 0.88, null, 1.0); }
			
			// From timer 3060 onward, in the last 600 steps, the label pulses red and jitters in
			// position and angle.
			if(timer>=END_TIME-10L*60L)
			{
				highHud.color = ColorF.RED.deriveAlpha( 0.667f + 0.333f*Calc.fastSin(timer/10.0f) );
				highHud.pos.add(-4.0+Math.random()*8.0, -1.0+Math.random()*2.0);
				highHud.angle+=-0.1+Math.random()*0.2;
			}
			else
				highHud.color = ColorF.BLACK.deriveAlpha(0.75f);
			
			// Whole-number remainder: at timer 3059 it shows (3660−3059)/60 = 10.
			highHud.text = Long.toString((END_TIME-timer)/60L);
		}
		
		timer++;
	}
	
	@Override
	protected void alarmTriggered(int index)
	{
		if(index==0)
		{
			lowHud.text = "";
			if(timer>=END_TIME)
				next();
			else
				reset(true);
		}
	}
	
	/** Scores the cut against the species' reference shape; a negative first value means the inverted cut scored better. */
	public static Pair<Integer,Integer> computePoints(byte[] rgba, int species)
	{
		byte[] ref = TextureLib.tex(Dicks.species[species]).data[0];
		int points = 0;
		int invertPoints = 0;
		int maxPoints = 0;
		// The reference byte at offset i is compared with the cut's alpha at i+3, so ref must hold
		// at least rgba.length bytes.
		for(int i=0; i<rgba.length; i+=4)
		{
			// Inside the reference a covered pixel adds a point and an uncovered one adds an
			// inverted point; outside, each takes one away. Covering 80 of 100 reference pixels
			// plus 10 outside scores 80−10 = 70.
			if(ref[i]!=0)
			{
				if(rgba[i+3]!=0)
					points++;
				else
					invertPoints++;
				maxPoints++;
			}
			else
			{
				if(rgba[i+3]!=0)
					points--;
				else
					invertPoints--;
			}
		}
		
		// The inverted score is used only when the direct score is not positive, and 0 is returned
		// when neither is positive.
		if(points>0)
			return new Pair<>(points,maxPoints);
		else if(invertPoints>0)
			return new Pair<>(-invertPoints,maxPoints);
		else
			return new Pair<>(0,maxPoints);
	}
	
	@Override
	public void render()
	{
		// After scoring, the sculpture and halves show the plank, so nothing is drawn here.
		if(st==St.DONE)
			return;
		
		if(st==St.CUTTING)
		{
			// While cutting, the stencil is set to 1 wherever the plank and the reference overlay
			// draw, so the cut line appears only over them.
			BogusCore.egl.clearStencil(0);
			BogusCore.egl.setStencilTestEnabled(true);
			BogusCore.egl.setStencilFunc(GL2GL3.GL_ALWAYS, 1, 0xFF);
			BogusCore.egl.setStencilOp(GL2GL3.GL_REPLACE, GL2GL3.GL_REPLACE, GL2GL3.GL_REPLACE);
		}
		
		super.render();
		
		// The reference shape is multiplied over the plank at 25% alpha as a guide.
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		BogusCore.egl.setColor(new ColorF(1.0f, 1.0f, 1.0f, 0.25f));
		drawTexture(TextureLib.tex(Dicks.species[species]),
				0.0f, pos, Compass.CENTER, 1.0, 1.0, 0.0);
		
		if(st==St.CUTTING)
		{
			BogusCore.egl.setStencilFunc(GL2GL3.GL_EQUAL, 1, 0xFF);
			BogusCore.egl.setStencilOp(GL2GL3.GL_KEEP, GL2GL3.GL_KEEP, GL2GL3.GL_KEEP);
			BogusCore.egl.setBlendMode(BlendMode.INVERT);
			BogusCore.egl.disableTexture();
			lines.render(BogusCore.egl);
			BogusCore.egl.setStencilTestEnabled(false);
		}
		
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setLineSmoothing(true);
		BogusCore.egl.setLineWidth(2);
		// The sparks are drawn additively and then cleared, so the buffer holds only what was
		// added since the last frame.
		sparks.render(BogusCore.egl);
		sparks.clear();
		BogusCore.egl.setLineSmoothing(false);
		BogusCore.egl.setLineWidth(1.0f);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
		
		dicks.bigFont.setColor(ColorF.WHITE.deriveAlpha(0.25f));
		dicks.bigFont.begin(BogusCore.egl);
		dicks.bigFont.draw(Dicks.species[species],
				(float) pos.x()+248, (float) pos.y()+120, Compass.SOUTHEAST, 0.33f);
		dicks.bigFont.end();
	}
	
	@Override
	public void next()
	{
		// destroy disposes the fbo and sparks before Opptelling replaces this screen.
		destroy();
		Audio.play("timeUp", null, 0.88, null, 1.0);
		Audio.play("CLANK", null, 0.25, null, 1.0);
		dicks.next(new Opptelling(dicks));
	}
	
	@Override
	public boolean canPause()
	{ return true; }
}
