/*
 * The minigame root. init2 builds the renderer, background, terrain renderer, paint and stroke
 * sprites, camera and level editor, starting on the intro level. Editor state callbacks keep the
 * background in line with room settings and mark terrain caches dirty. step turns
 * NextLevelException into loading the next map or returning to the world map. render uses the
 * plain pipeline in edit mode and on the intro and outro levels, and BasketRenderer's layered
 * pipeline otherwise.
 */
package mini.basket;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.core.flow.ReturnToMapException;
import bogus.settings.Settings;

import java.io.File;
import java.util.ArrayList;

import mini.bridge.TerrainRenderer;
import mini.owg.OwgMinigame;
import mini.sleuth.PaintedTerrain;
import mini.sleuth.PaintedTerrainMinigame;

import owg.util.editor2d.AdditionalSettings;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

import world.Global;

public class Basket extends OwgMinigame implements PaintedTerrainMinigame, Editor2D.EditorListener {

    /**
     * Starting map. Its file name is also what isIntro matches on.
     */
    static final File FIRST_LEVEL = Global.contentRelative("levels/intro.dat");

    public Background background;

    public Camera2D camera;
    public Editor2D editor;

    public BasketRenderer renderer;

    @Override
    public void completed() {}

    @Override
    protected void init2() {
        renderer = new BasketRenderer(this);
        background = new Background(new V2D());

        registerIndividual(new TerrainRenderer(list));

        Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("paints"), Settings.settings.forcePOTS));
        Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("strokes"), Settings.settings.forcePOTS));

        camera = new Camera2D(list, new V2D(), new V2D(width(), height()), BogusCore.panel, true);
        camera.clearColor = null;

        editor = newEditor(camera, FIRST_LEVEL, BasketRoomSettings.class);
        // Zooming is disabled, so the camera always covers width × height.
        editor.setZoomEnabled(false);
    }

    @Override
    protected void getEditorPackages(ArrayList<String> dst) {
        super.getEditorPackages(dst);
        // Adds the stroke entity class name to the list handed to the editor.
        dst.add("mini.sleuth.game.entities.placeable.Stroke");
    }

    @Override
    public InstanceList getList() {
        return list;
    }

    @Override
    public Class<? extends PaintedTerrain> getPaintedTerrainClass() {
        return TerrainRenderer.class;
    }

    @Override
    public void stateChanged(Editor2D ed, Editor2D.Flag flag) {
        // The cast happens before any flag check, so every callback requires the room settings to
        // be BasketRoomSettings.
        BasketRoomSettings settings = (BasketRoomSettings) ed.getRoomSettings();

        if (flag == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE) {
            TerrainRenderer ter = getIndividual(TerrainRenderer.class);
            // Marks both terrain caches stale so they rebuild for the new map state.
            ter.dirty();
            ter.dirtyModels();

        } else if (flag == Editor2D.Flag.MAP_STARTED) {
            background.scale.set(settings.backgroundXScale.get(), settings.backgroundYScale.get());
            background.speed.set(settings.backgroundXSpeed.get(), settings.backgroundYSpeed.get());
            // An unknown texture name keeps the current texture instead of failing.
            if (TextureLib.texExists(settings.background.get()))
                background.texture = TextureLib.tex(settings.background.get());

            TerrainRenderer ter = getIndividual(TerrainRenderer.class);
            ter.dirty();
            ter.dirtyModels();

        } else if (flag == Editor2D.Flag.EDIT_MODE_STARTED) {
            // Entering edit mode drops per-level values and puts the background back at the
            // origin.
            background.reset();
        }
    }

    public boolean isOutro() {
        // Matches on the file name suffix only, so any path ending in outro.dat counts.
        return editor.currentFile().getPath().endsWith("outro.dat");
    }

    public boolean isIntro() {
        return editor.currentFile().getPath().endsWith("intro.dat");
    }

    @Override
    public boolean canPause() {
        // The intro level cannot be paused.
        return !isIntro();
    }

    @Override
    public CoreParams getCoreParams() {
        return new CoreParams(60, 60);
    }

    @Override
    public void step() {
        try {
            super.step();
        } catch (NextLevelException e) {
            AdditionalSettings s = editor.getRoomSettings();
            if (s instanceof BasketRoomSettings) {
                String next = ((BasketRoomSettings) s).nextLevel.get();
                if (next.isEmpty())
                    throw new ReturnToMapException();
                editor.gotoMap(new File(getEditorWorkingDirectory(), next));
            }
        }
    }

    @Override
    public void render() {
        // Edit mode, intro and outro use the base renderer. Play levels get the blurred layered
        // look.
        if (editor.isEditingEnabled() || isIntro() || isOutro())
            super.render();
        else
            renderer.render();
    }

    @Override
    protected void dispose2(boolean isGLThread) {
        renderer.dispose(isGLThread);
    }
}
