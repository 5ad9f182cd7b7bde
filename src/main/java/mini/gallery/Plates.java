/*
 * Stack of plates that loses one plate each time it is clicked or a moving player comes close to
 * it. Each loss plays a break sound, adds wiggle and launches the removed top plate away from the
 * player for a short flight. Plates are tinted from a fixed ramp so the topmost remaining plate
 * always gets the last shade.
 */
package mini.gallery;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sound;

import mini.sleuth.game.entities.CellEntity;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.ObjModel;

public class Plates extends InteractiveEntity {
	
	static final byte MAX_PLATES = 16;
	
	/**
	 * Ramp that mixes a blue-grey with white by (1 + i) * 0.0625, from 0.0625 at index 0 up to 1.0
	 * at index 15.
	 */
	static final ColorF[] SHADOW_STAGES = new ColorF[MAX_PLATES];
	static {
		final ColorF dark = new ColorF("#BAC1DD");
		for (int i = 0; i < MAX_PLATES; i++)
			SHADOW_STAGES[i] = dark.deriveMix(ColorF.WHITE, (1 + i) * 0.0625f);
	}
	
	/**
	 * Count of plates left, from 16 down to 0; at 0 the stack stops drawing and its radius drops
	 * to 0.
	 */
	private byte plates = MAX_PLATES;
	
	private final ObjModel model;
	private final Material material;
	
	public Plates(InstanceList list, V3F pos, ObjModel model, Material material) {
		super(list, pos);
		this.model = model;
		this.material = material;
		
		posAsDouble = pos.toDouble();
	}
	
	@Override
	public void mouseOver() {
		
	}
	
	@Override
	public void mouseLeave() {
		
	}
	
	private byte topLife = 0;
	/**
	 * Flight state of the launched plate: offsets in the stack's local xy, with topPrev kept for
	 * interpolation between steps.
	 */
	private V2F top = new V2F(), topPrev = top.clone(), topSpd = new V2F();
	private final double[] posAsDouble;
	
	@Override
	public void mouseClicked() {
		if (plates > 0) shatter();
	}
	
	private void shatter() {
		top = new V2F();
		topPrev.set(top);
		// Points from the player toward the plates, with length 3 per step; topLife of 127 is the
		// number of steps the flying plate stays visible.
		topSpd = pos.asV2F().sub(Gallery.instance(Gallery.class).player.pos.asV2F()).normalize().multiply(3f);
		topLife = Byte.MAX_VALUE;
		
		Clip clip = Audio.getClip("break");
		clip.setPosition(posAsDouble, 1.0);
		Sound.playPitched(clip);
		
		wiggle += 1;
		plates--;
	}
	
	@Override
	public String description() {
		return "Take Plate";
	}
	
	@Override
	public void landedOn(Cylinder cylinder) {
		
	}
	
	@Override
	public float radius() {
		return plates > 0 ? 1.2f : 0f;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public void step() {
		if (topLife > 0) {
			topLife--;
			topPrev.set(top);
			top.add(topSpd);
		}
		
		final Player p = Gallery.instance().getIndividual(Player.class);
		// Breaks a plate when the player isn't rising and either wins a 50% roll or has z speed
		// below -1. The player must also have squared speed above 0.5 and be within squared
		// distance 8 (about 2.83 units). The check runs every step, so lasting contact can break
		// several plates in a row.
		if (plates > 0 && p.speed.z() <= 0d && (Math.random() > 0.5 || p.speed.z() < -1d) && p.speed.sqLen() > 0.5 && pos.asV3D().sub(p.pos).sqLen() < 8) shatter();
	}
	
	@Override
	public void render() {
		if (plates > 0) {
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().translatef(pos.p[0], pos.p[1], pos.p[2]);
			
			final float w = lerpWiggle();
			final float xz = 0.5f + sinWiggle(w, 0.01f);
			BogusCore.egl.modelviewMatrix().scalef(xz, 0.5f + cosWiggle(w, 0.01f), xz);
			
			// Ramp offset so the bottom plate uses index 16 - plates and the top remaining plate
			// index 15; with 10 plates the indices run 6 to 15.
			final int off = (MAX_PLATES - plates) & 0xff;
			
			final boolean topVisible = topLife > 0;
			
			// draw the flying top plate as well while it is still alive
			final int len = Math.min(topVisible ? plates + 1 : (((int) plates)), MAX_PLATES);
			for (int i = 0; i < len; i++) {
				// The extra plate at index plates is the flying one: it keeps the last colour set
				// and is shifted by its interpolated offset instead.
				if (topVisible && i == plates) {
					final V2F l = CellEntity.lerp(topPrev, top, BogusCore.getInterp());
					BogusCore.egl.modelviewMatrix().translatef(l.x(), l.y(), 0f);
				} else {
					material.diffuseColor = SHADOW_STAGES[off + i];
				}
				model.render();
				// Each plate sits 0.15 above the previous one in the scaled frame.
				BogusCore.egl.modelviewMatrix().translatef(0, 0, 0.15f);
			}
			
			BogusCore.egl.modelviewMatrix().pop();
		}
	}
	
}
