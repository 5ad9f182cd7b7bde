/*
 * Runs a defend-the-centre minigame: gems spawn 64 units from the centre and fly inward, while the
 * player turns a ring in steps of ROTATION_SPD so that a gem passes only when its direction lines
 * up with the ring. Each gem that reaches the centre scores. A gem that hits the ring, or the
 * thirtieth score, throws FreezeException out of Gem.step, and logic catches it to start a 60-tick
 * freeze that ends in finish. Spawning comes in waves: waveDir sets the direction, waveTime counts
 * spawns until newWave picks another, and subclasses tune timing, speed and textures through the
 * protected hooks.
 */
package mini.pet.game;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.util.LinkedList;

import mini.pet.Anim;
import mini.pet.Pet;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.scene.Prop;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2F;

public class Rotate implements Game
{
	
	protected static final int ROTATION_TICKS = 16;
	private static final float ROTATION_SPD = (float) (Math.PI * 2 / ROTATION_TICKS);
	/**
	 * Allowed misalignment is 1.5 steps, about 0.59 radians.
	 */
	private static final float ERROR_MARGIN = (float) (Math.PI * 2 / ROTATION_TICKS * 1.5);
	
	@Override
	public final void reset()
	{
	}
	
	@Override
	public final void attach()
	{
		newWave();
	}
	
	private void rotate(float newVal)
	{
		// Turning is blocked during the freeze, except after a perfect run.
		if (freeze == 0 || this.isPerfect()) this.rotation = Calc.cyclic(newVal, (float) (Math.PI * 2));
	}
	
	@Override
	public final void forward() throws DisplayableChangedException
	{
		rotate(this.rotation - ROTATION_SPD);
	}
	
	@Override
	public final void backward() throws DisplayableChangedException
	{
		rotate(this.rotation + ROTATION_SPD);
	}
	
	@Override
	public final void cancel() throws DisplayableChangedException
	{
		finish();
	}
	
	@Override
	public void confirm() throws DisplayableChangedException
	{
	}
	
	protected int waveDir;
	protected int waveTime;
	
	/**
	 * Rerolls until waveDir differs from the old raw value; waveTime is how many spawns the wave
	 * lasts.
	 */
	protected void newWave()
	{
		int p = this.waveDir;
		while (this.waveDir == p)
		{
			this.waveDir = (int) Calc.random(16);
		}
		this.waveTime = 2 + (int) Calc.random(3);
	}
	
	protected void spawn(float dir)
	{
		addGem(dir);
		// Past 17 points each spawn adds a second gem a quarter turn to either side.
		if (score > 17)
		{
			addGem(dir + (float) (Math.PI / 2) * (Math.random() > 0.5 ? 1 : -1));
		}
		// The direction drifts by at least one step either way, over a wider range once score
		// exceeds 5; waveDir is not wrapped because Gem wraps the angle.
		waveDir += (1 + (int) Calc.random(this.score > 5 ? 4 : 2)) * (Math.random() > 0.5 ? 1 : -1);
	}
	
	protected final void addGem(float dir)
	{
		// Caps gems in play: score 28 with 2 gems in flight adds nothing, so no more gems appear
		// than a perfect run needs.
		if (gemsSeen() < MAX_SCORE) gems.add(new Gem(dir));
	}
	
	protected final int gemsSeen()
	{
		return this.score + this.gems.size();
	}
	
	private LinkedList<Gem> gems = new LinkedList<Gem>();
	
	@Override
	public final void logic() throws DisplayableChangedException
	{
		if (this.freeze == 0)
		{
			float gemSpeed = this.getGemSpeed();
			// Survivors go into a fresh list; if a FreezeException cuts the loop short, gems keeps
			// its old contents and spawning is skipped.
			LinkedList<Gem> remain = new LinkedList<Gem>();
			try
			{
				for (Gem g : gems)
				{
					if (!g.step(gemSpeed))
					{
						remain.add(g);
					}
				}
				this.gems = remain;
			}
			catch (FreezeException e)
			{
				this.freeze = 60;
				return;
			}
			i++;
			// Spawns once i exceeds getSpawnTime, so every 61 ticks with the base value 60.
			if (i > this.getSpawnTime())
			{
				float dir = waveDir * ROTATION_SPD;
				spawn(dir);
				waveTime--;
				if (waveTime <= 0)
				{
					newWave();
				}
				i = 0;
			}
		}
		else
		{
			freeze--;
			// The freeze lasts 60 ticks, then the game ends.
			if (this.freeze == 0) this.finish();
		}
	}
	
	protected int getSpawnTime()
	{
		return 60;
	}
	
	protected float getGemSpeed()
	{
		return 0.5f;
	}
	
	protected String getGemTexName()
	{
		return "gem";
	}
	
	protected String getBgTexName()
	{
		return "Old Bathroom";
	}
	
	int i = 0;
	int freeze = 0;
	
	@Override
	public final boolean updateDisplay()
	{
		return true;
	}
	
	/**
	 * These initializers call overridable getters during construction, so overrides must return
	 * values without relying on subclass fields.
	 */
	private final Sprite gem = new Sprite(this.getGemTexName()),
			bg = new Sprite(this.getBgTexName(), Compass.NORTHWEST),
			obstacle = new Sprite("rotate ring");
	private float rotation;
	private final Prop character = new Prop((byte) 0, (byte) 0, (byte) 0, 0, false, false);
	private final V2F goal = new V2F(64, 64);
	private static final int MAX_SCORE = 30;
	
	@Override
	public final void display()
	{
		Pet p = Pet.instance(Pet.class);
		bg.render(0, 0, 0);
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		{
			mv.translated(2, 2, 0);
			p.renderDigits(mv, "" + score);
		}
		mv.pop();
		mv.push();
		{
			mv.translated(goal.x(), goal.y(), 0);
			// On freeze, frame offset 4 shows a perfect run and 6 a failure.
			if (freeze == 0) character.setSubimage(Anim.SMALL + p.sixtystage / 30);
			else character.setSubimage(Anim.SMALL + (this.isPerfect() ? 4 : 6));
			p.status.character.render(character);
			obstacle.render(0, 0, 0, 1, 1, rotation);
		}
		mv.pop();
		for (Gem g : gems)
		{
			g.render();
		}
	}
	
	class FreezeException extends RuntimeException
	{
		private static final long serialVersionUID = 6336706974303453824L;
		
	}
	
	class Gem
	{
		final float dirTo;
		final V2F pos;
		
		Gem(float dirTo)
		{
			this.dirTo = Calc.cyclic(dirTo, (float) (Math.PI * 2));
			// Starts 64 units out from goal along dirTo.
			this.pos = goal.clone().add(Calc.fastDirX(64, dirTo), Calc.fastDirY(64, dirTo));
		}
		
		public boolean step(float gemSpeed)
		{
			// Moves gemSpeed toward goal each tick: at 0.5 it enters the 26-unit ring zone after
			// 76 ticks.
			this.pos.add(Calc.fastDirX(-gemSpeed, dirTo), Calc.fastDirY(-gemSpeed, dirTo));
			float dist = pos.distance(goal);
			if (dist < 14)
			{
				scoreSound.play();
				score++;
				if (isPerfect())
				{
					throw new FreezeException();
				}
				return true;
			}
			else if (dist < 26 && dist > 16)
			{
				float contactDir = Math.min(
						absDirDiff(this.dirTo, rotation),
						absDirDiff(this.dirTo, rotation + (float) (Math.PI / 2)));
				if (contactDir > ERROR_MARGIN)
				{
					Audio.play("groan", null, 1, null, 1);
					throw new FreezeException();
				}
			}
			return false;
		}

		public void render()
		{
			gem.render(0, pos.x(), pos.y());
		}
		
	}
	
	protected int score = 0;
	private final Clip scoreSound = Audio.getClip("kiss");
	/**
	 * Same string as perfectKey.
	 */
	public static final String HARD_MODE_UNLOCKED = "Gem Hell";
	
	@Override
	public int getWinnings()
	{
		if (this.isPerfect())
		{
			return 300;
		}
		else
		{
			// Score 12 gives 96, paid as 90.
			int s = this.score * 8;
			return s - s % 10;
		}
	}
	
	@Override
	public final boolean isPerfect()
	{
		if (this.score >= MAX_SCORE)
		{
			return true;
		}
		else return false;
	}
	
	/**
	 * Shortest angular distance in 0..π with wrap-around: 0.1 and 6.2 give |(6.1 + π) mod 2π − π|
	 * ≈ 0.18.
	 */
	public static float absDirDiff(float d1, float d2)
	{
		return Math.abs(((Math.abs(d2 - d1) + (float) Math.PI) % (2 * (float) Math.PI)) - (float) Math.PI);
	}
	
	@Override
	public String perfectKey()
	{
		return "Gem Hell";
	}
	
	@Override
	public boolean keyUnlockScene()
	{
		return true;
	}
	
}
