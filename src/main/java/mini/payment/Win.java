/*
 * Ending scene for the payment minigame. A Drummer close-up grows in, and a twelve-frame transfer
 * animation loops, with each completed loop counting as one transfer. A funds display counts up
 * toward the transferred amount, and a text log receives timed messages through alarm. After ten
 * transfers the win medal is awarded, the music stops, and 90 steps later a WinMinigameException
 * ends the minigame. step drives every counter, while render only reads them, drawing the funds
 * and log once the close-up has grown in.
 */
package mini.payment;

import java.awt.Font;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Win extends MinEntity {

	private final Sprite closeup = new Sprite("drummerCloseup", 0.4078341f, 0.8671875f);
	private final Sprite transfer = new Sprite("transfer");
	private final Sprite digits = new Sprite("dickDigits");
	private final Sprite back = new Sprite("dickBack");
	private final Sprite money = new Sprite("dickMoney", 0, 2);
	private final Sprite hologram = new Sprite("hologram", Compass.NORTHWEST);
	private int frame = 0;
	
	public TTFFontRenderer font = new TTFFontRenderer(TTFFontRenderer.getFont("courier new").deriveFont(Font.BOLD, 10f), 2f, ColorF.GREEN, true);
	private String log = "";
	/**
	 * Log text is cut to its last 256 characters and then wrapped to a width of 200 for the
	 * hologram box.
	 */
	private static final int LOG_WIDTH = 200, LOG_LENGTH = 256;
	private float logHeight;
	
	private float mouthAngle = (float)Math.PI, transferSubimage = 0, scale = 0, inflateScale = 0;
	private int transferred = 0;
	/**
	 * Funds added per transfer. Ten transfers give 1716.7, which stepFunds also uses directly as
	 * the goal from ten on.
	 */
	private static final double TRANSFER_MULTIPLIER = 171.67;
	private double currentFunds = 0;
	private int[] fundsSubimage = null;
	
	private void updateLog(String line) {
		Sound.playPitched("log");
		log = log + "\n" + line;
		if(log.length() > LOG_LENGTH) {
			log = log.substring(log.length() - LOG_LENGTH);
		}
		log = font.getConstrainedText(log, LOG_WIDTH, null);
		logHeight = font.getStringHeight(log);
	}
	
	private void renderFunds(MatrixStack mv) {
		if(fundsSubimage != null) {
			hologram.render(0, -48, 96, 3.1f, 2.5f, 0, new ColorF(ColorF.WHITE, 0.9f + (float)Calc.random(0.1)));
			BogusCore.egl.setColor(ColorF.WHITE);
			mv.push();
			// Each character frame is drawn on a backing tile, bobbing on its own phase, and then
			// the cursor moves 100 to the right for the next one.
			for(int digit : fundsSubimage) {
				back.render(0, 0, 0, 1.042f, 1f, 0);
				mv.push();
				mv.translated(Calc.fastSin((frame + digit * 3) / 15f) * 4, Calc.fastCos((frame + digit * 2) / 16f) * 4, 0);
				digits.render(digit, 2, 2, 1, 1, 0, ghost);
				digits.render(digit, 0, 0, 1, 1, 0, ColorF.WHITE);
				mv.pop();
				mv.translated(100, 0, 0);
			}
			mv.pop();
			money.render(0, -126, 80, 3, 3, 0);
		}
	}
	
	private void stepFunds() {
		// Target amount: for example, two transfers give 343.34. currentFunds then approaches it
		// through Calc.approachLin with 25.25.
		double goal = transferred < 10 ? transferred * TRANSFER_MULTIPLIER : 1716.7;
		double prev = currentFunds;
		currentFunds = Calc.approachLin(currentFunds, goal, 25.25);
		// The display is rebuilt only when the amount changed, or while it is still zero, so that
		// the first step fills fundsSubimage.
		if(currentFunds != prev || currentFunds == 0) {
			// Worked example: currentFunds 25.25 gives 2525 cents, denom 25 and prefix "0025", so
			// the display is "$0025.25", one digit frame per character.
			int money = (int)(currentFunds * 100);
			int denom = money % 100;
			String pref = (money / 100) + "";
			while(pref.length() < 4) {
				pref = "0" + pref;
			}
			String display = "$" + pref + "." + (denom < 10 ? "0" : "") + denom;
			fundsSubimage = new int[display.length()];
			for(int i = 0; i < display.length(); i++) {
				fundsSubimage[i] = getSubimageFromChar(display.charAt(i));
			}
		}
	}
	
	private int getSubimageFromChar(char c) {
		if(c == '$') return 10;
		if(c == '.') return 11;
		// Digit characters map to frames 0 to 9, with the result clamped below at 0.
		return Math.max(Math.min(c - '0', '9'), 0);
	}
	
	public Win() {
		super(HMinigame.me.list, null);
		Audio.playMusic(0, 0, 1.0, "paymentfight ending.ogg");
		this.setDepth(-100);
		updateLog("* BEGINNING TRANSMISSION... *");
		// Timed log lines follow the opening line.
		alarm(2, () -> {
			updateLog("* INCREMENTING ILLEGAL FUND TRANSMISSION... *");
		});
		alarm(10, () -> {
			updateLog("* SENDING ILLEGAL THEFT MONEY FROM ACCOUNT AB06U5 TO DR03M3... *");
		});
	}
	
	@Override
	public void step() {
		frame++;
		// scale grows toward 1. The transfer loop, funds and log all wait until it reaches 0.99.
		scale = Calc.approachDiv(Calc.approachLin(scale, 1f, 0.05f), 1f, 100f);
		// With no transfers yet the target is 0, so the close-up's draw scale stays at 0 until the
		// first payment. Ten payments raise the target to 1.
		inflateScale = Calc.approachDiv(inflateScale, transferred * 0.1f, 2f);
		if(transferred == 10) {
			mouthAngle = Calc.approachLin(mouthAngle, 0f, 0.2f);
		} else if(scale >= 0.99f) {
			float prev = transferSubimage;
			// The frame advances a quarter per step, so one 12-frame loop takes 48 steps.
			// Wrapping, seen as the value dropping below prev, marks one completed transfer.
			transferSubimage = (transferSubimage + 0.25f) % 12;
			if(transferSubimage < prev) {
				Sound.playPitched("drummer pay");
				transferred++;
				alarm(7, () -> {
					updateLog("* `THANKS FOR THE ILLEGAL MONEY` -DRUMMER *");
				});
				// Once transferred is 10, the branch above takes over and only eases the mouth
				// closed, so the count stops at 10.
				if(transferred == 10) {
					PaymentSpawner.win.award();
					alarm(3, () -> {
						updateLog("* ILLEGAL FUND TRANSFER COMPLETE! *");
					});
					Sound.playPitched("chuckle");
					Audio.stopMusic(0);
					alarm(90, () -> {
						throw new WinMinigameException();
					});
				} else {
					alarm(8, () -> {
						updateLog("* TRANSFERRING NEXT ILLEGAL FUND CHUNK... (" + transferred + "/10)*");
					});
				}
			}
		}
		stepFunds();
		super.step();
	}
	
	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(412, 320, 0);
		// This combines the grow-in with the per-payment inflation: scale 1 with five settled
		// transfers gives 0.7 * 0.5 = 0.35.
		float s = 0.7f * scale * inflateScale;
		mv.scalef(s, s, 1);
		mv.rotatef(Calc.fastSin(frame / 10f) * 0.03f, 0, 0, 1);
		// An offset dark copy is drawn first as a drop shadow. Frame 1 is then drawn rotated by
		// mouthAngle.
		closeup.render(0, 16, 16, 1, 1, 0, ghost);
		closeup.render(0, 0, 0, 1, 1, 0, ColorF.WHITE);
		closeup.render(1, 0, 0, 1, 1, mouthAngle);
		mv.pop();
		mv.push();
		mv.translated(432, 550 - 120 * scale, 0);
		mv.scalef(1.75f, 1.75f, 1);
		// Every frame up to the current one is drawn, so the animation builds up. Frame 12 is
		// drawn on top each time.
		for(int i = 0; i <= transferSubimage; i++) {
			transfer.render(i, 0, 0);
		}
		transfer.render(12, 0, 0);
		mv.pop();
		if(scale >= 0.99f) {
			mv.push();
			mv.translated(555, 300, 0);
			mv.scalef(0.35f, 0.35f, 1);
			renderFunds(mv);
			mv.pop();
			mv.push();
			mv.translated(80, 200, 0);
			renderLog(mv);
			mv.pop();
		}
	}
	
	private final ColorF ghost = new ColorF(ColorF.BLACK, 0.5f);
	
	private void renderLog(MatrixStack mv) {
		hologram.render(0, 0, logHeight, 0.78125f, 0.6f, 0, new ColorF(ColorF.WHITE, 0.9f + (float)Calc.random(0.1)));
		mv.translated(4, 4, 0);
		BogusCore.egl.setColor(ghost);
		// Two passes: a translucent dark rectangle offset by 4 acts as a shadow, then an opaque
		// black rectangle at the origin sits behind the text.
		for(int i = 0; i < 2; i++) {
			Shape.drawRectangle(0, 0, LOG_WIDTH, logHeight);
			if(i == 0) {
				mv.translated(-4, -4, 0);
				BogusCore.egl.setColor(ColorF.BLACK);
			} 
		}
		BogusCore.egl.setColor(ColorF.WHITE);
		font.render(BogusCore.egl, log, 0, 0, Compass.NORTHWEST);
	}
}
