/*
 * Runs a spot-the-match minigame: one target character is shown alone, then placed among three
 * mutated look-alikes in four slots, and the player cycles a selection and confirms. Each Phase
 * object has its own attach side effects and drawing. setPhase switches at once, while delayPhase
 * queues a switch that logic performs when its countdown runs out. The shared timer drains only in
 * the game phase with no switch pending. A right pick adds a point and queues the next round; a
 * wrong pick or an empty timer queues the ending phase, which calls finish to pay out through
 * getWinnings.
 */
package mini.pet.game;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import mini.pet.Character;
import mini.pet.Pet;
import mini.pet.displayable.DisplayableChangedException;
import mini.pet.scene.Prop;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ShaderProgram;

public class CopyCat implements Game
{
	
	private interface Phase
	{
		public void attach();
		
		public void render();
	}
	
	/**
	 * Decoy generators: each constant copies the target and replaces parts with names from
	 * pickDifferentCharacter, so every decoy differs from the target in at least one part.
	 */
	private enum Severity
	{
		HAT_OR_TWO
		{
			@Override
			Character mutateCharacter(Character c)
			{
				// Half the time the eyes and deco both change, otherwise only the hat.
				if (Math.random() > 0.5) return new Character(
						c.body,
						pickDifferentCharacter(c.eyes),
						c.hat,
						pickDifferentCharacter(c.deco),
						c.primaryColor,
						c.secondaryColor,
						c.outline);
				else return new Character(
						c.body,
						c.eyes,
						pickDifferentCharacter(c.hat),
						c.deco,
						c.primaryColor,
						c.secondaryColor,
						c.outline);
			}
		},
		EYES_OR_DECO
		{
			@Override
			Character mutateCharacter(Character c)
			{
				// Exactly one part changes, either the eyes or the deco.
				if (Math.random() > 0.5) return new Character(
						c.body,
						pickDifferentCharacter(c.eyes),
						c.hat,
						c.deco,
						c.primaryColor,
						c.secondaryColor,
						c.outline);
				else return new Character(
						c.body,
						c.eyes,
						c.hat,
						pickDifferentCharacter(c.deco),
						c.primaryColor,
						c.secondaryColor,
						c.outline);
			}
		};
		
		/**
		 * Fallback that returns the character unchanged; both constants override it.
		 */
		Character mutateCharacter(Character c)
		{
			return c;
		}
	}
	
	@Override
	public void reset()
	{
	}
	
	@Override
	public void attach()
	{
		this.setPhase(matchThis);
	}
	
	private final Sprite
			bg = new Sprite("line up"),
			findMe = new Sprite("find me", Compass.SOUTH),
			timerBar = new Sprite("find time", Compass.SOUTHWEST),
			pointer = new Sprite("pointer");
	/**
	 * Position used for the lone target during the preview phase.
	 */
	private final Prop matchProp = new Prop((byte) 0, (byte) 64, (byte) 48, 0, false, false);
	/**
	 * Four slots at (32,32), (96,32), (96,96) and (32,96), going round the centre; index i holds
	 * characters[i] and matches selection.
	 */
	private final Prop[] selectable = new Prop[] {
			new Prop((byte) 0, (byte) 32, (byte) 32, 0, false, false),
			new Prop((byte) 0, (byte) 96, (byte) 32, 0, false, false),
			new Prop((byte) 0, (byte) 96, (byte) 96, 0, false, false),
			new Prop((byte) 0, (byte) 32, (byte) 96, 0, false, false),
	};
	/**
	 * Filled by makeRound, so it holds nulls until the first round; drawing must wait for attach.
	 */
	private Character[] characters = new Character[4];
	private int matchIndex;
	
	/**
	 * Target for the round is an exact character built from a random pet name; subclasses override
	 * this to vary it.
	 */
	protected Character toMatch()
	{
		return Character.makeExact(pet.getRandomName());
	}
	
	/**
	 * Number of decoys that get the stronger HAT_OR_TWO mutation: score 0 gives 3 (every decoy),
	 * score 2 gives 1, and score 3 or more gives 0 or less, so every decoy uses EYES_OR_DECO.
	 */
	protected int mutationSeverity(int score)
	{
		return 3 - score;
	}
	
	private void makeRound()
	{
		Character matchThis = toMatch();
		int lessSevere = mutationSeverity(this.score);
		matchIndex = (int) Calc.random(characters.length);
		characters[matchIndex] = matchThis;
		int i = 0;
		int spd = 1;
		// The walk runs forward or backward at random, so the stronger mutations, handed out
		// first, do not always land in the low slots.
		if (Math.random() > 0.5)
		{
			i = characters.length - 1;
			spd = -1;
		}
		for (int r = 0; r < characters.length; r++)
		{
			if (i != matchIndex)
			{
				// Trace with score 1 (lessSevere 2), matchIndex 1 and a forward walk: slots 0 and
				// 2 get HAT_OR_TWO and slot 3 gets EYES_OR_DECO.
				characters[i] = (lessSevere > 0 ? Severity.HAT_OR_TWO : Severity.EYES_OR_DECO).mutateCharacter(
						matchThis);
				lessSevere--;
			}
			i += spd;
		}
	}
	
	/**
	 * Draws random pet names until one differs from name, so a mutated part never equals the
	 * original; it needs at least two distinct names to end.
	 */
	private static String pickDifferentCharacter(String name)
	{
		String s = name;
		while (name.equals(s = Pet.instance(Pet.class).getRandomName()))
			;
		return s;
	}
	
	/**
	 * Kept across rounds; makeRound does not reset it.
	 */
	private int selection = 0;
	
	private void select(int selection)
	{
		// Input only moves the selection during the game phase with time left, so previews and
		// result screens ignore it.
		if (timer > 0 && phase == game)
		{
			this.selection = Calc.cyclic(selection, characters.length);
		}
	}
	
	@Override
	public void forward() throws DisplayableChangedException
	{
		select(selection + 1);
	}
	
	@Override
	public void backward() throws DisplayableChangedException
	{
		select(selection - 1);
	}
	
	@Override
	public void cancel() throws DisplayableChangedException
	{
		// Quits at once, paying out the current score through finish.
		finish();
	}
	
	@Override
	public void confirm() throws DisplayableChangedException
	{
		// delay == 0 blocks a second confirm while a transition is queued, and timer > 0 blocks
		// confirms after time has run out.
		if (phase == game && delay == 0 && timer > 0)
		{
			boolean win = (selection == matchIndex);
			if (win)
			{
				this.score++;
				this.setPhase(success);
				// After the eighth correct pick the game ends instead of showing another target;
				// otherwise the next round starts 30 ticks later.
				if (this.score < PERFECT_SCORE) this.delayPhase(matchThis, 30);
				else end();
			}
			else
			{
				this.setPhase(failure);
				end();
			}
		}
	}
	
	private void end()
	{
		// The 60-tick wait keeps the result or timeout on screen before finish runs.
		this.delayPhase(ending, 60);
	}
	
	/**
	 * Counts 0..59 and restarts on every phase change; divided by 30 it picks one of two animation
	 * frames.
	 */
	private byte sixtystage = 0;
	/**
	 * Ticks left before next becomes the phase; 0 means no switch is pending.
	 */
	private int delay;
	private Phase next;
	private static final int TIMER_MAX = 60 * 10;
	
	@Override
	public void logic() throws DisplayableChangedException
	{
		sixtystage++;
		sixtystage %= 60;
		// While a switch is pending the timer stands still, so the target preview and the success
		// pause cost no time.
		if (delay > 0)
		{
			delay--;
			if (delay == 0)
			{
				this.setPhase(next);
			}
		}
		else
		{
			if (phase == game) timer--;
			// On timeout every slot prop is set to frame 7 and the ending is queued; from then on
			// the delay branch runs.
			if (timer == 0)
			{
				Audio.play("groan", null, 1, null, 1);
				for (Prop p : selectable)
				{
					p.setSubimage(7);
				}
				end();
			}
		}
		
		// m is 0 for stages 0..29 and 1 for 30..59; this is skipped after a timeout so frame 7
		// stays.
		if (timer > 0)
		{
			int m = sixtystage / 30;
			for (Prop p : selectable)
			{
				p.setSubimage(m);
			}
			matchProp.setSubimage(m);
		}
	}
	
	private void setPhase(Phase p)
	{
		this.phase = p;
		p.attach();
		sixtystage = 0;
	}
	
	/**
	 * Only records the switch; logic counts delay down and calls setPhase(next) at 0. A later call
	 * overwrites one still pending.
	 */
	private void delayPhase(Phase p, int delay)
	{
		this.delay = delay;
		this.next = p;
	}
	
	@Override
	public boolean updateDisplay()
	{
		return true;
	}
	
	/**
	 * Set once at construction and never refilled here, so time left over carries into later
	 * rounds.
	 */
	private int timer = TIMER_MAX;
	protected final Pet pet = Pet.instance(Pet.class);
	/**
	 * Value {1, 1, 0} is passed for both the black and white uniforms when drawing the outline
	 * copies.
	 */
	private static final float[] WHITE = {1, 1, 0};
	
	@Override
	public void display()
	{
		bg.render(0, 64, 64);
		phase.render();
		timerBar.render(2, 0, 128, 128, 1, 0);
		// Fill width scales with time left: timer 300 gives 128 * 300 / 600 = 64; below 150 ticks
		// it uses frame 1.
		timerBar.render(timer < 150 ? 1 : 0, 0, 128, 128 * (timer / (float) TIMER_MAX), 1, 0);
	}
	
	private int score = 0;
	private static final int PERFECT_SCORE = 8;
	
	/**
	 * Frame for the pointer and find-me sprites; subclasses choose another.
	 */
	protected int subimage()
	{
		return 0;
	}
	
	protected int perfectWinnings()
	{
		return 300;
	}
	
	protected int multiplier()
	{
		return 28;
	}
	
	@Override
	public String perfectKey()
	{
		return "Find Mutant";
	}
	
	@Override
	public boolean keyUnlockScene()
	{
		return true;
	}
	
	@Override
	public int getWinnings()
	{
		if (isPerfect())
		{
			return perfectWinnings();
		}
		else
		{
			// Non-perfect payout is rounded down to a multiple of 10: score 3 with multiplier 28
			// gives 84, paid as 80.
			int s = score * multiplier();
			return s - s % 10;
		}
	}
	
	@Override
	public boolean isPerfect()
	{
		if (score >= PERFECT_SCORE)
		{
			return true;
		}
		else return false;
	}
	
	private final Sprite failureTex = new Sprite("failure"), successTex = new Sprite("success"), starburst = new Sprite(
			"starburst");
	
	/**
	 * Result screen: the target and the player's pick are drawn side by side in the first two slot
	 * props, offset 24 on y, then the result icon and the score.
	 */
	private void compare(Sprite icon, int subimage)
	{
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(0, 24, 0);
		
		for (int i = 0; i < 2; i++)
		{
			// Set on every draw because logic rewrites these frames each tick while time remains.
			selectable[i].setSubimage(subimage);
			characters[i == 0 ? matchIndex : selection].render(selectable[i]);
		}
		mv.pop();
		icon.render(0, 64, 96);
		digits(mv);
	}
	
	/**
	 * The push/pop keeps the (2,2) offset to the digits alone.
	 */
	private void digits(MatrixStack mv)
	{
		mv.push();
		starburst.render(0, 6, 8);
		mv.translated(2, 2, 0);
		pet.renderDigits(mv, "" + score);
		mv.pop();
	}
	
	private final Phase success = new Phase()
	{
		
		@Override
		public void attach()
		{
			Audio.play("cleaned", null, 1, null, 1);
		}
		
		@Override
		public void render()
		{
			compare(successTex, 5);
		}
	},
			failure = new Phase()
			{
				
				@Override
				public void attach()
				{
					Audio.play("groan", null, 1, null, 1);
				}
				
				@Override
				public void render()
				{
					compare(failureTex, 7);
				}
			},
			game = new Phase()
			{
				
				@Override
				public void attach()
				{
					Audio.play("speak1", null, 1, null, 1);
				}
				
				@Override
				public void render()
				{
					MatrixStack mv = BogusCore.egl.modelviewMatrix();
					// Non-selected characters are drawn first so the highlighted one lands on top.
					for (int i = 0; i < 4; i++)
					{
						if (i == selection) continue;
						characters[i].render(selectable[i]);
					}
					Character c = characters[selection];
					Prop p = selectable[selection];
					if (timer > 0)
					{
						// Outline the selected character by drawing it recoloured at offsets around its position
						ShaderProgram cp = BogusCore.egl.getCurrentProgram();
						// The current program is saved so it can be restored after the outline
						// copies.
						BogusCore.egl.useProgram(pet.paletteAndColorizer);
						pet.paletteAndColorizer.enableUniform3fv("black", WHITE, 0);
						pet.paletteAndColorizer.enableUniform3fv("white", WHITE, 0);
						mv.push();
						// Offsets traced: (0,-2), (1,-1), (2,0), (1,1), (0,2), (-1,1), (-2,0),
						// (-1,-1), eight copies on a ring two pixels out.
						mv.translatef(0, -2, 0);
						c.render(p);
						for (int j = 0; j < 2; j++)
						{
							mv.translatef(1, 1, 0);
							c.render(p);
						}
						for (int j = 0; j < 2; j++)
						{
							mv.translatef(-1, 1, 0);
							c.render(p);
						}
						for (int j = 0; j < 2; j++)
						{
							mv.translatef(-1, -1, 0);
							c.render(p);
						}
						mv.translatef(1, -1, 0);
						c.render(p);
						mv.pop();
						BogusCore.egl.useProgram(cp);
					}
					// Normal draw last, over the outline.
					c.render(p);
					// The pointer turns a quarter turn per slot index, following the order of the
					// four corner slots.
					pointer.render(subimage(), 64, 64, 1, 1, selection * -(float) (Math.PI / 2));
				}
			},
			matchThis = new Phase()
			{
				
				@Override
				public void attach()
				{
					// The game phase is queued 60 ticks ahead before the round is built; meanwhile
					// render shows characters[matchIndex].
					delayPhase(game, 60);
					makeRound();
				}
				
				@Override
				public void render()
				{
					characters[matchIndex].render(matchProp);
					findMe.render(subimage(), 64, 112);
					digits(BogusCore.egl.modelviewMatrix());
				}
			},
			ending = new Phase()
			{
				
				@Override
				public void attach()
				{
					finish();
				}
				
				@Override
				public void render()
				{
				}
			};
	/**
	 * Null until attach, and display needs it set.
	 */
	private Phase phase;
	
}
