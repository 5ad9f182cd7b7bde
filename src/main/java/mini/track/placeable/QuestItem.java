/*
 * Collectable quest item made of a hidden PlaceableModel plus a pulsing glow ring. Its collection
 * status is kept in the track store under the item's name, so it persists beyond this entity. On
 * the first step with a player present, step restores a saved collected state or destroys an item
 * already given away. After that it collects the item when the player comes close enough. give
 * marks the item given away and animates a copy flying to a target. renderInTruckBed briefly
 * repositions the model to draw it on the truck.
 */
package mini.track.placeable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.entity.StepUntilDestroyEntity;
import fenlanix.util.PassThroughStringProcessor;

import mini.track.GroundQuad;
import mini.track.PlaceableModelMapType;
import mini.track.Track;
import mini.track.Truck;
import mini.track.dialog.Message;
import mini.track.dialog.Speaker;
import mini.track.graphics.Billboard;
import mini.track.util.Positionable;
import mini.track.util.PositionableConverter;
import mini.track.util.V3DConverter;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

import world.World;

public class QuestItem extends FenlanixEntity implements Placeable2D, PropertyModifier<Object>, Scaleable2D, WithSetZToGround {


	/**
	 * Carries position, z, scale and model name; every Placeable2D and Scaleable2D call forwards
	 * to it.
	 */
	private final PlaceableModel model;

	@SP.Filter(".*\\.obj")
	@SP.FileList(fileTypes = SP.FileList.FileTypes.FILES, folder = "models", stringProcessor = PassThroughStringProcessor.class, recursive = true)
	public final Property<String> modelName;

	public final Property<Float> z;

	/**
	 * Stored by ordinal: 0, 1 and 2 in declaration order.
	 */
	private static enum Status {
		NOT_COLLECTED,
		COLLECTED,
		GIVEN_AWAY,
	}

	public final Property<V3F> truckBedPosition = new Property<>(new V3F());
	public final Property<String> collectMessage = new Property<>("OK");

	private double distanceToPlayer;

	public QuestItem(InstanceList instanceList, V2D pos) {
		super(instanceList, Track.BLENDED_OBJECTS_DEPTH);
		model = new PlaceableModel(pos);
		model.mapType.set(PlaceableModelMapType.INVISIBLE);
		modelName = new Property<>(this, "hacking ball.obj");
		z = new Property<>(this, 0.0f);
	}

	private void collect() {
		storeStatus(Status.COLLECTED);
		// Sinks the world model far below the ground instead of destroying it, because
		// renderInTruckBed still draws it from the truck bed.
		model.z.set(-10000.0f);
		Track.track().player.questItems.add(this);
		setVisible(false);
	}

	public boolean isCollected() {
		if (getStatus() == Status.COLLECTED) return true;
		return false;
	}

	public boolean isGivenAway() {
		if (getStatus() == Status.GIVEN_AWAY) return true;
		return false;
	}

	/**
	 * Lets step apply the stored status once, after a player exists.
	 */
	private boolean firstStep = true;

	public void give(Object target) {
		// The item entity is destroyed even when the give is rejected below.
		if (!isDestroyed()) destroy();

		if (!isCollected()) {
			System.err.println("Tried to give " + this + " to " + target + " even though it is not collected");
			return;
		}
		storeStatus(Status.GIVEN_AWAY);

		// The status is stored before this check, so without a player the item still counts as
		// given away.
		if (Track.track().player == null) return;
		Track.track().player.questItems.remove(this);

		Audio.play("give quest item", null, 1.0, null, 1.0);

		// Animate it flying away!

		final PlaceableModel placeableModel = makeModel();
		// A fresh model is used for the flight because the item's own model was destroyed with it.
		// It starts 2 units above the player.
		placeableModel.pos.set(Track.track().player.pos);
		placeableModel.z.set((float) (Track.track().player.z + 2.0));
		final Positionable modelPositionable = PositionableConverter.convert(placeableModel);

		final V3D dest = V3DConverter.convertToV3D(target);

		new StepUntilDestroyEntity(list, () -> {
			// Runs each step: the model accelerates toward dest with factor 0.67 and spins 0.314
			// rad per step. It returns true only when the position equals dest exactly, and then
			// plays the receive sound and destroys the model.
			final V3D p = modelPositionable.get().accelerateTowards(dest, 0.67);
			modelPositionable.set(p.x(), p.y(), p.z());
			placeableModel.angle += 0.314;
			final boolean arrived = p.equals(dest);
			if (arrived) {
				Audio.play("receive quest item", null, 1.0, null, 1.0);
				placeableModel.destroy();
			}
			return arrived;
		});
	}

	private PlaceableModel makeModel() {
		final PlaceableModel model = new PlaceableModel(new V2D());
		model.modelName.set(this.modelName.get());
		model.mapType.set(PlaceableModelMapType.INVISIBLE);
		model.setScale(getXScale(), getYScale());
		return model;
	}

	public void devSetCollected() {
		System.err.println("Dev mode: collect " + this);
		storeStatus(Status.COLLECTED);
	}

	public void devReset() {
		System.err.println("Dev mode: reset " + this);
		storeStatus(Status.NOT_COLLECTED);
	}

	@Override
	public String toString() {
		return "QuestItem{" + getName() + "}";
	}

	@Override
	public void destroy() {
		super.destroy();
		model.destroy();
	}

	@Override
	public void revive() {
		super.revive();
		model.revive();
	}

	private Status getStatus() {
		// Keyed by getName(), so items that share a name share a status. A counter of 3 or more
		// reads as NOT_COLLECTED.
		int counter = (int) World.TRACK.store().getCounter(getName());
		if (counter >= Status.values().length) return Status.NOT_COLLECTED;
		return Status.values()[counter];
	}

	private void storeStatus(Status status) {
		World.TRACK.store().setCounter(getName(), status.ordinal());
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {
		final Truck player = Track.track().player;
		if (player == null) return;

		if (firstStep) {
			// Re-running collect restores the hidden model and the entry in the player's list
			// after a reload.
			if (isCollected()) collect();
			else if (isGivenAway()) {
				destroy();
				return;
			}
		}

		distanceToPlayer = player.pos.distance(model.pos);

		// Pickup radius is the player radius plus the model x scale; with radius 4 and scale 2,
		// the player must be closer than 6 units.
		if (!isCollected() && distanceToPlayer < player.radius + model.getXScale()) {
			Audio.play("collect", null, 1.0, null, 1.0);
			showCollectMessage();
			collect();
		}

		firstStep = false;
	}

	private void showCollectMessage() {
		final Speaker speaker = new Speaker(() -> Track.track().player.pos.asV3F().z((float) Track.track().player.z + 3.0f), ColorF.RED, "Quest item!");
		final Message message = new Message(speaker, collectMessage.get(), 180);
		Track.track().dialogDisplay.showMessage(message);
	}

	@Override
	public void render() {
		// distanceToPlayer is only updated in step, so it stays 0 until the first step and does
		// not skip drawing before then.
		if (distanceToPlayer > 1024.0) return;

		if (!model.isOnScreen) return;

		BogusCore.egl.pushAttribs(2640L);

		// Depth writes and face culling are turned off so the additive glow neither hides objects
		// behind it nor vanishes when seen from behind.
		BogusCore.egl.setDepthMask(false);
		BogusCore.egl.setCullFaceEnabled(false);

		final MatrixStack mvm = BogusCore.egl.modelviewMatrix();
		mvm.push();
		mvm.translated(getX(), getY(), z.get());

		Billboard.apply(mvm);
		// Size swings between 2 and 4 with a period of 120 steps. Alpha below swings between 0.25
		// and 0.75 with a period of 90 steps.
		float s = 3.0f + Calc.fastSin(((float) Track.track().currentStep / 60.0f) * 3.1415927f);
		mvm.scalef(s, s, 1.0f);

		BogusCore.egl.setBlendMode(BlendMode.ADD);
		float a = 0.5f + Calc.fastSin(((float) Track.track().currentStep / 45.0f) * 3.1415927f) * 0.25f;
		BogusCore.egl.setColor(ColorF.WHITE.deriveAlpha(a));
		BogusCore.egl.enableTexture2D(TextureLib.tex("glow ring"), 0);
		BogusCore.egl.unitSquare.render();

		mvm.pop();
		BogusCore.egl.popAttribs();
	}

	public void renderInTruckBed(GroundQuad groundQuad) {
		// Saves position, z and angle, draws the model at the bed position transformed by the
		// ground quad and turned to the player's angle plus 1.5, then restores all three.
		final V2D pushedXY = model.pos.clone();
		final float pushedZ = model.z.get();
		final float pushedAngle = model.getAngle();
		final float[] pos = truckBedPosition.get().toFloat();
		groundQuad.transform(pos);
		model.setLocation(pos[0], pos[1]);
		model.z.set(pos[2]);
		model.angle = Track.track().player.angle + 1.5;
		model.renderWithoutBatching();
		model.setLocation(pushedXY.x(), pushedXY.y());
		model.z.set(pushedZ);
		model.validateTransform();
		model.angle = pushedAngle;
	}

	@Override
	public void setLocation(double x, double y, boolean inProgress) {
		model.setLocation(x, y, inProgress);
	}

	@Override
	public double getX() {
		return model.getX();
	}

	@Override
	public double getY() {
		return model.getY();
	}

	@Override
	public Object parameterModification(final PropertyImmutable<?> param, final Object oldValue, final Object newValue) {
		// Forwards model name and z changes to the inner model; other properties pass through
		// unchanged.
		if (param == modelName) model.modelName.set((String) newValue);
		else if (param == z) model.z.set((Float) newValue);
		return newValue;
	}

	@Override
	public void setScale(float xi, float yi, boolean inProgress) {
		model.setScale(xi, yi);
	}

	@Override
	public float getXScale() {
		return model.getXScale();
	}

	@Override
	public float getYScale() {
		return model.getYScale();
	}

}
