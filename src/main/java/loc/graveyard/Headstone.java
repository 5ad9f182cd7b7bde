/*
 * Represents one grave on the grid. It draws a tinted stone with its type's symbol and, once
 * flowers are placed, a bouquet. It also exposes a fixed square mask for contact with the mourner.
 * The first touch marks the grave, starts a bounce of the stone and a fading drop of the bouquet
 * that step animates, and asks Background to recheck forgiveness.
 */
package loc.graveyard;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;

import java.awt.geom.Rectangle2D;

import loc.Masked;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

import world.graveyard.Grave;

public class Headstone extends EntityBase implements Masked {

	public static final float SPACING_H = 128;
	public static final float SPACING_V = 128;
	public static final int ROW_LENGTH = 5;
	public static final float START_X = 112;
	public static final float START_Y = 128;
	
	private static final float FLOWERS_YSTART = -32f;
	private static final float SCALE = 0.25f;
	private static final float FULL = 64f;
	/**
	 * FULL is the drawn size, so the 128-unit stone sprite is scaled by 64/128 = 0.5.
	 */
	private static final float HEADSTONE_SCALE = FULL / 128f;
	static final float HALF = FULL / 2f;
	/**
	 * The sand is 1.5 times the stone, giving 96/128 = 0.75.
	 */
	private static final float SAND_SCALE = FULL * 1.5f / 128f;
	private static final float SYMBOL_SCALE = 0.75f;
	private static final float DRAW_SYMBOL_Y = -HALF / 2;
	private static final float DRAW_FLOWER_Y = HALF - 12;
	private final Grave grave;
	private final float x;
	private final float y;
	private final Rectangle2D.Double mask;
	private float flowersY = 0f;
	private float headY = 0f;
	private float headVsp = 0f;
	private ColorF flowerColor = ColorF.WHITE;
	
	public Headstone(Grave grave, float x, float y) {
		super(HMinigame.me.getList());
		// Mourner uses -y - 48, so at equal y the mourner's depth is 16 lower than a headstone's.
		setDepth(-(int)y - 32);
		this.grave = grave;
		this.x = x;
		this.y = y;
		// The mask is a 64-unit square centred on x,y. It never moves, even while headY bounces.
		this.mask = new Rectangle2D.Double(x - HALF, y - HALF, FULL, FULL);
	}
	
	public String getMessage() {
		return grave.getMessage();
	}
	
	public String getEpitaph() {
		return grave.getEpitaph();
	}
	
	public boolean placedFlowers() {
		return grave.placedFlowers;
	}

	@Override
	public void beginStep() { }

	@Override
	public void step() {
		// headVsp starts at -16 and gains 3.11 per step. headY therefore rises to about -49 over
		// six steps, then falls until it reaches 0, where both values reset and the bounce stops.
		if (headVsp != 0) {
			headY += headVsp;
			headVsp += 3.11;
			if (headY >= 0) {
				headVsp = 0;
				headY = 0;
			}
		}
		// Alpha is 1 - flowersY / -32, so the bouquet is transparent at -32 and opaque at 0.
		if (flowersY < 0) {
			flowersY = Calc.approachDiv(flowersY, 0, 11);
			flowerColor = new ColorF(ColorF.WHITE, 1 - flowersY / FLOWERS_YSTART);
		}
	}
	
	void collideWithMourner() {
		GraveyardLoc.me.hud.setTarget(this);
		// Only the first touch places flowers; later touches just retarget the HUD.
		if (!placedFlowers()) {
			Sound.playPitched(GraveyardLoc.me.place);
			grave.placedFlowers = true;
			flowersY = FLOWERS_YSTART;
			headVsp = -16;
			GraveyardLoc.me.background.updateForgiven();
		}
	}

	@Override
	public void endStep() { }
	
	public void background() {
		// Called from Background.render, so the sand is drawn with the floor rather than at this
		// headstone's depth.
		GraveyardLoc.me.sand.render(0, x, y + HALF, SAND_SCALE, SAND_SCALE, 0f);
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		mv.push();
		mv.translated(x, y + headY, 0);
		GraveyardLoc.me.headstone.render(0, 0, 0, HEADSTONE_SCALE, HEADSTONE_SCALE, 0f, grave.type.color);
		BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
		grave.type.sprite.render(0, 0, DRAW_SYMBOL_Y, SYMBOL_SCALE, SYMBOL_SCALE, 0f, ColorF.WHITE);
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		if (placedFlowers())
			GraveyardLoc.me.bouqet.render(0, 0, DRAW_FLOWER_Y + (int)flowersY, SCALE, SCALE, 0f, flowerColor);
		mv.pop();
	}

	@Override
	public Rectangle2D.Double getMask() {
		return mask;
	}

}
