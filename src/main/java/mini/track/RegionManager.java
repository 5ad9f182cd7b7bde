/*
 * Tracks which region polygon contains the player, switches the region music when the player
 * enters a new one, and shows the region's name in a stencilled corner banner revealed as an
 * envelope advances. The constructor picks the initial region and announces it only on the first
 * visit. Later changes are checked every tenth tick and always announced and marked visited. A
 * player outside every polygon keeps the last region.
 */
package mini.track;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.util.AsdEnvelope;

import java.util.List;

import mini.sleuth.game.entities.CellEntity;
import mini.track.util.PointInPoly;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;

public class RegionManager extends FenlanixEntity implements Ephemeral {

	/**
	 * OpenGL stencil function and operation codes passed to the stencil calls in render.
	 */
	private static final int GL_EQUAL = 514;
	private static final int GL_ALWAYS = 519;
	private static final int GL_KEEP = 7680;
	private static final int GL_REPLACE = 7681;

	private final List<Region> regions;

	public RegionManager(InstanceList list, int depth, List<Region> regions) {
		super(list, depth);
		this.regions = regions;
		// Field initializers have already run here, even those declared below, so
		// notificationEnvelope exists before the first notification starts.
		applyInitialRegion(getInitialRegion());
	}

	public Iterable<Region> getRegions() {
		return regions;
	}

	public Region getCurrentRegion() {
		return currentRegion;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		// Containment is checked only on every tenth tick of sixtystage.
		if (Track.track().sixtystage % 10 == 0) {
			Region containingRegionForPlayer = getContainingRegionForPlayer();
			if (containingRegionForPlayer != null) {
				if (containingRegionForPlayer != currentRegion) {
					applyNewRegion(containingRegionForPlayer);
				}
			}
		}
		if (animateNotifcation) {
			// Climbs from 0 to 1 over 80 steps, then stays at 1, which render treats as finished.
			notificationUnit = Math.min(1f, notificationUnit + 1f / 80f);
		}
	}

	@Override
	public void render() {
		// Drawing only between 0.01 and 0.99 hides the banner before and after the animation.
		if (notificationUnit < 0.01f) return;
		if (notificationUnit > 0.99f) return;
		if (currentRegion == null) return;
		float typingProgress = notificationEnvelope.value(notificationUnit);
		// Pass one writes 1 into the stencil where the mask texture passes an alpha test. The
		// test's threshold moves from 1 toward 0.2 as typingProgress rises, so more of the mask
		// shows over time.
		BogusCore.egl.clearStencil(0);
		float notificationWidth = Track.track().ubuntuMono20Font.getStringWidth(currentRegion.name) + 10f;
		float notificationHeight = Track.track().ubuntuMono20Font.getStringHeight(currentRegion.name) + 10f;
		// Puts the box's center half its size plus 4 pixels from the origin, leaving a 4 pixel
		// margin.
		float notificationX = notificationWidth / 2 + 4f;
		float notificationY = notificationHeight / 2 + 4f;
		BogusCore.egl.setStencilTestEnabled(true);
		BogusCore.egl.setBlendMode(BlendMode.REPLACE);
		BogusCore.egl.setStencilFunc(GL_ALWAYS, 1, 255);
		BogusCore.egl.setStencilOp(GL_KEEP, GL_KEEP, GL_REPLACE);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translatef(notificationX, notificationY, 0);
		BogusCore.egl.modelviewMatrix().scalef(notificationWidth / 2, notificationHeight / 2, 1);
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(CellEntity.lerp(1f, 0.2f, typingProgress));
		BogusCore.egl.enableTexture2D(Track.track().regionNotificationMaskTex, 0);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.setAlphaTestEnabled(false);
		// Pass two draws the black box only where the stencil holds 1. The text drawn after it
		// also stays clipped until the stencil test is disabled.
		BogusCore.egl.setStencilFunc(GL_EQUAL, 1, 255);
		BogusCore.egl.setStencilOp(GL_KEEP, GL_KEEP, GL_KEEP);
		BogusCore.egl.disableTexture(0);
		BogusCore.egl.setColor(ColorF.BLACK);
		BogusCore.egl.unitSquare.render();
		BogusCore.egl.modelviewMatrix().pop();
		Track.track().ubuntuMono20Font.setColor(ColorF.WHITE);
		Track.track().ubuntuMono20Font.render(BogusCore.egl, currentRegion.name, notificationX, notificationY, Compass.CENTER);
		BogusCore.egl.setStencilTestEnabled(false);
		BogusCore.egl.setColor(ColorF.WHITE);
	}

	private final AsdEnvelope notificationEnvelope = new AsdEnvelope(AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.15f, AsdEnvelope.UnitFunction.INV_EXPONENTIAL, 0.15f);
	private boolean animateNotifcation;
	private float notificationUnit;
	private Region currentRegion;

	private void applyInitialRegion(Region initialRegion) {
		applyRegionCommon(initialRegion);
		// The initial region is announced only on a first visit, while applyNewRegion announces
		// every change.
		if (!RegionKeys.isVisited(initialRegion)) {
			startNotificationAnimation();
			RegionKeys.markVisited(initialRegion);
		}
	}

	private void applyNewRegion(Region newRegion) {
		applyRegionCommon(newRegion);
		startNotificationAnimation();
		RegionKeys.markVisited(newRegion);
	}

	private void startNotificationAnimation() {
		animateNotifcation = true;
		notificationUnit = 0f;
	}

	private void applyRegionCommon(Region newRegion) {
		Track.track().musicPlayer.setRegionMusic(newRegion.music);
		currentRegion = newRegion;
	}

	private Region getInitialRegion() {
		Region playerRegion = getContainingRegionForPlayer();
		if (playerRegion == null) {
			System.err.println("Couldn't find the player's region, defaulting to an arbitrary one in the Region collection LOL");
			// An empty list makes get(0) throw IndexOutOfBoundsException.
			return regions.get(0);
		}
		return playerRegion;
	}

	private Region getContainingRegionForPlayer() {
		V2D playerPosition = Track.track().player.pos;
		return getContainingRegion(regions, (float) playerPosition.x(), (float) playerPosition.y());
	}

	private static Region getContainingRegion(Iterable<Region> it, float px, float py) {
		for (Region region : it) {
			// The first polygon in list order that contains the point wins, so overlapping regions
			// resolve to the earlier one.
			if (PointInPoly.test(region.path, px, py)) return region;
		}
		return null;
	}

}
