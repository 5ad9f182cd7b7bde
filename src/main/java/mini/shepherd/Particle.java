/*
 * A short-lived colored sprite launched upward in a random horizontal direction, slowed by 0.8 per
 * step and destroyed once it falls to deathZ. render turns it toward the camera and draws with
 * depth testing and face culling off, then turns both back on.
 */
package mini.shepherd;

import bogus.core.BogusCore;

import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;

public class Particle extends Entity {

	private final ColorF color;
	private final double deathZ;
	private double z, zspeed;

	public Particle(double x, double y, double z, ColorF color, double deathZ) {
		super(x, y);
		this.z = z;
		this.color = color;
		this.deathZ = deathZ;
		// Upward speed starts between 1 and 11; at 5 it turns downward after 7 steps.
		this.zspeed = 1 + Calc.random(10);
		setDirSpeed(Calc.random(360),Calc.random(4));
		setDepth(-2);
	}

	public void step() {
		x+=hspeed;
		y+=vspeed;
		z+=zspeed;
		zspeed-=0.8;
		// Checked after moving, so a particle started at or below deathZ dies on its first step.
		if(z<=deathZ)
		{
			destroy();
		}
	}

	public void render()
	{

		V3D pos = new V3D(x,y,z);
		V3D cam = Shepherd.me.cam.pos;

		// Vector from the particle to the camera, used to face the sprite.
		V3D off = cam.clone().sub(pos);

		BogusCore.egl.setDepthTestEnabled(false);
		BogusCore.egl.setCullFaceEnabled(false);

		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), pos.z());
		BogusCore.egl.modelviewMatrix().scalef(-1, 1, 1);

		// Turns about z toward the camera in the ground plane, then tilts about x by the camera's
		// elevation.
		BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, 0, off.x(), off.y()) - 1.5f, 0, 0, 1);
		BogusCore.egl.modelviewMatrix().rotatef((float)Calc.dir(0, pos.z(), Calc.dist(off.x(), off.y()), cam.z()) - 1.5f, 1, 0, 0);
		Shepherd.me.particle.render(0, 0, 0, 1, 1, 0, color);
		BogusCore.egl.modelviewMatrix().pop();

		// Both states end up enabled whatever they were before.
		BogusCore.egl.setDepthTestEnabled(true);
		BogusCore.egl.setCullFaceEnabled(true);
	}

}
