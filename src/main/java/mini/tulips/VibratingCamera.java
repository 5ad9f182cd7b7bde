/*
 * Camera whose look-at point shakes along Z: step flips mult's sign each time, so getLookat
 * offsets Z by plus and minus severity on alternate steps. The default severity of 0 gives no
 * shake.
 */
package mini.tulips;

import java.awt.Component;

import mini.breakout.Camera3D;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V3D;

public class VibratingCamera extends Camera3D {
	public VibratingCamera(InstanceList list, V3D pos, V3D lookat, V3D up, Component component,
			float desiredAspect, float fieldOfView, float zNear, float zFar) {
		super(list, pos, lookat, up, component, desiredAspect, fieldOfView, zNear, zFar);
	}
	
	private float severity = 0;
	private float mult = 1;
	@Override
	public void step() {
		super.step();
		mult *= -1;
	}
	public void setSeverity(float severity) {
		this.severity = severity;
	}
	@Override
	protected owg.util.euclidian.V3D getLookat() {
		return lookat.clone().add(0, 0, severity * mult);
	};
}
