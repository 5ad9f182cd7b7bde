/*
 * Plays a walk-off scene: a walking sprite crosses the workshop carrying a column of Kuk shapes,
 * one built from each entry of mom's P list, with alternating footstep sounds. A 450-step alarm
 * then destroys this entity and hands mom a new Kast. Render draws the walker and shapes twice,
 * first shifted as a half-transparent SHADOW pass, then normally. Textures loaded from the
 * leaveSprites folder are freed in dispose when on the GL thread.
 */
package mini.dicks.scene;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.dicks.Dicks;
import mini.dicks.Kast;
import mini.dicks.Kuk;
import mini.dicks.Skjerm;
import mini.mail.Bounce;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Leave extends MinEntity implements Skjerm, Disposable
{
	/**
	 * Loaded at construction; released by dispose, which destroy calls.
	 */
	private ArrayList<Tex> loadedTextures = TextureLib.loadDir(Global.contentRelative("leaveSprites"),
			Settings.settings.forcePOTS);
	private final Sprite walkSprite;
	private final Sprite background;
	/**
	 * Starts left of the view and grows every step.
	 */
	private double x = -256;
	private final Bounce bounce = new Bounce(-2, 0.5, 60);
	private final Dicks mom;
	private final Kuk[] dicks;
	
	public Leave(InstanceList list, Dicks mom)
	{
		super(list, new V2D(0, 0));
		walkSprite = new Sprite("walkWithDicks", Compass.SOUTHWEST);
		background = new Sprite("workshop", Compass.NORTHWEST);
		setDepth(-100);
		this.mom = mom;
		Audio.playMusic(-1, 0, 0.8, "leaving dickshop.ogg");
		int length = mom.sizeP();
		dicks = new Kuk[length];
		for (int i = 0; i < length; i++)
		{
			// Each shape is hidden and drawn only by this class's render, inside the walker's
			// transform.
			Kuk k = dicks[i] = new Kuk(new V2D(0, 0), -101, 2, mom.getP(i));
			k.orientation = Compass.CENTER;
			k.setVisible(false);
			k.xScale = k.yScale = 0.8f;
		}
		alarm(450, () -> next());
	}
	
	private int count = 0;
	
	@Override
	public void step()
	{
		// The bounce runs only in the second half of each 60-step cycle; in the first half y is
		// held at 0.
		if (count >= 30)
			bounce.step();
		else
			bounce.y = 0;
		// count cycles 0 to 59, so the two step sounds play 30 steps apart.
		count = ++count % 60;
		if (count == 0)
			Sound.playPitched("leaveStep");
		if (count == 30)
			Sound.playPitched("leaveStep2");
		// Speed rises within each cycle from 2 to about 3.31 (2 + 59/45).
		x += 2 + (float)count/45;
		super.step();
	}
	
	@Override
	public void dispose(boolean isGLThread)
	{
		if (isGLThread)
		{
			for (Tex tex : loadedTextures)
				tex.destroy(BogusCore.egl);
			loadedTextures.clear();
		}
	}
	
	@Override
	public void destroy()
	{
		// Passes true, so textures are destroyed immediately rather than deferred.
		dispose(true);
		super.destroy();
	}
	
	@Override
	public void render()
	{
		background.render(0, 0, 0, 2, 2, 0, ColorF.WHITE);
		// Frame 0 in the first half-cycle, 1 in the second; sprite images image*2 and image*2+1
		// are drawn behind and in front of the shapes.
		int image = (count / 30);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		// sin ranges from -1 to 1, so offset is between -11 and -9; the shadow pass is shifted by
		// -offset, and the second pass shifts back by +offset.
		float offset = (Calc.fastSin(count * (float) Math.PI / 30) - 10);
		mv.translated(-offset, -offset, 0);
		BogusCore.egl.setBlendMode(BlendMode.SHADOW);
		BogusCore.egl.setColor(new ColorF(ColorF.WHITE, 0.5f));
		for (int i = 0; i < 2; i++)
		{
			mv.push();
			mv.translated(x, 486 + bounce.y, 0);
			walkSprite.render(image * 2, 0, 0);
			mv.push();
			mv.translated(293, -122, 0);
			if (image == 1)
				mv.translated(0, -2, 0);
			float angle = 0.1f;
			for (Kuk k : dicks)
			{
				// Tilt is the angle folded into magnitude under 0.3 with its sign kept, and
				// mirrored between the two frames. Tracing: 0.1 becomes 0.1 + (-0.1 - 9.9)·2.819 =
				// -28.09, and |-28.09| % 0.3 ≈ 0.19, so the second shape tilts about -0.19.
				k.angle = Math.abs(angle) % 0.3f * Math.signum(angle) * (image == 0 ? 1 : -1);
				k.render();
				// Each following shape is stacked 64 units higher.
				mv.translated(0, -64, 0);
				angle += (-angle - Math.signum(angle) * 9.9f) * 2.819f;
			}
			mv.pop();
			walkSprite.render(1 + image * 2, 0, 0);
			mv.pop();
			if (i == 0)
			{
				mv.translated(offset, offset, 0);
				BogusCore.egl.setBlendMode(BlendMode.NORMAL_PRE);
				BogusCore.egl.setColor(ColorF.WHITE);
			}
		}
	}

	@Override
	public void next()
	{
		destroy();
		mom.next(new Kast(mom));
	}

	@Override
	public boolean canPause()
	{
		return true;
	}
}
