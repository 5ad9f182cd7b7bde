/*
 * Runs a minigame's pause overlay as a permanent entity: escape pauses, and enter or a click on
 * the resume arrow unpauses, while holding escape for about 75 steps or clicking the quit arrow
 * runs the quit action. Pausing suspends all audio, hides the system cursor and limits the
 * instance list to stepping only this screen and its pointer; unpausing or quitting reverses those
 * steps, and listeners hear each real change. Each step eases inAmount between 0 and 1, and render
 * slides the background, details panel, arrows and title card in by it. In endStep a chain of
 * cursor-sprite balls follows the pointer along its recorded trail at growing distances.
 */
package bogus.minigame;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.flow.ReturnToMapException;
import bogus.minigame.detail.Details;
import bogus.minigame.detail.DetailsRequest;
import bogus.settings.Settings;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.ScaledGLFont;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;
import fenlanix.input.ButtonEdgeState;
import fenlanix.input.ButtonState;
import fenlanix.input.IndestructibleKeyboardMousePointer;
import fenlanix.input.PointerButton;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;

import world.Global;
import world.Notification;
import world.TitleCardRenderer;
import world.World;
import world.WorldUtils;

public class Pause extends EntityBase implements PauseManager {

  private static final Runnable DEFAULT_QUIT_ACTION = () -> {
    // In cases where the quit action is not set by the minigame, gives a basic
    // return to map behavior
    throw new ReturnToMapException();
  };

  /**
   * Bump added to the resume arrow's 0.5 base scale after leaving the pause screen; step decays it
   * toward zero, so the arrow pops to 0.7 and settles back.
   */
  private static final float UNPAUSE_RESUME_SCALE = 0.2f;

  public static final Sprite QUIT = new Sprite("quitarrow", Compass.WEST),
      RESUME = new Sprite("resumearrow", Compass.EAST), BACKGROUND = new Sprite("pause",
          Compass.NORTH);
  private static final Tex MY_NAME_IS = TextureLib.tex("minigametitle");
  private final Sprite title;
  private final float titleScale;

  /**
   * inAmount is slide-in progress from 0 (hidden) to 1 (fully shown) and drives every layout
   * position; animTime wraps at 2 so animTime * PI covers one full sine period for the wobble.
   */
  private float animTime = 0f, inAmount = 0f, resumeScale = 0f;
  private boolean paused = false, restoreCursor;
  private boolean canPauseCached = false; // Cached in beginStep
  /**
   * Clips suspended by pausing; resumed on unpause but stopped on quit.
   */
  private Clip[] pausedSounds;
  /**
   * escapeReleased starts false on each pause so the escape press that paused cannot start the
   * hold-to-quit; holdEscape is that hold's progress, quitting at 1.
   */
  private boolean escapeReleased = false;
  private float holdEscape = 0f;

  /**
   * Insertion-ordered, so listeners are told in the order added, and adding the same listener
   * twice returns false.
   */
  private LinkedHashSet<PauseListener> pauseListeners = new LinkedHashSet<>();

  // All coordinates are (0, 0) == (left, top) and (1, 1) == (right, down)
  private float subX = 0f, subY = 0f, subW = 1f, subH = 1f;
  private final MinigameBase minigame;

  private Runnable quitAction;

  private final IndestructibleKeyboardMousePointer pointer;

  public Pause(MinigameBase minigame, InstanceList list) {
    this(minigame, list, 0);
  }

  @SuppressWarnings("unused")
  public Pause(MinigameBase minigame, InstanceList list, int image) {
    super(list, Integer.MIN_VALUE);
    // Field initializers, including the ball arrays declared further down, run before this body,
    // so balls is already sized; ball i starts at (432 + 32i, 243) and trails the pointer by 33 +
    // 40i units: 33, 73, 113 and so on.
    float dist = 33;
    for (int i = 0; i < balls.length; i++) {
      on[i] = 0;
      prevBalls[i] = (balls[i] = new V2F(432 + i * 32, 243)).clone(); // Equal but separate copies at first
      desiredDistance[i] = dist;
      dist += 40;
    }
    details = getDetails(World.current);
    cursor = TextureLib.tex("-cursors");

    this.minigame = minigame;
    permanent = true;
    quitAction = DEFAULT_QUIT_ACTION;
    // Destroys a title texture left by an earlier pause screen before loading this world's card
    // under the same name.
    if (TextureLib.texExists("pauseTitle"))
      TextureLib.tex("pauseTitle").destroy(BogusCore.egl);
    File f = WorldUtils.getTitleCardFile(World.current);
    boolean loaded = false;
    if (f.exists()) {
      Tex titleCardTex = TextureLib.loadTexture(f, 1, 1, true, false,
          (Settings.settings.forcePOTS),
          false, true, false, TextureCompression.NONE, "pauseTitle");
      Global.addContentSprite(titleCardTex);
      loaded = true;
    }
    // Falls back to the default title sprite when the world has no title card file.
    title = new Sprite(loaded ? "pauseTitle" : "defaulttitle", Compass.NORTHWEST);
    titleScale = 512f / title.texture.width;

    // Keyboard-driven pointer movement applies only while paused.
    pointer = new IndestructibleKeyboardMousePointer(list) {
      @Override
      protected boolean shouldApplyKeyboardPosition() {
        return Pause.this.paused;
      }
    };
  }

  public void setQuitAction(Runnable quitAction) {
    this.quitAction = quitAction;
  }

  @Override
  public void beginStep() {
    // A null minigame always allows pausing.
    canPauseCached = minigame == null || minigame.canPause();
  }

  @Override
  public void destroy() {
    super.destroy();
    pointer.reallyDestroy();
  }

  @Override
  public void step() {
    if (paused) {
      if (details != null)
        details.information.step(pointer);
      // Quit handling runs before the toggle check; escape only pauses, so holding it here never
      // unpauses.
      handleQuitKey();
      handleQuitResumeButtons();
    }
    if (shouldTogglePause())
      setPaused(!paused);

    // Scales per-step rates to 60 steps per second: at 60 SPS inAmount fills in 10 steps and
    // empties in 9, at 120 SPS each takes twice as many.
    float rate = 60.0f / BogusCore.getTargetSPS();
    inAmount = Math.max(0f, Math.min(1f, inAmount + (paused ? 0.1f : -0.12f) * rate));
    animTime = (animTime + 0.005f * rate) % 2f;
    resumeScale = Calc.approachDiv(resumeScale, 0f, 6);

  }

  private boolean quitMoused = false, resumeMoused = false;


  /**
   * Maps the pointer from the 864x486 screen into the sub-rectangle's own 864x486 space; with the
   * default full rectangle it is the identity, and with subX 0.5 and subW 0.5 a pointer at x 648
   * gives (0.75 - 0.5) * 864 / 0.5 = 432.
   */
  private float mx() {
    return (float) ((pointer.getPosition().x() / 864.0 - subX) * 864.0)
        / subW;
  }

  private float my() {
    return (float) ((pointer.getPosition().y() / 486.0 - subY) * 486.0)
        / subH;
  }

  private boolean shouldTogglePause() {
    // 17 = control, 18 = alt, 16 = shift
    final boolean noModifiersHeld =
        !Input.checkKey(17) && !Input.checkKey(18) && !Input.checkKey(16);
    // 10 = enter, 27 = escape
    final boolean toggleKeyPressed =
        Input.checkFrameKey(10) && paused || Input.checkFrameKey(27) && !paused;
    // Pausing needs both the value cached in beginStep and the current canPause; unpausing also
    // needs the current canPause unless the minigame is null.
    final boolean able = (paused || canPauseCached) && (minigame == null || minigame.canPause());
    if (noModifiersHeld && toggleKeyPressed && able) {
      return true;
    }
    return false;
  }

  private void handleQuitResumeButtons() {
    float mx = mx();
    float my = my();
    // Hover needs the pointer within a quarter of the arrow's texture height of its y, and past
    // half a texture width from its x toward the screen edge the arrow sits on.
    resumeMoused = Math.abs(my - resumeY()) < RESUME.texture.height * 0.25
        && mx > resumeX() - RESUME.texture.width * 0.5;
    quitMoused = Math.abs(my - quitY()) < QUIT.texture.height * 0.25
        && mx < quitX() + QUIT.texture.width * 0.5;
    // Acts on release, not press; resume wins when both are hovered.
    if (pointer.getEdgeState(PointerButton.PRIMARY) == ButtonEdgeState.JUST_WENT_UP) {
      if (resumeMoused) {
        setPaused(false);
      } else if (quitMoused) {
        doQuit();
      }
    }
  }

  private void handleQuitKey() {
    Clip quitNoise = Audio.getClip("-quitnoise");
    if (Input.checkKey(27)) // ESCAPE
    {
      // Ignores the escape held since pausing until it has been released once.
      if (escapeReleased) {
        // The looping noise restarts from the beginning only when a new hold starts from zero.
        if (holdEscape <= 0f) {
          quitNoise.setPosition(null, 0.0);
          quitNoise.setLooping(true);
          quitNoise.play();
        }
        // Fixed increment, not scaled by step rate, so quitting takes about 75 held steps.
        holdEscape += 1.0 / 75.0;
        if (holdEscape >= 1f) {
          quitNoise.stop();
          doQuit();
        }
      }
    } else {
      escapeReleased = true;
      if (holdEscape > 0f) {
        // Releasing shrinks progress by 5% plus 1/90 per step, e.g. 0.5 becomes 0.475 - 0.0111 =
        // 0.4639, so the hold unwinds over several steps before the noise stops.
        holdEscape = Math.max(0, holdEscape * 0.95f - (float) (1.0 / 90.0));
        if (holdEscape <= 0f)
          quitNoise.stop();
      }
    }
    if (holdEscape > 0f) {
      quitNoise.setPosition(null, holdEscape * 0.2);
      // Speed rises with the cube of progress: 0.5 at rest, between 5 and 9 at a full hold, with
      // random jitter.
      quitNoise.setSpeed(null, 0.5
          + holdEscape * holdEscape * holdEscape * (4.5 + 4.0 * Math.random() * Math.random()));
    }
  }

  /**
   * Stops the suspended clips instead of resuming them, and restores stepping and the cursor
   * before running quitAction, which by default throws, so nothing after it would run.
   */
  private void doQuit() {
    for (Clip c : pausedSounds) {
      c.stop();
    }
    pausedSounds = null;
    Sound.play("-quittap");
    resumeScale = UNPAUSE_RESUME_SCALE;
    list.setStepCondition(null); // Everything steps again once the pause screen is left
    paused = false;

    BogusCore.setMouseVisible(restoreCursor);
    quitAction.run();
  }

  /**
   * Walks the newest-first pointer trail from segment prevStartFrom, adding segment lengths into
   * accumulated[0] until the next segment would pass this ball's desired distance, then places the
   * ball that far along it. For desired 33 with segments 20 and 30, accumulated becomes 20 and the
   * ball sits 13/30 along the second segment. accumulated is shared across calls, so the next ball
   * resumes from that segment. If the trail is too short the ball stays put and prevStartFrom is
   * returned unchanged.
   */
  private int setBall(int prevStartFrom, float[] accumulated, int ball) {
    assert accumulated.length == 1;
    int started = prevStartFrom;
    int i = prevStartFrom;
    // Keeps the last position so render can interpolate between steps.
    prevBalls[ball].set(balls[ball]);
    float d = 0;
    boolean failed = true;
    for (; i < prevMouse.size() - 1; i++) {
      d = prevMouse.get(i).distance(prevMouse.get(i + 1));
      if ((accumulated[0] + d) > desiredDistance[ball]) {
        failed = false;
        break;
      } else {
        accumulated[0] += d;
      }
    }
    if (failed)
      return started;
    // Starts the fade-in the first time a ball is placed; endStep then grows it by 0.1 per step.
    if (on[ball] == 0)
      on[ball] = 0.1f;
    balls[ball].set(CellEntity.lerp(prevMouse.get(i), prevMouse.get(i + 1),
        (desiredDistance[ball] - accumulated[0]) / d));
    return i;
  }

  @Override
  public void endStep() {
    // Does nothing while the pause screen is fully hidden or the world gives no cursors.
    if (inAmount <= 0 || balls.length <= 0) {
      return;
    }
    V2F t = new V2F(mx() + 12, my() + 12); // Cursor is northwest
    // Records a new trail point only after the target moves more than 4 units, keeping the newest
    // point first.
    if (prevMouse.size() == 0 || prevMouse.getFirst().distance(t) > 4)
      prevMouse.addFirst(t);
    // One-element array so setBall can carry the distance covered from one ball to the next.
    float[] accumulated = new float[] {0f};

    // Index into the mouse trail reached by the last placed ball; the trail behind it is trimmed
    int prevStartFrom = 0;
    int prev = prevStartFrom;

    for (int i = 0; i < balls.length; i++) {
      if (on[i] > 0 && on[i] < 1)
        on[i] += 0.1f;
      prevStartFrom = setBall(prevStartFrom, accumulated, i);
    }
    // Keeps trail points only up to the end of the last ball's segment, so the list stays bounded;
    // nothing is trimmed when no ball got past segment 0.
    if (prevStartFrom != prev && prevStartFrom + 2 < prevMouse.size())
      prevMouse.subList(prevStartFrom + 2, prevMouse.size()).clear();
  }

  private LinkedList<V2F> prevMouse = new LinkedList<>();
  /**
   * Cursor frame indices from the world's spawner, one per trailing ball; render draws ball i with
   * frame cursors[i].
   */
  private final byte[] cursors = World.current.spawner.getCursors();
  private final V2F[] balls = cursors == null ? new V2F[0] : new V2F[cursors.length];
  private final V2F[] prevBalls = new V2F[balls.length];
  private final float[] desiredDistance = new float[balls.length];
  /**
   * Per-ball fade-in factor, starting at 0 and growing once placed, that scales its drawn size.
   */
  private final float[] on = new float[balls.length];
  private static final float BALL_RADII = 40f;

  private final Details details;

  @SuppressWarnings("unused")
  private float moused(boolean is) {
    if (is)
      return 1.2f;
    return 1.0f;
  }

  /**
   * Requests the details panel from the world's spawner: credits, description and mappings share
   * one 0.75-scaled pause font, section headings use 0.625, tabs the unscaled font, in a 360 by
   * 386 area. The result may be null, which step and render check.
   */
  public static Details getDetails(World world) {
    TTFFontRenderer font = SharedResources.PAUSE_MENU_FONT_RENDERER;
    DetailsRequest r = new DetailsRequest();
    r.credits = new ScaledGLFont(font, new V2F(0.75f, 0.75f));
    r.description = r.credits;
    r.mappings = r.credits;
    r.section = new ScaledGLFont(font, new V2F(0.625f, 0.625f));
    r.tabs = font;
    r.size = new V2D(360.0, 386.0);
    Details details = world.spawner.getDetails(r);
    return details;
  }

  @Override
  public void render() {
    boolean pauseScreenVisible = inAmount > 0;

    List<Notification> notifications = Notification.getNotifications();
    boolean notificationsVisible = !notifications.isEmpty();

    // GL state is saved and reset only when something will draw, and restored afterwards for the
    // rest of the frame.
    if (pauseScreenVisible || notificationsVisible) {
      BogusCore.egl.pushAttribs(-6L);
      BogusCore.egl.modelviewMatrix().push();
      BogusCore.egl.projectionMatrix().push();

      BogusCore.egl.resetAttribs(-6L);

      BogusCore.egl.modelviewMatrix().identity();
      BogusCore.egl.projectionMatrix().identity();
      // Screen space of 864 by 486 with y growing downward, matching the pointer coordinates.
      BogusCore.egl.projectionMatrix().ortho(0f, 864f, 486f, 0f, -1f, 1f);


      if (pauseScreenVisible)
        renderPauseScreen();
      if (notificationsVisible)
        renderNotifications(notifications, basicNotificationRendererConfig);

      BogusCore.egl.popAttribs();
      BogusCore.egl.projectionMatrix().pop();
      BogusCore.egl.modelviewMatrix().pop();
    }
  }

  private static final BasicNotificationRenderer.Config basicNotificationRendererConfig =
      new BasicNotificationRenderer.Config();

  private static void renderNotifications(List<Notification> notifications,
      BasicNotificationRenderer.Config config) {
    MatrixStack mvm = BogusCore.egl.modelviewMatrix();
    mvm.push();
    // Anchors the notifications 8 units in from the right edge and 8 up from the bottom.
    mvm.translatef(856f - config.width, 478f, 0f);
    BasicNotificationRenderer.render(config, mvm, notifications);
    mvm.pop();
  }

  private void renderPauseScreen() {
    // The blue wash reaches only 10% opacity at full slide-in.
    BogusCore.egl.setColor(new ColorF(ColorF.BOGUSBLUE, inAmount * 0.1f));
    Shape.drawRectangle(0f, 0f, 864f, 486f); // Cover everything.
    // Two copies of the background: the bottom one rises from y 486 to 358, the mirrored top one
    // drops from 0 to 128.
    BACKGROUND.render(0, 432.0, 486f - 128 * inAmount, 0.84375f, 0.9375f,
        0, ColorF.WHITE);
    BACKGROUND.render(0, 432.0, 128 * inAmount, -0.84375f, -0.9375f, 0, ColorF.WHITE);
    if (details != null) {
      BogusCore.egl.modelviewMatrix().push();
      // Slides the panel up from y 520 when hidden to 128 when fully shown.
      details.information.pos =
          new V2D(16.0, 128f + 392f * (1f - inAmount));
      details.information.render(BogusCore.egl.modelviewMatrix());
      BogusCore.egl.modelviewMatrix().pop();
    }
    // Holding escape makes the quit arrow grow and shake: at a full hold es is 3.67, horizontal
    // jitter falls in -96 to -32 so it pulls left, vertical in -32 to 32.
    float es = 1f + holdEscape * holdEscape * 2.67f;
    float hhr = (float) (Math.random() - 1.5) * holdEscape * holdEscape * 64;
    float hvr = (float) (Math.random() - 0.5) * holdEscape * holdEscape * 64;
    QUIT.render(0, quitX() + hhr, quitY() + hvr, 0.5f * moused(quitMoused) * es,
        0.5f * moused(quitMoused) * es, Calc.fastSin((float) (animTime * Math.PI)) * 0.01f,
        ColorF.WHITE);
    RESUME.render(0, resumeX(), resumeY(), (0.5f + resumeScale) * moused(resumeMoused),
        (0.5f + resumeScale) * moused(resumeMoused),
        Calc.fastCos((float) (animTime * Math.PI)) * 0.01f, ColorF.WHITE);
    BogusCore.egl.modelviewMatrix().push();
    // Title card slides from (928, -88) to (428, 112) as inAmount goes from 0 to 1.
    BogusCore.egl.modelviewMatrix().translated(928 - 500 * inAmount, -152 + 200 * inAmount + 64, 0);
    BogusCore.egl.modelviewMatrix()
        .rotatef(-0.04f + Calc.fastSin((float) (animTime * Math.PI)) * 0.008f, 0f, 0f, 1f);
    BogusCore.egl.modelviewMatrix().scalef(0.7f * 512f, 0.35f * 512f, 1f);
    TitleCardRenderer.renderTitleCard(BogusCore.egl.modelviewMatrix(),
        BogusCore.egl.textureMatrix(), World.current, title.texture, 0f, pointer.getPosition().asV2F());

    BogusCore.egl.modelviewMatrix().pop();

    // Balls and cursor grow with slide-in, up to 32 units; each ball draws at half that times its
    // fade.
    final float scale = 16 * 2 * inAmount;
    for (int i = 0; i < balls.length; i++) {
      BogusCore.egl.modelviewMatrix().push();
      // Interpolates between the previous and current step positions for smooth motion.
      V2F l = CellEntity.lerp(prevBalls[i], balls[i], BogusCore.getInterp());
      BogusCore.egl.modelviewMatrix().translatef(l.x(), l.y(), 0f);
      float ss = on[i] * scale * 0.5f;
      BogusCore.egl.modelviewMatrix().scalef(ss, ss, 1f);
      BogusCore.egl.enableTexture2D(cursor, cursors[i]);
      BogusCore.egl.unitSquare.render();
      BogusCore.egl.modelviewMatrix().pop();
    }

    // Render the mouse pointer itself last (on top)
    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.setColor(ColorF.WHITE);
    // Frame 0 is drawn with its northwest corner at the pointer, matching the 12-unit offset
    // endStep gives the trail target.
    BogusCore.egl.modelviewMatrix().translatef(mx(), my(), 0);

    // Shrinks to 95% while the primary button is held.
    final float cursorScale =
        scale * (pointer.getState(PointerButton.PRIMARY) == ButtonState.DOWN ? 0.95f : 1.0f);
    BogusCore.egl.modelviewMatrix().scalef(cursorScale, cursorScale, 1f);
    BogusCore.egl.enableTexture2D(cursor, 0);

    BogusCore.egl.nwSquare.render();
    BogusCore.egl.disableTexture();
    BogusCore.egl.modelviewMatrix().pop();
  }

  /**
   * Resume arrow slides from x 1376, off the right edge, to 848; quitX mirrors it from -512 to 16.
   */
  private double resumeX() {
    return 1376 - 528 * inAmount;
  }

  private double resumeY() {
    return 438;
  }

  private double quitX() {
    return -512 + 528 * inAmount;
  }

  private double quitY() {
    return 48;
  }

  private final Tex cursor;

  @Override
  public void setPaused(boolean p) {
    // Only a real change does work, so repeated calls with the same value neither touch audio nor
    // notify listeners.
    if (p && !paused) {
      pausedSounds = Audio.audio.pauseAll();
      Sound.playPitched("-pause");
      escapeReleased = false;
      holdEscape = 0f;
      resumeScale = 0f;
      list.setStepCondition(inst -> inst instanceof Pause || inst == pointer); // Only the pause screen and its pointer step
      // Remembers cursor visibility to restore later, then hides it while this screen draws its
      // own cursor.
      restoreCursor = BogusCore.getMouseVisible();
      BogusCore.setMouseVisible(false);
      paused = true;
      // Iterates over a copy so listeners may add or remove themselves during the callback.
      for (PauseListener pl : pauseListeners.toArray(new PauseListener[pauseListeners.size()]))
        pl.pauseStateChanged(this, p);
    } else if (!p && paused) {
      Sound.playPitched("-unpause");
      for (Clip c : pausedSounds)
        c.play();
      // Stops the pause menu's own sounds so none keep playing after unpausing.
      Audio.getClip("-quitnoise").stop();
      Audio.getClip("-viewinstructions").stop();
      Audio.getClip("-viewcredits").stop();
      Audio.getClip("-pause").stop();
      pausedSounds = null;
      resumeScale = UNPAUSE_RESUME_SCALE;
      list.setStepCondition(null);
      BogusCore.setMouseVisible(restoreCursor);
      paused = false;
      for (PauseListener pl : pauseListeners.toArray(new PauseListener[pauseListeners.size()]))
        pl.pauseStateChanged(this, p);
    }
  }

  @Override
  public boolean addPauseListener(PauseListener listener) {
    return pauseListeners.add(listener);
  }

  @Override
  public boolean removePauseListener(PauseListener listener) {
    return pauseListeners.remove(listener);
  }

  @Override
  public boolean isPaused() {
    return paused;
  }
}
