/*
 * Draws and animates the gallery's heads-up display. When the player's tab menu is open, it shows
 * a grid of paintings where hovering selects a texture and plays a note. Otherwise it shows the
 * reticle, sliding "new painting" thumbnails, a queue of notifications faded in and out through a
 * stencil dither, the review meter, a framed speaker dialog, sweat beads and a fading frame
 * overlay. step advances each animated value once per frame and keeps a previous copy, and render
 * blends the two copies with getInterp(). The notification queue, the current and queued dialog,
 * and player.tabMenuEnabled are shared state that both step and render read to choose what
 * happens.
 */
package mini.gallery;

import static bogus.core.BogusCore.egl;
import static bogus.core.BogusCore.getInterp;
import static mini.sleuth.game.entities.CellEntity.lerp;
import static owg.util.opengl.TextureLib.tex;

import audio.Audio;
import audio.Clip;

import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;
import fenlanix.tmgc.TexToMesh;
import fenlanix.util.ClipSequence;
import fenlanix.util.ClonedClipSequence;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;
import java.util.Set;

import mini.collage.ScaledTex;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.models.HPRF;

import world.World;

/**
 * Entity owned by an InstanceList; it takes the Gallery singleton at construction, so the
 * gallery's textures must already be known when a HUD is built.
 */
public class HUD extends EntityBase implements Disposable {
   private final Gallery g = Gallery.instance(Gallery.class);
      /**
       * Cells per grid row. It is assigned as a side effect of determineScale, and getCell,
       * getNormalizedCoordsOf and render all use it to wrap columns.
       */
      private int rowSize;

   /**
    * Pixel side of one square grid cell; it is fixed at construction from the texture count.
    */
   private final float scale;
   private PeanutTracker tracker;
   
   void setTracker(PeanutTracker t) {
      // The old tracker is disposed with true, which treats this call as being on the GL thread.
      if (tracker != null)
         tracker.dispose(true);
      
      tracker = t;
   }
   
   public HUD(InstanceList list) {
      super(list);
      // The rising "increase" clip loops until step stops it; its gain is driven by increaseGain.
      increase.setLooping(true);
      increaseGain = 0;
      shouldPlay = false;
      reallyPlaying = false;
      angle = 0.1f;
      
      font = TTFFontRenderer.getFont("georgiai");
      fontRenderer = new TTFFontRenderer(font.deriveFont(Font.PLAIN, 24), 1.3f, ColorF.BLACK, true);
      fontRenderer.forceInitialization(egl);
      
      // newLife, newX, prevNewX and newTex are parallel arrays with one slot per recently unlocked
      // painting.
      newLife = new byte[MAX_NEW_PAINTINGS];
      newX = new short[MAX_NEW_PAINTINGS];
      prevNewX = new short[MAX_NEW_PAINTINGS];
      // Every slot starts off screen at MAX_NEW_X, and the copy into prevNewX stops the first
      // interpolated frame from sliding in from 0.
      Arrays.fill(newX, MAX_NEW_X);
      copyNewX();
      newTex = new ScaledTex[MAX_NEW_PAINTINGS];
      notfound = new ScaledTex(tex("notfound"), 1, 1);
      
      Tex noise = tex("noise dither");
      // One mesh is built per frame of the noise dither texture; render picks a frame by fade
      // progress and uses it as a stencil pattern.
      dither = new HPRF[noise.length];
      for (int i = 0; i < dither.length; i++)
         dither[i] = TexToMesh.genTexMesh(egl, noise, i, false, 0, 0, 1, 1);
      
      // Repeating is turned off for these two textures; the overlay's texture matrix zooms its
      // coordinates far past the 0..1 range.
      tex("continue").setRepeating(egl, false, false);
      
      tex("frameOverlay").setRepeating(egl, false, false);
      mat = new float[16];
      
      // The screen starts fully covered by the frame overlay, which begins fading after
      // overlayWait steps.
      overlay = 1f;
      overlayPrev = overlay;
      a = 0;
      
      mouse = new Sprite("eyedropper", Compass.SOUTHWEST);
      
      speak = 0f;
      prevSpeak = 0;
      
      sweat = new LinkedHashSet<>();
      
      notifications = new LinkedList<>();
      
      // Must come after g is assigned, because the grid size is derived from the number of gallery
      // textures.
      scale = determineScale(g.scaledTextures.size());
   }

   /**
    * Size of the grid area in HUD pixels. The projection is 864 by 486, so the grid leaves the
    * bottom 86 pixels for the meter and modifiers.
    */
   private final int width = 864;
   private final int height = 400;

   /**
    * Takes the side of a square cell that would split width*height evenly among the entries, fits
    * floor(width/side)+1 cells per row, then stretches the cells so a row spans the full width.
    * With 30 entries: sqrt(345600/30)=107.33, 864/107.33=8.05, so rowSize=9 and the result is 96,
    * giving 4 rows of 96 pixels within 400. With 0 entries the division gives infinity, so rowSize
    * is 1 and the scale is 864.
    */
   private float determineScale(int entries) {
      return (float) width / (rowSize = (int)(width / Math.sqrt((width * height) / (double)entries)) + 1);
   }
   
   /**
    * Maps a HUD pixel to a row-major cell index. With scale 96 and rowSize 9, the point (200, 150)
    * gives column 2 and row 1, which is cell 11.
    */
   private int getCell(int x, int y) {
      int h = (int)(x / scale);
      int v = (int)(y / scale);
      return (v * rowSize + h);
   }

   /**
    * Counts cells in the map's iteration order, the same order render and step use, until t is
    * reached. It returns the centre of that cell divided by the gallery's width and height. When t
    * is absent, the result is the cell after the last entry.
    */
   float[] getNormalizedCoordsOf(ScaledTex t) {
      int x = 0;
      int y = 0;
      for (ScaledTex s : g.scaledTextures.values()) {
         if (s == t)
            break;
         if (++x >= rowSize) {
            x -= rowSize;
            ++y;
         }
      }
      return new float[]{(0.5f + x) * scale / g.width(), (0.5f + y) * scale / g.height()};
   }

   private int prevMouseX = -1;
   private int prevMouseY = -1;
   
   /**
    * Frequencies of the C major scale from middle C, turned by div into ratios against its first
    * note and used as playback speeds.
    */
   public static final float[] MAJOR_SCALE = div(
      261.63f,
      293.66f,
      329.63f,
      349.23f,
      392f,
      440f,
      493.88f
   );
   
   /**
    * The twelve chromatic semitones from middle C, turned into ratios the same way as MAJOR_SCALE.
    */
   public static final float[] FULL_SCALE = div(
      261.63f,
      277.18f,
      293.66f,
      311.13f,
      329.63f,
      349.23f,
      369.99f,
      392f,
      415.30f,
      440f,
      466.16f,
      493.88f
   );
   
   /**
    * Overwrites the varargs array in place. The base is read before notes[0] is set to 1, so the
    * other notes divide by the real first value; for example 440/261.63 gives about 1.682.
    */
   private static float[] div(float... notes) {
      float base = notes[0];
      notes[0] = 1f;
      for (int i = 1; i < notes.length; i++)
         notes[i] /= base;
      
      return notes;
   }
   
   /**
    * Four cloned copies of the selection sound, so hover notes that follow each other quickly can
    * overlap.
    */
   ClipSequence note = new ClonedClipSequence("selection", (byte)4);
   
   @Override
   public void step() {
      // While paused, notifications, dialog, thumbnails and meter position freeze, but tab-menu
      // hovering and the review counter below still run.
      if (!g.isPaused()) {
         // Counts down the crossfade between a dismissed notification and the next one.
         if (notificationDither2 > 0)
            --notificationDither2;
         
         if (hasNotification()) {
            // On notification up
            if (notificationDither < NOTIFICATION_DITHER_MAX)
               ++notificationDither;
            // On notification blocking
            else if (Input.checkFrameButton(BUTTON_LEFT) || Input.checkFrameButton(BUTTON_RIGHT) || notifications.peek().canOrContinue()) {
               // The dismissed notification is kept in leaving so render can dither it away over
               // the next one. The crossfade counter restarts at its maximum of 8.
               leaving = notifications.remove();
               Audio.play(notifications.isEmpty() ? "notification done" : "notification next", null, 0.6, null, 1);
               
               notificationDither2 = NOTIFICATION_DITHER_MAX;
               notification120 = 0;
            }
            else
               notification120 = (byte)((notification120 + 1) % 120);
         }
         // On notification down
         else if (notificationDither > 0)
            --notificationDither;
      }
      if (g.player.tabMenuEnabled) {
         int x = Input.mouseX;
         int y = Input.mouseY;
         
         // Hover is resolved only when the mouse has moved, so a still cursor never re-triggers
         // the note.
         if (prevMouseX != x || prevMouseY != y) {
            prevMouseX = x;
            prevMouseY = y;
            
            // i counts down through the textures until the hovered index is reached. A cell past
            // the last texture matches nothing, and a locked texture leaves the selection
            // unchanged.
            int i = getCell(x, y);
            int orig = i;
            
            for (ScaledTex s : g.scaledTextures.values()) {
               if (i-- == 0) {
                  if (!g.state.availableTexNames.contains(s.tex.name))
                     break;
                  
                  // The tilt and note change only on an actual change of selection.
                  if (g.player.getTex() != s) {
                     g.player.setTex(s);

                     angle = (float) Calc.rangedRandom(0.1f);
                     
                     Clip noteClip = note.next();
                     // orig%7 picks the scale degree, and (orig/7)%2 doubles the speed on every
                     // other run of seven cells. Cell 9 gives 329.63/261.63≈1.26, times 2, about
                     // 2.52. Cell 16 also has degree 2, but 16/7=2 is even, so the speed stays
                     // about 1.26.
                     noteClip.setSpeed(null, MAJOR_SCALE[orig % MAJOR_SCALE.length] * (1 + (orig / MAJOR_SCALE.length) % 2));
                     noteClip.play();
                  }
                  break;
               }
            }
         }
      }
      else if (!g.isPaused()) {
         if (current != null) {
            // While the timer runs, (speak+0.1)/speak is above 1 for any positive speak, and
            // infinite at 0, so speak is clamped to 1 at once. Once the timer expires it shrinks
            // by squaring: 1, 0.9, 0.71, 0.40, 0.06, then -0.10, which ends the dialog.
            speak = Math.min(1, current.step() ? (speak * speak - 0.1f) : (speak + 0.1f) / speak);
            if (speak <= 0) {
               speak = 0f;
               current.drop();
               // The waiting dialog, if any, takes over; a null enqueued simply clears the slot.
               current = enqueued;
               enqueued = null;
            }
         }
         
         if (!hasNotification()) {
            // prevNewX takes this step's starting positions before they move, so render can
            // interpolate. Live slots ease toward x=0 with divisor 4, and expired slots ease back
            // off screen with divisor 8.
            copyNewX();
            for (int i = 0; i < MAX_NEW_PAINTINGS; i++) {
               if (newLife[i] > 0) {
                  --newLife[i];
                  newX[i] = Calc.approachDiv(newX[i], (short)0, (short)4);
               } else {
                  newX[i] = Calc.approachDiv(newX[i], MAX_NEW_X, (short)8);
               }
            }
         }
         prevYelpY = yelpY;
         // The meter hides at -64 only when no notice timer runs, the increase sound is off and
         // player.wait is nonzero; otherwise it moves toward 0 in steps of 8.
         yelpY = Calc.approachLin(yelpY, yelpNotice <= 0 && !reallyPlaying && g.player.wait != 0 ? YELP_INVISIBLE_Y : 0f, 8);
         if (yelpNotice > 0)
            --yelpNotice;
         
         // Music plays at full volume while the meter is fully shown (yelpY 0) and at 0.8 while it
         // is hidden (-64/-64 = 1, so 1 - 0.2).
         Audio.musicVolume = 1 + (yelpY / YELP_INVISIBLE_Y) * -0.2f;
      }
      
      prevYelp = yelp;
      int agg = g.getAggregateReview();
      // Each change of the aggregate review restarts the counting sound at gain counter 0.5.
      if (agg != lastYelpUpdate) {
         lastYelpUpdate = agg;
         shouldPlay = true;
         increaseGain = 0.5;
      }
      
      // The shown value climbs 0.1 per step and snaps to the target when it reaches or passes it.
      // Only a rise toward the target is stepped here.
      if (yelp < lastYelpUpdate) {
         if ((yelp += 0.1f) >= lastYelpUpdate) {
            yelp = lastYelpUpdate;
            shouldPlay = false;
         }
      }
      
      // Pitch grows with the shown value; at 3 the speed is 0.25 + 0.75 = 1.0.
      increase.setSpeed(null, 0.25f + prevYelp * 0.25f);
      // The clip stays at the listener (a null position); its gain follows the fade counter below,
      // 0.1 while counting and down to 0 as it drains.
      increase.setPosition(null, Math.max(0, increaseGain * 0.2));
      if (shouldPlay) {
         if (!reallyPlaying) {
            reallyPlaying = true;
            increase.play();
         }
      }
      else if (reallyPlaying) {
         // Once counting ends, the gain counter drains by 0.05 per step, so from 0.5 the clip
         // stops after 10 steps.
         if ((increaseGain -= 0.05) <= 0) {
            reallyPlaying = false;
            increase.stop();
         }
      }
      
      Random r = g.getIndividual(Random.class);
      // Sweat spawns only on a step where overheat rose. A value of 37 gives 3 beads and anything
      // from 50 gives the cap of 5. Beads start just above the top edge with a horizontal speed of
      // -0.5..0.5 and a downward speed of 0..2.
      if (g.player.overheat.value() > g.player.overheat.oldValue()) {
         int n = Math.min(g.player.overheat.value() / 10, 5);
         for (int i = 0; i < n; i++)
            sweat.add(new SweatBead(new V2F(r.nextFloat() * width, -40), new V2F(-0.5f + r.nextFloat(), r.nextFloat() * 2)));
      }
      
      // Removal goes through the iterator so finished beads can be dropped while the set is being
      // walked.
      for (Iterator<SweatBead> it = sweat.iterator(); it.hasNext(); ) {
         SweatBead s = it.next();
         if (s.step())
            it.remove();
      }
      
      overlayPrev = overlay;
      if (overlayWait > 0) {
         --overlayWait;
      }
      // The overlay fades only after the wait reaches 0. The extra 0.005 makes it reach exactly 0
      // in finite steps rather than only shrinking toward it, and the max clamps it there.
      if (overlayWait == 0)
      overlay = Math.max(0, Calc.approachDiv(overlay, 0, 4) - 0.005f);
   }
   
   private void copyNewX() {
      System.arraycopy(newX, 0, prevNewX, 0, MAX_NEW_PAINTINGS);
   }
   
   /**
    * Steps to hold the full overlay before it starts to fade.
    */
   private byte overlayWait = 15;
   private AnimatedNotification leaving;
   /**
    * Fade level 0..8 of the notification panel; it rises while a notification is queued and falls
    * after the queue empties.
    */
   private int notificationDither;
   private int notificationDither2;
   private static final byte NOTIFICATION_DITHER_MAX = 8;
   
   /**
    * While positive, it keeps the review meter on screen; it is set from outside this class and
    * counted down each unpaused step.
    */
   byte yelpNotice = 0;
   
   /**
    * Meter offset that puts it fully above the top edge.
    */
   private static final float YELP_INVISIBLE_Y = -64;
   private float yelpY = YELP_INVISIBLE_Y;
   private float prevYelpY = yelpY;
   /**
    * lastYelpUpdate is the target review value, yelp is the displayed value stepping toward it,
    * and prevYelp is its value on the previous step.
    */
   private int lastYelpUpdate = 0;
   private float prevYelp = lastYelpUpdate;
   private float yelp = prevYelp;
   
   private final Clip increase = Audio.getClip("increase");
   /**
    * Fade counter for the increase clip rather than a raw gain; step scales it by 0.2.
    */
   private double increaseGain;
   /**
    * shouldPlay is the request, and reallyPlaying tracks whether play() has been called and stop()
    * has not yet followed.
    */
   private boolean shouldPlay;
   private boolean reallyPlaying;
   
   private float angle;
   
   Font font;
   TTFFontRenderer fontRenderer;
   
   private final static byte MAX_NEW_PAINTINGS = 4;
   /**
    * Steps left before each thumbnail slides back out; newTex sets it to 120.
    */
   private final byte[] newLife;
   private final short[] newX;
   private final short[] prevNewX;
   /**
    * Off-screen x that thumbnails rest at when hidden.
    */
   private final static short MAX_NEW_X = -256;
   private final ScaledTex[] newTex;
   /**
    * Drawn in place of any painting whose name is not in availableTexNames.
    */
   final ScaledTex notfound;
   
   private final HPRF[] dither;
   
   /**
    * Copy of the selected cell's modelview, so the enlarged selection can be drawn after the whole
    * grid and sit on top.
    */
   private final float[] mat;
   
   float overlay;
   float overlayPrev;
   float a;
   private final Sprite mouse;
   
   /**
    * current is the dialog on screen, which stays set while it shrinks; enqueued is the one
    * waiting to replace it.
    */
   private EnabledSpeaker current;
   private EnabledSpeaker enqueued;
   
   private float speak;
   private float prevSpeak;
   
   Set<SweatBead> sweat;
   
   /**
    * FIFO of pending notifications; the head is the one shown and awaiting dismissal.
    */
   private Queue<AnimatedNotification> notifications;
   private byte notification120;
   
   /**
    * Reuses the slot with the lowest remaining life, choosing the first on ties; lives [30, 0, 0,
    * 90] pick slot 1. Lives never exceed 120, below the starting 127, so some slot is always
    * found.
    */
   void newTex(ScaledTex t) {
      byte minLife = 127;
      int minIndex = -1;
      for (int i = 0; i < MAX_NEW_PAINTINGS; i++) {
         if (newLife[i] < minLife) {
            minLife = newLife[i];
            minIndex = i;
         }
      }
      assert minIndex >= 0;
      newLife[minIndex] = (byte)120;
      newTex[minIndex] = t;
   }
   
   private String getDescription(Gallery g, boolean reticleEnabled) {
      // A hovered object takes priority: if it does not affect the HUD, no text is shown even when
      // a painting is selected.
      if (g.moused != null) {
         if (g.moused.affectsHUD())
            return g.moused.description();
         return null;
      }
      
      if (reticleEnabled || g.player.tabMenuEnabled) {
         ScaledTex st = g.player.getTex();
         if (st != null)
            return st.tex.name + ".jpeg";
      }
      
      return null;
   }
   
   /**
    * Button codes double as frame indices into the mouse texture in mouse().
    */
   static final byte BUTTON_LEFT = 1;
   static final byte BUTTON_SCROLL = 2;
   static final byte BUTTON_RIGHT = 3;
   
   /**
    * Works in 16-pixel units and leaves the modelview changed, so both callers wrap the call in
    * push and pop. The meter grows by 5% while the increase sound plays, and it interpolates only
    * when the value moved by at least 0.1 since the last step.
    */
   private void yelp(Gallery g) {
      egl.modelviewMatrix().scalef(16, 16, 1);
      egl.modelviewMatrix().translatef(-9.9f, 1.1f, 0);
      egl.modelviewMatrix().push();
      float s = reallyPlaying ? 1.05f : 1f;
      g.yelp(new float[]{s, s, s, s, s}, egl.unitSquare, 2.2f, yelp - prevYelp < 0.1f ? yelp : lerp(prevYelp, yelp, getInterp()));
      egl.modelviewMatrix().pop();
      // The completion medal is drawn left of the meter and rocks on a sine wave with a 100-step
      // period.
      if (!hasNotification() && World.GALLERY.hasBeenCompleted()) {
         egl.modelviewMatrix().translatef(-3, 0, 0);
         egl.modelviewMatrix().rotatef(Calc.fastSin((float)(g.currentStep % 100 + getInterp()) / 50 * (float) Math.PI) * 0.1f, 0, 0, 1);
         egl.modelviewMatrix().scalef(2, 2, 1);
         egl.enableTexture2D(tex("jank medal"), 0);
         egl.unitSquare.render();
      }
   }
   
   /**
    * Frame indices into the keys texture, passed to key().
    */
   final static byte KEY_W = 0;
   final static byte KEY_A = 1;
   final static byte KEY_S = 2;
   final static byte KEY_D = 3;
   final static byte KEY_CONTROL = 4;
   final static byte KEY_Q = 5;
   final static byte KEY_E = 6;
   
   /**
    * Draws the painting, or notfound when it is locked, then a 12-pixel "new" badge toward its
    * upper right corner, since y grows downward here. The badge's translation is not undone, so
    * callers push first.
    */
   private void painting(Gallery g, Tex nTex, ScaledTex t, float scale) {
      egl.modelviewMatrix().push();
      (g.state.availableTexNames.contains(t.tex.name) ? t : notfound).render(egl.modelviewMatrix(), scale);
      egl.modelviewMatrix().pop();
      if (g.state.newAvailableTexNames.contains(t.tex.name)) {
         egl.modelviewMatrix().translatef(scale * 0.35f, scale * -0.35f, 0);
         egl.modelviewMatrix().scalef(12, 12, 1);
         egl.enableTexture2D(nTex, 0);
         egl.unitSquare.render();
      }
   }
   
   @Override
   public void render() {
      // All attributes and both matrices are saved and restored at the end. The viewport is read
      // before the reset and set back after it.
      egl.pushAttribs(~0);
      egl.modelviewMatrix().push();
      egl.projectionMatrix().push();
      Rectangle r = egl.getViewport();
      egl.resetAttribs(~0);
      egl.setViewport(r);
      
      egl.modelviewMatrix().identity();
      egl.projectionMatrix().identity();
      // Projection of 864 by 486 with the origin at the top left and y pointing down.
      egl.projectionMatrix().ortho(0, width, 486, 0, -1, 1);
      
      boolean reticleEnabled = g.reticleEnabled();
      Tex nTex = tex("new");
      
      ScaledTex selected = null;
      if (g.player.tabMenuEnabled) {
         // Unselected cells draw at 0.9 of the cell size. The selected cell is only recorded here
         // and drawn after the loop.
         float nonselScale = scale * 0.9f;
         float x = 0.5f;
         float y = 0.5f;
         for (ScaledTex t : g.scaledTextures.values()) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(x * scale, y * scale, 1);
            boolean sel = t == g.player.getTex();
            if (sel) {
               selected = t;
               System.arraycopy(egl.modelviewMatrix().getArray(), 0, mat, 0, 16);
            } else
               painting(g, nTex, t, nonselScale);
            egl.modelviewMatrix().pop();
            
            if (++x >= rowSize) {
               x -= rowSize;
               ++y;
            }
         }
         if (selected != null) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().set(mat);
            egl.modelviewMatrix().push();
            egl.enableTexture2D(tex("selection"), 0);
            egl.textureMatrix().push();
            // The selection texture is tiled twice and scrolled by the gallery's selection time,
            // behind the painting shown at 1.5 times the cell size.
            float st = g.getSelectionT();
            egl.textureMatrix().translatef(st, st, 0);
            egl.textureMatrix().scalef(2, 2, 1);
            egl.modelviewMatrix().scalef(scale * 0.8f, scale * 0.8f, 1);
            egl.unitSquare.render();
            egl.textureMatrix().pop();
            egl.modelviewMatrix().pop();
            egl.modelviewMatrix().rotatef(angle, 0, 0, 1);
            painting(g, nTex, selected, scale * 1.5f);
            egl.modelviewMatrix().pop();
         }
         
         egl.modelviewMatrix().push();
         // In the tab menu the meter sits at the bottom right and does not slide.
         egl.modelviewMatrix().translatef(848, 438, 0);
         yelp(g);
         egl.modelviewMatrix().pop();
      }
      else {
         if (!reticleEnabled) {
            // The reticle is drawn at the screen centre with an inverting blend. Frame 1 is used
            // when the hovered object is mouseable.
            egl.setBlendMode(BlendMode.INVERT);
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(432, 243, 0);
            egl.modelviewMatrix().scalef(8, 8, 1);
            egl.enableTexture2D(tex("reticle"), g.moused != null && g.moused.isMouseable() ? 1 : 0);
            egl.unitSquare.render();
            egl.disableTexture();
            egl.modelviewMatrix().pop();
            egl.setBlendMode(BlendMode.NORMAL);
         }
         
         float interpYelpY = lerp(prevYelpY, yelpY, getInterp());
         byte mask = 0;
         // Thumbnails show only once no notification is queued and the panel has fully faded out.
         if (!hasNotification() && notificationDither <= 0) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(54, 96, 0);
            // Follows the right-most thumbnail so the "switch with tab" hint slides with them;
            // when all are hidden it stays at -256.
            float switchTab = MAX_NEW_X;
            egl.modelviewMatrix().push();
            float interp = getInterp();
            // A 30-step phase; each slot's wobble is offset by i radians.
            float radians = g.currentStep % 30 + interp;
            for (int i = 0; i < MAX_NEW_PAINTINGS; i++) {
               float x = lerp(prevNewX[i], newX[i], interp);
               if (x > switchTab)
                  switchTab = x;
               // Each slot sits 80 pixels below the last, so the first is at y=176.
               egl.modelviewMatrix().translatef(0, 80, 0);
               if (newTex[i] != null) {
                  egl.modelviewMatrix().push();
                  egl.modelviewMatrix().translatef(x, 0, 0);
                  egl.modelviewMatrix().rotatef(Calc.fastSin(radians / 15 * (float) Math.PI + i) * 0.05f, 0, 0, 1);
                  egl.enableTexture2D(newTex[i].tex, 0);
                  egl.modelviewMatrix().scalef(36 * newTex[i].xscale, 36 * newTex[i].yscale, 1);
                  egl.unitSquare.render();
                  // Moves to the thumbnail's corner, and dividing by the aspect factors undoes
                  // them, so the badge is about 12 pixels square (36 × 0.333).
                  egl.modelviewMatrix().translatef(-1, -1, 0);
                  egl.modelviewMatrix().scalef(0.333f / newTex[i].xscale, 0.333f / newTex[i].yscale, 1);
                  egl.enableTexture2D(nTex, 0);
                  egl.unitSquare.render();
                  egl.modelviewMatrix().pop();
               }
            }
            egl.modelviewMatrix().pop();
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(switchTab, 0, 0);
            egl.modelviewMatrix().scalef(128, 32, 1);
            egl.modelviewMatrix().translatef(-0.3f, -0.5f, 0);
            egl.enableTexture2D(tex("switch with tab"), 0);
            
            egl.setBlendMode(BlendMode.NORMAL);
            egl.nwSquare.render();
            egl.disableTexture();
            egl.modelviewMatrix().pop();
            egl.modelviewMatrix().pop();
         } 
         else {
            // The panel is a unit square scaled to 864 by 326, placed 80 pixels from the top.
            // TableNotification.render pops the matrix pushed before it via backdrop, so each
            // render call here is preceded by a push.
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(0, AnimatedNotification.NOTIFICATION_Y_OFFSET, 0);
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().scalef(width, AnimatedNotification.NOTIFICATION_HEIGHT, 1);
            
            // When a dismissed notification is still fading and another is queued, the new head is
            // drawn in full first, and the old one is dithered over it.
            boolean layered = notifications.peek() != null && leaving != null;
            if (layered) {
               mask = notifications.peek().render(notification120);
               egl.modelviewMatrix().push();
               egl.modelviewMatrix().scalef(width, AnimatedNotification.NOTIFICATION_HEIGHT, 1);
            }
            
            // This local hides the field: it uses the crossfade counter when layered and the panel
            // fade level otherwise.
            float notificationDither = layered ? notificationDither2 : this.notificationDither;
            boolean stencil = notificationDither < NOTIFICATION_DITHER_MAX;
            if (stencil) {
               // Write the dither pattern into the stencil buffer, then only draw where it is set
               egl.setStencilTestEnabled(true);
               egl.setStencilMask(1);
               egl.clearStencil(0);
               egl.setStencilFunc(519, 1, 1); // GL_ALWAYS
               egl.setStencilOp(7680, 7681, 7681); // GL_KEEP, GL_REPLACE, GL_REPLACE

               // Colour writes are off so the dither mesh only marks the stencil. With level 4 of
               // 8 and 16 dither frames, frame 8 is used; stencilling only below 8 keeps the index
               // inside the array.
               egl.setColorMask(false, false, false, false);
               dither[(int)((notificationDither / NOTIFICATION_DITHER_MAX) * dither.length)].render();

               egl.setColorMask(true, true, true, true);
               egl.setStencilFunc(514, 1, 1); // GL_EQUAL
               egl.setStencilOp(7680, 7680, 7680); // GL_KEEP
            }
            if (notificationDither > 0) {
               byte mask2 = (leaving != null ? leaving : notifications.peek()).render(notification120);
               if (!layered)
                  mask = mask2;
            }
            else if (layered) egl.modelviewMatrix().pop();
            
            // Only the SHOW_YELP bit counts here: a set bit gives offset 0 and shows the meter,
            // and a clear bit gives -64 and hides it.
            interpYelpY = (1 - (mask & AnimatedNotification.SHOW_YELP)) * YELP_INVISIBLE_Y;
            egl.modelviewMatrix().scalef(width, AnimatedNotification.NOTIFICATION_HEIGHT, 1);
            // Layered panels turn off the stencil before the grain, so the grain covers the whole
            // panel.
            if (layered)
               egl.setStencilTestEnabled(false);
            
            // Film-grain passes: black-and-white noise multiplied at 20% alpha, then colour noise
            // tiled 8 by 3 and added at 10%.
            egl.setColor(ColorF.WHITE.deriveAlpha(0.2f));
            egl.setBlendMode(BlendMode.MULTIPLY);
            egl.enableTexture2D(tex("noise bw"), 0);
            egl.nwSquare.render();
            
            egl.setColor(ColorF.WHITE.deriveAlpha(0.1f));
            egl.setBlendMode(BlendMode.ADD);
            
            egl.textureMatrix().push();
            egl.textureMatrix().scalef(8, 3, 1);
            egl.enableTexture2D(tex("noise"), 0);
            egl.nwSquare.render();
            egl.textureMatrix().pop();
            
            egl.setColor(ColorF.WHITE);
            
            if (stencil)
               egl.setStencilTestEnabled(false);
            egl.modelviewMatrix().pop();
            egl.setBlendMode(BlendMode.NORMAL);
            
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(688, 454, 0);
            egl.modelviewMatrix().scalef(128, 32, 1);
            egl.enableTexture2D(tex("continue"), 0);
            egl.nwSquare.render();
            egl.modelviewMatrix().pop();
            
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(800, 454, 0);
            egl.modelviewMatrix().scalef(64, 32, 1);
            // The left-button prompt blinks on for the first 30 of every 60 steps of the
            // notification clock.
            mouse(BUTTON_LEFT, notification120 % 60 < 30);
            egl.modelviewMatrix().pop();
            
            egl.setBlendMode(BlendMode.NORMAL);
         }
         
         egl.modelviewMatrix().push();
         // Outside the tab menu the meter slides in from above by the interpolated or mask-chosen
         // offset.
         egl.modelviewMatrix().translatef(848, 16 + interpYelpY, 0);
         yelp(g);
         egl.modelviewMatrix().pop();
         
         if (tracker != null) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(16, 16, 0);
            tracker.render();
            egl.modelviewMatrix().pop();
         }
         
         // Modifiers show unless a notification is queued whose mask leaves SHOW_MODIFIERS clear.
         if (!hasNotification() || (mask & AnimatedNotification.SHOW_MODIFIERS) > 0) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(816, 438, 0);
            egl.modelviewMatrix().scalef(24, 24, 1);
            g.player.renderActiveModifiers();
            egl.modelviewMatrix().pop();
         }
      }
      
      if (!hasNotification()) {
         String desc = getDescription(g, reticleEnabled);
         if (desc != null) {
            float w = fontRenderer.getStringWidth(desc);
            float h = fontRenderer.getStringHeight(desc);
            egl.setBlendMode(BlendMode.INVERT);
            egl.setColor(ColorF.DKGRAY);
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(0, 486, 0);
            // The negative height grows the box upward from the bottom edge, sized to the text
            // plus 16 by 14 pixels. It uses an inverting blend, and the texture matrix flips the
            // selected painting vertically to fill it.
            egl.modelviewMatrix().scalef(w + 16, -h - 14, 1);
            egl.textureMatrix().push();
            egl.textureMatrix().translatef(0, 1, 0);
            egl.textureMatrix().scalef(1, -1, 1);
            if ((reticleEnabled || g.player.tabMenuEnabled) && g.player.getTex() != null)
               egl.enableTexture2D(g.player.getTex().tex, 0);
            else
               egl.disableTexture();
            egl.nwSquare.render();
            egl.textureMatrix().pop();
            egl.modelviewMatrix().pop();
            egl.disableTexture();
            egl.setColor(ColorF.WHITE);
            egl.setBlendMode(BlendMode.NORMAL);
            fontRenderer.setColor(ColorF.BLACK);
            fontRenderer.render(egl, desc, 8, 478, Compass.SOUTHWEST);
         }
         if (g.player.tabMenuEnabled) {
            egl.modelviewMatrix().push();
            mouse.render(0, Input.mouseX, Input.mouseY, 0.25f, 0.25f, 0);
            egl.modelviewMatrix().pop();
         }
         else if (current != null) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(432, 400, 0);
            // prevSpeak is copied in beginStep, so the frame grows and shrinks smoothly between
            // steps. The text is drawn at 0.6 of the frame's scale.
            float s = lerp(prevSpeak, speak, getInterp());
            frame(16, 320, 80, s, current.speaker.portrait());

            
            egl.modelviewMatrix().scalef(s * 0.6f, s * 0.6f, 1);
            fontRenderer.render(egl, current.text, 0, 0, Compass.CENTER);
            egl.modelviewMatrix().pop();
         }
         // Debug builds print the current location in its own colour, then set the font colour
         // back to black.
         if (Gallery.DEBUG) {
            Gallery.Location l = g.getCurrentLocation();
            fontRenderer.setColor(l.debugColor);
            fontRenderer.render(egl, l.toString(), 4, 4, Compass.NORTHWEST);
            fontRenderer.setColor(ColorF.BLACK);
         }
         if (!sweat.isEmpty()) {
            float interp = getInterp();
            egl.enableTexture2D(tex("sweat"), 0);
            for (SweatBead s : sweat)
               s.render(interp);
         }
      }
      
      // The overlay level is multiplied by 32 into a texture zoom that stays centred by t=(1-o)/2.
      // At o=16 the quad samples from -7.5 to 8.5, and it is skipped once below one 8-bit colour
      // step.
      float o = lerp(overlayPrev, overlay, getInterp());
      if (o > (1f / 255)) {
         o *= 32;
         egl.setBlendMode(BlendMode.MULTIPLY);
         egl.enableTexture2D(tex("frameOverlay"), 0);
         egl.modelviewMatrix().push();
         egl.modelviewMatrix().scalef(width, 486, 1);
         egl.textureMatrix().push();
         float t = (1 - o) * 0.5f;
         egl.textureMatrix().translatef(t, t, 0);
         egl.textureMatrix().scalef(o, o, 1);
         egl.nwSquare.render();
         egl.textureMatrix().pop();
         egl.modelviewMatrix().pop();
      }
      // Restores attributes and matrices in reverse order of the pushes at the start.
      egl.popAttribs();
      egl.projectionMatrix().pop();
      egl.modelviewMatrix().pop();
   }
   
   /**
    * Draws a centred dialog: portrait, multiplied shadow, four mirrored corners, mirrored half
    * borders, then the back. Half sizes use integer division, so 320 by 80 gives offsets of 160
    * and 40.
    */
   static void frame(int border, int width, int height, float scale, Tex portrait) {
      // <BLOCK> render a message
      egl.modelviewMatrix().push();
      egl.modelviewMatrix().scalef(scale, scale, 1);
      
      // This is just the frame without counting the border
      egl.modelviewMatrix().translatef(-width / 2, -height / 2, 0);
      
      // <SUB BLOCK> render the portrait
      egl.modelviewMatrix().push();
      egl.modelviewMatrix().translatef(border * 2, -border * 2, 0);
      egl.modelviewMatrix().scalef(32, 32, 1);
      egl.enableTexture2D(portrait, 0);
      egl.unitSquare.render();
      egl.modelviewMatrix().pop();
      // </SUB BLOCK> render the portrait
      
      // <SUB BLOCK> render the shadow underneath the frame
      egl.enableTexture2D(tex("paintingShadow"), 0);
      egl.setBlendMode(BlendMode.MULTIPLY);
      egl.modelviewMatrix().push();
      egl.modelviewMatrix().translatef(-border, -border, 0);
      
      // The shadow starts one border out and reaches 1.5 borders past the far edges.
      egl.modelviewMatrix().scalef(width + border * 2.5f, height + border * 2.5f, 1);
      egl.nwSquare.render();
      egl.modelviewMatrix().pop();
      // </SUB BLOCK> render the shadow underneath the frame
      
      egl.setBlendMode(BlendMode.NORMAL);
      // <SUB BLOCK> draw the corners
      egl.enableTexture2D(tex("dialog frame corner"), 0);
      egl.textureMatrix().push();
      // The y flip after each corner and the x flip after each column give the four corners the
      // normal, y-mirrored, x-mirrored and both-mirrored textures in turn.
      for (int i = 0; i < 2; i++) {
         for (int j = 0; j < 2; j++) {
            egl.modelviewMatrix().push();
            egl.modelviewMatrix().translatef(-border + (width + border) * i, -border + (height + border) * j, 0);
            egl.modelviewMatrix().scalef(border, border, 1);
            egl.nwSquare.render();
            egl.modelviewMatrix().pop();
            egl.textureMatrix().scalef(1, -1, 1);
         }
         
         egl.textureMatrix().scalef(-1, 1, 1);
      }
      egl.textureMatrix().pop();
      // </SUB BLOCK> draw the corners
      
      // <SUB BLOCK> draw the top/bottom frame borders
      egl.enableTexture2D(tex("dialog frame"), 0);
      egl.textureMatrix().push();
      // Each edge is two half-length pieces, the second mirrored in x. The two x flips cancel, and
      // the y flip then mirrors the bottom edge.
      for (int j = 0; j < 2; j++) {
         egl.modelviewMatrix().push();
         egl.modelviewMatrix().translatef(0, (border + height) * j - border, 0);
         egl.modelviewMatrix().scalef(width / 2, border, 1);
         for (int i = 0; i < 2; i++) {
            egl.nwSquare.render();
            egl.textureMatrix().scalef(-1, 1, 1);
            egl.modelviewMatrix().translatef(1, 0, 0);
         }
         egl.modelviewMatrix().pop();
         egl.textureMatrix().scalef(1, -1, 1);
      }
      egl.textureMatrix().pop();
      // </SUB BLOCK> draw the top/bottom frame borders
      
      // <SUB BLOCK> draw the left/right frame borders
      egl.textureMatrix().push();
      // The same mirrored half pieces are used for the sides, with the texture matrix turned by
      // Math.PI/2 as passed.
      egl.textureMatrix().rotatef((float) (Math.PI / 2), 0, 0, -1);
      for (int j = 0; j < 2; j++) {
         egl.modelviewMatrix().push();
         egl.modelviewMatrix().translatef((border + width) * j - border, 0, 0);
         egl.modelviewMatrix().scalef(border, height / 2, 1);
         for (int i = 0; i < 2; i++) {
            egl.nwSquare.render();
            egl.textureMatrix().scalef(1, -1, 1);
            egl.modelviewMatrix().translatef(0, 1, 0);
         }
         egl.modelviewMatrix().pop();
         egl.textureMatrix().scalef(-1, 1, 1);
      }
      egl.textureMatrix().pop();
      // </SUB BLOCK> draw the left/right frame borders
      
      // <SUB BLOCK> draw the middle of the frame
      egl.enableTexture2D(tex("dialog back"), 0);
      egl.modelviewMatrix().push();
      egl.modelviewMatrix().scalef(width, height, 1);
      egl.nwSquare.render();
      egl.modelviewMatrix().pop();
      // </SUB BLOCK> draw the middle of the frame
      
      egl.modelviewMatrix().pop();
      // </BLOCK> render a message
   }
   
   @Override
   public void beginStep() {
      // Runs before step, so prevSpeak holds the last step's size; the other previous values are
      // copied inside step.
      prevSpeak = speak;
   }
   @Override
   public void endStep() {}

   @Override
   public boolean isVisible() {
      // The HUD draws only while the gallery is in its default mode.
      return g.mode == g.def;
   }

   /**
    * Ignored until the gallery has initialized. A showing dialog is dropped so it shrinks out, and
    * the new one waits. A second call before then replaces the waiting one, which is discarded
    * without a dropped callback.
    */
   void speak(Speaker speaker, String text, int timer) {
      if (!g.initialized) return;
      EnabledSpeaker wrapped = new EnabledSpeaker(speaker, text, timer);
      if (current == null) {
         current = wrapped;
      } else {
         current.drop();
         enqueued = wrapped;
      }
   }
   
   void clearRequest(Speaker speaker) {
      // The owner's visible dialog is dropped and shrinks out; its waiting one is discarded.
      if (current != null && current.speaker == speaker)
         current.drop();
      if (enqueued != null && enqueued.speaker == speaker)
         enqueued = null;
   }
   
   boolean speakerFree() {
      // A shrinking dialog still counts as busy, because current is cleared only when its size
      // reaches 0.
      if (current == null && enqueued == null)
         return true;
      return false;
   }
   
   /**
    * Wraps a dialog request with a countdown in steps.
    */
   class EnabledSpeaker {
      final Speaker speaker;
      final String text;
      private int timer;
            
      EnabledSpeaker(Speaker speaker, String text, int timer) {
         this.speaker = speaker;
         this.text = text;
         this.timer = timer;
      }
      
      private boolean dropped = false;
      
      void drop() {
         // Idempotent: the speaker is told once, and the zeroed timer makes the next step report
         // expiry.
         if (!dropped) {
            speaker.dropped();
            dropped = true;
            die();
         }
      }
      
      /**
       * Steps this speaker's status.
       * 
       * @return True if this speaker is dead and needs to be dropped
       */
      boolean step() {
         // Tests before decrementing, so a timer of 3 returns false for 3 steps and true on the
         // 4th.
         if (timer-- <= 0)
            return true;
         return false;
      }
      
      void die() {
         timer = 0;
      }
   }
   
   class SweatBead {
      final V2F posPrev;
      final V2F pos;
      final V2F spd;
         
      SweatBead(V2F pos, V2F spd) {
         this.pos = pos;
         // posPrev is a separate copy, so interpolation has a distinct start point.
         this.posPrev = pos.clone();
         this.spd = spd;
      }
      
      /**
       * Steps and returns if this sweat bead has fallen off the screen.
       * @return True if the bead is below the screen and should be removed
       */
      boolean step() {
         posPrev.set(pos);
         
         // 520 is below the 486-pixel screen height, so beads leave fully before they are removed.
         if (pos.add(spd).y() > 520)
            return true;
         
         // Downward speed grows as v*1.1+0.8, which gives 0.8, 1.68, then 2.65 from rest.
         spd.p[1] = spd.y() * 1.1f + 0.8f;
         return false;
      }
      
      void render(float interp) {
         egl.modelviewMatrix().push();
         V2F l = lerp(posPrev, pos, interp);
         egl.modelviewMatrix().translatef(l.x(), l.y(), 0);
         egl.modelviewMatrix().scalef(16, 32, 1);
         egl.unitSquare.render();
         egl.modelviewMatrix().pop();
      }
   }

   @Override
   public void dispose(boolean isGLThread) {
      note.dispose(isGLThread);
      // The dither meshes are freed only on the GL thread.
      if (isGLThread)
         for (int i = 0; i < dither.length; i++)
            dither[i].dispose(egl);
      
      if (tracker != null)
         tracker.dispose(isGLThread);
      tracker = null;
   }

   boolean hasNotification() {
      return !notifications.isEmpty();
   }
   
   void setNotification(AnimatedNotification... notifications) {
      // The alert sound plays only when the queue was empty, so adding to a running queue is
      // silent.
      if (this.notifications.isEmpty())
         Audio.play("notification", null, 0.7, null, 1);
      Collections.addAll(this.notifications, notifications);
      notification120 = 0;
   }
   
   /**
    * A HUD notification panel; it draws itself and returns a mask choosing which HUD parts stay
    * visible.
    */
   interface AnimatedNotification {
      public final static float NOTIFICATION_Y_OFFSET = 80;
      public final static float NOTIFICATION_HEIGHT = 326;
      
      public final static byte SHOW_YELP = 1;
      public final static byte SHOW_MODIFIERS = 1 << 1;
      
      /**
       * @return mask beginning with SHOW_YELP to display yelp, SHOW_MODIFIERS for status info
       */
      public byte render(byte time120);
      
      /**
       * Returning true lets step dismiss the notification without a click, once it has fully faded
       * in.
       */
      default boolean canOrContinue() { return false; }
   }
   
   /**
    * Splits the panel into equal columns. With 3 cells, 32-pixel side margins and 16-pixel gaps,
    * each cell is (864-64-32)/3 = 256 wide, and each cell begins 272 pixels after the last.
    */
   abstract class TableNotification implements AnimatedNotification {
      private final float tableLeftTranslation;
      private final float cellPostTranslation;
      private final byte cells;
      
      protected final float cellWidth;
      protected final float cellWidthHalf;
      
      TableNotification(byte cells, float tableLR, float cellIB) {
         this.cells = cells;
         this.tableLeftTranslation = tableLR;
         this.cellWidth = (width - tableLR * 2 - cellIB * (cells - 1)) / cells;
         this.cellWidthHalf = cellWidth / 2;
         this.cellPostTranslation = cellIB + cellWidth;
      }
      
      TableNotification(byte cells) {
         this(cells, 0, 0);
      }
      
      /**
       * Consumes the matrix the caller pushed, which is scaled to the panel size, after drawing
       * the background.
       */
      protected void backdrop(byte time120) {
         egl.enableTexture2D(tex("instructions bg"), 0);
         egl.nwSquare.render();
         egl.modelviewMatrix().pop();
      }
      
      protected abstract void cell(byte index, byte time120);
      
      protected final TTFFontRenderer ttf() {
         return fontRenderer;
      }
      
      /**
       * Returned by render; subclasses set SHOW_YELP and SHOW_MODIFIERS bits.
       */
      protected byte mask = 0;
      
      @Override
      public final byte render(byte time120) {
         backdrop(time120);
         egl.modelviewMatrix().push();
         egl.modelviewMatrix().translatef(tableLeftTranslation, 0, 0);
         for (byte i = 0; i < cells; i++) {
            cell(i, time120);
            egl.modelviewMatrix().translatef(cellPostTranslation, 0, 0);
         }
         egl.modelviewMatrix().pop();
         return mask;
      }
   }
   
   /**
    * The plain mouse is drawn first, then the frame for the given button is multiplied over it
    * while blink is on.
    */
   static void mouse(byte button, boolean blink) {
      Tex mouse = tex("mouse");
      egl.setBlendMode(BlendMode.NORMAL_PRE);
      egl.enableTexture2D(mouse, 0);
      egl.nwSquare.render();
      if (blink) {
         egl.setBlendMode(BlendMode.MULTIPLY);
         egl.enableTexture2D(mouse, button);
         egl.nwSquare.render();
      }
   }
   
   /**
    * Frame 1 of the button art is used while blink is on, and the key label shifts down and right
    * by a few pixels to look pressed.
    */
   static void key(byte key, boolean blink) {
      egl.setBlendMode(BlendMode.NORMAL_PRE);
      egl.enableTexture2D(tex("button"), blink ? 1 : 0);
      egl.nwSquare.render();
      egl.modelviewMatrix().translatef(21f / 64, 5f / 32, 0);
      if (blink)
         egl.modelviewMatrix().translatef(10f / 256, 20f / 256, 0);
      egl.modelviewMatrix().scalef(39f / 128, 39f / 64, 1);
      egl.setBlendMode(BlendMode.MULTIPLY);
      egl.enableTexture2D(tex("keys"), key);
      egl.nwSquare.render();
   }
   
   /**
    * Frame 1 of the tab art is shown while blink is on.
    */
   static void tab(boolean blink) {
      egl.setBlendMode(BlendMode.NORMAL_PRE);
      egl.enableTexture2D(tex("tab button"), blink ? 1 : 0);
      egl.nwSquare.render();
   }
}
