/*
 * A 3D drummer model in the disco level that animates to the beat. Each thump toggles a target
 * frame between 0 and 9. render eases the current frame toward that target, poses the armature and
 * model, and then draws. It registers with Disco.me when built, so the disco must be initialized
 * first.
 */
package loc.disco;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.Armature;
import owg.util.opengl.ObjModel;

import world.Global;

public class Drummer extends EntityBase implements Thumpable, Placeable2D
{
	// Model -----------------------------------------------------------
	private Armature armature = Armature.get(Global.contentRelative("djDrummer.bvh"));
	private ObjModel model = ObjModel.get(BogusCore.egl, Global.contentRelative("djDrummer.obj"), armature, null);

	private int goalFrame = 0;
	private double frame = 0;

	private V2D pos;

	public Drummer(V2D pos)
	{
		super(Disco.me.getList());
		this.pos = pos;
		Disco.me.addThumpable(this);
	}

	@Override
	public void beginStep()
	{
	}

	@Override
	public void step()
	{
	}

	@Override
	public void endStep()
	{
	}

	@Override
	public void render()
	{
		if (!Disco.me.isPaused())
		{
			// Eased only while unpaused, so the pose freezes on pause; the fractional frame is
			// truncated to an int when posed.
			frame = (float) Calc.approachDiv(frame, goalFrame, 18);
			armature.computeFrame((int) frame, 0.3f, false);
			model.updateToArmature();
		}

		// Alpha testing drops texels below 0.7 and is switched off after drawing so later renders
		// are unaffected.
		BogusCore.egl.setAlphaTestEnabled(true);
		BogusCore.egl.setAlphaTestThreshold(0.7f);
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), 0);
		// Scaled 20 times in plane and flattened in depth; the 3.14 rotation about z turns the
		// model nearly half a turn.
		BogusCore.egl.modelviewMatrix().scalef(20, 20, 0.275f);
		BogusCore.egl.modelviewMatrix().rotatef(3.14f, 0, 0, 1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
		BogusCore.egl.setAlphaTestEnabled(false);
	}

	@Override
	public void thump(int beatId, float intensity)
	{
		// Alternates between 0 and 9 on each beat, ignoring beat number and intensity.
		goalFrame = goalFrame == 0 ? 9 : 0;
	}

	@Override
	public void setLocation(double x, double y, boolean tentative)
	{
		pos.set(x, y);
	}

	@Override
	public double getX()
	{
		return pos.x();
	}

	@Override
	public double getY()
	{
		return pos.y();
	}

	@Override
	public String getDefaultName()
	{
		return getClass().getSimpleName();
	}

	@Override
	public String getName()
	{
		return name;
	}

	private String name;

	@Override
	public void setName(String newName)
	{
		name = newName;
	}
}
