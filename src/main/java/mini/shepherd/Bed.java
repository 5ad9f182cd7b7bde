/*
 * A bed falls from the sky onto the terrain as a scripted cutscene, then stays as a selectable
 * object. The constructor samples the ground height, starts the bed 480 units above it, puts the
 * player into a cutscene, plays an arrival clip and sets three alarms. step lowers the bed 2 units
 * per call, stops the clip once on landing and keeps the camera aimed at the bed. alarmEvent moves
 * the camera twice and then ends the cutscene. A hand interaction waves and ends the player's
 * sequence.
 */
package mini.shepherd;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Bed extends Entity implements Selectable
{

	/**
	 * One full turn in radians; selectionLook takes phase-shifted angles modulo this so those
	 * terms repeat each turn.
	 */
	private static final double T = Math.PI * 2;

	private final double ground;
	private double z;
	/**
	 * Set on the first step at or below ground, so the arrival clip is stopped only once.
	 */
	private boolean landed;
	/**
	 * Once true, step no longer overrides the camera's lookat, handing the view back.
	 */
	private boolean endScene;
	private final Clip clip;
	private final ColorF color;

	public Bed(double x, double y)
	{
		super(x, y, 3);
		landed = false;
		endScene = false;
		color = new ColorF("#808080");
		sprite = new Sprite("z");
		// Sampled once at construction; the fall target and the shadow height never follow later
		// terrain changes.
		ground = Shepherd.me.getZ((float) x, (float) y);
		z = ground + 480;
		Shepherd.me.player.setCutscene(this);
		clip = Audio.getClip("bed arrive");
		clip.play();
		Shepherd.me.cam.pos = new V3D(0, -500, 200);
		// Alarm slots 0, 1 and 2 are dispatched by alarmEvent by index: two camera cuts, then the
		// end of the cutscene.
		alarm[0] = 60;
		alarm[1] = 150;
		alarm[2] = 350;
	}

	@Override
	public void alarmEvent(int index)
	{
		if (index == 0)
		{
			Shepherd.me.cam.pos = new V3D(-600, 600, 600);
		} else if (index == 1)
		{
			Shepherd.me.cam.pos = new V3D(-750, 1000, ground + 160);
		} else if (index == 2)
		{ // endScene
			Shepherd.me.player.endCutscene();
			endScene = true;
		}
	}

	@Override
	public void step()
	{
		// From ground + 480 at 2 units per step, the bed reaches the ground after about 240 steps.
		if (z > ground)
			z -= 2;
		else if (!landed)
		{
			landed = true;
			clip.stop();
		}
		// Aims 60 units above the bed's current height, so the camera follows it down during the
		// fall.
		if (!endScene)
			Shepherd.me.cam.lookat = new V3D(x, y, z + 60);
		alarmStep();
		Shepherd.me.pushAll(this, 65);
	}

	@Override
	public void endStep()
	{
		// Drawn at the ground height rather than z, so the shadow stays on the terrain while the
		// bed is still in the air.
		Shepherd.me.shadow(x, y, ground, 2.3f, 3, 0);
	}

	@Override
	public void selectionLook()
	{
		// floating "z" sprites drifting around the bed
		sprite.render(0, -100, -33 * Shepherd.me.angle, 0.2f, 0.2f, 0.30f * Calc.fastSin((float) Shepherd.me.angle), ColorF.WHITE);
		// Terms wrapped with % T cycle back each full turn of the angle, while those using the
		// angle directly keep growing; Java's % keeps the sign of a negative angle.
		sprite.render(0, 100, 100 - 38 * ((Shepherd.me.angle + 4.5) % T), 0.25f, 0.25f, 0.25f * Calc.fastSin((float) Shepherd.me.angle + 2), ColorF.WHITE);
		sprite.render(0, 0, 100 - 67 * ((Shepherd.me.angle + 2) % T), 0.225f, 0.225f, 0.33f * Calc.fastCos((float) Shepherd.me.angle + 1.3f), ColorF.WHITE);
		sprite.render(0, 100, 50 - 45 * Shepherd.me.angle, 0.25f, 0.25f, 0.30f * Calc.fastSin((float) -Shepherd.me.angle), ColorF.WHITE);
		sprite.render(0, -100, 150 - 37 * ((Shepherd.me.angle + 3.5) % T), 0.5f, 0.5f, 0.50f * Calc.fastSin((float) Shepherd.me.angle + 2.3f), ColorF.WHITE);
		sprite.render(0, 0, 100 - 67 * ((Shepherd.me.angle + 3) % T), 0.225f, 0.225f, 0.30f * Calc.fastCos((float) Shepherd.me.angle + 1.1f), ColorF.WHITE);
		sprite.render(0, -75, 30 - 33 * Shepherd.me.angle, 0.2f, 0.2f, 0.35f * Calc.fastSin((float) Shepherd.me.angle + 3.3f), ColorF.WHITE);
		sprite.render(0, 75, 150 - 38 * ((Shepherd.me.angle + 4.5) % T), 0.25f, 0.25f, 0.25f * Calc.fastSin((float) Shepherd.me.angle - 1.3f), ColorF.WHITE);
		sprite.render(0, 35, 120 - 67 * ((Shepherd.me.angle + 1.2) % T), 0.4f, 0.4f, 0.33f * Calc.fastCos((float) Shepherd.me.angle + 1.9f), ColorF.WHITE);
		sprite.render(0, -50, -50 - 55 * Shepherd.me.angle, 0.2f, 0.2f, 0.30f * Calc.fastSin((float) -Shepherd.me.angle), ColorF.WHITE);
		sprite.render(0, 50, -20 - 37 * ((Shepherd.me.angle + 3.5) % T), 0.28f, 0.28f, 0.55f * Calc.fastSin((float) Shepherd.me.angle + 2.5f), ColorF.WHITE);
		sprite.render(0, 100, 130 - 67 * ((Shepherd.me.angle + 9.5) % T), 0.225f, 0.225f, 0.30f * Calc.fastCos((float) Shepherd.me.angle - 1.37f), ColorF.WHITE);
		sprite.render(0, -30, 30 - 38 * Shepherd.me.angle, 0.4f, 0.4f, 0.30f * Calc.fastSin((float) Shepherd.me.angle), ColorF.WHITE);
		sprite.render(0, 30, 60 - 38 * ((Shepherd.me.angle + 7.5) % T), 0.25f, 0.25f, 0.25f * Calc.fastSin((float) Shepherd.me.angle + 2), ColorF.WHITE);
		sprite.render(0, 0, 80 - 67 * ((Shepherd.me.angle + 3) % T), 0.225f, 0.225f, 0.33f * Calc.fastCos((float) Shepherd.me.angle + 1.3f), ColorF.WHITE);
		sprite.render(0, 750, 50 - 70 * Shepherd.me.angle, 0.25f, 0.25f, 0.30f * Calc.fastSin((float) -Shepherd.me.angle), ColorF.WHITE);
		sprite.render(0, -100, -(40 * ((Shepherd.me.angle + 1.3) % T)), 0.5f, 0.5f, 0.50f * Calc.fastSin((float) Shepherd.me.angle - 2.3f), ColorF.WHITE);
		sprite.render(0, 75, -(23 * ((Shepherd.me.angle - 2) % T)), 0.225f, 0.225f, 0.30f * Calc.fastCos((float) Shepherd.me.angle + 1.1f), ColorF.WHITE);
		sprite.render(0, 175, 30 - 33 * Shepherd.me.angle, 0.2f, 0.2f, 0.35f * Calc.fastSin((float) Shepherd.me.angle + 3.3f), ColorF.WHITE);
		sprite.render(0, 20, 45 - 38 * ((Shepherd.me.angle + 1) % T), 0.25f, 0.25f, 0.25f * Calc.fastSin((float) Shepherd.me.angle - 1.3f), ColorF.WHITE);
		sprite.render(0, 35, 10 - 67 * ((Shepherd.me.angle + 3) % T), 0.4f, 0.4f, 0.33f * Calc.fastCos((float) -Shepherd.me.angle + 1.9f), ColorF.WHITE);
		sprite.render(0, -10, -90 - 20 * Shepherd.me.angle, 0.2f, 0.2f, 0.30f * Calc.fastSin((float) -Shepherd.me.angle), ColorF.WHITE);
		sprite.render(0, -50, -30 - 37 * ((Shepherd.me.angle + 1.2) % T), 0.28f, 0.28f, 0.55f * Calc.fastCos((float) -Shepherd.me.angle + 2.5f), ColorF.WHITE);
		sprite.render(0, 120, 10 - 25 * ((Shepherd.me.angle - 1.2) % T), 0.4f, 0.4f, 0.30f * Calc.fastCos((float) Shepherd.me.angle - 1.37f), ColorF.WHITE);
	}

	@Override
	public void render()
	{
		// Called before the matrix push, so the bed's translate and scale below do not apply to
		// the selection drawing.
		renderSelection();
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(x, y, z);
		// Uniform scale of 35 on all axes, applied after the translate to the bed's position.
		BogusCore.egl.modelviewMatrix().scalef(35, 35, 35);
		Shepherd.me.BED.render();
		BogusCore.egl.modelviewMatrix().pop();
	}

	@Override
	public V3D getPosition()
	{
		// Uses the live z, so the selection tracks the bed while it falls.
		return new V3D(x, y, z);
	}

	@Override
	public V2D getSize()
	{
		return new V2D(130, 90);
	}

	@Override
	public Compass getOrigin()
	{
		return Compass.SOUTH;
	}

	@Override
	public String getTitle()
	{
		return "Bed";
	}

	@Override
	public ColorF getTitleColor()
	{
		return color;
	}

	@Override
	public Interaction interactionStyle()
	{
		return Interaction.HAND;
	}

	@Override
	public void interact(Player.Hand hand)
	{
		// Waves with the given hand before the sequence is ended.
		Shepherd.me.player.wave(hand);
		Shepherd.me.player.endSequence();
	}
}
