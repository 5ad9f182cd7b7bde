/*
 * Something the mouse can hover over and click. By default it is mouseable, a surface and
 * HUD-affecting, and it is highlighted by simply rendering it again.
 */
package mini.gallery;

public interface Interactable extends Highlightable {

  default boolean isMouseable() {
    return true;
  }

  default boolean isSurface() {
    return true;
  }

  @Override
  default boolean affectsHUD() {
    return true;
  }

  void mouseOver();

  void mouseLeave();

  void mouseClicked();

  String description();

  void render();

  /**
   * Draws the object for the normals and selection-ID pass.
   */
  void normals();

  @Override
  default void highlight() {
    render();
  }

}
