/*
 * Fetches the editor's room settings as PythonSettings and throws a RuntimeException when they are
 * of another type or have no script directory, so callers can rely on both.
 */
package fenlanix.entity.py;

import owg.util.editor2d.AdditionalSettings;
import owg.util.editor2d.Editor2D;

public final class PythonSettingsProvider {
  public static PythonSettings getPythonSettings(Editor2D editor) {
    final AdditionalSettings additionalSettings = editor.getRoomSettings();
    if (!(additionalSettings instanceof PythonSettings))
      throw new RuntimeException("editor.getRoomSettings() is not an instance of PythonSettings!");

    final PythonSettings settings = (PythonSettings) additionalSettings;

    if (settings.getScriptDirectory() == null)
      throw new RuntimeException("PythonSettings.getScriptDirectory() cannot be null! Define a script " +
          "directory before placing a PythonScript!");

    return settings;
  }

  private PythonSettingsProvider() {
  }
}
