/*
 * Base editor entity for script placeables: it holds an editable script name, the editor and its
 * PythonSettings, and maps the name to a .py file in the settings' script directory. openScript()
 * is exposed as an editor button; it creates that file if needed and opens it in the default
 * editor.
 */
package fenlanix.entity.py;

import fenlanix.Fenlanix;
import fenlanix.entity.FenlanixEntityPosD;

import java.io.File;

import owg.util.data.property.Property;
import owg.util.editor2d.AsButton;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;

public abstract class SimplePythonScriptPlaceableBase extends FenlanixEntityPosD.FenlanixEntityVXD<V2D>
        implements Placeable2D {

    /**
     * Defaults to "script_" plus the creation time in milliseconds, so each newly placed entity
     * gets its own file name; two entities created in the same millisecond would share one.
     */
    protected final Property<String> scriptFile =
            new Property<>("script_" + System.currentTimeMillis());
    protected final transient Editor2D editor;
    /**
     * Looked up once per entity in the constructor from the editor it was created in.
     */
    protected final transient PythonSettings settings;

    protected SimplePythonScriptPlaceableBase(InstanceList instanceList,
                                              Editor2D editor,
                                              V2D pos,
                                              int depth) {
        super(instanceList, depth, pos);
        this.editor = editor;
        this.settings = PythonSettingsProvider.getPythonSettings(editor);
    }

    @AsButton
    public final void openScript() {
        File scriptFile = computeScriptFile();

        try {
            // Creates missing directories and an empty file when none exists; createNewFile
            // returns false and leaves an existing script untouched.
            scriptFile.getParentFile().mkdirs();
            //noinspection ResultOfMethodCallIgnored
            scriptFile.createNewFile();
            Fenlanix.openInDefaultEditor(scriptFile);
        } catch (Exception e) {
            editor.editorUI().message("An error occurred while opening the script file: " +
                    scriptFile + "! See console output.");
            e.printStackTrace();
        }
    }

    protected final File computeScriptFile() {
        // For example, the name "script_42" gives script_42.py inside the script directory.
        return new File(settings.getScriptDirectory(), this.scriptFile.get() + ".py");
    }
}
