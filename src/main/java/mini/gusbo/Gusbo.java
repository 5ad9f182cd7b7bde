/*
 * Runs the minigame. init2 builds the font, a camera that enables depth and alpha tests after its
 * own render, the cursor, the restart button and the pieces, then starts slowed music. restart()
 * swaps in a fresh pair of linked pieces. check() switches to the win state when both are locked,
 * and step() counts down winTimer before showing the win button.
 */
package mini.gusbo;

import java.awt.Font;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import mini.owg.OwgMinigame;

import owg.util.editor2d.Camera2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Gusbo extends OwgMinigame
{

	public Camera2D cam;
	public Cursor cur;

	DragBogus db1;
	DragBogus db2;
	RestartButton res;
	Complaint complaint;

	/**
	 * Step countdown after a win; zero means no win is pending.
	 */
	int winTimer;

	public TTFFontRenderer font;

	@Override
	protected void init2()
	{
		this.font = new TTFFontRenderer(TTFFontRenderer.getFont("WC_RoughTrad").deriveFont(Font.PLAIN, 160f), 1.2f, ColorF.DKGRAY, true);
		cam = new Camera2D(list, new V2D(),
				new V2D(this.width(), this.height()), BogusCore.panel, true)
		{
			@Override
			public void render()
			{
				super.render();

				BogusCore.egl.setDepthTestEnabled(true);
				// GL_LESS
				BogusCore.egl.setDepthFunc(513);

				BogusCore.egl.setAlphaTestEnabled(true);
				BogusCore.egl.setAlphaTestThreshold(1f);
			}
		};
		cam.clearColor = ColorF.LTGRAY;
		cur = new Cursor(this);

		res = new RestartButton(this);
		restart();
		Audio.playMusic(0, 0, 1., new String[]{"gusto of gusbo.ogg"});
		Audio.musicFrequency = 0.25f;
	}

	public void restart()
	{
		double b1y = 0, b2y = 0;
		if (db1 != null)
		{
			b1y = db1.getY();
			db1.destroy();
		}
		if (db2 != null)
		{
			b2y = db2.getY();
			db2.destroy();
		}
		// Start rows swap based on where the old pieces were: if db1 was lower (greater y), it
		// restarts at y 24 and db2 at 160. On the first call both y values are 0, so db1 starts at
		// 160.
		db1 = new DragBogus(this, 0, new V2D(480, b1y > b2y ? 24 : 160), new V2D(this.width() / 2
				- 320 - 48, this.height() / 2 - 128));
		db2 = new DragBogus(this, 1, new V2D(72, b1y > b2y ? 160 : 24), new V2D(this.width() / 2
				+ 48, this.height() / 2 - 128));
		db1.other = db2;
		db2.other = db1;
	}

	@Override
	public void completed()
	{
	}

	public boolean touches(V2D pos, double w, double h)
	{
		// Signed extents let callers measure up or left. Button passes -height, so pos (10,100), w
		// 64, h -32 covers x from 10 up to but not including 74 and y from 68 up to but not
		// including 100.
		double x0 = pos.x() + Math.min(0, w);
		double y0 = pos.y() + Math.min(0, h);
		double x1 = pos.x() + Math.max(0, w);
		double y1 = pos.y() + Math.max(0, h);

		int mx = Input.mouseX;
		int my = Input.mouseY;
		if (mx >= x0 && mx < x1 && my >= y0 && my < y1)
		{
			return true;
		}
		return false;
	}

	public boolean check()
	{
		if (db1.ok && db2.ok)
		{
			Audio.musicFrequency = 1f;
			Audio.playMusic(0, 0, 0.6, new String[]{"antonovkaparty.ogg"});
			// The restart button and cursor are removed during the celebration; step() creates a
			// new cursor after winTimer runs out.
			res.destroy();
			cur.destroy();
			db1.win();
			db2.win();
			winTimer = 120;
			return true;
		}
		return false;
	}

	@Override
	public void step()
	{
		if (winTimer > 0)
		{
			winTimer--;
			// Runs once, on the step where the 120-step countdown reaches zero.
			if (winTimer == 0)
			{
				cur = new Cursor(this);
				new WinrarButton(this);
			}
		}
		super.step();
	}

}
