/*
 * Draws a soft coloured ring that grows and fades until it removes itself. The constructor builds
 * one model from a transparent centre vertex, a rim of N+1 vertices at radius 1 in the given
 * colour, and an outer rim at radius 2 that is fully transparent, so colour falls off on both
 * sides of the rim. Each step widens the scale by growth, lowers alpha by 1/dur and rewrites only
 * the rim colours.
 */
package mini.tetris;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Bubble extends OwgEntity2D {
	HPRF model;
	ColorF.ColorFMutable aColor;
	final int N;
	final int dur;
	float growth;
	
	public Bubble(V2D pos, ColorF base, double growth, double alpha) {
		super(pos);
		this.growth = (float)growth;
		this.xScale = 0.5f;
		this.yScale = xScale;
		
		// dur is 90 to 119 steps, so a bubble that starts at alpha a lives about a*dur steps.
		dur = (int)(90+Math.random()*30);
		N = (int)(16+Math.random()*16);
		aColor = new ColorF.ColorFMutable(base).setAlpha((float) alpha);
		this.color = aColor;
		
		model = BogusCore.egl.genModel("Bubble"+id, true, false, 6, 2, false, 4, 0, 0);
		
		model.addIndex(0);
		// First vertex is always 0,0 and transparent
		model.addVertex(new VertexF(new float[2], null, new float[4], null, null));
		// The loop runs through i == N so that the last rim vertex repeats angle 0 and closes the
		// ring.
		for (int i=0; i<=N; i++) {
			float a = 2*(float)Math.PI*i/N;
			float h = Calc.fastCos(a), v = -Calc.fastSin(a);
			
			model.addVertex(new VertexF(new float[]{h, v}, null, aColor.c, null, null));

			model.addIndex(1+i);
		}
		model.addSequence(5);
		for (int i=0; i<=N; i++) {
			float a = 2*(float)Math.PI*i/N;
			float h = Calc.fastCos(a), v = -Calc.fastSin(a);
			
			model.addVertex(new VertexF(new float[]{h*2, v*2}, null, new float[]{0,0,0,0}, null, null));
			
			model.addIndex(1+i);
			model.addIndex(1+i+(N+1));
		}
		
		model.end(BogusCore.egl);
	}
	
	@Override
	public void step() {
		xScale += growth;
		yScale = xScale;
		aColor.c[3] = (float) (aColor.c[3] -1./dur);
		if (aColor.c[3] <= 0) {
			destroy();
		}
		else {
			float[] v = model.getVData();
			// off starts one stride in, which skips the centre vertex, and stops after N+1
			// vertices, so the outer rim stays transparent.
			int off = model.getVStride(), cp= model.getColorPointer();
			for (int i=0; i<=N; i++) {
				v[off+cp]     = aColor.c[0]*aColor.c[3];
				v[off+cp+1] = aColor.c[1]*aColor.c[3];
				v[off+cp+2] = aColor.c[2]*aColor.c[3];
				v[off+cp+3] = aColor.c[3];
				
				off += model.getVStride();
			}
			model.requestVUpdate();
			super.step();
		}
	}
	
	@Override
	public void destroy() {
		super.destroy();
		model.dispose(BogusCore.egl);
	}
	
	@Override
	public void render() {
		BogusCore.egl.modelviewMatrix().push();
		BogusCore.egl.modelviewMatrix().translated(pos.x(), pos.y(), 0.);
		BogusCore.egl.modelviewMatrix().scalef(xScale, yScale, 1);
		model.render();
		BogusCore.egl.modelviewMatrix().pop();
	}
	
}
