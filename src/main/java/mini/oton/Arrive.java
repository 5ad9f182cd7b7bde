/*
 * Drives an entry animation for linked decals. Once started, it clears the Arrive key in Oton and
 * sets its progress to 1. Each step after Oton holds that key again, the progress decays toward 0.
 * Decals query getOffsetFor, whose displacement scales with that progress, so they start pushed
 * outward and wobbling and settle at their placed positions.
 */
package mini.oton;

import mini.loan.entity.AbstractDecalOffset;
import mini.pacman.Decal;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;

public class Arrive extends EntityBase implements Placeable2D, AbstractDecalOffset, Startable2D {

	@Output
	private final LinkSet<AbstractDecalOffset, Decal> decals = AbstractDecalOffset.getLinkSet(this);
	
	private double prog=0;
	public Arrive(InstanceList list, V2D pos) {
		super(list);
		x = pos.p[0];
		y = pos.p[1];
	}

	@Override
	public V2D getOffsetFor(Decal decal) {
		// The x offset scales the decal's distance from x 432, half the 864-wide camera view. For
		// example, a decal at 532 with prog 1 gets xx 100 and shifts 70 right, and the sine term
		// adds up to 90 vertically. Both offsets are zero at prog 0.
		double xx = decal.pos.p[0]-432;
		return new V2D(prog*xx*0.7, Math.sin(prog*Math.PI*2+decal.pos.p[0]-decal.pos.p[1])*prog*90);
	}
	private double x, y;
	@Override
	public void setLocation(double x, double y, boolean tentative) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public String getDefaultName() {
		return "Arrive";
	}

	@Override
	public String getName() {
		return "Arrive";
	}

	@Override
	public void setName(String newName) {
		
	}

	/**
	 * BeginStep event, called before the step event.
	 */
	@Override
	public void beginStep() {
		
	}

	/**
	 * Step event, called at a fixed rate through the game's lifetime.
	 */
	@Override
	public void step() {
		if (Oton.instance().hasKey(Arrive.class)) {
			if (prog > 0) {
				prog = Calc.approachDiv(prog, 0, 16);
			}
		}
	}

	/**
	 * EndStep event, called after the step event.
	 */
	@Override
	public void endStep() {
		
	}

	/**
	 * Render event, called once per frame. 
	 */
	@Override
	public void render() {
		
		
		
	}

	@Override
	public void start() {
		Oton.instance().removeKey(Arrive.class);
		prog = 1;
	}

}
