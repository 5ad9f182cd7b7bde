/*
 * Models a holdable worm that reacts when objects are presented to it or thrown at it. A reaction
 * picks an Emote, runs its sound or state change, shows an icon dialog and starts a hop. Weight
 * grows through strengthen and drives both the drawn size and the tint. Property callbacks derive
 * the colour variants, the possessive name and a valid hat index. start2 adds the worm to the
 * game's worms list, and reset returns it to its construction position.
 */
package mini.sleuth.game.entities.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import mini.sleuth.ScaledFontWrapper;
import mini.sleuth.Sleuth;
import mini.sleuth.game.ExplicitlyInteractive;
import mini.sleuth.game.Interactive;
import mini.sleuth.game.Resettable;
import mini.sleuth.game.Thievable;
import mini.sleuth.game.entities.Birgus;
import mini.sleuth.game.entities.CellEntity;
import mini.sleuth.game.entities.Dialog;
import mini.sleuth.game.entities.HoldableCellEntity;
import mini.sleuth.game.entities.StrengtheningItem;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.editor2d.linking.SingleLink;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Worm extends HoldableCellEntity implements Ephemeral, Resettable, Thievable, ExplicitlyInteractive {

	public enum Emote {
		KISSY("kiss") {
			@Override
			void run(Worm w) {
				// KISS is updated before use, so successive kisses play "kiss1", "kiss2", "kiss3",
				// "kiss0" and then repeat; the pitch varies slightly around 0.95.
				Audio.play("kiss" + ((KISS = (KISS + 1) % 4)), null, 0.5, null, 0.95 + Calc.random(0.1));
			}
		},
		HAPPY("like") {
			@Override
			void run(Worm w) {
				// Setting satisfied makes step start random hops and makes renderWorm use the
				// "worm happy" texture.
				w.satisfied.set(true);
			}
		},
		CONFUSED("confused") {
			@Override
			void run(Worm w) {
				Audio.play("-kopi av ow", null, 0.4, null, 1);
			}
		},
		SAD("dislike") {
			@Override
			void run(Worm w) {
				Audio.play("ough", null, 0.4, null, 1);
				// Clears satisfied, stopping the idle hops and restoring the plain texture.
				w.satisfied.set(false);
			}
		};

		final private String texName;

		Emote(String texName) {
			this.texName = texName;
		}

		void run(Worm w) {
			/* No-op */
		}
	}

	@Output
	public final LinkSet<Worm, StrengtheningItem> bonuses = new LinkSet<>(this, StrengtheningItem.class, LinkConstraints.noSelfReferences);
	@Output
	public final SingleLink<Worm, HoldableCellEntity> satisfies = new SingleLink<>(this, HoldableCellEntity.class, LinkConstraints.noSelfReferences);

	@Output
	public final LinkSet<Worm, CellEntity> ownership = new LinkSet<>(this, CellEntity.class, LinkConstraints.noSelfReferences);

	private ColorF color;
	public ColorF detailerColor;
	ColorF associatedColor;

	HoldableCellEntity possession;
	private final V2D startPos;

	private void setColor(String color) {
		this.color = new ColorF(color);
		// Hats are drawn with associatedColor, a 37.5% blend toward white; detailerColor is a 50%
		// blend.
		associatedColor = this.color.deriveMix(ColorF.WHITE, 0.375f);
		detailerColor = this.color.deriveMix(ColorF.WHITE, 0.5f);
	}

	@Override
	public boolean acceptTarget(CellEntity ce) {
		return ce instanceof Interactive;
	}

	@Override
	public void reset() {
		setLocation(startPos.x(), startPos.y());
	}

	@Override
	public int precedence() {
		// One below Integer.MAX_VALUE, so nearly every other entity's precedence is lower.
		return Integer.MAX_VALUE - 1;
	}

	@Override
	public int weight() {
		return weightProperty.get();
	}

	public final Property<String> colorProperty;

	public final Property<String> nameProperty;
	private String possessiveName;

	public final Property<Integer> hatProperty;
	public final Property<Integer> weightProperty;

	public final Property<Boolean> satisfied = new Property<>(false);

	public Worm(V2D pos) {
		this(pos, "#FFFFFF", "A Worm", 5, 0);
	}

	public Worm(V2D pos,
	        String color,
	        String name,
	        float strength,
	        int hat) {
		this(pos, color, name, strength, hat, true);
	}

	public Worm(V2D pos, boolean affectsGrid) {
		this(pos, "#FFFFFF", "A Worm", 5, 0, affectsGrid);
	}

	private Worm(V2D pos,
	        String color,
	        String name,
	        float strength,
	        int hat,
	        boolean affectsGrid) {
		super(pos, affectsGrid, true);
		startPos = pos;
		colorProperty = new Property<>((p, o, n) -> {
			setColor(n);
			return n;
		}, color);
		nameProperty = new Property<>((p, o, n) -> {
			// "Jones" becomes "Jones'", while "Bob" becomes "Bob's".
			possessiveName = n + (n.endsWith("s") ? "'" : "'s");
			return n;
		}, name);
		// Fractional strength is truncated, so 5.9 gives weight 5.
		weightProperty = new Property<>(Integer.valueOf((int) strength));
		// Hat indices beyond the available hat frames mean no hat
		hatProperty = new Property<>((p, o, n) -> n < TextureLib.tex("worm hat").length ? n : -1, hat);
	}

	/**
	 * The checks run in order, so another worm always gets KISSY, even if it would satisfy the
	 * link. Strengthening items return null, which means no emote and no dialog.
	 */
	private Emote getReaction(CellEntity h) {
		if (h instanceof Worm)
			return Emote.KISSY;
		if (satisfies.getOppositeOwner() != null && h instanceof HoldableCellEntity && satisfies.getOppositeOwner().acceptReplacement((HoldableCellEntity) h))
			return Emote.HAPPY;
		if (h instanceof Jar || h instanceof FakeWall || h instanceof Sign || h instanceof Birgus)
			return Emote.SAD;
		if (h instanceof StrengtheningItem)
			return null;
		return Emote.CONFUSED;
	}

	@Override
	public void pickedUpEvent() {
		/* No-op */
	}

	private static int KISS = 0;

	@Override
	public void step() {
		// A hop starts only once the previous jump has settled above -0.1, with a 5% chance per
		// step while satisfied.
		if (jump > -0.1f && satisfied.get() && Math.random() > 0.95)
			jump = -8;
	}

	private float jump = 0, visJump = 0;

	@Override
	protected void render2(MatrixStack mv) {
		// Each frame eases jump toward 0 and visJump toward jump, so setting jump to -8 gives a
		// smoothed vertical bounce.
		jump = Calc.approachDiv(jump, 0, 3);
		visJump = Calc.approachDiv(visJump, jump, 4);
		mv.translatef(0, visJump, 0);
		renderAsHoldable(mv);
	}

	private static final ColorF STRONG_COLOR = new ColorF("#CCE5FF");
	private static final int MINIMUM_WEIGHT = 5;

	public void renderWorm(MatrixStack mv) {
		// In the shadow stage no colours are set, so the silhouette is not tinted.
		boolean colored = !Sleuth.getShadowStage();
		if (colored)
			BogusCore.egl.setColor(ColorF.WHITE.deriveMix(STRONG_COLOR, (weightProperty.get() - (float) MINIMUM_WEIGHT) / 30f));
		mv.push();
		mv.translatef(-0.5f, -1, 0);
		BogusCore.egl.enableTexture2D(TextureLib.tex(satisfied.get() ? "worm happy" : "worm"), 0);
		Sleuth.getNWSquare().render();
		mv.pop();
		if (hatProperty.get() > -1) {
			if (colored)
				BogusCore.egl.setColor(associatedColor);
			BogusCore.egl.enableTexture2D(TextureLib.tex("worm hat"), hatProperty.get());
			// The hat is drawn after the body's pop, so it gets its own 1.1875 scale and offset.
			mv.scalef(1.1875f, 1.1875f, 1);
			mv.translatef(-0.5f, -1, 0);
			Sleuth.getNWSquare().render();
			if (colored)
				BogusCore.egl.setColor(ColorF.WHITE);
		}
		BogusCore.egl.disableTexture();
		if (colored)
			BogusCore.egl.setColor(ColorF.WHITE);
	}

	private static final float JUMP_SPD = -8;

	@Override
	public void renderAsHoldable(MatrixStack mv) {
		mv.push();
		// Weight 5 gives 32 units times wormScale, and weight 30 doubles that.
		float scale = (1 + (weightProperty.get() - 5) / 25f) * 32 * Sleuth.instance(Sleuth.class).wormScale();
		mv.translatef(16, 32, 0);
		mv.scalef(scale, scale, 1);
		renderWorm(mv);
		mv.pop();
		if (possession != null) {
			mv.push();
			mv.translatef(16, 16, 0);
			mv.scalef(0.5f, 0.5f, 1);
			// Any held object is drawn at half size over the worm.
			possession.renderAsHoldable(mv);
			mv.pop();
		}
	}

	@Override
	public String name() {
		return nameProperty.get();
	}

	String possessiveName() {
		return possessiveName;
	}

	@Override
	public ColorF nametagColor() {
		return color;
	}

	@Override
	public HoldableCellEntity getContents() {
		return possession;
	}

	@Override
	public void setContents(HoldableCellEntity contents) {
		possession = contents;
	}

	@Override
	public void throwBeginEvent(Borgus.CollisionState state) {
		/* No-op */
	}

	@Override
	public Borgus.CollisionState presentedCollisionEvent(Borgus.CollisionState state) {
		// Presentation reacts to state.a, while a throw (below) reacts to state.b.
		react(state.a);
		return state;
	}

	@Override
	public Borgus.CollisionState throwCollisionEvent(Borgus.CollisionState state) {
		react(state.b);
		return state;
	}

	public boolean isFavorite(HoldableCellEntity h) {
		// True when h could replace the owner of any linked bonus item.
		for (Link<? extends StrengtheningItem, ? super Worm> sl : bonuses)
			if (h.acceptReplacement(sl.getOwner()))
				return true;
		return false;
	}

	public void strengthen(int amount, boolean isFavorite) {
		Audio.play("strengthen", null, 0.3, null, 1.0);
		dialog(0, 0, "+" + amount + "g");
		if (isFavorite) {
			Audio.play("bonus", null, 1, null, 1.0);
			dialog(32, 0, TextureLib.tex("bonus"));
		}
		// The dialog shows the base amount, but a favourite doubles the gain: amount 3 adds 6.
		weightProperty.set(weightProperty.get() + amount * (isFavorite ? 2 : 1));
	}

	private void dialog(double x, double y, Runnable fx, float accelerate) {
		new Dialog(pos.clone().add(x, y), (int) pos.y(), fx, accelerate);
	}

	public void dialog(double x, double y, Tex tex) {
		dialog(x, y, () -> Sleuth.dialog(BogusCore.egl.modelviewMatrix(), tex), 1.01f);
	}

	public static Runnable getTextRunnable(String text) {
		ScaledFontWrapper font = Sleuth.instance(Sleuth.class).font;
		// The bubble's width follows the text: 8 plus half the rendered string width.
		float w = 8 + font.getStringWidth(text) / 2f;
		return () -> {
			MatrixStack mv = BogusCore.egl.modelviewMatrix();
			mv.push();
			mv.scalef(w, 10, 1);
			BogusCore.egl.enableTexture2D(TextureLib.tex("dialog"), 0);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.disableTexture();
			mv.pop();
			// Drawn after the pop, so the text is not stretched by the bubble's scale.
			font.render(BogusCore.egl, text, 0, 2, Compass.CENTER);
		};
	}

	public void dialog(double x, double y, String text) {
		dialog(x, y, getTextRunnable(text), 1.0025f);
	}

	private void react(CellEntity c) {
		if (c != null) {
			Emote r = getReaction(c);
			reactWith(r);
			// The hop starts even when the reaction is null.
			jump = JUMP_SPD;
		}
	}

	public void reactWith(Emote e) {
		if (e != null) {
			e.run(this);
			// A destroyed worm still shows its emote icon if the Borgus is holding it.
			if (!isDestroyed() || Sleuth.instance(Sleuth.class).getIndividual(Borgus.class).getHolding() == this)
				dialog(16, 0, TextureLib.tex(e.texName));
		}
	}

	@Override
	protected void start2() {
		super.start2();
		Sleuth.instance(Sleuth.class).worms.add(this);
	}
}
