/*
 * Shows the title card and details of the world whose entrance is closest to the player, and walks
 * the player through a word-by-word confirmation before switching to that world by throwing
 * ChangeMinigameException. step() advances the animation units in RenderState, handles input for
 * the title-card and instructions screens, and hands the closest world to worldInfoBuffer with a
 * task that builds its WorldInfo (details plus title-card texture) on the executor. renderLerped()
 * reads the same buffer and the interpolated RenderState to draw the arrows, card, details panel,
 * typed words and pointer. GameState carries confirmation progress from step() to rendering, and
 * textures are released through the buffer's dispose callback.
 */
package mini.track;

import static bogus.core.BogusCore.egl;

import audio.Audio;
import audio.Clip;

import bogus.core.flow.ChangeMinigameException;
import bogus.minigame.SharedResources;
import bogus.minigame.detail.Details;
import bogus.minigame.detail.DetailsRequest;
import bogus.settings.Settings;
import bogus.userInput.Input;

import fenlanix.ScaledGLFont;
import fenlanix.async.FutureBuffer;
import fenlanix.async.FutureBufferImpl;
import fenlanix.entity.EntityState;
import fenlanix.entity.LerpedFenlanixEntity;
import fenlanix.input.ButtonEdgeState;
import fenlanix.input.ButtonState;
import fenlanix.input.EphemeralKeyboardMousePointer;
import fenlanix.input.Pointer;
import fenlanix.input.PointerButton;
import fenlanix.util.AsdEnvelope.UnitFunction;
import fenlanix.util.LoopClip;

import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.ExecutorService;

import mini.track.graphics.TrackPointerRenderer;
import mini.track.placeable.WorldEntrance;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.TitleCardRenderer;
import world.World;
import world.WorldUtils;

public class WorldChooser extends LerpedFenlanixEntity<WorldChooser.RenderState> implements Disposable
{
	/**
	 * Unit values kept in [0,1] by stepAnimation: slowUnit is a wrapping phase, and the two show
	 * units ramp up while their screen is shown and down otherwise.
	 */
	static class RenderState extends EntityState { float slowUnit, showTitleCardUnit, showInstructionsUnit; }

	private final ExecutorService executorService;

	public WorldChooser(InstanceList list, int depth, ExecutorService executorService)
	{
		super(list, depth, new RenderState());
		this.executorService = executorService;
		this.pointer = makePointer(list);
	}

	@Override
	public void beginStep() {}

	private final GameState gameState = new GameState();
	private final LoopClip paperSlideLoopClip = new LoopClip(Audio.getClip("paper slide loop"));
	private final LoopClip instructionsToneLoopClip = new LoopClip(Audio.getClip("instructions tone loop"));

	public boolean isFullyShowingInstructions()
	{
		// Uses 0.99 as the threshold for a finished slide-in rather than testing for exactly 1.
		if (this.state.showInstructionsUnit >= 0.99f) return true;
		return false;
	}

	private static boolean isShowingInstructions()
	{
		if (Track.currentScreen() == PlayState.Screen.INSTRUCTIONS) return true;
		return false;
	}

	@Override
	public void step()
	{
		// Animation advances before any early return below, so slides and loop sounds keep
		// updating during confirmation.
		this.stepAnimation();

		// Only the instructions branch sets these flags, so on other screens render always sees
		// them false.
		this.escapeButtonHovered = false;
		this.beginButtonHovered = false;

		WorldInfo worldInfo = this.worldInfoBuffer.get();

		// Once confirmation completes, input is ignored and the unit climbs 0.055 per step from
		// 0.03: 0.03 + 18 × 0.055 = 1.02, so the world switch happens on the 18th step.
		if (this.gameState.completingConfirmationUnit > 0)
		{
			if ((this.gameState.completingConfirmationUnit += 0.055) < 1) return;
			TrackSpawner.confirmationCounter.adjustBy(1);
			throw new ChangeMinigameException(worldInfo.world);
		}

		if (Track.currentScreen() == PlayState.Screen.INSTRUCTIONS)
		{
			final V2D pointerPosition = this.pointer.getPosition();
			// Hit boxes in screen coordinates: escape is the top-left corner (x < 286, y < 64),
			// begin is the bottom-right (x > 576, y > 407).
			this.escapeButtonHovered = pointerPosition.x() < 286 && pointerPosition.y() < 64;
			this.beginButtonHovered = pointerPosition.x() > 576 && pointerPosition.y() > 407;
			if (worldInfo != null && worldInfo.details != null && worldInfo.details.information != null)
				worldInfo.details.information.step(this.pointer);

			// Each Enter release or begin click types one more word. The sentence is created on
			// the first press from the confirmation counter. With a three-word sentence, presses 1
			// and 2 return early and press 3 starts completion.
			if (Input.checkKeyReleased(KeyEvent.VK_ENTER) || (this.beginButtonHovered && this.pointer.getEdgeState(PointerButton.PRIMARY) == ButtonEdgeState.JUST_WENT_UP))
			{
				if (this.gameState.confirmCount == 0 || this.gameState.confirmSentence == null)
					this.gameState.confirmSentence = ConfirmSentence.create((int)TrackSpawner.confirmationCounter.value());

				this.gameState.confirmCount++;
				Audio.play("type", null, 1, null, 0.9 + Math.random() * 0.2);

				// The bounds check keeps confirmCount - 1 a valid word index. The previous word's
				// clip is stopped so the spoken words never overlap.
				if (this.gameState.confirmCount <= this.gameState.confirmSentence.words.length && this.gameState.confirmCount > 0)
				{
					if (this.previousClip != null)
						this.previousClip.stop();
					
					ConfirmSentence.Word w = this.gameState.confirmSentence.words[gameState.confirmCount - 1];
					this.previousClip = w.getClip();
					
					if (previousClip == null)
					{
						System.err.println("Got a null clip for the Word " + w + "!");
					}
					else
					{
						previousClip.play();
					}
				}

				if (this.gameState.confirmCount < this.gameState.confirmSentence.words.length)
					return;

				// Set above zero so the branch at the top of step() takes over on the next step.
				this.gameState.completingConfirmationUnit = 0.03f;
				return;
			}

			// Backing out clears the sentence and count, so the next attempt starts at the first
			// word with a freshly created sentence.
			if (Input.checkKeyReleased(KeyEvent.VK_BACK_SPACE) || Input.checkKeyReleased(KeyEvent.VK_ESCAPE)
				|| (this.escapeButtonHovered && this.pointer.getEdgeState(PointerButton.PRIMARY) == ButtonEdgeState.JUST_WENT_UP))
			{
				Track.playState().dispatch(PlayState.Action.SHOW_TITLE_CARD);
				this.gameState.confirmSentence = null;
				this.gameState.confirmCount = 0;
			}			
			return;
		}

		if (Input.checkKeyReleased(KeyEvent.VK_ENTER))
		{
			Track.playState().dispatch(PlayState.Action.SHOW_INSTRUCTIONS);
			return;
		}

		// Picks the entrance with the smallest distanceToPlayer. Collections.min requires at least
		// one WorldEntrance instance to exist.
		final WorldEntrance closestWorldEntrance = Collections.min(Track.track().list().getInstances(WorldEntrance.class), Comparator.comparingDouble(e -> e.distanceToPlayer));
		if (closestWorldEntrance == null)
		{
			System.err.println(this + " got null for closest WorldEntrance.");
			return;
		}

		final World currentWorld = worldInfo == null ? null : worldInfo.world;
		final World closestWorld = closestWorldEntrance.getWorld();

		// Identity comparison: the loaded info already belongs to the closest world. Standing on
		// the entrance records it as safe and shows the card; otherwise driving resumes.
		if (closestWorld == currentWorld) /* If we're not actually changing worlds... */
		{
			if (Track.playState().playerIsOnTopOfClosestWorldEntrance())
			{
				Track.track().player.setSafeWorldEntrance(closestWorldEntrance);
				Track.playState().dispatch(PlayState.Action.SHOW_TITLE_CARD);
			}
			else
			{
				Track.playState().dispatch(PlayState.Action.BEGIN_DRIVING);
			}
			return;
		}

		// A different world is not requested while a card is still visible, so the card never
		// changes mid-slide; it waits until showTitleCardUnit falls back to 0.
		if (this.state.showTitleCardUnit > 0) return;

		Track.playState().closestWorldEntrance = closestWorldEntrance;

		// Once the buffer returns info for closestWorld, the next step takes the same-world branch
		// above.
		this.worldInfoBuffer.set(closestWorld, () -> this.executorService.submit(() -> makeWorldInfo(closestWorld)));
	}

	// Renderer TODO not hardcoded please holy shit be good

	private static void applyButtonScale(MatrixStack mvm, boolean on, boolean press)
	{
		// A press shrinks the button to 87.5% and wins over hover, which grows it by 2%. Because
		// the square is offset after this scale, the scaling centres on the point translated to
		// earlier.
		if (press) mvm.scalef(0.875f, 0.875f, 1);
		else if (on) mvm.scalef(1.02f, 1.02f, 1);
	}

	@Override
	public void renderLerped(RenderState state)
	{
		final WorldInfo worldInfo = this.worldInfoBuffer.get();
		// Nothing is drawn until the card has started showing and the world's info has arrived.
		if (state.showTitleCardUnit <= 0 || worldInfo == null) return;

		final MatrixStack mvm = egl.modelviewMatrix();

		// Eased copies of the units drive positions. The raw units are still used for the details
		// panel, the title card call and the pointer size.
		final float showTitleCardUnit = UnitFunction.INV_EXPONENTIAL.apply(state.showTitleCardUnit);
		final float showInstructionsUnit = UnitFunction.INV_EXPONENTIAL.apply(state.showInstructionsUnit);

		if (showTitleCardUnit < 0.001f && showInstructionsUnit < 0.001f)
			return;

		final boolean primaryPointerDown = this.pointer.getState(PointerButton.PRIMARY) == ButtonState.DOWN;

		// Alpha-test changes made below are undone by the matching popAttribs at the end.
		egl.pushAttribs(1024L);
		egl.setAlphaTestThreshold(0.4f);
		egl.setAlphaTestEnabled(true);

		mvm.push();
		{
			// The enter arrow slides out to x = 832 and widens from 128 to 256 as the card shows.
			mvm.translatef(showTitleCardUnit * 832, 438, 0);

			// a snap so its not super chaotic
			final float yFlipUnit = Math.round(Calc.fastSin(showInstructionsUnit * (float) Math.PI) * 4) / 4f;

			// yFlipUnit is sin(π·u) snapped to quarters, so height shrinks to 0 at mid-transition,
			// where the texture frame also switches. For example, u = 0.1 gives sin ≈ 0.31, which
			// snaps to 0.25, for a height of 48; u = 0.5 gives a height of 0.
			mvm.scalef(128 + 128 * showTitleCardUnit, 64 * (1 - yFlipUnit), 1);

			applyButtonScale(mvm, this.beginButtonHovered, Input.checkKey(KeyEvent.VK_ENTER) || (this.beginButtonHovered && primaryPointerDown));

			mvm.translatef(-1, -0.5f, 0);

			egl.enableTexture2D(TextureLib.tex("choose enter arrow"), showInstructionsUnit < 0.5f ? 0 : 1);
			egl.nwSquare.render();
		}
		mvm.pop();

		if (showInstructionsUnit > 0.001)
		{
			mvm.push();
			mvm.translatef(0, 32, 0);
			mvm.scalef(128 + 128 * showInstructionsUnit, 64, 1);

			applyButtonScale(mvm, this.escapeButtonHovered, Input.checkKey(KeyEvent.VK_BACK_SPACE) || Input.checkKey(KeyEvent.VK_ESCAPE) || (this.escapeButtonHovered && primaryPointerDown));

			// The escape arrow slides in from -1.2 button widths at 0 to +0.05 at 1.
			mvm.translatef(-1.2f + 1.25f * showInstructionsUnit, -0.5f, 0);
			egl.enableTexture2D(TextureLib.tex("choose escape arrow"), 0);
			egl.nwSquare.render();
			mvm.pop();
		}

		mvm.push();
		{
			// The card anchor shifts left and down as either unit grows. slowUnit adds a small
			// sway through two rotations, and instructions enlarge the card by up to 67%.
			mvm.translatef(864 - 20 * showTitleCardUnit - 25 * showInstructionsUnit, 20 * showTitleCardUnit + 20 * showInstructionsUnit, 0);

			float unit = Calc.fastSin(2 * (float) Math.PI * state.slowUnit);

			mvm.rotatef(unit * unit * 0.03f, 0, 0, 1);

			float scale = 1 + showInstructionsUnit * 0.67f;

			mvm.scalef(240 * scale, 120 * scale, 1);

			mvm.rotatef(unit * 0.01f, 0, 0, 1);
			mvm.translatef(-1 * showTitleCardUnit, 0.379f, 0);

			// Falls back to the "defaulttitle" texture when no title-card file was found. The
			// pointer position is passed only on the instructions screen.
			TitleCardRenderer.renderTitleCard(egl.modelviewMatrix(), egl.textureMatrix(), worldInfo.world, worldInfo.titleCardTex != null ? worldInfo.titleCardTex : TextureLib.tex("defaulttitle"), state.showInstructionsUnit, Track.currentScreen() == PlayState.Screen.INSTRUCTIONS ? pointer.getPosition().asV2F() : null);
		}
		mvm.pop();

		if (worldInfo.details != null && worldInfo.details.information != null && state.showInstructionsUnit > 0.001)
		{
			// The details panel slides up from y = 540 to y = 100 as showInstructionsUnit goes
			// from 0 to 1.
			worldInfo.details.information.pos.set(0, 100 + (1 - state.showInstructionsUnit) * 440);
			egl.setAlphaTestThreshold(0.2f);
			worldInfo.details.information.render(mvm);
		}

		/* Render the prompt texts */
		mvm.push();
		{
			mvm.translatef(450, 380, 0);
			mvm.scalef(1.5f, 1.5f, 1);
			egl.setAlphaTestThreshold(0.5f);
			// One word per confirm press, each 90 units (before the 1.5× scale) to the right of
			// the last.
			for (int i = 0; i < this.gameState.confirmCount; i++)
			{
				// Jitter speeds up while completion runs. The offsets are rounded to -4, -2, 0, 2
				// or 4, and i staggers the phase per word.
				final float angle = state.slowUnit * (1.0f + Calc.random() * 0.1f + this.gameState.completingConfirmationUnit * 3.0f) + i * 0.9f;
				mvm.push();
				{
					mvm.translatef(Math.round(Calc.fastSin(angle * 2 * (float) Math.PI) * 2) * 2, Math.round(Calc.fastCos(angle * 2 * (float) Math.PI + i * 0.2f) * 2) * 2, 0);
                    Track.instance(Track.class).armyRust30Font.render(egl, this.gameState.confirmSentence.words[i].getText(), 0, 0, Compass.CENTER);
				}
				mvm.pop();
				mvm.translatef(90, 0, 0);
			}
		}
		mvm.pop();

		egl.popAttribs();

		if (state.showInstructionsUnit > 0.001)
		{
			// The pointer grows to 32 with the instructions slide and is drawn after the
			// attributes are restored.
			final float pointerSize = 32 * state.showInstructionsUnit;
			TrackPointerRenderer.renderPointer(egl, pointer, pointerSize);
		}
	}


	@Override
	public void dispose(boolean glThread)
	{
		super.dispose(glThread);
		// Calls made off the GL thread only do the superclass part. The buffer and its textures
		// are released only on the GL thread.
		if (!glThread) return;
		this.worldInfoBuffer.destroy(5000);
		this.instructionsToneLoopClip.ensureStopped();
		this.paperSlideLoopClip.ensureStopped();
	}

	private static void dispose(WorldInfo worldInfo)
	{
		if (worldInfo == null || worldInfo.titleCardTex == null) return;
		// Used by worldInfoBuffer for every WorldInfo it discards. Info without a title-card file
		// has no texture to destroy.
		worldInfo.titleCardTex.destroy(egl);
	}

	private static WorldInfo makeWorldInfo(World world)
	{
		// Runs on an executor thread through the buffer task in step().
		Details details = world.spawner.getDetails(makeDetailsRequest());

		File tcf = WorldUtils.getTitleCardFile(world);

		// A missing title-card file yields a null texture, which rendering replaces with the
		// default.
		if (!tcf.exists())
			return new WorldInfo(world, details, null);

		Tex tex = TextureLib.loadTexture(tcf, 1, 1, false, false, Settings.settings.forcePOTS, true, true, false, TextureCompression.NONE, "Title card("+world.toString()+")");
		return new WorldInfo(world, details, tex);
	}

	private static DetailsRequest makeDetailsRequest()
	{
		final TTFFontRenderer font = SharedResources.PAUSE_MENU_FONT_RENDERER;
		final DetailsRequest r = new DetailsRequest();
		// Credits, description and mappings share one 0.75-scaled font; sections use 0.625, in a
		// 360 × 386 layout.
		r.credits = new ScaledGLFont(font, new V2F(0.75f, 0.75f));
		r.description = r.credits;
		r.mappings = r.credits;
		r.section = new ScaledGLFont(font, new V2F(0.625f, 0.625f));
		r.tabs = font;
		r.size = new V2D(360, 386);
		return r;
	}

	// State

	private static class WorldInfo
	{
		private final World world;
		private final Details details;
		private final Tex titleCardTex;

		private WorldInfo(World world, Details details, Tex titleCardTex)
		{
			this.world = world;
			this.details = details;
			this.titleCardTex = titleCardTex;
		}
	}

	private static class GameState
	{
		/**
		 * Written by step() and read by renderLerped() to draw the typed words.
		 * completingConfirmationUnit above 0 means confirmation is finishing.
		 */
		ConfirmSentence confirmSentence;
		int confirmCount = 0;
		float completingConfirmationUnit = 0;
	}

	/**
	 * WorldChooser::dispose frees the title-card textures of infos the buffer drops.
	 */
	private final FutureBuffer<WorldInfo> worldInfoBuffer = new FutureBufferImpl<>(WorldChooser::dispose, Track.instance(Track.class).futureBufferExceptionHandler);
	private final Pointer pointer;
	/**
	 * Kept so the next word's clip can stop this one.
	 */
	private Clip previousClip;
	private boolean escapeButtonHovered;
	private boolean beginButtonHovered;

	private static Pointer makePointer(InstanceList instanceList)
	{
		return new EphemeralKeyboardMousePointer(instanceList)
		{
			// Space counts as a primary press only after it has been seen released on the
			// instructions screen, so a Space held on arrival does not click. Leaving the screen
			// resets this.
			private boolean allowPrimaryKeyDown = false;

			@Override
			protected boolean isPrimaryKeyDown()
			{
				if (Track.currentScreen() != PlayState.Screen.INSTRUCTIONS)
				{
					this.allowPrimaryKeyDown = false;
					return false;
				}

				final boolean down = Input.checkKey(KeyEvent.VK_SPACE);
				if (!down) this.allowPrimaryKeyDown = true;
				if (this.allowPrimaryKeyDown && down) return true;
				return false;
			}

			@Override
			protected boolean shouldApplyKeyboardPosition()
			{
				return WorldChooser.isShowingInstructions();
			}
		};
	}

	// region Animation

	private void stepAnimation()
	{
		// slowUnit cycles every 100 steps. On wrap, prev is zeroed so interpolation does not sweep
		// back through the whole cycle.
		this.state.slowUnit += 0.01f;

		if (this.state.slowUnit >= 1)
		{
			this.prev.slowUnit = 0;
			this.state.slowUnit %= 1;
		}

		// The card rises 0.04 per step on the title card (25 steps) and 0.08 on instructions (13
		// steps), and falls 0.05 per step (20 steps).
		if (Track.currentScreen() == PlayState.Screen.TITLE_CARD || Track.currentScreen() == PlayState.Screen.INSTRUCTIONS)
			this.state.showTitleCardUnit = Math.min(this.state.showTitleCardUnit + (Track.currentScreen() == PlayState.Screen.INSTRUCTIONS ? 0.08f : 0.04f), 1);
		else
			this.state.showTitleCardUnit = Math.max(this.state.showTitleCardUnit - 0.05f, 0);

		if (isShowingInstructions())
			this.state.showInstructionsUnit = Math.min(this.state.showInstructionsUnit + 0.04f, 1);
		else
			this.state.showInstructionsUnit = Math.max(this.state.showInstructionsUnit - 0.05f, 0);


		// The slide sound plays only while the card is moving. Its position follows sin(π·u), and
		// its speed rises from 0.8 at u = 0 to 1.0 at u = 1.
		if (this.state.showTitleCardUnit > 0 && this.state.showTitleCardUnit < 1)
		{
			this.paperSlideLoopClip.clip.setPosition(null, Calc.fastSin(this.state.showTitleCardUnit * (float) Math.PI));
			this.paperSlideLoopClip.clip.setSpeed(null, 0.9 + Calc.fastCos(this.state.showTitleCardUnit * (float) Math.PI) * -0.1);
			this.paperSlideLoopClip.ensurePlaying();
		}
		else
		{
			this.paperSlideLoopClip.ensureStopped();
		}

		if (this.state.showInstructionsUnit > 0 && this.state.showInstructionsUnit < 1)
		{
			float zeroOneZero = Calc.fastSin(this.state.showInstructionsUnit * (float) Math.PI);
			// Values above 0.2 are tripled and capped, so 0.3 becomes 0.9 and 0.5 becomes 1. After
			// the 0.4 factor the position peaks at 0.4, and the speed runs from 0.5 to 2.0.
			if (zeroOneZero > 0.2) zeroOneZero = Math.min(zeroOneZero * 3, 1);
			this.instructionsToneLoopClip.clip.setPosition(null, zeroOneZero * 0.4);
			this.instructionsToneLoopClip.clip.setSpeed(null, 0.5 + this.state.showInstructionsUnit * 1.5);
			this.instructionsToneLoopClip.ensurePlaying();
		}
		else
		{
			this.instructionsToneLoopClip.ensureStopped();
		}
	}

	// endregion
}
