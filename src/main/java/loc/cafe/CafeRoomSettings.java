/*
 * Supplies the cafe room's editor settings. Python scripts load from the content scripts folder,
 * and each namespace gets the default setup plus a SimpleNamespace type and the cafe store. The
 * editor passed to initialize is kept for getEditor.
 */
package loc.cafe;

import fenlanix.entity.py.PythonNamespace;
import fenlanix.entity.py.PythonScriptUtils;
import fenlanix.entity.py.PythonSettings;

import java.io.File;

import javax.swing.JPanel;

import owg.util.editor2d.AdditionalSettings;
import owg.util.editor2d.Editor2D;

import world.Global;
import world.World;

public class CafeRoomSettings implements AdditionalSettings, PythonSettings {

    /**
     * Transient, so Java serialization skips it; it stays null until initialize runs.
     */
    private transient Editor2D editor;

    @Override
    public File getScriptDirectory() {
        return Global.contentRelative( "/scripts" );
    }

    @Override
    public void configureNamespace( PythonNamespace namespace ) {
        PythonSettings.super.configureNamespace( namespace );
        namespace.set( "SimpleNamespace", PythonScriptUtils.makeSimpleNamespaceType( "SimpleNamespace" ) );
        namespace.set( "store", World.CAFE.store() );
    }

    @Override
    public Editor2D getEditor() {
        return editor;
    }

    @Override
    public void initialize( Editor2D editor ) {
        this.editor = editor;
    }

    @Override
    public JPanel[] getUIs( Editor2D editor ) {
        return new JPanel[0];
    }
}
