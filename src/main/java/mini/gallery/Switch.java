/*
 * Wall switch that toggles whether the player collides with paintings. Each click flips the
 * player's flag, shows a status message, records in the gallery state that the switch has been
 * used, and plays a switch sound at a slightly random pitch. The ON or OFF model and portrait are
 * read from the player's flag on every call, so they always match it.
 */
package mini.gallery;

import audio.Audio;

import bogus.core.BogusCore;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3F;
import owg.util.opengl.ObjModel;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Switch extends InteractiveEntity implements Speaker {
	
	final ObjModel on = ObjModel.get(BogusCore.egl, Global.contentRelative("switch ON.obj"), null, null);
	final ObjModel off = ObjModel.get(BogusCore.egl, Global.contentRelative("switch OFF.obj"), null, null);
	/**
	 * Sound position: the ON model's median point, placed at z 0.
	 */
	final double[] pos = new V3F(TV.medianPoint(on), 0).toDouble();
	
	public Switch(InstanceList list) {
		// No position is passed; the sound uses the pos field above instead.
		super(list, null);
	}
	
	@Override
	public void mouseOver() {
	
	}
	
	@Override
	public void mouseLeave() {
	
	}
	
	@Override
	public void mouseClicked() {
		final Player player = Gallery.instance().getIndividual(Player.class);
		player.collideablePaintings = !player.collideablePaintings;
		// The message stays for 120 units of the HUD timer.
		speak(player.collideablePaintings ? "EXPERIMENTAL FEATURE STATUS:\nPAINTING_COLLISIONS_ON\n\nProceed with caution!" : "EXPERIMENTAL FEATURE STATUS:\nPAINTING_COLLISIONS_OFF\n\nProceed as usual!", 120);
		Gallery.state().put(Switch.class);
		// Pitch varies between 0.9 and 1.1.
		Audio.play("lightswitch", pos, 1, null, 0.9 + Math.random() * 0.2);
	}
	
	private boolean on() {
		return Gallery.instance().getIndividual(Player.class).collideablePaintings;
	}
	
	@Override
	public String description() {
		// Before the first click the text hides what the switch does; afterwards it names the
		// action the next click will take.
		return Gallery.state().hasKey(Switch.class) ? (on() ? "De-solidify Paintings" : "Solidify Paintings") : "Activate Mystery Switch";
	}
	
	@Override
	public Tex portrait() {
		return TextureLib.tex(on() ? "switch ON" : "switch OFF");
	}
	
	@Override
	public void dropped() {
	
	}
	
	@Override
	public void landedOn(Cylinder cylinder) {
	
	}
	
	@Override
	public float radius() {
		return 0;
	}
	
	@Override
	public boolean isSolid() {
		return false;
	}
	
	@Override
	public boolean isSurface() {
		return false;
	}
	
	@Override
	public void step() {
	
	}
	
	@Override
	public void shadow(MatrixStack mv) {
	
	}
	
	@Override
	public void render() {
		(on() ? on : off).render();
	}
}
