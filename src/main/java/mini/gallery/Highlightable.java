package mini.gallery;

/**
 * Something that can be drawn highlighted and says whether that should change the HUD.
 */
public interface Highlightable {

  boolean affectsHUD();

  void highlight();

}
