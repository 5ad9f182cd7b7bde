/*
 * While it is the gallery's active TV, each step draws a scene into the shared television
 * framebuffer through the supplied program. On top go quads for paintings placed too close to it,
 * then reflection and damage layers. render maps that framebuffer, or a random static frame when
 * the TV is not active, onto material 1 of the model. Clicks either destroy the too-close
 * paintings or add damage that eventually deforms the mesh.
 */
package mini.gallery;

import static bogus.core.BogusCore.egl;

import audio.Audio;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;
import java.util.function.Function;

import mini.collage.ScaledTex;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class TV extends TooCloseInteractiveEntity implements Disposable {
	
	private final ObjModel model;
	private final Consumer<V3F> program;
	private final V3D normal;
	/**
	 * Untouched copy of the model's vertices, so each deformation rebuilds from the original shape
	 * instead of adding to earlier ones.
	 */
	private final float[] data;
	
	/**
	 * Returns the centre of the vertices' bounding box. min and max are seeded from offset 3 and
	 * the scan starts at the third vertex, so the first vertex takes no part. Example: scanned x
	 * values 2, -1 and 5 give (-1 + 5) / 2 = 2.
	 */
	public static float[] medianPoint(ObjModel model) {
		float[] max = new float[3];
		float[] min = new float[3];
		float[] verts = model.getVertices();
		System.arraycopy(verts, 3, max, 0, 3);
		System.arraycopy(verts, 3, min, 0, 3);
		for (int i = 2; i < verts.length / 3; i++) {
			minmax(i * 3 + 0, 0, verts, min, max);
			minmax(i * 3 + 1, 1, verts, min, max);
			minmax(i * 3 + 2, 2, verts, min, max);
		}
		
		float[] result = new float[3];
		for (int i = 0; i < 3; i++) {
			result[i] = (min[i] + max[i]) / 2f;
		}
		return result;
	}
	
	private static void minmax(int offset, int offset2, float[] data, float[] min, float[] max) {
		if (data[offset] < min[offset2]) {
			min[offset2] = data[offset];
		}
		if (data[offset] > max[offset2]) {
			max[offset2] = data[offset];
		}
	}
	
	/**
	 * @param paintingListeners list to add self to for notification of painting creation
	 */
	public TV(InstanceList list, ObjModel model, Consumer<V3F> program, List<PaintingListener> paintingListeners) {
		super(list, new V3F(medianPoint(model), 0), paintingListeners);
		this.model = model;
		this.program = program;
		// Reads one normal at three times the triangle index stored 16 entries past material 1's
		// face index; it drives the reflection fade and the painting layout.
		this.normal = new V3D(model.getNormals(), model.getTriangleIndices()[model.getFaceMaterialIndex(1) + 16] * 3);
		this.data = new float[model.getVertices().length];
		System.arraycopy(model.getVertices(), 0, this.data, 0, this.data.length);
	}

	/**
	 * Set on every step to whether this is the gallery's active TV; render reads it to choose the
	 * framebuffer or static.
	 */
	private boolean owner = false;
	@Override
	public void step() {
		Gallery g = Gallery.instance(Gallery.class); 
		if (owner = g.activeTV == this) {
			if (dirty) {
				if (this.paintings != null) this.paintings.dispose(egl);
				this.paintings = generatePaintingsModel(g, .4f, this.tooClose.keySet(), p->placed.get(p).p);
				dirty = false;
			}
			egl.pushAttribs(-1);
			egl.projectionMatrix().push();
			egl.modelviewMatrix().push();
			{
				egl.resetAttribs(-33l);
				egl.setScissorEnabled(true);
				egl.useDefaultProgram();
				egl.enableFramebuffer(g.television);
				int w = g.television.getTextureWidth(), h = g.television.getTextureHeight();
				egl.setViewport(0, 0, w, h);
				egl.setScissor(0, 0, w, h);
				egl.projectionMatrix().identity();
				egl.projectionMatrix().ortho(1, -1, -1, 1, -2, 2);
				egl.modelviewMatrix().identity();
				egl.modelviewMatrix().push();
					this.program.accept(this.pos);
				egl.modelviewMatrix().pop();
				// The mesh only holds quads for too-close paintings; each vertex's third texture
				// coordinate selects the layer in the texture array.
				if (!tooClose.isEmpty()) {
					egl.setBlendMode(BlendMode.NORMAL);
					egl.useProgram(g.array);
					// 35866 = GL_TEXTURE_2D_ARRAY
					egl.enableTexture(35866, 0, g.paintingTexArray, 256, 256, g.paintings);
					this.paintings.render();
					egl.useDefaultProgram();
				}
				egl.setBlendMode(BlendMode.MULTIPLY);
				egl.enableTexture2D(TextureLib.tex("dialog back"), 0);
				egl.unitSquare.render();
				
				egl.setBlendMode(BlendMode.ADD);
				egl.enableTexture2D(TextureLib.tex("tv reflection"), 0);
				// Alpha is 1 minus the dot of the lookat-to-camera unit direction with the normal.
				// Viewing along the normal (dot 1) hides the reflection, and a grazing view (dot
				// 0) shows it fully.
				egl.setColor(ColorF.WHITE.deriveAlpha(1f - (float)g.camera.pos.clone().sub(g.camera.lookat).normalize().dot(normal)));
				egl.unitSquare.render();
				
				//render damage onto the TV
				if (damage > 0) {
					// Damage 1 picks frame 0, and any damage from 6 up picks frame 5.
					int d = Math.min(5, this.damage - 1);
					//render dark
					egl.setColor(ColorF.WHITE);
					egl.setBlendMode(BlendMode.MULTIPLY);
					egl.enableTexture2D(TextureLib.tex("tv break dark"), d);
					egl.unitSquare.render();
					egl.setBlendMode(BlendMode.ADD);
					egl.enableTexture2D(TextureLib.tex("tv break"), d);
					egl.unitSquare.render();
					
				}
				egl.projectionMatrix().pop();
				egl.modelviewMatrix().pop();
			}
			egl.popAttribs();
		}
	}
	
	/**
	 * Returns a random multiple of 1/15 from 0 to about w. For w = .25, Math.random() = .5 gives
	 * round(1.875) = 2, which is 2/15 ≈ .133.
	 */
	static double jitter(double w) {
		return (double)(Math.round(Math.random() * w * 15)) / (double)15;
	}

	@Override
	public void render() {
		Gallery g = Gallery.instance(Gallery.class);
		if (g.pass == 0) {
			this.model.useMaterials = false;
			this.model.render();
		} else {
			egl.modelviewMatrix().push();
			// Shake falls off quadratically: a wiggle of 1 gives .25, and .5 gives .0625.
			double w = Math.pow(this.lerpWiggle(), 2) * .25;
			egl.modelviewMatrix().translated(jitter(w), jitter(w), jitter(w));
	
			this.model.useMaterials = false;
			if (owner) { //render the framebuffer
				FramebufferObject fbo = g.television;
				egl.enableTexture2D(fbo.getRenderTexture(), fbo.getTextureWidth(), fbo.getTextureHeight());
			} else {
				egl.enableTexture2D(TextureLib.tex("static"), g.getIndividual(Random.class).nextInt(4));
			}
			this.model.renderMaterial(1);
			this.model.useMaterials = true;
			this.model.renderMaterial(0);
			egl.modelviewMatrix().pop();
		}
	}

	@Override
	public void mouseOver() {}
	@Override
	public void mouseLeave() {}
	
	private int damage = 0;
	@Override
	public void mouseClicked() {
		if (tooClose.isEmpty()) {
			
			// Deformation starts on the seventh click. Each component from index 1 is set to the
			// stored copy plus an offset in [-m/2, m/2), where m is .25 at damage 7 or 8 and .5
			// from 9.
			if (++this.damage > 6) {
				Random r = Gallery.instance().getIndividual(Random.class);
				float[] data = this.model.getVertices();
				float m = damage < 9 ? .25f : .5f;
				for (int i = 1; i < data.length; i++) {
					data[i] = this.data[i] + (-0.5f + r.nextFloat()) * m;
				}
				this.model.updateToArmature();
			}
		} else {
			Gallery g = Gallery.instance(Gallery.class);
			// A copy of the key set is passed, so Painting.die works on a snapshot instead of the
			// live map.
			Painting.die(g, V3D.ZERO.p, new LinkedList<Painting>(this.tooClose.keySet()), g.player);
		}
		wiggle = 1f;
		audio.Audio.play("break", this.pos.toDouble(), 1.0, null, 1.0);
	}

	@Override
	public String description() {
		return "Give Feedback";
	}

	@Override
	public void landedOn(Cylinder cylinder) {}

	@Override
	public float radius() {
		return 0;
	}

	@Override
	public boolean isSolid() {
		return false;
	}

	
	Map<Painting, TVPainting> placed = new HashMap();
	@Override
	protected void paintingAddedAt2(V3F pos, float dist, boolean tooClose, Painting painting) {
		if (tooClose) {
			// Stores a 2D spot from the unit direction to the painting. Across is its XY part
			// dotted with the normal's perpendicular, and up is negated z, so both lie in [-1, 1].
			V3F v = pos.clone().sub(this.pos).normalize();
			placed.put(painting, new TVPainting(new float[] {
				v.asV2F().dot(this.normal.asV2F().perpendicular()), -v.z()
			}));
			dirty = true;
		}
	}

	@Override
	public final boolean paintingRemoved(Painting painting, Object source) {
		super.paintingRemoved(painting, source);
		if (placed.remove(painting) != null) {
			dirty = true;
		}
		return true;
	}

	boolean dirty = true;
	HPRF paintings;
	/**
	 * Builds one quad per painting, sized by its scaled texture times scale and centred on
	 * positionFunc's point. Example: xscale 1, scale .4 and point (.2, -.5) give x from 0 to .4.
	 */
	static HPRF generatePaintingsModel(Gallery g, float scale, Iterable<Painting> paintings, Function<Painting, float[]> positionFunc) {
		
		final HPRF o = egl.genModel("TV paintings mesh", false, false, 4, 2, false, 0, 3, 0);
		
		for (Painting p : paintings) {
			
			ScaledTex st = g.scaledTextures.get(p.texName);
			float w = st.xscale * scale;
			float h = st.yscale * scale;
			float[] pos = positionFunc.apply(p);
			float x = pos[0] - w / 2;
			float y = pos[1] - h / 2;
			float texZ = g.textureNameIndices.get(p.texName);
			
			o.addVertex(new VertexF(new float[] {x,	  y + h	}, null, null, new float[] {0, 1, texZ}, null));
			o.addVertex(new VertexF(new float[] {x,	  y		}, null, null, new float[] {0, 0, texZ}, null));
			o.addVertex(new VertexF(new float[] {x + w, y + h	}, null, null, new float[] {1, 1, texZ}, null));
			o.addVertex(new VertexF(new float[] {x + w, y	}, null, null, new float[] {1, 0, texZ}, null));
			o.quad(false);
			
		}
		
		o.end(egl);
		return o;
	}
	@Override
	protected float minPaintingSqDist() {
		// This is compared with a squared distance, so paintings nearer than about 2.65 units (the
		// square root of 7) count as too close.
		return 7;
	}
	class TVPainting {
		final float[] p;
		TVPainting(float[] p) {
			this.p = p;
		}
		
	}
	@Override
	public void dispose(boolean isGLThread) {
		if (isGLThread && this.paintings != null) this.paintings.dispose(egl);
	}
}
