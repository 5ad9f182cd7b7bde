package mini.bridge;

import bogus.core.BogusCore;

import java.util.HashSet;

import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/**
 * Every edge in links has this vertex as v1 or v2, and each edge appears in links only once.
 */
public abstract class BridgeVertex extends Selectable {//constant: // all edges attached to a vertex have an endpoint (v1 or v2) at the vertex



	HashSet<BridgeEdge>links;//No duplicate entries
	boolean simulating;

	public BridgeVertex(InstanceList list,V2D pos,ColorF baseColor) {
		// A random depth from 1 to 8. It is picked again every step while simulating.
		super(list,pos,1+(int) (Math.random()*8));
		Bridge.instance().registerIndividual(this);
		simulating=false;
		texture=TextureLib.tex("bpt");
		xScale=.25f;
		yScale=.25f;
		color=baseColor;
		links=new HashSet<BridgeEdge>();
	}
	/**Returns this position. kinda pointless but necessary override */
	@Override
	public V2D getNearestPoint(V2D cursor) {
		return pos.clone();
	}
	@Override
	public void endStep(){
		super.endStep();
		if (simulating){
			setDepth(1+(int) (Math.random()*8));
		}
	}
	@Override
	public void destroy(){
		super.destroy();
		// e.destroy(this) makes e clear its reference to this vertex before calling remove, but
		// the other end still removes the edge from its own set. Edges only remove themselves from
		// links through remove(); the caller must handle this loop running over links while that
		// happens.
		for (BridgeEdge e:links) e.destroy(this);
		Bridge.instance().unregisterIndividual(this);
	}
	@Override
	public void revive(){
		// Registers the vertex again to match the unregister call in destroy().
		Bridge.instance().registerIndividual(this);
		super.revive();
	}
	public void remove(BridgeEdge bridgeEdge) {
		boolean b = links.remove(bridgeEdge);
		assert b : this+" trying to remove non-attached edge "+bridgeEdge;
	}
	public void assertSymmetry(){
		if (getClass().desiredAssertionStatus()){ //If assertions are enabled
			for (BridgeEdge e:links) if (e.v1 != this && e.v2 != this) throw new AssertionError(this+": Asymmetry detected at "+e+" (v1="+e.v1+", v2="+e.v2+")");
		}
	}
	public void add(BridgeEdge bridgeEdge) {
		boolean b = links.add(bridgeEdge);
		assert b : this+" trying to add already attached edge "+bridgeEdge;
	}
	@Override
	public void render() {
		if (markers.isEmpty()) {
			BogusCore.egl.setColor(color);	
		}else{
			BogusCore.egl.setColor(Bridge.ERROR_C);
		}
		drawTexture(this.texture,this.imageIndex,pos,this.orientation,xScale,yScale, 0);//what if the pos varies from frame to frame (ie shake)
	}
	@Override
	public void renderGlow(double glow) {
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setColor(new ColorF.ColorFMutable(color).mix(ColorF.BLACK,(float)glow/2));
		drawTexture(this.texture,this.imageIndex,pos,this.orientation,xScale*(1+glow),yScale*(1+glow), 0);//what if the pos varies from frame to frame (ie shake)
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
		
	}
	@Override
	public void beginSimulation() {
		simulating=true;
	}
}
