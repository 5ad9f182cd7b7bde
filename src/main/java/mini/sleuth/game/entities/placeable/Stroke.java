/*
 * Implements an editor-placed paint stroke whose paint texture is cut by a mask and drawn by the
 * current minigame's PaintedTerrain. The stroke registers with the terrain whenever its texture or
 * mask property changes and when it is revived, and unregisters when destroyed. Moving, rotating
 * or scaling it marks the terrain dirty. It does nothing per step. renderMask draws the mask
 * texture at the stroke's position, rotated and scaled by its own settings.
 */
package mini.sleuth.game.entities.placeable;

import bogus.core.BogusCore;

import mini.owg.OwgMinigame;
import mini.sleuth.PaintedTerrain;
import mini.sleuth.PaintedTerrainMinigame;

import owg.util.data.property.Property;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.SP;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

/** A masked paint stroke registered with the PaintedTerrain. */
public class Stroke extends EntityBase implements Placeable2D, Scaleable2D, Rotateable2D {
	/**
	 * Folder names that the editor file lists below use to offer mask and paint textures.
	 */
	public static final String STROKES_DIR = "strokes";
	public static final String PAINTS_DIR = "paints";
	/**
	 * The editor only offers image files from the paints folder, converted to texture names.
	 */
	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(stringProcessor=TextureLib.TexNameStringProcessor.class, fileTypes=SP.FileList.FileTypes.FILES, folder=PAINTS_DIR)
	public final Property<String> texture;
	@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
	@SP.FileList(stringProcessor=TextureLib.TexNameStringProcessor.class, fileTypes=SP.FileList.FileTypes.FILES, folder=STROKES_DIR)
	public final Property<String> mask;
	
	private static PaintedTerrain getPaintedTerrain() {
		// The running minigame must be a PaintedTerrainMinigame, or the cast throws a
		// ClassCastException.
		return OwgMinigame.instance().getIndividual(((PaintedTerrainMinigame)OwgMinigame.instance()).getPaintedTerrainClass());
	}
	private void addThis() {
		getPaintedTerrain().addStroke(this);
	}
	
	@SuppressWarnings("deprecation")
	public Stroke(V2D pos, @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
			@SP.FileList(stringProcessor=TextureLib.TexNameStringProcessor.class, fileTypes=SP.FileList.FileTypes.FILES, folder=PAINTS_DIR) String texture,
			@SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
			@SP.FileList(stringProcessor=TextureLib.TexNameStringProcessor.class, fileTypes=SP.FileList.FileTypes.FILES, folder=STROKES_DIR) String mask) {
		super(((PaintedTerrainMinigame) OwgMinigame.instance()).getList(), 0);
		// Position is kept as ints, so x 10.7 becomes 10; setLocation truncates the same way.
		this.x = (int) pos.p[0];
		this.y = (int) pos.p[1];
		// Each listener registers this stroke with the terrain and returns newValue unchanged, so
		// the edit is always accepted.
		this.texture = new Property<String>((property, oldValue, newValue) -> { addThis(); return newValue; }, texture);
		this.mask = new Property<String>((property, oldValue, newValue) -> { addThis(); return newValue; }, mask);
	}

	@Override
	public void beginStep() {
		// nothing
	}

	@Override
	public void step() {
		// nothing
	}

	@Override
	public void endStep() {
		// nothing
	}

	@Override
	public void render() {
		// nothing
	}
	
	@Override
	public void revive() {
		super.revive();
		// Registers again after revival, pairing with the removal in destroy.
		addThis();
	}
	@Override
	public void destroy() {
		super.destroy();
		getPaintedTerrain().removeStroke(this);
	}

	private float angle;
	@Override public float getAngle() { return angle; }
	/**
	 * Each transform setter marks the terrain dirty so the stroke is drawn again with the new
	 * values.
	 */
	@Override public void setAngle(float newAngle, boolean tentative) { this.angle = newAngle; getPaintedTerrain().dirty(); }
	
	private float xscale = 1f, yscale = 1f;
	@Override public void setScale(float newXScale, float newYScale, boolean tentative) { this.xscale = newXScale; this.yscale = newYScale; getPaintedTerrain().dirty(); }
	@Override public float getXScale() { return xscale; }
	@Override public float getYScale() { return yscale; }
	
	private int x, y;

	@Override public void setLocation(double x, double y, boolean tentative) { this.x = (int) x; this.y = (int) y; getPaintedTerrain().dirty(); }
	@Override public double getX() { return x; }
	@Override public double getY() { return y; }
	
	public void renderMask(MatrixStack mv) {
		BogusCore.egl.enableTexture2D(TextureLib.tex(mask.get()), 0);
		mv.push();
		mv.translatef(x, y, 0);
		// The angle is applied negated about the z axis.
		mv.rotatef(-angle, 0, 0, 1);
		// Each scale unit is 32 units, so xscale 1.5 draws the quad 48 units along x before
		// rotation.
		mv.scalef(xscale*32f, yscale*32f, 1f);
		BogusCore.egl.unitSquare.render();
		mv.pop();
	}
	
	@Override public String getDefaultName() { return "Stroke"; }
	private String name;
	@Override public String getName() { return this.name; }
	@Override public void setName(String newName) { this.name = newName; }
}
