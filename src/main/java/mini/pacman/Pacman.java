/*
 * Runs a grid-based maze minigame in either a flat 2D mode or a 3D mode, chosen once at
 * construction by threeDee. The flag picks the font and the first level file. In init2 it also
 * decides whether the lighting shader, the replacement textures and eight posed ghost models are
 * loaded. init2 then builds the wall grid, a Camera2D that adds a perspective view and lighting in
 * 3D play, the level editor and a HUD entity. Walls and pellets reach this object through
 * Pacman.instance and read grid, mtlSetup, threeDee and sixtystage, so they must be created after
 * init2. step counts down two timed side-text slots that setText fills.
 */
package mini.pacman;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import com.jogamp.opengl.GL3;

import fenlanix.GoodLightingMtlSetup;
import fenlanix.GoodLightingUtil;

import java.awt.Font;
import java.io.File;

import mini.owg.Grid;
import mini.owg.OwgEntity2D;
import mini.owg.OwgMinigame;

import owg.util.Calc;
import owg.util.editor2d.BackgroundColorSetting;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.euclidian.VXD;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Global;

public class Pacman extends OwgMinigame implements Editor2D.EditorListener {
  public final File firstLevel;

  /**
   * Parallel two-slot arrays: slot 0 is drawn left-aligned at x=8 and slot 1 right-aligned at
   * width-8, each only while its duration is above zero.
   */
  private final String[] text = new String[2];
  private final int[] textDuration = new int[2];

  public Camera2D camera;
  public Editor2D editor;
  public Grid<Wall> grid;
  public boolean threeDee;

  ShaderProgram shader;
  Material.MtlSetup mtlSetup;
  ObjModel[] ghostFrames;
  public TTFFontRenderer font;

  public Pacman() {
    this(false);
  }

  /**
   * The 3D mode uses a 32pt "ARMY RUST" font and the HD level file. Otherwise it uses a 16pt bold
   * monospaced font and level0.
   */
  protected Pacman(boolean threeDee) {
    this.threeDee = threeDee;
    File lvl;
    if (threeDee) {
      font =
          new TTFFontRenderer(TTFFontRenderer.getFont("ARMY RUST").deriveFont(Font.PLAIN, 32), 2,
              ColorF.BOGUSBLUE, true);
      lvl = Global.contentRelative("levels/hdlevel0.dat");
    } else {
      font =
          new TTFFontRenderer(new Font("Monospaced", Font.BOLD, 16), ColorF.BOGUSBLUE, false);
      lvl = Global.contentRelative("levels/level0.dat");
    }
    this.firstLevel = lvl;
  }

  @Override
  protected void init2() {
    if (threeDee) {
      shader = GoodLightingUtil.load("goodLighting.frag", 4, false);

      mtlSetup =
          new GoodLightingMtlSetup(shader, new Material(null, "default", 0, ColorF.WHITE,
              ColorF.WHITE, ColorF.BLACK, 1, null));
      defineLights();

      // The current "blood", "wall" and "pellet" textures are destroyed before the replacements
      // directory is loaded and added as content sprites.
      TextureLib.tex("blood").destroy(BogusCore.egl);
      TextureLib.tex("wall").destroy(BogusCore.egl);
      TextureLib.tex("pellet").destroy(BogusCore.egl);
      Global.addContentSprites(TextureLib.loadDir(Global.contentRelative("replacements"),
          Settings.settings.forcePOTS));

      ghostFrames = new ObjModel[8];

      File ghostFile = Global.contentRelative("3d/ghost.obj");
      Armature arm = Armature.get(Global.contentRelative("3d/ghost.bvh"));
      // Each of the 8 models is its own instance. Calling computeFrame(i) before updateToArmature
      // leaves model i holding armature pose i.
      for (int i = 0; i < ghostFrames.length; i++) {
        ghostFrames[i] =
            ObjModel.getUnusedInstance(BogusCore.egl, ghostFile, arm, null, true);
        ghostFrames[i].setMtlSetup(mtlSetup);
        arm.computeFrame(i, 1, false);
        ghostFrames[i].updateToArmature();
      }
    }

    // Grid covering the whole view, with 32x32 cells, the same size that walls scale their sprite
    // to.
    grid = new Grid<Wall>(width(), height(), 32, 32);
    this.camera =
        new Camera2D(list, V2D.ZERO.clone(), new V2D(width(), height()), BogusCore.panel,
            true) {
          @Override
          public void render() {
            super.render();

            // Only in 3D play: a 45-degree, 16:9 perspective with the Y axis flipped to match the
            // 2D screen-down coordinates. The eye sits above the view centre at height 32*18.3125
            // = 586 and looks straight down.
            if (threeDee && !editor.isEditingEnabled()) {
              BogusCore.egl.projectionMatrix().identity();
              BogusCore.egl.projectionMatrix().perspective((float) Math.PI / 4, 16f / 9, 1f,
                  65536f);

              BogusCore.egl.modelviewMatrix().identity();
              BogusCore.egl.modelviewMatrix().scalef(1f, -1, 1f);
              BogusCore.egl.modelviewMatrix().lookAt(
                  pos.asV3D().add(size.x() / 2f, size.y() / 2f, 32 * 18.3125f),
                  pos.asV3D().add(size.x() / 2f, size.y() / 2f, 0), V3D.Y);
              // Re-run every frame so the pellet light pulses with sixtystage and turns on or off
              // as the pellet is collected or respawns.
              defineLights();

              // Backdrop tone: the clear colour mixed 33% toward dark gray, then halfway toward
              // black.
              GoodLightingUtil.setMaterial_Good(shader, 40,
                  clearColor.deriveMix(ColorF.DKGRAY, 0.33f).mix(ColorF.BLACK, 0.5f)
                      .getFloat(), ColorF.BLACK.getFloat());

              BogusCore.egl.disableTexture();
              BogusCore.egl.setColor(clearColor);
              // Untextured quad at z=-1 spanning the camera view, drawn behind the z=0 maze as its
              // floor.
              BogusCore.egl.nwSquare.render(pos.asV3D().z(-1), size.x(), size.y(), 1);
            }
          }
        };
    this.editor = newEditor(this.camera, firstLevel, BackgroundColorSetting.class);

    // HUD entity at depth 101.
    new OwgEntity2D(new V2D(), 101) {
      @Override
      public void render() {
        // Everything below row 14 (y0 = 448) is painted black as the HUD strip.
        double y0 = 14 * 32;

        // The state saved here is restored by popAttribs at the end, so turning off depth test and
        // culling for the HUD does not carry into later drawing.
        BogusCore.egl.pushAttribs(272L);
        BogusCore.egl.setDepthTestEnabled(false);
        BogusCore.egl.setCullFaceEnabled(false);
        BogusCore.egl.disableTexture();
        BogusCore.egl.setColor(ColorF.BLACK);
        BogusCore.egl.nwSquare.render(new V2D(0, y0), width(), height() - y0, 1);

        font.begin();
        Pellet pellet = getIndividual(Pellet.class);
        // Text sits 14 px above the bottom at scale 1 in 3D, or 20 px above at scale 2 in 2D.
        int texty = height() - (threeDee ? 14 : 20);
        float s = threeDee ? 1 : 2;
        // Shows the pellet timer in whole 30-step units, rounded up: an alarm of 450 shows 15, and
        // 31 shows 2.
        if (pellet != null && pellet.isCollected)
          font.draw("" + (int) Math.ceil(pellet.alarm[0] / 30f), width() / 2, texty,
              Compass.CENTER, s);
        // Drawn at the same centre spot as the pellet countdown.
        if (hasKey(Faic.class))
          font.draw("Everyone's dead", width() / 2, texty, Compass.CENTER, s);
        for (int i = 0; i < 2; i++) {
          if (textDuration[i] > 0)
            font.draw(text[i], i == 0 ? 8 : width() - 8, texty, i == 0 ? Compass.WEST
                : Compass.EAST, s);
        }
        font.end();

        BogusCore.egl.popAttribs();
      }
    };
  }

  /**
   * Three directional lights go in slots 0–2. Slot 3 is a positional light 16 units above the
   * pellet's cell centre, used only while a pellet exists and is uncollected. setNumLights tells
   * the shader whether 3 or 4 slots are live. The pulsing argument swings between 0.0002 and
   * 0.0006, one cycle per 60 counts of sixtystage.
   */
  protected void defineLights() {
    GoodLightingUtil.setDirectionalLight(shader, 0, new V3D(0.4, 1, -1), ColorF.WHITE,
        0.25f);
    GoodLightingUtil.setDirectionalLight(shader, 1, new V3D(0.7, -0.8, -0.4), ColorF.DKGRAY,
        0f);
    GoodLightingUtil.setDirectionalLight(shader, 2, new V3D(-1.8, -0.05, -0.05),
        ColorF.GRAY, 0f);


    Pellet pellet = getIndividual(Pellet.class);
    if (pellet != null && !pellet.isCollected) {
      // Pulsating light over the uncollected pellet
      GoodLightingUtil.setPositionalLight(
          shader,
          3,
          pellet.pos.asV3D().add(16, 16, 16),
          0.01f,
          0,
          0.0004f * (1 + 0.5f * Calc.fastSin(sixtystage * (float) Math.PI / 30)),
          ColorF.YELLOW, 0);
      GoodLightingUtil.setNumLights(shader, 4);
    } else {
      GoodLightingUtil.setNumLights(shader, 3);
    }
  }

  @Override
  public void step() {
    super.step();

    for (int i = 0; i < 2; i++) {
      if (textDuration[i] > 0)
        textDuration[i]--;
    }
  }

  @Override
  public void render() {
    // 3D drawing culls front faces and uses a LEQUAL depth test, which must be set before
    // super.render draws the entities. 2D drawing turns both off.
    if (threeDee) {
      BogusCore.egl.setCullFace(GL3.GL_FRONT);
      BogusCore.egl.setCullFaceEnabled(true);
      BogusCore.egl.setDepthFunc(GL3.GL_LEQUAL);
      BogusCore.egl.setDepthTestEnabled(true);
    } else {
      BogusCore.egl.setCullFaceEnabled(false);
      BogusCore.egl.setDepthTestEnabled(false);
    }
    super.render();
  }

  @Override
  public boolean canPause() {
    // Pausing is refused while the level editor is active.
    if (super.canPause() && !editor.isEditingEnabled())
      return true;
    return false;
  }

  @Override
  public void completed() {}

  public InstanceList getList() {
    return list;
  }

  @Override
  public void stateChanged(Editor2D editor, Editor2D.Flag flag) {
    // Tearing down a map stops the music and clears all keys, so state such as the Pellet key does
    // not carry into the next map.
    if (flag == Editor2D.Flag.DESTROYING_CURRENT_MAP_STATE) {
      Audio.stopMusic(0);
      this.clearKeys();
    } else if (flag == Editor2D.Flag.MAP_STARTED) {
      System.gc();

      int ghostCount = this.getCounterValue(Ghost.class), coinCount =
          this.getCounterValue(Coin.class);

      // Music starts only if the map has at least one ghost or coin, judged by their counters.
      if (ghostCount != 0 || coinCount != 0) {
        Audio.playMusic(0, 0, 1,
            new String[] {threeDee ? "many-bit-bogus.ogg" : "8-bit-bogus.ogg"});
      }
    }
  }

  /**
   * index must be 0 or 1. The text stays for 60 steps, counted down in step.
   */
  public void setText(int index, String text) {
    this.text[index] = text;
    this.textDuration[index] = 60;
  }

  public void nice() {
    // Picks slot 0 or 1 at random, so praise appears on either side.
    setText((int) (Math.random() * 2), Calc.choose(new String[] {"Nice", "Great", "Cool",
        "Awesome", "Dainty", "Fine", "Tidy", "Befitting", "Cultured", "Decent", "Beautiful",
        "Cute", "Lovely", "Superb", "Pretty", "Wonderful", "Fair", "Just", "Classy",
        "Marvelous", "Pleasing", "Magnificent", "Gorgeous", "Sexy", "Exquisite", "Grand",
        "Ace", "Rad", "Virtuous", "Ethical", "Sound", "Right", "Delicious", "Yummy",
        "Tasty", "Sweet", "Rich", "Good", "OK"}));
  }

  /**
   * Poses the armature first when one is given. It then moves to location and on to the cell
   * centre (16,16), adding a 16-unit lift in z and z scaling only outside editing, so the editor
   * view stays flat. Rotations apply in argument order, and stickMode scales x and y only. It
   * reads the editor of the live Pacman instance, so one must exist.
   */
  public static void renderModelInCell(Armature arm, ObjModel model, float stickMode,
      float scale, int frame, VXD location, Rotation... rotations) {
    if (arm != null) {
      arm.computeFrame(frame, 1, false);
      model.updateToArmature();
    }

    MatrixStack m = BogusCore.egl.modelviewMatrix();
    m.push();

    m.translated(location.x(), location.y(), location.z());
    boolean editing = instance(Pacman.class).editor.isEditingEnabled();
    m.translatef(16, 16, editing ? 0 : 16);
    m.scalef(scale, scale, editing ? 1 : scale);
    for (Rotation r : rotations)
      m.rotatef(r.angle, r.axis[0], r.axis[1], r.axis[2]);
    m.scalef(stickMode, stickMode, 1);

    model.render();
    m.pop();
  }
}
