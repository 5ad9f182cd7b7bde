package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL3;

import owg.util.Calc;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TextureLib;

/**
 * A strut between two vertices. While editing it reprices itself into the editor's cost as it is
 * stretched; once simulating it keeps its edit-time length and turns the length difference into
 * stress, breaking when stress passes 1.
 */
public class BridgeEdge extends Selectable implements Ephemeral{
	private static final int BASE_COST=50;
	private static final int DISTANCE_COST=1;
	private static final ColorF COL=ColorF.DKGRAY;
	private static final float R=4;
	public static final double MAX_LENGTH=120;
	public static final double MAX_DEFORM=1.33;
	BridgeEditor editor;
	BridgeVertex v1,v2;
	double origLength,actualLength;
	V2D dir;

	boolean road;
	int cost;//Cost of this edge, for budgetary purposes, not actual length
	
	boolean simulating;
	//When simulating, the edge's color goes from green to red to show how much stress it's under
	float stress;
	
	/**Creates an edge between two vertices.
	 * Registers the edge with both vertices
	 */
	public BridgeEdge(InstanceList list,BridgeEditor ed,BridgeVertex v1,BridgeVertex v2,boolean road){
		// The position is kept equal to v1's position; moved(v1) keeps it in sync, and move()
		// relies on that to find v2's offset.
		super(list,v1.pos.clone(),9);
		editor=ed;
		Bridge.instance().registerIndividual(this);
		simulating=false;
		assert v1!=v2;
		// Both vertices must list this edge before moved() or destroy() run, so their link sets
		// match the v1/v2 fields.
		v1.add(this);
		v2.add(this);
		this.v1=v1;
		this.v2=v2;
		color=COL;
		this.texture=TextureLib.tex("edge");
		dir=new V2D();
		origLength=0;
		cost=0;
		actualLength=0;
		// Runs before road is set and calls generateMarkers again, so the edge's first cost is
		// added to the editor here.
		moved(v2);
		this.road=road;
		generateMarkers();
		
	}
	@Override
	public void endStep(){
		if (simulating){
			// moved() reads v1 and v2, so this must run before destroy() clears them.
			moved(v1);
			if (stress>1){
				//bridge broke
				new MassExplosion(list,v1.pos.clone().makeAverage(v2.pos, 0.5),v1.pos.distance(v2.pos)/2);
				destroy();
				Audio.play("SMASH"+(int)(1+Math.random()*5), null, 0.75, null, 0.95+Math.random()*0.1);
			}
		}
		super.endStep();
	}
	@Override
	public void destroy() {
		super.destroy();
		// Takes this edge's last cost out of the budget; cost is only updated while not
		// simulating, so the value removed is the edit-time price.
		editor.cost-=cost;
		if (v1!=null){
			v1.remove(this);
			v1=null;
		}
		if (v2!=null){
			v2.remove(this);
			v2=null;
		}
		Bridge.instance().unregisterIndividual(this);

	}
	@Override
	public boolean isMovable() {
		if (v1.isMovable()&&v2.isMovable()) return true;
		return false;
	}
	@Override
	public boolean isDestructible() {
		return true;
	}
	@Override
	public void move(V2D newPos) {
		// Keeps the edge's length and angle while dragging: v2 keeps its offset from v1, which
		// sits at pos.
		V2D offset=v2.pos.clone().sub(pos);
		v1.move(newPos);
		v2.move(newPos.clone().add(offset));
	}
	@Override
	public Object drop() {
		v1.drop();
		// v2 can already be null if the drop on v1 destroyed this edge.
		if (v2!=null) v2.drop();
		generateMarkers();
		return this;
	}
	/**Called by a BridgeVertex when this edge has changed length, as it's moving around or whatever*/
	public void moved(BridgeVertex which) {
		if (which==v1){
			pos.set(v1.pos);
		}
		actualLength=v1.pos.distance(v2.pos);
		if (simulating){
			//bridge deformation!
			stress=(float) (Math.max(0, (Math.abs(origLength-actualLength)-0.5))/(MAX_DEFORM-0.5));
		}else{
			// Swaps out the old cost for the new one, so the editor total stays the sum of the
			// edges. For example, a length of 80.7 costs (int)(50+80.7) = 130.
			editor.cost-=cost;
			origLength=actualLength;
			cost=(int) (BASE_COST+origLength*DISTANCE_COST);
			editor.cost+=cost;
		}
		// A zero length keeps the old direction so there is no divide by zero.
		if (actualLength>0) dir.set(v2.pos).sub(v1.pos).multiply(1/this.actualLength);
		generateMarkers();
	}
	/**Named poorly; returns the point on this edge closest to the cursor*/
	@Override
	public V2D getNearestPoint(V2D cursor) {
		V2D offset=cursor.clone().sub(v1.pos);
		double d=dir.dot(offset);
		// Clamps the projection to the segment, so points past either end snap to v1 or v2.
		d=Calc.limit(d,0,actualLength);
		return offset.set(v1.pos).add(dir,d);
	}
	/**This method does some peculiar math whose raison d'etre is to identify how far along this segment a given point is, as if 
	 * this edge was a line and point 1 was the origin. */
	public double getDirOffset(V2D cursor){
		V2D offset=cursor.clone().sub(v1.pos);
		return dir.dot(offset);
	}
	/**Called by a BridgeVertex when it's destroyed, to notify this edge that it should destroy itself too*/
	public void destroy(BridgeVertex which){
		// Clears the dying vertex first so destroy() does not call remove on it while it is
		// iterating its links.
		if (v1==which) v1=null; else if (v2==which) v2=null; else assert false: this+" notified of destruction of non-attached vertex "+which;
		destroy();
	}
	public boolean connects(BridgeVertex v){
		if (v1==v||v2==v) return true;
		return false;
	}
	
	public BridgeVertex oppositeOf(BridgeVertex bridgeVertex) {
		// Returns v1 for any vertex that is not v1, including ones that are not attached.
		if (v1==bridgeVertex) return v2;
		return v1;
	}
	protected void reassign(BridgeVertex from,BridgeVertex to){
		if (v1==from){
			// An edge with both ends at the same vertex would be changed here at v1 only.
			assert v2 != from: this+" is doubly connected to "+from;
			v1=to;
			v1.add(this);
			// to.add(this) fails its assertion if the edge is already attached there. from is not
			// told to drop the link; the caller must handle that.
			moved(v1);
		}else if (v2==from){
			v2=to;
			v2.add(this);
			moved(v2);
		}else{
			assert false: this+" cannot be reassigned from "+from+" because it has no connection to it (v1="+v1+", v2="+v2+")"; 
		}
	}
	@Override
	public void render() {
		BogusCore.egl.enableTexture2D(texture,this.road?1:0);
		double h=dir.x();
		double v=dir.y();
		// The texture repeats once every 20 units of edit-time length, so it stretches instead of
		// sliding during the simulation.
		float tx=(float) (origLength/20);
		if (simulating){
			BogusCore.egl.setColor(ColorF.GREEN.getMutableCopy().mix(ColorF.RED, stress));
		}else{
			if (markers.isEmpty()){
				BogusCore.egl.setColor(color);
			}else{
				BogusCore.egl.setColor(Bridge.ERROR_C);
			}
		}
		ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		im.glBegin(false, GL3.GL_TRIANGLE_STRIP,2,false,0,2);	
		// (v,-h) is the normal to dir, so the strip is 2*R wide and centred on the segment.
		im.glTexCoord2f(0, 0); im.glVertex2d(v1.pos.p[0]+v*R,v1.pos.p[1]-h*R);
		im.glTexCoord2f(0, 1); im.glVertex2d(v1.pos.p[0]-v*R,v1.pos.p[1]+h*R);
		im.glTexCoord2f(tx, 0); im.glVertex2d(v2.pos.p[0]+v*R,v2.pos.p[1]-h*R);
		im.glTexCoord2f(tx, 1); im.glVertex2d(v2.pos.p[0]-v*R,v2.pos.p[1]+h*R);
		im.glEnd();
		
	}
	@Override
	public void renderGlow(double glow) {
		BogusCore.egl.disableTexture();
		BogusCore.egl.setBlendMode(BlendMode.ADD);
		BogusCore.egl.setColor(new ColorF.ColorFMutable(color).mix(ColorF.BLACK,(float)glow/2));
		double s=glow*4;
		double h=dir.x();
		double v=dir.y();
		BogusCore.egl.setColor(color);
		ImmediateModeWrapper<GL3> im = BogusCore.egl.immediateMode();
		im.glBegin(false, GL3.GL_TRIANGLE_STRIP,2,false,0,0);	
		// The glow quad is widened by s on each side and lengthened by s beyond each end.
		im.glVertex2d(v1.pos.p[0]-s*h+v*(R+s),v1.pos.p[1]-s*v-h*(R+s));
		im.glVertex2d(v1.pos.p[0]-s*h-v*(R+s),v1.pos.p[1]-s*v+h*(R+s));
		im.glVertex2d(v2.pos.p[0]+s*h+v*(R+s),v2.pos.p[1]+s*v-h*(R+s));
		im.glVertex2d(v2.pos.p[0]+s*h-v*(R+s),v2.pos.p[1]+s*v+h*(R+s));
		im.glEnd();
		BogusCore.egl.setBlendMode(BlendMode.NORMAL);
	}
	
	public void assertSymmetry() {
		if (getClass().desiredAssertionStatus()){ //If assertions are enabled
			assert v1 == null || v1.links.contains(this): this+": Asymmetry detected (v1.links="+(v1==null?"null":v1.links.toString())+")";
			assert v2 == null || v2.links.contains(this): this+": Asymmetry detected (v2.links="+(v2==null?"null":v2.links.toString())+")";
		}
	}
	
	@Override
	public void beginSimulation() {
		simulating=true;
		// An edge that still has markers, which means it is too long, is taken out before the
		// simulation starts.
		if (!markers.isEmpty()){
			destroy();
		}
	}
	@Override
	public String toString(){
		String v1s=v1.toString();
		int v1i=v1s.indexOf('_');
		String v2s=v2.toString();
		int v2i=v2s.indexOf('_');
		// Keeps the first character and whatever follows the first '_'. If there is no '_',
		// indexOf returns -1, so the whole string follows that first character.
		v1s=v1s.substring(0,1)+v1s.substring(v1i+1, v1s.length());
		v2s=v2s.substring(0,1)+v2s.substring(v2i+1, v2s.length());
		return ((road)?"Road":"Girder")+" {"+v1s+"->"+v2s+"}";
	}
	/**Called by the editor when the player tries to toggle the road setting. Returns the new road setting. */
	public boolean toggleRoad() {
		road=!road;
		generateMarkers();
		return road;
	}
	/**Adds any whiny markers that this edge can add describing why it's an unsatisfactory 
	 * thankless edge not appreciated by any of the bridge builders in the valley. mostly about how long it is. */
	@Override
	public void generateMarkers(){
		markers.clear();
		// Uses the edit-time length, so stretching during the simulation never adds this marker.
		if (origLength > MAX_LENGTH){
			markers.add(Marker.TOO_LONG);
		}
	}
	
}
