/*
 * Carries power through a graph of linked entities. Input links forbid self references and output
 * links forbid cycles. On start, each entity with no inputs seeds a push. push applies the new
 * state through the powered/unpowered callbacks, then recurses into every output with the signal
 * that output2 chooses. When renderWire is true, each output gets a zig-zag pipe mesh in towards.
 * output() records whether that pipe is powered, and render draws it with the on or off texture;
 * destroy disposes the meshes.
 */
package mini.arms;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.util.HashMap;
import java.util.Map;

import loc.Masked;

import mini.owg.MinEntity;

import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.linking.Output;
import owg.util.euclidian.V2D;
import owg.util.opengl.GLRenderable;
import owg.util.opengl.ImmediateModeWrapper;

public abstract class Powered extends MinEntity 
implements Placeable2D, Startable2D, Masked {

	/**
	 * ON latches: once powered, later off signals are ignored. ON_AND_OFF follows every change.
	 */
	public static enum RespondsTo {
		ON,
		ON_AND_OFF;
	}

	@Input protected final
	LinkSet<Powered, Powered> input =
	new LinkSet<Powered, Powered>(this,
			Powered.class, LinkConstraints.noSelfReferences);
	/**
	 * push recurses along these links, so a cycle would recurse without end.
	 */
	@Output protected final
	LinkSet<Powered, Powered> output = 
	new LinkSet<Powered, Powered>(this,
			Powered.class, LinkConstraints.noCycles);
	
	@Override public void start() {
		// Wires are built before the push so output() finds an entry for each target in towards.
		if(renderWire()) generateRenderable();
		// Only roots push; all other entities are reached through their sources' recursive pushes.
		if(input.size() == 0) this.push(true, previouslyPowered);
	}
	
	private boolean generated = false;
	/**
	 * Maps each output target to its pipe mesh and whether that pipe currently carries power.
	 */
	private final HashMap<Powered, Pair<GLRenderable, Boolean>> towards = 
			new HashMap<Powered, Pair<GLRenderable, Boolean>>();
	
	public void push(boolean initialize, boolean powered) {
		// entities that only respond to ON stay powered once switched on
		if(powerType == RespondsTo.ON &&
				previouslyPowered && !powered) return;
		// initialize forces a callback even when the state is unchanged. Outputs below are pushed
		// on every call, changed or not.
		if(initialize || powered != previouslyPowered) {
			// Assigns and tests at once: the new state is stored before the callback runs.
			if((previouslyPowered = powered))
				powered(initialize);
			else unpowered(initialize);
		}
		for(Link<? extends Powered, ? super Powered> l :	
					output) {
			Powered p = l.getOwner();
			// Each target receives its own signal, computed by output(), which also updates the
			// pipe's powered flag.
			p.push(initialize, output(p));
		}
	}
	
	private void clearRenderable() {
		for(Map.Entry<Powered, Pair<GLRenderable, Boolean>> p :
				towards.entrySet()) {
			p.getValue().a.dispose(BogusCore.egl);
		}
		towards.clear();
	}
	
	@Override public void destroy() {
		clearRenderable();
		super.destroy();
	}
	
	/**
	 * DIVISOR is the length of one pipe segment; PIPE_HEIGHT is its thickness.
	 */
	private static final int DIVISOR = 24;
	private static final double PIPE_HEIGHT = 8,
			PIPE_HALF = PIPE_HEIGHT / 2;
	// Builds one zig-zag pipe strip from this entity to each of its outputs
	private void generateRenderable() {
		clearRenderable();
		for(Link<? extends Powered, ? super Powered> l :	
					output) {
			Powered p = l.getOwner();
			ImmediateModeWrapper<GL3> im =
					BogusCore.egl.immediateMode();
			towards.put(p, new Pair<GLRenderable, Boolean>
				(im.glBegin(true, GL.GL_TRIANGLE_STRIP, 2, false, 0, 2), false));
			// Counts whole segments per axis: dx = 100 gives h = 4 and hS = 25.
			int h = (int)Math.abs(p.pos.x() - pos.x()) / DIVISOR,
					v = (int)Math.abs(p.pos.y() - pos.y()) / DIVISOR;
			double hS = (p.pos.x() - pos.x()) / h,
					vS = (p.pos.y() - pos.y()) / v;
			boolean hOrV = true;
			boolean first = true;
			V2D newQ,
				at = pos.clone();
			// Alternates horizontal and vertical segments. When one axis runs out, its counter is
			// set to -1 and the other axis takes the remaining steps; h = 2, v = 1 gives H, V, H.
			while(h > 0 || v > 0) {
				newQ = at.clone();
				V2D hP = new V2D();
				if(h == 0) --h;
				if(v == 0) --v;
				// hP is the half-thickness offset perpendicular to this segment's direction.
				if((hOrV || v <= 0) && h > 0) {
					newQ.add(hS, 0);
					hP = new V2D(0, PIPE_HALF);
					--h;
				} else {
					newQ.add(0, vS);
					hP = new V2D(PIPE_HALF, 0);
					--v;
				}
				// Only the first segment emits its starting edge; later segments reuse the
				// previous end edge in the strip.
				if(first) {
					im.glTexCoord2d(0, 1);
					im.glVertex2d
						(at.x() + hP.x(), at.y() + hP.y());
					im.glTexCoord2d(0, 0);
					im.glVertex2d
						(at.x() - hP.x(), at.y() - hP.y());
				}
				// u alternates between 1 and 0, so the texture mirrors across consecutive
				// segments.
				if(hOrV) im.glTexCoord2d(1, 1);
				else im.glTexCoord2d(0, 1);
				// Shifts this vertex by PIPE_HEIGHT along x on turns where hOrV is set, and along
				// y otherwise. The shift is skipped once that axis's counter is -1.
				im.glVertex2d(
					newQ.x() + hP.x() +
						((!hOrV || h <= -1)? 0 : PIPE_HEIGHT),
						newQ.y() + hP.y() + 
						((hOrV || v <= -1)? 0 : PIPE_HEIGHT)
						);
				if(hOrV) im.glTexCoord2d(1, 0);
				else im.glTexCoord2d(0, 0);
				im.glVertex2d
					(newQ.x() - hP.x(), newQ.y() - hP.y());
				first = false;
				hOrV = !hOrV;
				at = newQ;
			}
			im.glEnd();
		}
		// Lets output() build the wires lazily if it is called before start.
		generated = true;
	}
	
	@Override public final void render() {
		for(Pair<GLRenderable, Boolean> r : towards.values()) {
			// Powered pipes show the animated on texture; unpowered pipes show frame 0 of the off
			// texture.
			if(r.b)
			BogusCore.egl.enableTexture2D(Arms.instance(Arms.class).on,
					Arms.instance(Arms.class).sixteenstage / 4);
			else
			BogusCore.egl.enableTexture2D(Arms.instance(Arms.class).off,
					0);
			r.a.render();
		}
		this.render2();
	}
	
	public abstract void render2();

	/**
	 * @return whether wires to the outputs are drawn and their powered state tracked
	 */
	protected abstract boolean renderWire();
	
	/**
	 * Without wires this just delegates. Otherwise it replaces the target's pair, keeping the mesh
	 * and storing the new flag; it relies on towards having an entry for p.
	 */
	public boolean output(Powered p) {
		if(!this.renderWire()) return this.output2(p);
		if(!generated) generateRenderable();
		boolean b = this.output2(p);
		towards.put(p, new Pair<GLRenderable, Boolean>(
				towards.get(p).a,
				b));
		return b;
	}
	
	public abstract boolean output2(Powered p);
	
	protected final RespondsTo powerType;
	
	public Powered(InstanceList list, V2D pos, RespondsTo powerType,
			boolean previouslyPowered) {
		super(list, pos);
		this.powerType = powerType;
		// Field initializers run before this body, so the false at its declaration does not
		// override this value.
		this.previouslyPowered = previouslyPowered;
	}
	
	/**
	 * Receives push's initialize flag.
	 */
	public abstract void powered(boolean legal);
	public abstract void unpowered(boolean legal);
	
	protected boolean previouslyPowered = false;
}
