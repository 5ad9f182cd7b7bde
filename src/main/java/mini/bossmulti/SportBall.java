/*
 * A ball entity. Each step it dies once its solid box no longer overlaps the 864 by 400 screen
 * area. While it has speed, it hurts and dies on the first Bogus whose flesh box overlaps its own,
 * or dies when it overlaps any solid found through the solids quadtree. render2 adds a shadow and
 * a spin only while the ball is moving.
 */
package mini.bossmulti;

import bogus.core.BogusCore;

import fenlanix.entity.EntityStatePosF;
import fenlanix.entity.FenlanixEntityPosF;

import mini.bossmulti.placeable.Bogus;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.TextureLib;

public class SportBall extends FenlanixEntityPosF.FenlanixEntityVXF<V2F> implements YZRenderable,Ephemeral{
	public SportBall(InstanceList list, V2F pos, byte subimage) {
		super(list, pos);
		speed=new V2F();
		this.subimage=subimage;
	}
	private void die() {
		destroy();
	}
	/**
	 * A reused abort flag for the solids query, so stepping allocates no array. It is reset to
	 * false before each query.
	 */
	private final boolean[] abortPointer=new boolean[1];
	private static final byte ANGLE_HOLD_FOR=6, ANGLE_DENOMINATOR=24;
	private final byte subimage;
	private byte angleAnim;
	private static final float SCALE=8;
	@Override public void step() {
		// Cycles from 0 to 23. render2 divides it by ANGLE_HOLD_FOR, so the ball holds each of
		// four quarter-turn angles for six steps.
		angleAnim=(byte) ((angleAnim+1)%ANGLE_DENOMINATOR);
		if(!solidCollider.hasUnion(SCREEN_BOUNDS))
			{die();return;}
		if(!speed.isZero()) {
			Multiboss m=Multiboss.instance(Multiboss.class);
			for(Bogus b:m.boguses) if(b.flesh.hasUnion(fleshCollider))
				{die();b.hurt();return;}
			abortPointer[0]=false;
			// The task sets the flag on the first solid in a leaf that overlaps the ball, which
			// stops the traversal before it reaches further leaves.
			m.solids.consumeLeaves(solidCollider, q->{
				for(AABB2D s:q.set()) if(s.hasUnion(solidCollider)){
					abortPointer[0]=true;
					break;
				}
			}, abortPointer);
			if(abortPointer[0]) {die();return;}
		}
	}
	@Override public V2F getRenderPos() {return prev.pos.clone().makeAverage(state.pos,Multiboss.interp);}
	public V2F offset=new V2F();
	@Override public void render2() {
		boolean moving=!speed.isZero();
		if(moving) {
			// The shadow is drawn between push and pop, so its flattened 8 by 4 scale does not
			// carry over to the ball.
			BogusCore.egl.modelviewMatrix().push();
			BogusCore.egl.modelviewMatrix().scalef(SCALE,SCALE/2,0);
			BogusCore.egl.setBlendMode(BlendMode.MULTIPLY);
			BogusCore.egl.enableTexture2D(TextureLib.tex("shadow"), 0);
			BogusCore.egl.unitSquare.render();
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			BogusCore.egl.modelviewMatrix().pop();
		}
		BogusCore.egl.modelviewMatrix().translatef(offset.x(),offset.y(),0);
		if(moving) {
			BogusCore.egl.modelviewMatrix().rotatef((angleAnim/ANGLE_HOLD_FOR)*(float)Math.PI/2,0,0,1);
		}
		BogusCore.egl.modelviewMatrix().scalef(SCALE,SCALE,1);
		BogusCore.egl.enableTexture2D(TextureLib.tex("sportballs"), subimage);
		BogusCore.egl.unitSquare.render();
	}
	/**
	 * The solid box is 8 wide and 6 tall, with its bottom edge at the position. The flesh box
	 * below is 8 by 16, centred on the position.
	 */
	private final AABB2D solidCollider=new AABB2D() {
		private static final double
		HALF_WIDTH=4,HALF_HEIGHT=3;
		@Override public double getMinX() {return state.pos.x()-HALF_WIDTH;}
		@Override public double getMaxX() {return state.pos.x()+HALF_WIDTH;}
		@Override public double getMinY() {return state.pos.y()-HALF_HEIGHT*2;}
		@Override public double getMaxY() {return state.pos.y();}
	};
	private final AABB2D fleshCollider=new AABB2D() {
		private static final double
		HALF_WIDTH=4,HALF_HEIGHT=8;
		@Override public double getMinX() {return state.pos.x()-HALF_WIDTH;}
		@Override public double getMaxX() {return state.pos.x()+HALF_WIDTH;}
		@Override public double getMinY() {return state.pos.y()-HALF_HEIGHT;}
		@Override public double getMaxY() {return state.pos.y()+HALF_HEIGHT;}
	};
	private static final AABB2D SCREEN_BOUNDS=new AABB2D()
	{
		@Override public double getMinX() {return 0;}
		@Override public double getMaxX() {return 864;}
		@Override public double getMinY() {return 0;}
		@Override public double getMaxY() {return 400;}
	};
	@Override public void renderLerped(EntityStatePosF<V2F> lerped) {YZRenderable.super.render();}
}
