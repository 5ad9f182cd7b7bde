/*
 * Editor room settings for the credits level that also serve as Python script settings. They keep
 * the editor given in initialize, point scripts at the content "scripts/" directory, and add a
 * SimpleNamespace type to each script namespace.
 */
package mini.credits;

import fenlanix.entity.py.PythonNamespace;
import fenlanix.entity.py.PythonScriptUtils;
import fenlanix.entity.py.PythonSettings;

import java.io.File;

import owg.util.editor2d.Editor2D;
import owg.util.editor2d.ParametricSettings;

import world.Global;

public class CreditsRoomSettings extends ParametricSettings implements PythonSettings {
	/**
	 * Transient, so it is not serialized with the settings. It is null until initialize runs, and
	 * getEditor returns it as is.
	 */
	private transient Editor2D editor;
		
	@Override
	public void initialize(Editor2D editor) {
		super.initialize(editor);
		this.editor = editor;
	}
	
	@Override
	public void configureNamespace(PythonNamespace namespace) {
		// The interface's default setup runs first, then the SimpleNamespace type is added on top
		// of it.
		PythonSettings.super.configureNamespace(namespace);
		namespace.set("SimpleNamespace", PythonScriptUtils.makeSimpleNamespaceType("SimpleNamespace"));
	}
	
	@Override
	public File getScriptDirectory() {
		return Global.contentRelative("scripts/");
	}

	@Override
	public Editor2D getEditor() {
		return editor;
	}
}
