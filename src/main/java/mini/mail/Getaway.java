/*
 * Draws the getaway vehicle model and the items added to it at grid positions relative to the
 * vehicle. The constructor prepares a fixed scale for the dassdogg, medal and juice models, plus a
 * rotation for dassdogg. addModel appends items in order, and render places each item in the next
 * slot of a three-by-two grid, starting a new layer in z when a grid fills.
 */
package mini.mail;

import bogus.core.BogusCore;

import fenlanix.deprecated.HMinigame;

import java.util.ArrayList;
import java.util.HashMap;

import mini.drum.ModelEntity;

import owg.util.Calc;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V3D;
import owg.util.opengl.ObjModel;

public class Getaway extends ModelEntity {

    /**
     * While this is true, the vehicle transform is rebuilt every frame with random z jitter of up
     * to 0.1; while false, the last cached transform is reused.
     */
    public boolean engineOn = true;
    private ArrayList<ObjModel> models = new ArrayList<>();
    /**
     * Per-model transforms keyed by model instance. render looks up each added model here, and
     * only the three models registered in the constructor have entries.
     */
    private final HashMap<ObjModel, MatrixStack> modelMatrices = new HashMap<>();

    public Getaway(V3D pos) {
        super("getaway.obj", HMinigame.me.getList(), pos);
        MatrixStack m = new MatrixStack(1, "Dassdogg");
        m.rotatef(1.9f, 0f, 0f, 1f);
        m.scalef(0.4f, 0.4f, 0.4f);
        modelMatrices.put(Mail.me.dassdogg, m);

        m = new MatrixStack(1, "Medal");
        m.scalef(0.4f, 0.4f, 0.4f);
        modelMatrices.put(Mail.me.medal, m);

        m = new MatrixStack(1, "Juice");
        m.scalef(0.38f, 0.38f, 0.38f);
        modelMatrices.put(Mail.me.juice, m);
    }

    @Override
    public void render() {
        // The cull face is swapped here and swapped back at the end, so later drawing sees the
        // same setting.
        BogusCore.egl.swapCullFace();
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        mv.push();
        if (cache == null || engineOn) {
            cache = new MatrixStack(1, getClass().getName() + "Cache");
            cache.translated(pos.x(), pos.y(), pos.z() + (engineOn ? Calc.random(0.1d) : 0.0d));
            cache.rotatef(angle.x(), 1.0f, 0.0f, 0.0f);
            cache.rotatef(angle.y(), 0.0f, 1.0f, 0.0f);
            cache.rotatef(angle.z(), 0.0f, 0.0f, 1.0f);
            cache.scalef(scale.x(), scale.y(), scale.z());
        }
        mv.mult(cache.getArray());
        model.render();
        // Slot layout: x goes 1.0, 2.2, 3.4 and then passes 4.0 and wraps, giving three items per
        // row. After two rows y resets to -0.75 and z rises by 1.2, giving six items per layer.
        double x = 1.0d, y = -0.75d, z = 2.2d;
        int haveIncY = 0;
        final double startX = x, startY = y;
        for (ObjModel o : models) {
            mv.push();
            mv.translated(x, y, z);
            mv.mult(modelMatrices.get(o).getArray());
            o.render();
            mv.pop();
            x += 1.2d;
            if (x > 4.0d) {
                haveIncY++;
                x = startX;
                y += 1.5d;
            }
            if (haveIncY > 1) {
                haveIncY = 0;
                x = startX;
                y = startY;
                z += 1.2d;
            }
        }
        mv.pop();
        BogusCore.egl.swapCullFace();
    }

    public void addModel(ObjModel o) {
        models.add(o);
    }

}
