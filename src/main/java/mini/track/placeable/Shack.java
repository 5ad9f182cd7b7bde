/*
 * Builds and draws a textured box-shaped building with stacked floors, windows, optional
 * ground-floor doors and a gabled roof, as an entity that can be placed, scaled and rotated in a
 * 2D editor. The mesh is built lazily: render calls validate, which generates the model only when
 * the cached one is null. Every change to a property, the position, the scale or the angle goes
 * through invalidate, which disposes the model so the next render rebuilds it. validate lays out
 * each floor with wall, which places window quads and uses door to choose which slot gets the door
 * texture.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyImmutable;
import owg.util.data.property.PropertyModifier;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Shack extends OwgEntity2D
        implements Placeable2D, Scaleable2D, Rotateable2D, PropertyModifier<Object> {

    /**
     * The four pairs mark the top and bottom v coordinates of four horizontal bands of the
     * texture, used as the roof, wall, window and door rows. Each band lies just inside a quarter
     * of the texture's height.
     */
    static final float TY_ROOF0 = 0.0009765625F;
    static final float TY_ROOF1 = 0.24902344F;
    static final float TY_WALL0 = 0.25097656F;
    static final float TY_WALL1 = 0.49902344F;
    static final float TY_WINDOW0 = 0.50097656F;
    static final float TY_WINDOW1 = 0.74902344F;
    static final float TY_DOOR0 = 0.75097656F;
    static final float TY_DOOR1 = 0.99902344F;

    public enum Type {CASTLE, PONYVILLE}

    /**
     * Each property is created with this shack as its modifier, whose parameterModification
     * discards the cached model when a value changes.
     */
    Property<Type> type = new Property<>(this, Type.CASTLE);
    Property<Float> z = new Property<>(this, 0f);
    Property<Integer> floors = new Property<>(this, 1);
    Property<Float> floorHeight = new Property<>(this, 12f);
    Property<Float> roofHeight = new Property<>(this, 8f);
    /**
     * Door settings are window slot indices on the ground floor. -1 means no door, -2 means the
     * middle slot (see door), and any other value picks that slot.
     */
    Property<Integer> westDoor = new Property<>(this, -1);
    Property<Integer> northDoor = new Property<>(this, -1);
    Property<Integer> eastDoor = new Property<>(this, -1);
    Property<Integer> southDoor = new Property<>(this, -2);
    /**
     * Cached mesh. Null means validate must rebuild it before it can be drawn.
     */
    HPRF model = null;

    public Shack(InstanceList list, V2D pos) {
        super(list, pos, 0, 0);
        texture = TextureLib.tex("shack");
        // The default footprint is 32 by 32 units, because validate builds the wall corners at -1
        // and +1 before this scale is applied.
        xScale = 16;
        yScale = 16;
    }

    @Override
    public void destroy() {
        // Releases the generated model before the entity is removed.
        invalidate();
        super.destroy();
    }

    @Override
    public void render() {
        // Rebuilds the mesh if a change has invalidated it, so model is non-null below.
        validate();
        BogusCore.egl.setColor(color);
        BogusCore.egl.enableTexture2D(texture, type.get().ordinal());
        // Face culling and alpha testing are switched on only around this draw and switched off
        // again afterwards, so the state does not carry over into later rendering.
        BogusCore.egl.setCullFace(1028);
        BogusCore.egl.setCullFaceEnabled(true);
        BogusCore.egl.setAlphaTestThreshold(1f);
        BogusCore.egl.setAlphaTestEnabled(true);
        model.render();
        BogusCore.egl.setAlphaTestEnabled(false);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.disableTexture();
    }

    private void validate() {
        if (model != null) {
            return;
        }
        // Texture repeats and window counts grow with wall length relative to floor height. With
        // the defaults (scale 16, floor height 12), xrep is round(64/12) = 5 and xwin is
        // round(48/12) = 4 windows per wall.
        int xrep = Math.round(xScale * 4 / floorHeight.get());
        int yrep = Math.round(yScale * 4 / floorHeight.get());
        int xwin = Math.round(xScale * 3 / floorHeight.get());
        int ywin = Math.round(yScale * 3 / floorHeight.get());
        MatrixStack mat = new MatrixStack(3, "ShackMat");
        mat.translated(pos.x(), pos.y(), z.get());
        mat.push();
        mat.rotated(angle, 0, 0, -1);
        // These vectors carry a fourth component of 0, so only the rotation, not the translation,
        // affects them. They serve as the outward normals of the four walls.
        float[] east = transform(mat, 1, 0, 0, 0);
        float[] north = transform(mat, 0, -1, 0, 0);
        float[] west = transform(mat, -1, 0, 0, 0);
        float[] south = transform(mat, 0, 1, 0, 0);
        // After this scale, the unit box from (-1,-1,0) to (1,1,1) maps onto one floor of the
        // building.
        mat.scaled(xScale, yScale, floorHeight.get());
        mat.push();
        model = BogusCore.egl.genModel(getName(), false, false, 4, 3, true, 0, 2, 0);
        for (int i = 0; i < floors.get(); ++i) {
            // Corners at z 0 (bottom) and z 1 (top) of the current floor. Here x -1 is the west
            // side and y -1 is the north side, matching the normals above.
            float[] nwd = transform(mat, -1, -1, 0);
            float[] ned = transform(mat, 1, -1, 0);
            float[] swd = transform(mat, -1, 1, 0);
            float[] sed = transform(mat, 1, 1, 0);
            float[] nwu = transform(mat, -1, -1, 1);
            float[] neu = transform(mat, 1, -1, 1);
            float[] swu = transform(mat, -1, 1, 1);
            float[] seu = transform(mat, 1, 1, 1);
            // Each wall receives its bottom/top corner pairs in order along the wall. door returns
            // -1 above floor 0, so doors appear only on the ground floor.
            wall(east, yrep, ywin, door(i, eastDoor, ywin), sed, seu, ned, neu);
            wall(north, xrep, xwin, door(i, northDoor, xwin), ned, neu, nwd, nwu);
            wall(west, yrep, ywin, door(i, westDoor, ywin), nwd, nwu, swd, swu);
            wall(south, xrep, xwin, door(i, southDoor, xwin), swd, swu, sed, seu);
            // One unit here equals one floorHeight after the scale, so the next floor, and finally
            // the roof, starts on top of the previous one.
            mat.translatef(0, 0, 1);
        }
        // fac changes the vertical unit from floor height to roof height. With the defaults it is
        // 8/12 ≈ 0.667.
        float fac = roofHeight.get() / floorHeight.get();
        mat.scalef(1, 1, fac);
        float[] nwd = transform(mat, -1, -1, 0);
        float[] ned = transform(mat, 1, -1, 0);
        float[] swd = transform(mat, -1, 1, 0);
        float[] sed = transform(mat, 1, 1, 0);
        // The ridge runs north to south along the centre line, at the top of the roof space.
        float[] nu = transform(mat, 0, -1, 1);
        float[] su = transform(mat, 0, 1, 1);
        // The gable triangles use the wall band, shortened so the texture keeps the same scale as
        // a full floor. fac 1 gives TY_WALL0; the default fac 0.667 gives about 0.334, two thirds
        // of the way up the band from TY_WALL1.
        float ty0 = TY_WALL0 * fac + TY_WALL1 * (1 - fac);
        // North roof
        model.addVertex(new VertexF(ned, north, null,
                new float[]{0, TY_WALL1}, null));
        model.addVertex(new VertexF(nu, north, null,
                new float[]{xrep / 2f, ty0}, null));
        model.addVertex(new VertexF(nwd, north, null,
                new float[]{xrep, TY_WALL1}, null));
        model.triangle(false);
        // South roof
        model.addVertex(new VertexF(swd, south, null,
                new float[]{0, TY_WALL1}, null));
        model.addVertex(new VertexF(su, south, null,
                new float[]{xrep / 2f, ty0}, null));
        model.addVertex(new VertexF(sed, south, null,
                new float[]{xrep, TY_WALL1}, null));
        model.triangle(false);
        // East roof
        float[] eastUp = transform(mat, fac, 0, 1, 0);
        float[] westUp = transform(mat, -fac, 0, 1, 0);
        // The roof texture runs from TY_ROOF1 at the eave to TY_ROOF0 at the ridge and repeats
        // yrep times along the north-south length.
        model.addVertex(new VertexF(sed, eastUp, null,
                new float[]{0, TY_ROOF1}, null));
        model.addVertex(new VertexF(su, eastUp, null,
                new float[]{0, TY_ROOF0}, null));
        model.addVertex(new VertexF(ned, eastUp, null,
                new float[]{yrep, TY_ROOF1}, null));
        model.addVertex(new VertexF(nu, eastUp, null,
                new float[]{yrep, TY_ROOF0}, null));
        model.quad(false);
        // West roof
        model.addVertex(new VertexF(nwd, westUp, null,
                new float[]{0, TY_ROOF1}, null));
        model.addVertex(new VertexF(nu, westUp, null,
                new float[]{0, TY_ROOF0}, null));
        model.addVertex(new VertexF(swd, westUp, null,
                new float[]{yrep, TY_ROOF1}, null));
        model.addVertex(new VertexF(su, westUp, null,
                new float[]{yrep, TY_ROOF0}, null));
        model.quad(false);
        model.end(BogusCore.egl);
    }

    /**
     * Chooses which window slot on a wall becomes a door. southDoor defaults to -2, so with 4
     * windows slot 2 of the ground floor is a door. The default -1 on the other walls matches no
     * slot, and a value at or above windows draws no door either.
     */
    private int door(int floor, Property<Integer> door, int windows) {
        if (floor != 0) return -1;
        int idx = door.get();
        if (idx == -2) return windows / 2;
        return idx;
    }

    /**
     * Adds one wall: first a quad for each window, then the plain wall quad spanning the corners
     * from v0 to v1.
     */
    private void wall(float[] normal, int txRepeat, int windows, int door,
            float[] v0d, float[] v0u, float[] v1d, float[] v1u) {
        int space = windows * 2;
        for (int i = 0; i < windows; ++i) {
            // The wall is divided into 2*windows half-slots, and each window fills the middle half
            // of its pair. With 4 windows, window 0 spans fractions 0.0625 to 0.1875. With zero
            // windows the loop never runs, so space is never used as a divisor.
            float f0 = (i * 2 + .5f) / space;
            float f1 = (i * 2 + 1.5f) / space;
            float ty0 = i == door ? TY_DOOR0 : TY_WINDOW0;
            float ty1 = i == door ? TY_DOOR1 : TY_WINDOW1;
            // Window quads are pushed 0.1 units outward along the normal so they sit in front of
            // the wall surface rather than coinciding with it.
            model.addVertex(new VertexF(interpDisplace(v0d, v1d, f0, normal, .1f), normal, null,
                    new float[]{0, ty1}, null));
            model.addVertex(new VertexF(interpDisplace(v0u, v1u, f0, normal, .1f), normal, null,
                    new float[]{0, ty0}, null));
            model.addVertex(new VertexF(interpDisplace(v0d, v1d, f1, normal, .1f), normal, null,
                    new float[]{1, ty1}, null));
            model.addVertex(new VertexF(interpDisplace(v0u, v1u, f1, normal, .1f), normal, null,
                    new float[]{1, ty0}, null));
            model.quad(false);
        }
        // The plain wall repeats its texture txRepeat times across its width and uses the full
        // wall band vertically.
        model.addVertex(new VertexF(v0d, normal, null,
                new float[]{0, TY_WALL1}, null));
        model.addVertex(new VertexF(v0u, normal, null,
                new float[]{0, TY_WALL0}, null));
        model.addVertex(new VertexF(v1d, normal, null,
                new float[]{txRepeat, TY_WALL1}, null));
        model.addVertex(new VertexF(v1u, normal, null,
                new float[]{txRepeat, TY_WALL0}, null));

        model.quad(false);
    }

    /**
     * Blends v0 and v1 with weights 1-f and f, then offsets the result along dispVec by disp.
     */
    private float[] interpDisplace(float[] v0, float[] v1, float f, float[] dispVec, float disp) {
        float[] result = Calc.add(v0, 1 - f, v1, f);
        Calc.addOptFirst(result, dispVec, disp);
        return result;
    }

    /**
     * Transforms the array in place through the matrix and returns that same array. Callers pass 3
     * components for points and 4, with a trailing 0, for directions.
     */
    private float[] transform(MatrixStack mat, float... vec) {
        mat.transform(vec);
        return vec;
    }

    @Override
    public Object parameterModification(PropertyImmutable<?> param, Object oldValue, Object newValue) {
        invalidate();
        return newValue;
    }

    private void invalidate() {
        if (model != null) {
            model.dispose(BogusCore.egl);
            model = null;
        }
    }

    @Override
    public void setLocation(double x, double y, boolean tentative) {
        // Position, scale and angle are baked into the mesh vertices, so every move, including a
        // tentative drag, discards the mesh.
        pos.set(x, y);
        invalidate();
    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
        xScale = newXScale;
        yScale = newYScale;
        invalidate();
    }

    @Override
    public float getXScale() {
        return xScale;
    }

    @Override
    public float getYScale() {
        return yScale;
    }

    @Override
    public float getAngle() {
        return (float) angle;
    }

    @Override
    public void setAngle(float newAngle, boolean tentative) {
        angle = newAngle;
        invalidate();
    }

}
