/*
 * Shows a fire as an additive billboard that turns toward the camera, with a looping burn sound.
 * Each step it warms or cools the player's overheat by distance and sets the sound from that heat
 * and from the flame's size. Paintings placed near the flame feed it, and removing them shrinks it
 * again; size scales both the drawing and the heat radii.
 */
package mini.gallery;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Flame extends EntityBase implements PaintingListener
{
	final V3F pos;

	public Flame(InstanceList list, float[] pos)
	{
		super(list, Integer.MAX_VALUE);

		this.pos = new V3F(pos, 0);

		// The burn clip is shared, and step sets its position every tick.
		Clip c = Audio.getClip("burn");
		c.setLooping(true);
		c.setPosition(null, 0);
		c.play();
	}

	@Override
	public void render()
	{
		Gallery g = Gallery.instance(Gallery.class);

		// The attribute state saved here is restored by popAttribs at the end of render.
		BogusCore.egl.pushAttribs(832L);

		BogusCore.egl.setBlendMode(BlendMode.ADD);
		// Draw through everything when the player is right next to the flame.
		if (tooClose)
			BogusCore.egl.setDepthTestEnabled(false);
		BogusCore.egl.setDepthMask(false);

		// Brightness flickers between 50% and 60% white each frame.
		BogusCore.egl.setColor(ColorF.WHITE.deriveMix(ColorF.BLACK, 0.5f + 0.1f * g.getIndividual(Random.class).nextFloat()));

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(pos.p[0], pos.p[1], pos.p[2]);

		BogusCore.egl.modelviewMatrix().scalef(size, size, size);
		{
			float i = BogusCore.getInterp();
			// Wobbles on each axis with periods of 50, 40 and 60 steps.
			BogusCore.egl.modelviewMatrix().scalef(
				2f + Calc.fastSin(((g.currentStep % 50) + i) / 25 * (float)Math.PI) * 0.1f,
				2f + Calc.fastCos(((g.currentStep % 40) + i) / 20 * (float)Math.PI) * 0.1f,
				2f + Calc.fastSin(((g.currentStep % 60) + i) / 30 * (float)Math.PI) * 0.1f
			);
		}

		V3D pos = g.camera.getAppliedPos();
		// Turns the quad about z to face the camera's xy position.
		double dir = Calc.dir(this.pos.p[0], this.pos.p[1], pos.x(), pos.y());
		BogusCore.egl.modelviewMatrix().rotated(dir + (float)(Math.PI / 2), 0, 0, -1);
		BogusCore.egl.modelviewMatrix().rotatef(-(float)(Math.PI / 2), 1, 0, 0);

		BogusCore.egl.modelviewMatrix().translatef(0, -1, 0);

		BogusCore.egl.enableTexture2D(TextureLib.tex("flame"), 0);
		BogusCore.egl.unitSquare.render();

		BogusCore.egl.modelviewMatrix().pop();

		BogusCore.egl.setColor(ColorF.WHITE);
		BogusCore.egl.popAttribs();
	}

	private boolean tooClose = false;

	@Override
	public void step()
	{
		Player p = Gallery.instance(Gallery.class).player;

		float sqLen = p.pos.asV3F().sub(pos).sqLen();
		// The thresholds are squared distances scaled linearly by size. At size 1, closer than 10
		// heats by 2, closer than 22 heats by 1, and anything farther cools by 4.
		tooClose = sqLen < 10 * size;

		p.overheat.adjust(tooClose ? 2 : (sqLen < 22 * size ? 1 : -4));

		// The second argument grows with heat and size; for example, size 1 at half overheat gives
		// 0.6+0.2=0.8.
		Audio.getClip("burn").setPosition(pos.toDouble(), 0.6 + 0.4 * ((float)p.overheat.value() / p.overheat.max) + (size - 1));
	}

	float size = 1;

	/**
	 * Size added for each painting placed near the flame.
	 */
	private static final float PER_PAINTING = 0.02f;

	@Override public void beginStep()
	{
	}

	@Override
	public void endStep() {}

	private final Set<Painting> kindling = new HashSet<>();

	@Override
	public void paintingAddedAt(float cubeRadius, Painting painting)
	{
		// Uses the same 22×size squared radius as the warming zone.
		if (painting.getOriginVector().sqDistance(pos) < 22 * size)
		{
			Audio.play("ignite", pos.toDouble(), 1d, null, 0.9 + Math.random() * 0.2);

			kindling.add(painting);

			size += PER_PAINTING;
		}
	}

	@Override
	public boolean paintingRemoved(Painting painting, Object source)
	{
		// Only paintings recorded as kindling shrink the flame, and only those return true.
		if (kindling.remove(painting))
		{
			size -= PER_PAINTING;
			return true;
		}
		return false;
	}
}
