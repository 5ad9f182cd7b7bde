/*
 * Static helpers for the rendering and input code. They build a cached flipped square model and
 * circle fan models, warp the mouse pointer with a Robot relative to BogusCore.panel, open files
 * in an editor, scatter random points and load shader programs. Missing shader files fall back to
 * defaults on the class path. The square helper and the shader loaders read BogusCore.egl, so that
 * context must exist before either is first called.
 */
package fenlanix;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import com.jogamp.opengl.GLException;

import java.awt.Desktop;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.swing.JPanel;

import owg.util.Calc;
import owg.util.ClassPathStream;
import owg.util.NamedInputStream;
import owg.util.ProjectRelativeStream;
import owg.util.euclidian.V3D;
import owg.util.opengl.EGL3;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.ShaderLib;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.models.HPRF;
import owg.util.opengl.models.VertexF;

public class Fenlanix {
    private static HPRF flippedNW;

    public static HPRF getFlippedNWSquare() {
        // The square is built on the first call from BogusCore.egl and the same model is returned
        // on every later call.
        return flippedNW == null ? (flippedNW = PrimitiveFactory.genSquare(BogusCore.egl, 0, 1, 1, 0, 1, 1)) : flippedNW;
    }

    public static HPRF genCircle(EGL3 egl, String name, float x, float y, float r, byte resolution) {
        HPRF model = egl.genModel(name, false, false, 6, 2, false, 0, 2, 0);

        // center point
        model.addVertex(new VertexF(new float[] {x, y}, null, null, new float[] {0.5f, 0.5f}, null));
        // Index 0 is the fan's center vertex, so the ring vertices start at index 1 and vertex p
        // gets index 1 + p.
        model.addIndex(0);

        // The loop runs resolution + 1 times, so the last vertex repeats angle 0 at 2π and closes
        // the fan; resolution 4 gives angles 0, π/2, π, 3π/2 and 2π, six vertices in all.
        for(int p = 0; p <= resolution; p++) {
            float theta = 6.2831855f * p / resolution;
            float vx = Calc.fastCos(theta);
            // The sine is negated to mirror the ring vertically, and the texture v below uses the
            // same negated value, so the texture follows the geometry.
            float vy = -Calc.fastSin(theta);
            // Maps the unit-circle range -1..1 to 0..1, so the ring's texture coordinates surround
            // the center's 0.5, 0.5.
            float u = (vx + 1) / 2f;
            float v = (vy + 1) / 2f;

            model.addVertex(new VertexF(new float[] {x + r * vx, y + r * vy}, null, null, new float[] {u, v}, null));
            model.addIndex(1 + p);
        }

        model.end(egl);

        return model;
    }

    public static Point centerMouse(Robot robot) {
        // Without canvas focus or with the pointer outside the window, the pointer is left alone
        // and a zero offset is returned.
        if (!BogusCore.getCanvas().isFocusOwner() || !Input.isMouseInWindow())
            return new Point();

        final JPanel panel = BogusCore.panel;

        final Point panelLocation = panel.getLocationOnScreen();
        // The pointer is read before it is moved, so the result is its offset from the panel
        // center. For a panel at (100,50) of size 800x600, the center is (500,350), and a pointer
        // at (510,340) yields (10,-10).
        final Point mouseAbs = MouseInfo.getPointerInfo().getLocation();
        robot.mouseMove(panelLocation.x + (int)(panel.getWidth() / 2), panelLocation.y + (int)(panel.getHeight() / 2));
        return new Point(mouseAbs.x - (panelLocation.x + (int)(panel.getWidth() / 2)),
                         mouseAbs.y - (panelLocation.y + (int)(panel.getHeight() / 2)));
    }

    public static void pointMouse(Robot robot, Rectangle letterbox, float[] p) {
        final JPanel panel = BogusCore.panel;

        final Point panelLocation = panel.getLocationOnScreen();
        // p holds fractions of the letterbox: with letterbox (40,0,720,600) and p {0.5,0.5}, the
        // pointer lands 400,300 from the panel's corner.
        robot.mouseMove(panelLocation.x + letterbox.x + (int)(letterbox.width * p[0]),
                        panelLocation.y + letterbox.y + (int)(letterbox.height * p[1]));
    }

    public static void openInDefaultEditor(File file) throws IOException {
        // On systems whose name lacks "windows" the AWT Desktop editor is used; on Windows,
        // rundll32 opens the canonical path.
        if (!System.getProperty("os.name").toLowerCase().contains("windows"))
            Desktop.getDesktop().edit(file);
        else {
            Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + file.getCanonicalPath());
        }
    }

    public static V3D[] generateRandomPoints(double maxx, double maxy, double maxz, int amount) {
        // A negative amount throws NegativeArraySizeException, and zero returns an empty array.
        V3D[] out = new V3D[amount];
        for(int i = 0; i < amount; i++)
            out[i] = new V3D(Calc.random(maxx), Calc.random(maxy), Calc.random(maxz));
        return out;
    }

    public static ShaderProgram loadProgram(File vertexFile, File fragmentFile) {
        return loadProgram(vertexFile, fragmentFile, false);
    }

    public static ShaderProgram loadProgram(File vertexFile, File fragmentFile, boolean forceReload) {
        return loadProgram(vertexFile, null, fragmentFile, null, forceReload);
    }

    /**
     * A null file selects the bundled default shader; GL and IO failures are rethrown unchecked,
     * and both streams close once ShaderLib.get returns.
     */
    public static ShaderProgram loadProgram(File vertexFile, String[] vertexDefines, File fragmentFile, String[] fragmentDefines, boolean forceReload) {
        try {
            try (NamedInputStream vStream = getShaderStreamOrDefault(vertexFile, "owg/util/opengl/shaders/default.vert");
                 NamedInputStream fStream = getShaderStreamOrDefault(fragmentFile, "owg/util/opengl/shaders/default.frag");) {
                return ShaderLib.get(BogusCore.egl, forceReload, null, null, vStream, vertexDefines, fStream, fragmentDefines);
            }
        } catch (GLException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static NamedInputStream getShaderStreamOrDefault(File file, String defaultPath) throws FileNotFoundException {
        return file == null ? new ClassPathStream(EGL3.class, defaultPath) : new ProjectRelativeStream(file.getParentFile(), file.getName());
    }
}
