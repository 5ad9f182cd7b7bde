/*
 * Speech bubble placed in the map editor. It appears while the player is within 70 units
 * horizontally and hides otherwise, playing its optional sound each time it appears. Its text,
 * sound and text scale are editable properties. The text is split into lines and scaled by both
 * textScale and the bubble's own scale.
 */
package loc.jail;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.data.property.Property;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;

public class Speech extends MinEntity implements Scaleable2D, Rotateable2D {

	private float angle;
	private V2F scale;
	public final Property<String> sound = new Property<>(String.class, ""),
			text = new Property<>(String.class, "");
	public final Property<V2F> textScale = new Property<>((param, oldValue, newValue) -> newValue, new V2F(1, 1));

	private final Sprite bubble = new Sprite("speechBubble"), tail = new Sprite("speechBubbleTail", Compass.EAST);

	public Speech(V2D pos) {
		super(HMinigame.me.list, pos);
		this.scale = new V2F(1, 1);
	}

	@Override
	public void step() {
		// Reads Jail.me.bogus, so a player must exist whenever this steps.
		if (Math.abs(pos.x() - Jail.me.bogus.getX()) < 70) {
			if (!isVisible()) {
				this.setVisible(true);
				// The sound is skipped when no clip exists by that name.
				if (Audio.exists(sound.get())) Sound.playPitched(sound.get());
			}
		} else
			this.setVisible(false);
	}

	@Override
	public void render() {
		MatrixStack mv = BogusCore.egl.modelviewMatrix();

		BogusCore.egl.setColor(ColorF.WHITE);

		mv.push();

		mv.translated(pos.x(), pos.y(), 0);

		// Tail frame 0 draws under the bubble and frame 1 over it; only the tail takes the editor
		// angle.
		tail.render(0, 0, 0, scale.x(), scale.y(), angle);
		bubble.render(0, 0, 0, scale.x(), scale.y(), 0);
		tail.render(1, 0, 0, scale.x(), scale.y(), angle);

		mv.push();
		V2F tScale = textScale.get();
		mv.scalef(tScale.x() * scale.x(), tScale.y() * scale.y(), 1);
		// Each '#' in the text starts a new centered line.
		Jail.me.comicSans.render(BogusCore.egl, text.get().split("#"), 0, 0, Compass.CENTER);
		mv.pop();

		mv.pop();
	}

	@Override
	public float getAngle() {
		return angle;
	}

	@Override
	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}

	@Override
	public void setScale(float newXScale, float newYScale, boolean tentative) {
		this.scale = new V2F(newXScale, newYScale);
	}

	@Override
	public float getXScale() {
		return scale.x();
	}

	@Override
	public float getYScale() {
		return scale.y();
	}

}
