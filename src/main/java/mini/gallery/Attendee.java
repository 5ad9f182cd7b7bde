/*
 * A gallery attendee drawn as a flat textured mesh that turns to face the camera every frame and
 * wobbles when clicked, landed on, or crowded by a nearby painting, playing positional sounds as
 * it does. The mesh is built once in the constructor and released only when disposal runs on the
 * GL thread. Subclasses pick the bound texture through tex() and add drawing through render2,
 * which runs inside the attendee's translated frame. react plays an optional clip and spawns a
 * particle that rises from above the head.
 */
package mini.gallery;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.tmgc.TexToMesh;

import java.util.List;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

public class Attendee extends TooCloseExploder implements Disposable
{
	/**
	 * Owned by this instance and released in dispose.
	 */
	final HPRF model;

	public Attendee(InstanceList list, V3F pos, Tex tex, List<PaintingListener> paintingListeners)
	{
		super(list, pos, paintingListeners);
		model = TexToMesh.genTexMesh(BogusCore.egl, tex, 0, false, -1, -1, 1, 1);
	}

	private boolean moused = false;

	protected final boolean isMoused()
	{
		return moused;
	}

	@Override
	public void mouseOver()
	{
		moused = true;
	}

	@Override
	public void mouseLeave()
	{
		moused = false;
	}

	protected void sfx(String sound)
	{
		// The pitch is randomized around 1.0, so repeated sounds do not sound identical.
		Audio.play(sound, pos.toDouble(), 0.5, null, 1.0+Calc.rangedRandom(0.2));
	}

	@Override
	public void mouseClicked()
	{
		// wiggle is inherited; the wobble terms read in render come from it.
		wiggle++;
	}

	@Override
	public String description()
	{
		return null;
	}

	@Override
	public float radius()
	{
		return 1.5F;
	}

	protected Tex tex()
	{
		return TextureLib.tex("anonymous");
	}

	@Override
	public final void render()
	{
		final Gallery g = Gallery.instance(Gallery.class);
		
		BogusCore.egl.modelviewMatrix().push();

		BogusCore.egl.modelviewMatrix().translatef(pos.x(), pos.y(), pos.z());

		// This inner push isolates the wobble scale and camera-facing rotation, so render2 gets
		// only the translation.
		BogusCore.egl.modelviewMatrix().push();

		float w = lerpWiggle();
		// Width and height get separate wiggle terms around a base scale of 2.
		float xy = 2f+sinWiggle(w, 0.1f);
		BogusCore.egl.modelviewMatrix().scalef(xy, xy, 2+cosWiggle(w, 0.1f));
		// The one-unit lift happens after scaling, so the mesh rises about 2 world units above
		// pos.
		BogusCore.egl.modelviewMatrix().translatef(0,0,1);

		BogusCore.egl.setColor(ColorF.WHITE);
		// This local pos shadows the field, which is why this.pos is spelled out below for the
		// attendee.
		final V3D pos = g.camera.getAppliedPos();
		double dir = Calc.dir(this.pos.x(), this.pos.y(), pos.x(), pos.y());
		// face the camera
		BogusCore.egl.modelviewMatrix().rotated(dir+1.5707964F, 0, 0, -1);
		// The quarter turn about X stands the flat mesh upright after the yaw above has turned it
		// toward the camera.
		BogusCore.egl.modelviewMatrix().rotatef(-1.5707964F, 1, 0, 0);
		BogusCore.egl.enableTexture2D(tex(), 0);

		model.render();
		BogusCore.egl.modelviewMatrix().pop();
		
		// Runs after the inner pop, so subclass drawing is unscaled and unrotated; dir is passed
		// so it can face the camera too.
		render2(g, dir);

		BogusCore.egl.modelviewMatrix().pop();
	}

	protected void render2(Gallery g, double dir)
	{
	}

	@Override
	public void dispose(boolean isGLThread)
	{
		if (isGLThread)
		{
			model.dispose(BogusCore.egl);
		}
	}

	@Override
	protected final float minPaintingSqDist()
	{
		// This is a squared distance: 10.24 is 3.2 units.
		return 10.24F;
	}

	@Override
	protected final int tooCloseTimerMax()
	{
		return 30;
	}
	@Override
	protected void paintingAddedAt2(V3F pos, float dist, boolean tooClose, Painting painting)
	{
		if (tooClose)
		{
			// A crowding painting bumps wiggle by two, twice as much as a click.
			wiggle+=2;
			sfx("tama upset");
		}
	}

	@Override
	protected void paintingRemoved2(Painting painting, Object source)
	{
		
	}

	/**
	 * Yelp cooldown in steps: landedOn sets it to 6 and beginStep2 counts it down, so a yelp can
	 * repeat only after 6 steps.
	 */
	private byte pain = 0;
	
	@Override
	protected void beginStep2()
	{
		if (pain > 0)
		{
			pain--;
		}
	}
	
	@Override
	public final void landedOn(Cylinder cylinder)
	{
		wiggle++;
		if (pain == 0)
		{
			Audio.play("yelp",pos.toDouble(),0.3,null,0.8 + Math.random() * 0.4);
			pain=6;
		}
	}

	@Override
	public boolean affectsHUD()
	{
		return false;
	}

	public void react(Tex texture, Clip sfx)
	{
		if (sfx != null)
		{
			sfx.setPosition(pos.toDouble(), 1);
			sfx.setSpeed(null, 0.9 + Math.random() * 0.2);
			sfx.play();
		}

		final Gallery g = Gallery.instance(Gallery.class);

		// The particle starts 3 units above the attendee with a life of 90.
		new Particle(g.particleList, g.camera, texture, pos.clone().add(V3F.Z, 3), (byte) 90)
		{
			// Drift is 0.1 upward per step plus a random horizontal push of length 0.05.
			final V3F spd = V3F.Z.clone().multiply(0.1f).add(V2F.unitRandom().multiply(0.05f).asV3F());
			float mult = 0f;
			@Override
			public void stepImpl()
			{
				pos.add(spd);
				// mult eases toward 1, then toward 0 in the last 5 life steps, which fades the
				// particle in and out; the sine term pulses the scale by 5% with a period of 60
				// sixtystage ticks.
				scale = (1+Calc.fastSin(g.sixtystage/30f*3.1415927F)*.05f)*(mult = Calc.approachDiv(mult, life() < 5 ? 0f : 1f, 3f));
			}
			
		};
	}
}
