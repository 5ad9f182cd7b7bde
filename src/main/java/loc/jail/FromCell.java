/*
 * Fades a black overlay over the 864x486 camera view. Once it is fully dark, it sets a one-shot
 * player x override and switches the editor to the station map, then fades back out and destroys
 * itself.
 */
package loc.jail;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;

import mini.owg.MinEntity;

import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

import world.Global;

public class FromCell extends MinEntity {

	public FromCell() {
		super(HMinigame.me.list, new V2D(0, 0));
		this.setDepth(-1000);
	}

	private boolean in = true;
	private float alpha = 0;

	@Override
	public void step() {

		if (in) {
			// At 0.03 per step, alpha passes 1 after 34 steps.
			alpha += 0.03f;
			if (alpha >= 1) {
				Jail.me.overrideBogus = new Double(1823);
				Jail.me.editor.gotoMap(Global.contentRelative("levels/station.dat"));
				in = false;
			}

		} else {
			alpha -= 0.04f;
			if (alpha <= 0) destroy();
		}
	}

	@Override
	public void render() {
		BogusCore.egl.setColor(new ColorF(ColorF.BLACK, alpha));
		Shape.drawRectangle(true, (float) Jail.me.camera.pos.x(), (float) Jail.me.camera.pos.y(), 864, 486);
		BogusCore.egl.setColor(ColorF.WHITE);
	}
}
