/*
 * Holds the Track room's editor settings and sets up the Python namespace its scripts run in. Each
 * setting is a public Property with a default value, such as map corners, a truck panic position,
 * global store behaviour and brush parameters. The script directory comes from Track.
 * configureNamespace adds helper bindings on top of the PythonSettings defaults. The Editor2D
 * reference is stored by initialize, and getEditor hands it back.
 */
package mini.track;

import fenlanix.entity.py.CallableWrapper;
import fenlanix.entity.py.PythonNamespace;
import fenlanix.entity.py.PythonScriptUtils;
import fenlanix.entity.py.PythonSettings;

import java.io.File;

import mini.track.cutscene.CutsceneEnqueuer;
import mini.track.dev.GlobalStoreChangeRetention;
import mini.track.dev.GlobalStoreMod;
import mini.track.util.V3DConverter;

import owg.util.data.property.Property;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.ParametricSettings;
import owg.util.editor2d.entity.SP;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class TrackRoomSettings extends ParametricSettings implements PythonSettings
{
    public final Property<V2D> mapTopLeft = new Property<>(new V2D());
    public final Property<V2D> mapBottomRight = new Property<>(new V2D());
    public final Property<V2D> truckPanicPosition = new Property<>(new V2D());
    public final Property<GlobalStoreChangeRetention> globalStoreChangeRetention =
            new Property<>(GlobalStoreChangeRetention.RETAIN_CHANGES);
    public final Property<GlobalStoreMod> globalStoreMod =
            new Property<>(GlobalStoreMod.NONE);
    public final Property<Float> brushRadius = new Property<>(8f);
    public final Property<Float> brushStep = new Property<>(.05f);
    public final Property<ColorF> brushColor = new Property<>(ColorF.BLACK);
    /**
     * Only files under the sprites folder, searched recursively, whose names end in one of the
     * listed image extensions are offered. Their names are passed through TexNameStringProcessor
     * before they are used.
     */
    @SP.Filter(".*\\.(jpg|jpeg|gif|png|bmp)")
    @SP.FileList(folder = "sprites", recursive = true, fileTypes = SP.FileList.FileTypes.FILES,
            stringProcessor = TextureLib.TexNameStringProcessor.class)
    public final Property<String> brushTextureName = new Property<>("iconPython");
    public final Property<DrawOn> brushDrawOn = new Property<>(DrawOn.COLOR);
    public final Property<Boolean> resizeSelectableCircleWithZoom = new Property<>(true);

    @Override
    public File getScriptDirectory()
    {
        return Track.getScriptsDirectory();
    }
    
    @Override
    public void configureNamespace(PythonNamespace namespace)
    {
        // The interface's default bindings are set first, and the script helpers below are added
        // after them.
        PythonSettings.super.configureNamespace(namespace);
        
        namespace.set("SimpleNamespace", PythonScriptUtils.makeSimpleNamespaceType("SimpleNamespace"));
        
        // Scripts call v3d to reach V3DConverter.convertToV3D through this wrapper.
        final CallableWrapper v3d = CallableWrapper.create(V3DConverter::convertToV3D);
        namespace.set("v3d", v3d);
        
        namespace.set("enqueue_cutscene", CallableWrapper.create(CutsceneEnqueuer::enqueueCutscene));
        
        namespace.set("get_current_region", (CallableWrapper) args -> Track.track().regionManager.getCurrentRegion());
    }
    
    /**
     * Stays null until initialize is called, so getEditor returns null before then.
     */
    private Editor2D editor;
    
    @Override
    public Editor2D getEditor()
    {
        return this.editor;
    }
    
    @Override
    public void initialize(Editor2D editor)
    {
        this.editor = editor;
    }
    
    public static enum DrawOn
    {
        COLOR, DISPLACE
    }
}
