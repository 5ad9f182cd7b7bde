/*
 * Tracks the pointer each frame and finds the topmost clickable entity under it. It turns presses
 * into drag starts or release-clicks, advances the payment banners and the news ticker, and draws
 * the HUD, a yellow outline around the hovered entity, the cursor and a tooltip. step and render
 * share moused, dragged, payments and activeNews, and render draws whatever the last step left
 * there. A stack of game-stopper dialogs controls game time: addGameStopper disables it and
 * removeGameStopper re-enables it once the stack empties. The top dialog is passed to isMouseable
 * when hover targets are tested.
 */
package mini.loan.nonplaceable;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.Tamagotchi;

import java.awt.Font;
import java.awt.Point;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;

import mini.loan.LoanGame;
import mini.loan.News;
import mini.loan.NewsAt;
import mini.loan.Payment;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;

public class Mouse extends MinEntity {
	public final static int DEPTH = -256;
	/**
	 * Starts at the origin because step overwrites pos with the pointer position every frame, and
	 * registers itself with LoanGame so destroy can unregister it.
	 */
	public Mouse() {
		super(new V2D());
		setDepth(DEPTH);
		permanent = true;
		LoanGame.instance().registerIndividual(this);
	}

	private final Sprite sprite = new Sprite("mouse", .31428573f, .072916664f), banner = new Sprite("messy",
			Compass.WEST), money = new Sprite("money"), slide = new Sprite("slider");

	@Override
	public void destroy() { LoanGame.instance().unregisterIndividual(this); }

	private final ColorF yellow = new ColorF("#EBFF3D");

	/**
	 * Hovered entity found in the last step, or null; set back to null once that entity is
	 * destroyed, and kept unchanged while something is being dragged.
	 */
	public ClickableEntity moused = null;
	public DraggableEntity dragged = null;

	/**
	 * Pops each dialog before destroying it, so the stack ends empty; this method does not
	 * re-enable game time itself.
	 */
	public void removeAllGameStoppers() {
		while (!gameStoppers.isEmpty()) {
			GameStopperDialog g = gameStoppers.pop();
			if (!g.isDestroyed())
				g.destroy();
		}
	}

	/**
	 * A dialog not on the stack is ignored, and only the removal that empties the stack turns game
	 * time back on.
	 */
	protected void removeGameStopper(GameStopperDialog g) {
		if (gameStoppers.contains(g)) {
			gameStoppers.remove(g);
			if (gameStoppers.isEmpty())
				LoanGame.instance(LoanGame.class).setGameTimeEnabled(true);
		}
	}

	protected void addGameStopper(GameStopperDialog g) {
		gameStoppers.add(g);
		LoanGame.instance(LoanGame.class).setGameTimeEnabled(false);
	}

	private Stack<GameStopperDialog> gameStoppers = new Stack<>();
	private boolean previousPressed = false;
	public Queue<Payment> payments = new LinkedList<>();

	@Override
	public void step() {
		final boolean current = ClickableEntity.mousePressed();
		ClickableEntity prevMoused = moused;
		pos.set(Input.mouseX, Input.mouseY);

		final Point asPoint = new Point((int) pos.x(), (int) pos.y());
		GameStopperDialog g = null;
		if (!gameStoppers.isEmpty())
			g = gameStoppers.peek();

		if (dragged == null) {
			moused = null;

			// Walks the entity list from its end, so the entity latest in the list takes the
			// hover, and the first mouseable hit ends the search.
			Iterator<EntityBase> i = list.descendingIterator();
			while (i.hasNext()) {
				EntityBase e = i.next();
				if (e instanceof ClickableEntity) {
					ClickableEntity c = (ClickableEntity) e;
					if (c.isMouseable(asPoint, g)) {
						moused = c;
						moused.moused();
						// Acting needs the same entity hovered on the previous step too, so a
						// press that lands as the hover changes does nothing yet. A draggable
						// starts dragging while pressed, and any other clickable fires clicked on
						// release, when previousPressed is true and current is false.
						if (prevMoused == moused) {
							if (moused instanceof DraggableEntity) {
								if (current) {
									dragged = (DraggableEntity) moused;
									dragged.dragBegin();
								}
								break;
							}
							else if (!current && previousPressed) {
								Sound.playPitched("click");
								moused.clicked();
							}
						}
						break;
					}
				}
			}
		}
		else {
			// Hover detection is skipped during a drag, and the drag ends as soon as the button is
			// no longer pressed.
			if (!current) {
				dragged.dragFinish();
				dragged = null;
			}
		}
		if (moused != null && moused.isDestroyed())
			moused = null;
		previousPressed = current;

		// Only the first MAX_VISIBLE_PAYMENTS payments advance, and finished ones are removed
		// after the loop so the queue is not changed mid-iteration; with 12 queued, payments 11
		// and 12 wait until earlier ones leave.
		LinkedList<Payment> toRmv = new LinkedList<>();
		int j = 0;
		for (Payment p : payments) {
			if (p.step())
				toRmv.add(p);
			if (++j >= MAX_VISIBLE_PAYMENTS)
				break;
		}
		for (Payment p : toRmv)
			payments.remove(p);

		LoanGame l = LoanGame.instance(LoanGame.class);
		// News moves only while game time runs. An empty ticker asks LoanGame for an item;
		// START_NEXT appends the next one after the loop, and REMOVE drops the item.
		if (l != null && l.isGameTimeEnabled()) {
			if (!activeNews.isEmpty()) {
				LinkedList<News> toRemove = new LinkedList<>();
				boolean toPopulate = false;
				for (News n : activeNews) {
					NewsAt advanced = n.advance();
					if (advanced == NewsAt.START_NEXT)
						toPopulate = true;
					else if (advanced == NewsAt.REMOVE)
						toRemove.add(n);
				}
				if (toPopulate)
					populateActiveNews();
				for (News n : toRemove)
					activeNews.remove(n);
			}
			else
				populateActiveNews();
		}
	}

	private final ColorF tooltipYellow = new ColorF("#F4FF30");
	private static final float SCALE = .7f;
	private static final int MAX_VISIBLE_PAYMENTS = 10;

	/**
	 * When getNews returns null nothing is added, and the next step with an empty ticker asks
	 * again.
	 */
	private void populateActiveNews() {
		News n = LoanGame.instance(LoanGame.class).getNews();
		if (n != null)
			activeNews.add(n);
	}

	public void clearActiveNews() { activeNews.clear(); }

	private Queue<News> activeNews = new LinkedList<>();

	private final TTFFontRenderer hour = new TTFFontRenderer(TTFFontRenderer.getFont("timesbd")
			.deriveFont(Font.BOLD, 32f), 1.8f, Tamagotchi.OUTLINE, true);

	@Override
	public void render() {
		if (!LoanGame.instance(LoanGame.class).editor.isEditingEnabled()) {
			BogusCore.egl.setColor(ColorF.WHITE);
			LoanGame l = LoanGame.instance(LoanGame.class);
			MatrixStack mv = BogusCore.egl.modelviewMatrix();

			mv.push();
			// Everything up to the matching pop is drawn relative to the camera position, so the
			// HUD stays fixed on screen.
			mv.translated(l.camera.pos.x(), l.camera.pos.y(), 0);

			if (l.isGameTimeEnabled() && !activeNews.isEmpty()) {
				// Rendering calculation logic luckily coincides with update calculation logic!
				// News bars.
				BogusCore.egl.setColor(ColorF.BOGUSBLUE);
				Shape.drawRectangle(true, 0, 454, 864, 32);
				BogusCore.egl.setColor(ColorF.WHITE);
				l.font.setColor(ColorF.WHITE);

				mv.push();
				mv.translated(0, 470, 0);
				for (News n : activeNews) {
					mv.push();
					n.render(mv, l.font);
					mv.pop();
				}
				mv.pop();
				l.font.setColor(Tamagotchi.OUTLINE);
			}

			if (!payments.isEmpty()) {
				mv.push();
				mv.translated(32, 64, 0);
				int i = 0;
				for (Payment p : payments) {
					mv.push();
					p.render(mv, banner, l.currency, l.font);
					mv.pop();
					mv.translated(0, 40, 0);
					if (++i >= MAX_VISIBLE_PAYMENTS)
						break;
				}
				mv.pop();
				l.font.setColor(Tamagotchi.OUTLINE);
			}

			banner.render(0, 0, 24, 3, 1.5f, 0);
			money.render(0, 18, 24, 0.8f, 0.8f, 0);

			mv.push();
			mv.translated(40, 24, 0);
			mv.scalef(1.25f, 1.5f, 1);
			l.font.render(BogusCore.egl, l.currency.format(l.getMoney()), 0, 0, Compass.WEST);
			mv.pop();

			mv.push();
			mv.translated(200, 20, 0);
			mv.scalef(1.15f, 1.15f, 1f);
			// hoursPassed 0 to 10 shows Hour 1 to Hour 11, 11 shows Last Hour, and 12 or more
			// shows Game Over; for example 4 gives Hour 5.
			String h = "Game Over";
			if (l.hoursPassed < 11)
				h = "Hour " + (l.hoursPassed + 1);
			else if (l.hoursPassed == 11)
				h = "Last Hour";
			hour.render(BogusCore.egl, h, 0, 0, Compass.WEST);
			mv.pop();
			mv.pop();

			if (moused != null) {
				mv.push();
				BogusCore.egl.setAlphaTestEnabled(true);
				BogusCore.egl.setAlphaTestThreshold(0.025f);
				BogusCore.egl.clearStencil(0);

				// Stencil: always pass, replace with 1 where the offset outlines are drawn
				BogusCore.egl.setStencilTestEnabled(true);
				BogusCore.egl.setStencilFunc(519, 1, 0xff);
				BogusCore.egl.setStencilOp(7680, 7680, 7681);
					// Draws moused.back 32 times, at offsets of 2 to 5 pixels in eight directions
					// 45 degrees apart. The yellow fill then appears only there, and moused.render
					// covers the centre, leaving a yellow fringe.
					for (int i = 2; i < 6; ++i)
						for (int j = 0; j < 8; ++j) {
							mv.push();
							float angle = j * (float) Math.PI / 4;
							mv.translated(i * Calc.fastCos(angle), -i * Calc.fastSin(angle), 0);
							moused.back();
							mv.pop();
						}
				// Stencil: pass only where equal to 1, keep values
				BogusCore.egl.setStencilFunc(514, 1, 0xff);
				BogusCore.egl.setStencilOp(7680, 7680, 7680);
				BogusCore.egl.setAlphaTestEnabled(false);
				BogusCore.egl.setColor(yellow);
				Shape.drawRectangle(true, (int) l.camera.pos.x(), (int) l.camera.pos.y(), 864, 486);
				BogusCore.egl.setStencilTestEnabled(false);
				BogusCore.egl.setColor(ColorF.WHITE);
				moused.render();

				mv.pop();
			}

			// Picks the cursor frame: the hovered entity's state ordinal, otherwise 2 when pressed
			// over nothing and 0 when not. The same number lifts the sprite that many pixels, and
			// the slider sprite always uses frame 0 during a drag.
			int i = moused == null ? (ClickableEntity.mousePressed() ? 2 : 0) : 0;
			if (moused != null)
				i = moused.deriveMousedState().ordinal();
			(dragged == null ? sprite : slide).render(dragged == null ? i : 0, l.camera.pos.x()
					+ Input.mouseX, l.camera.pos.y() + Input.mouseY - i, SCALE, SCALE, 0);

			if (moused != null) {
				final String t = moused.getTooltip();
				if (t != null) {
					// Places the tooltip 8 pixels right of and 24 below the pointer, clamped
					// inside the 864 by 486 view; a pointer at x 850 with a 100 wide tip gives
					// min(858, 764) = 764.
					float width = l.font.getStringWidth(t), height = l.font.getStringHeight(t), x =
							Math.max(0, Math.min(Input.mouseX + 8, 864 - width)), y = Math.max(0, Math.min(Input.mouseY + 24,
							486 - height));
					mv.push();
					mv.translated(l.camera.pos.x() + x, l.camera.pos.y() + y, 0);
					BogusCore.egl.setColor(tooltipYellow);
					Shape.drawRectangle(true, 0, 0, width, height);
					BogusCore.egl.setColor(ColorF.WHITE);
					l.font.render(BogusCore.egl, t, 0, 0, Compass.NORTHWEST);
					mv.pop();
				}
			}
		}
	}
}
