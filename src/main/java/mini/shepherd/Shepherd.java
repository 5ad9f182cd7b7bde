/*
 * Runs a 3D shepherding minigame: it loads models, fonts and sprites, lays out the dassdoggs,
 * rocks, plants and the Drummer and Gregg characters, and then each step picks the on-screen
 * object nearest the screen centre as the current selection. Other game objects reach this state
 * through the static me reference, which initImpl sets and dispose clears. They also call back
 * into its collision helpers, which push doggs or the player apart, and into its bounds clamps and
 * ground-height lookup. Shadows are queued during a step through shadow and drawn with depth
 * testing off by renderShadows, while markShadows schedules the queue to be emptied on the next
 * add.
 */
package mini.shepherd;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.CoreParams;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;

import mini.breakout.Camera3D;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.Armature;
import owg.util.opengl.ColorF;
import owg.util.opengl.Material;
import owg.util.opengl.Mtllib;
import owg.util.opengl.ObjModel;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.TextureLib;

import world.Global;

public class Shepherd extends HMinigame
{
   public static final int framesUntilLineTwo = 94;
   /**
    * Set at the start of initImpl and reset to null in dispose, so static callers such as
    * Shadow.render and pushCollidedDogg work only while the game is live.
    */
   public static Shepherd me;
   public static final int ITEM = 2;
   
   public Camera3D cam;
   
   /**
    * Seventeen names, each of which becomes one ordinary dassdogg in initImpl; one more, hemmified
    * dogg is added after them, making eighteen in the list.
    */
   public final String[] dassNames = Dassdogg.getUniqueNames(17);
   
   public final Sprite slain = new Sprite("slain");
   public final Sprite color = new Sprite("color");
   public final Sprite performed = new Sprite("performed");
   
   public final Sprite day = new Sprite("sky", Compass.NORTHWEST);
   public final Sprite starburst = new Sprite("starburst");
   public final Sprite explode = new Sprite("explode");
   public final Sprite item = new Sprite("item");
   public final Sprite particle = new Sprite("particles");
   public final Sprite rock = new Sprite("rock");
   public final Sprite symbol = new Sprite("symbols");

   /**
    * Starts as the day sprite and is a plain mutable field, so other code can swap in a different
    * sky.
    */
   public Sprite sky = day;
   
   public final Font myFont = TTFFontRenderer.getFont("Precious").deriveFont(Font.BOLD, 44f);
   public final Font courier = TTFFontRenderer.getFont("courier new").deriveFont(Font.BOLD, 16f);
   public final Font score = TTFFontRenderer.getFont("Bebas").deriveFont(Font.PLAIN, 30f);
   public final Font rank = TTFFontRenderer.getFont("Bebas").deriveFont(Font.PLAIN, 45f);
   public final Font scoreAdd = TTFFontRenderer.getFont("Bebas").deriveFont(Font.PLAIN, 15f);
   public final Font mission = TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.BOLD, 30f);
   public final Font status = TTFFontRenderer.getFont("UbuntuMono-B").deriveFont(Font.BOLD, 16f);
   public final Font description = TTFFontRenderer.getFont("UbuntuMono-R").deriveFont(Font.PLAIN, 24f);
   public final TTFFontRenderer titleFont = new TTFFontRenderer(myFont, ColorF.BLACK, false);
   public final TTFFontRenderer introFont = new TTFFontRenderer(myFont, ColorF.BLACK, true);
   public final TTFFontRenderer messageFont = new TTFFontRenderer(courier, ColorF.BLACK, true);
   public final TTFFontRenderer scoreFont = new TTFFontRenderer(score, ColorF.BLACK, true);
   public final TTFFontRenderer rankFont = new TTFFontRenderer(rank, ColorF.BLACK, true);
   public final TTFFontRenderer scoreAddFont = new TTFFontRenderer(scoreAdd, ColorF.BLACK, true);
   public final TTFFontRenderer missionFont = new TTFFontRenderer(mission, ColorF.BLACK, true);
   public final TTFFontRenderer statusFont = new TTFFontRenderer(status, ColorF.BLACK, true);
   public final TTFFontRenderer descriptionFont = new TTFFontRenderer(description, ColorF.BLACK, true);

   /**
    * Every entry, slain or not, is searched by the collision and closest-dogg lookups;
    * pushCollidedDogg skips slain ones itself.
    */
   public ArrayList<Dassdogg> dassdoggs = new ArrayList<Dassdogg>();
   /**
    * Filled in initImpl in this order: the doggs, then the twenty rocks, then the Drummer and then
    * Gregg.
    */
   public ArrayList<Progressable> progress = new ArrayList<Progressable>();
   
   private ObjModel DASSDOGG_MODEL;
   public ObjModel DEADDOGG;
   private Armature DASSDOGG_ARMATURE;
   private Armature DEAD_ARMATURE;
   public ObjModel MANGO;
   public ObjModel BLUEFRUIT;
   public ObjModel PINKFRUIT;
   public ObjModel POOP;
   public ObjModel ROCK1;
   public ObjModel ROCK2;
   public ObjModel FENCE;
   public ObjModel DAYSKY;
   public ObjModel DASSSUN; // dasssun.obj
   public ObjModel SWORD; // sword.obj
   public ObjModel BED;
   public ObjModel PLANT;
   public Armature PLANT_ARMATURE;
   /**
    * Drives the plant armature: step advances it by 0.05 per unpaused step and passes its frame,
    * truncated to an int, to PLANT_ARMATURE.
    */
   private final Animation plant = new Animation(0, 8);
   
   public Environment environment;
   
   public final Sprite shadow = new Sprite("shadow");
   public final Sprite nametag = new Sprite("nametag");

   private ArrayList<Shadow> shadows = new ArrayList<Shadow>();
   /**
    * Set by markShadows and consumed by deleteShadows, so the shadow list is not cleared at mark
    * time but on the next shadow that is added while unpaused.
    */
   private boolean shadowsMarkedForDeletion = false;

   /**
    * Recomputed every unpaused step; while selected, an entity has its depth set to -1 and gets 0
    * back once it stops being selected.
    */
   public Selectable selection = null;
   public Player player;
   
   public static final ColorF SCALES = new ColorF("#007577");
   public static final ColorF GORE = new ColorF("#FF777C");
   public static final ColorF BLOOD = new ColorF("#FF0059");
   public static final ColorF ORANGE = new ColorF("#FD7423");
   public static final ColorF BLUE = new ColorF("#2B9CFF");
   public static final ColorF PINK = new ColorF("#F456D7");
   public static final ColorF YELLOW1 = new ColorF("#E8FF19");
   public static final ColorF YELLOW2 = new ColorF("#FFE60A");
   public static final ColorF TEXT_SHADOW = new ColorF("#C2EC00");
   public static final ColorF GREEN = new ColorF("#30FF56");
   
   /**
    * Advances by 0.01 per unpaused step and wraps at 2π, so a full turn takes about 628 steps, or
    * roughly 10.5 seconds at 60 steps per second.
    */
   public double angle;
   public boolean prepared = false;
   public boolean gameStarted = false; 
   public boolean gameEnding = false;
   /**
    * Makes evil() run its material and music swap only once.
    */
   private boolean evil = false;
   
   /**
    * Turned on by the runnable given to the sixth rock, so the player gains this ability by
    * reading that rock's message.
    */
   public boolean canSeeFruits = false;
   
   @Override
   public void completed()
   {
   }

   @Override
   public void initImpl()
   {
      // Assigned first because the entities built below may reach the game through Shepherd.me
      // while they are being constructed.
      me = this;
      titleFont.forceInitialization(BogusCore.egl);
      introFont.forceInitialization(BogusCore.egl);
      rankFont.forceInitialization(BogusCore.egl);
      messageFont.forceInitialization(BogusCore.egl);
      scoreFont.forceInitialization(BogusCore.egl);
      scoreAddFont.forceInitialization(BogusCore.egl);
      statusFont.forceInitialization(BogusCore.egl);
      descriptionFont.forceInitialization(BogusCore.egl);
      
      // Camera starts at (350, 350, 150), the same x and y as the player, looking horizontally
      // toward the origin with Z up; its 16:9 aspect matches the 864×486 size in getCoreParams and
      // in step's viewport.
      cam = new Camera3D(list, new V3D(350, 350, 150), new V3D(0, 0, 150), V3D.Z.clone(), BogusCore.panel, 16f / 9f, (float)(Math.PI / 4.0), 1, 65536);
      
      DASSSUN = ObjModel.get(BogusCore.egl, Global.contentRelative("dasssun.obj"), null, null);
      FENCE = ObjModel.get(BogusCore.egl, Global.contentRelative("fence.obj"), null, null);
      DAYSKY = ObjModel.get(BogusCore.egl, Global.contentRelative("sky.obj"), null, null);
      MANGO = ObjModel.get(BogusCore.egl, Global.contentRelative("mango.obj"), null, null);
      BLUEFRUIT = ObjModel.get(BogusCore.egl, Global.contentRelative("bluefruit.obj"), null, null);
      PINKFRUIT = ObjModel.get(BogusCore.egl, Global.contentRelative("pinkfruit.obj"), null, null);
      SWORD = ObjModel.get(BogusCore.egl, Global.contentRelative("sword.obj"), null, null);
      POOP = ObjModel.get(BogusCore.egl, Global.contentRelative("poop.obj"), null, null);
      ROCK1 = ObjModel.get(BogusCore.egl, Global.contentRelative("rock1.obj"), null, null);
      ROCK2 = ObjModel.get(BogusCore.egl, Global.contentRelative("rock2.obj"), null, null);
      BED = ObjModel.get(BogusCore.egl, Global.contentRelative("bed.obj"), null, null);
      
      nametag.setOrigin(0.5f, 0.775f);
      
      environment = new Environment();
      player = new Player(350, 350);
      
      DASSDOGG_ARMATURE = Armature.get(Global.contentRelative("dassdogg.bvh"));
      DASSDOGG_MODEL = ObjModel.get(BogusCore.egl, Global.contentRelative("dassdogg.obj"), DASSDOGG_ARMATURE, null);
      
      // A separate armature is loaded for the dead model, so posing it at frame 53 below does not
      // disturb the armature the living doggs share copies of.
      DEAD_ARMATURE = Armature.get(Global.contentRelative("dassdogg.bvh"));
      DEADDOGG = ObjModel.get(BogusCore.egl, Global.contentRelative("deaddogg.obj"), DEAD_ARMATURE, null);
      // The pose is computed before updateToArmature, which applies it to the mesh; doing this
      // once leaves DEADDOGG frozen in that pose.
      DEAD_ARMATURE.computeFrame(53, 1, false);
      DEADDOGG.updateToArmature();
      
      PLANT_ARMATURE = Armature.get(Global.contentRelative("plant.bvh"));
      PLANT = ObjModel.get(BogusCore.egl, Global.contentRelative("plant.obj"), PLANT_ARMATURE, null);
      // Gives the plant a frame-0 pose before step starts animating it.
      PLANT_ARMATURE.computeFrame(0, 1, false);
      PLANT.updateToArmature();
      
      ItemType.getAllModels();
      
      // Each dogg receives its own softCopy of the armature and a model bound to that copy, so it
      // can be animated on its own.
      for (String s : dassNames)
         dassdoggs.add(new Dassdogg(Calc.rangedRandom(800), Calc.rangedRandom(800), s, DASSDOGG_ARMATURE.softCopy(), DASSDOGG_MODEL.softCopy(DASSDOGG_ARMATURE, null)));
      
      // The hemmified dogg uses its own armature and material library instead of a copy of the
      // shared dogg armature.
      Armature hem = Armature.get(Global.contentRelative("hemmified.bvh"));
      ObjModel model = DASSDOGG_MODEL.softCopy(hem, Global.contentRelative("hemmadogg.mtl"));
      Dassdogg h = new Dassdogg(Calc.rangedRandom(800), Calc.rangedRandom(800), "Hemma Jones", hem, model);
      h.hemmify();
      dassdoggs.add(h);
      
      for (Dassdogg d : dassdoggs)
         progress.add(d);
      
      Pseudo gen = new Pseudo(69.424242331, 1.3, 0.95);
      
      // Twenty rocks are placed around the origin at distances between 1150 and 1650, with
      // coordinates derived from a direction and a distance drawn from gen.
      ArrayList<Rock> r = new ArrayList<Rock>();
      for (String s : Rock.getUniqueNames(20)) {
         double dir = gen.random(2 * Math.PI);
         double dist = 1150 + gen.random(500);
         r.add(new Rock(Calc.dirX(dist, dir), Calc.dirY(dist, dir), s));
      }
      
      // The first six rocks get fixed messages by list index, so getUniqueNames must return at
      // least six names.
      r.get(0).reassignMessage("Hey Bogus! I've heard that if you feed ol' Hemma Jones some poop that it yields interesting results!");
      r.get(1).reassignMessage("Hi there, Bogus! That Drummer sure is talented, huh?");
      r.get(2).reassignMessage("What the heck is up with Drummer's world-famous Green Poop? What is it good for?");
      r.get(3).reassignMessage("Hey Bogus, don't forget to recite your favorite bible verse when you practice good shepherding!");
      r.get(4).reassignMessage("Hey Bogus, what do you think it is that makes Gregg \"The Hungry\" so starved for the taste of turd? It sure is one heck of a mystery!");
      Rock favoriteFoodRock = r.get(5);
      favoriteFoodRock.reassignMessage("Hey Bogus, did you know that your Dassdoggs have favorite foods? I've equipped you with special senses to better detect your 'doggs' favorite foods!");
      favoriteFoodRock.setRunnable(() -> canSeeFruits = true);
      
      for (Rock i : r)
         progress.add(i);
      
      // Three plant groups of ten, each with its own generator. Their directions are centred near
      // 0, 1.5 and -1.5 radians, so each fruit type grows in a different sector.
      gen = new Pseudo(1012.39567, 1.167, 0.967);
      for (int i = 0; i < 10; i++) {
         double dir = gen.rangedRandom(0.6);
         double dist = 700 + gen.random(1000);
         new Plant(Calc.dirX(dist, dir), Calc.dirY(dist, dir), ItemType.MANGO);
      }
      
      gen = new Pseudo(201.23412, 1.1987, 1.137);
      for (int i = 0; i < 10; i++) {
         double dir = 1.5 + gen.rangedRandom(0.6);
         double dist = 800 + gen.random(900);
         new Plant(Calc.dirX(dist, dir), Calc.dirY(dist, dir), ItemType.BLUEFRUIT);
      }
      
      gen = new Pseudo(3999.1867, 1.876, 1.278);
      for (int i = 0; i < 10; i++) {
         double dir = -1.5 + gen.rangedRandom(0.6);
         double dist = 900 + gen.random(700);
         new Plant(Calc.dirX(dist, dir), Calc.dirY(dist, dir), ItemType.PINKFRUIT);
      }
      
      Drummer drummer = new Drummer(-1200, -1200);
      progress.add(drummer);
      
      Gregg gregg = new Gregg(1200, 1200);
      progress.add(gregg);
      
      // Runs 120 steps for every dogg before prepared is set, which is two seconds of movement at
      // 60 steps per second, so the flock is already spread out when play begins.
      for (int i = 0; i < 120; i++)
         for (Dassdogg d : dassdoggs)
            d.step(false);
      
      prepared = true;
      
      BogusCore.egl.swapCullFace();
   }
   
   public void startGame()
   {
      setMusic("good shepherd");
      // Both missions are delayed by 2 × getSps() = 120 steps, about two seconds.
      player.assignMissionWithDelay(Mission.FEED_YOUR_DOGGS, 2 * getSps());
      player.assignMissionWithDelay(Mission.PET_YOUR_DOGGS, 2 * getSps());
      gameStarted = true;
   }
   
   public void evil()
   {
      // Guarded by the evil flag, so the sky, both hand, fence and sun swaps happen only once
      // however often evil() is called.
      if (!evil) {
         setMusic("worlds worst shepherd");
         Material mat = Mtllib.getMaterial(DAYSKY.getMaterial(), "Material");
         mat.diffuseTex = TextureLib.tex("hellsky");
         mat = Mtllib.getMaterial(player.left.getModel().getMaterial(), "Hand");
         mat.diffuseTex = TextureLib.tex("bloodied");
         mat = Mtllib.getMaterial(player.right.getModel().getMaterial(), "Hand");
         mat.diffuseTex = TextureLib.tex("bloodied");
         mat = Mtllib.getMaterial(FENCE.getMaterial(), "Material");
         mat.diffuseTex = TextureLib.tex("bloodyfence");
         // Replaces the sun model outright rather than retexturing it, so DASSSUN now refers to a
         // different model.
         DASSSUN = ObjModel.get(BogusCore.egl, Global.contentRelative("hellsun.obj"), null, null);
         evil = true;
      }
   }
   
   public void setMusic(String m)
   {
      // A null name leaves the current music unchanged; otherwise ".ogg" is appended to the name.
      if (m != null)
         Audio.playMusic(0, 5, 1.0, m + ".ogg");
   }
   
   /**
    * Turns off the texture override on the model's "Material" entry and sets its diffuse colour,
    * so that material is drawn in the given flat colour.
    */
   public static void colorize(ObjModel obj, ColorF color)
   {
      Material mat = Mtllib.getMaterial(obj.getMaterial(), "Material");
      mat.textureOverride = false;
      mat.diffuseColor = color;
   }

   @Override
   public CoreParams getCoreParams()
   {
      return new CoreParams(getFps(), getSps(), 12.5f, new Dimension(864, 486), true, false);
   }
   
   public void pushAll(Entity me, float radius)
   {
      pushCollidedDogg(me, radius, false);
      pushCollidedPlayer(me, radius);
   }

   /**
    * Moves each colliding, living dogg out along the line from me to the dogg until the two just
    * touch. For example, with me at (0,0) and radius 10, and a dogg at (3,4) with radius 5, the
    * distance is 5, the unit direction is (0.6,0.8) and the dogg lands at (9,12), 15 away. If
    * forceAttentionIfMoving is set, a moving dogg is also stopped and made to pay attention to me.
    */
   public void pushCollidedDogg(Entity me, float radius, boolean forceAttentionIfMoving)
   {
      for (Dassdogg d : Shepherd.me.getCollidedDogg(me, me.x, me.y, radius)) {
         if (d.slain)
            continue;
         
         V2D daff = new V2D(d.x - me.x, d.y - me.y);
         double dist = daff.len();
         daff.multiply(1 / dist);
         V2D other = new V2D(me.x, me.y).add(daff.multiply(radius + d.getRadius()));
         d.x = other.x();
         d.y = other.y();
         
         if (forceAttentionIfMoving && (d.hspeed != 0 || d.vspeed != 0)) {
            d.hspeed = 0;
            d.vspeed = 0;
            d.forceAttention(me);
         }
         
         // Runs after the position change so the dogg's ground data matches where it was pushed
         // to.
         d.updateGround();
      }
   }
   
   /**
    * Same push as for doggs, but the player's new position goes through adjustPosition rather than
    * being written to x and y directly.
    */
   public void pushCollidedPlayer(Entity me, float radius)
   {
      float ourRadius = radius + player.getRadius();
      if (Calc.dist(me.x, me.y, player.x, player.y) < ourRadius) {
         V2D daff = new V2D(player.x - me.x, player.y - me.y);
         double dist = daff.len();
         daff.multiply(1 / dist);
         V2D other = new V2D(me.x, me.y).add(daff.multiply(ourRadius));
         player.adjustPosition(other.x(), other.y());
      }
   }
   
   public Dassdogg[] getCollidedDogg(Dassdogg me)
   {
      return getCollidedDogg(me, me.x, me.y);
   }
   
   public Dassdogg[] getCollidedDogg(Dassdogg me, double x, double y)
   {
      return getCollidedDogg(me, x, y, me.getRadius());
   }
   
   /**
    * Returns every dogg other than me whose centre is closer than the two radii added together;
    * touching exactly at that distance does not count. The result is an empty array when nothing
    * overlaps.
    */
   public Dassdogg[] getCollidedDogg(Entity me, double x, double y, float radius)
   {
      final ArrayList<Dassdogg> temp = new ArrayList<>();
      
      for (Dassdogg d : dassdoggs) {
         if (d != me && Calc.dist(x, y, d.x, d.y) < radius + d.getRadius()) {
            temp.add(d);
         }
      }
      
      return temp.toArray(new Dassdogg[0]);
   }
   
   /**
    * Distances are truncated to int before comparing and only a strictly smaller one wins, so a
    * tie keeps the dogg that comes first in the list. Returns null when no other dogg passes the
    * trait filter; no traits means any dogg is accepted.
    */
   public Dassdogg getClosestDogg(Dassdogg me, Dassdogg.Trait... restrictions)
   {
      int distance = Integer.MAX_VALUE;
      Dassdogg out = null;
      
      boolean noRestrictions = restrictions.length == 0;
      
      for (Dassdogg d : dassdoggs) {
         if (d != me && (noRestrictions || d.hasTrait(restrictions))) {
            int temp = (int)Calc.dist(me.x, me.y, d.x, d.y);
            if (temp < distance) {
               distance = temp;
               out = d;
            }
         }
      }
      
      return out;
   }
   
   @Override
   public void step()
   {
      // Selection picking and plant animation are skipped while paused; super.step and the audio
      // listener update below still run.
      if (!isPaused()) {
         final ArrayList<Selectable> options = new ArrayList<>();
         
         for (EntityBase e : list)
            if (e instanceof Selectable)
               options.add((Selectable)e);
         
         float depth = Float.MAX_VALUE;
         Selectable detected = null;
         
         // Picking uses a fixed 864×486 viewport and a 16×16 box centred on it, covering x 424–440
         // and y 235–251, so only objects under the screen centre can be selected.
         Rectangle viewport = new Rectangle(0, 0, 864, 486);
         
         int[] viewportArray = new int[] { viewport.x, viewport.y, viewport.width, viewport.height };
         int centerX = viewportArray[2] / 2;
         int centerY = viewportArray[3] / 2;
         int selectSize = 16;
         
         Rectangle select = new Rectangle(centerX - selectSize / 2, centerY - selectSize / 2, selectSize, selectSize);
         
         float mvm[] = BogusCore.egl.modelviewMatrix().getArray();
         float pm[] = BogusCore.egl.projectionMatrix().getArray();
         // The matrices are transposed for gluProject and transposed back after the loop, so the
         // arrays end in their original layout.
         MatrixStack.transpose4x4f(mvm);
         MatrixStack.transpose4x4f(pm);
         
         // No selection can be made while petting or during a cutscene, so detected stays null and
         // any current selection is cleared below.
         if (!player.petting && player.cutscene == null)
            for (Selectable s : options) if (s.isSelectable()) {
               float window[] = new float[3];
               V3D pos = s.getAdjustedPosition();   
               BogusCore.egl.glu.gluProject((float)pos.p[0], (float)pos.p[1], (float)pos.p[2], mvm, 0, pm, 0, viewportArray, 0, window, 0);

               float original = window[2];
               
               // convert the window depth to a linear eye-space distance
               window[2] = 2.0F * window[2] - 1.0F;
               window[2] = 2.0F * cam.zNear / (cam.zFar + cam.zNear - window[2] * (cam.zFar - cam.zNear));
               window[2] = window[2] * (cam.zFar - cam.zNear);
               // With zNear 1 and zFar 65536, a window depth of 0.5 becomes 0 in NDC, then
               // 2/65537, then about 2.0 after the last scaling.
               float thisDepth = window[2];
               
               // Candidates are ranked by raw window depth, where smaller means nearer. Values
               // below 0 are rejected, and on a tie the later option wins because the comparison
               // uses <=.
               if (original <= depth && original >= 0) {
                  // The on-screen size shrinks with linear depth: for example, a size x of 0.2
                  // becomes 110 after scaling by 550, and 11 pixels wide at a depth of 10.
                  V2D size = s.getSize().multiply(550);
                  float width = (float)(size.x() / thisDepth);
                  float height = (float)(size.y() / thisDepth);
                  
                  // The y value is flipped because GL window y counts up from the bottom while
                  // Rectangle y counts down. The box is centred horizontally on the projected
                  // point and extends downward from it.
                  Rectangle rect = new Rectangle((int)(window[0] - width / 2), (int)(viewport.height - window[1]), (int)width, (int)height);
                  
                  if (rect.intersects(select)) {
                     depth = original;
                     detected = s;
                  }
               }
            }

         // The old selection gets depth 0 back only when the pick changes, and the current pick is
         // then set to -1 every step.
         if (detected != selection) 
            updateSelectionDepth(0);
         
         selection = detected;
         
         updateSelectionDepth(-1);
         
         MatrixStack.transpose4x4f(mvm);
         MatrixStack.transpose4x4f(pm);
         
         plant.advance(0.05);
         PLANT_ARMATURE.computeFrame((int)plant.frame, 0.1f, false);
         PLANT.updateToArmature();
      }
      
      super.step();
      
      // Audio orientation is updated even while paused, so sound stays positioned relative to the
      // camera.
      V3D forward = cam.lookat.clone().sub(cam.pos);
      Audio.setCameraOrientation(cam.pos.toDouble(), forward.toDouble(), cam.up.toDouble(), new double[] { 0, 0, 0 });
      
      if (!isPaused())
         angle = (angle + 0.01) % (Math.PI * 2);
   }
   
   public void limitPosition(Entity e)
   {
      // Clamps each axis to [-SCALE, SCALE] on its own, so the allowed area is a square.
      e.x = Math.min(environment.SCALE, Math.max(-environment.SCALE, e.x));
      e.y = Math.min(environment.SCALE, Math.max(-environment.SCALE, e.y));
   }
   
   public boolean insideBounds(double position)
   {
      // True exactly when clamping leaves the value unchanged, so both edges count as inside; a
      // NaN input returns false because NaN never equals itself.
      if (limitToBounds(position) == position)
         return true;
      else
         return false;
   }
   
   public double limitToBounds(double position)
   {
      return Math.max(-environment.SCALE, Math.min(environment.SCALE, position));
   }
      
   /**
    * Returns the current selection and clears it, so a second call before the next step's pick
    * returns null.
    */
   public Selectable stealSelection()
   {
      Selectable temp = selection;
      selection = null;
      return temp;
   }
   
   public void updateSelectionDepth(int depth)
   {
      if (selection != null)
         ((Entity)selection).setDepth(depth);
   }
   
   public void markShadows()
   {
      shadowsMarkedForDeletion = true;
   }
   
   /**
    * Case-sensitive linear scan; an empty list makes any name unique.
    */
   public static boolean isUnique(String name, ArrayList<String> c)
   {
      for (String s : c)
         if (name.equals(s))
            return false;
      
      return true;
   }
   
   public double getZ(float x, float y)
   {
      double z = environment.getDisplacement(x, y);
      
      // Heights of 128 or more, and NaN, are logged and replaced with 0 so callers always receive
      // a finite height below 128.
      if (z >= 128.0 || Double.isNaN(z)) {
         System.out.println("got z of " + z + " at (" + x + ", " + y + ")");
         z = 0;
      }
      
      return z;
   }
   
   @Override
   public void dispose(boolean isGLThread)
   {
      // Only a live player is destroyed; player stays null if initImpl never ran.
      if (player != null && !player.isDestroyed())
         player.destroy();
      
      // Cleared before super.dispose so static lookups through me stop reaching this game.
      me = null;
      ItemType.clearModels();
      
      super.dispose(isGLThread);
   }
   
   @Override
   public int getFps()
   {
      return 60;
   }

   @Override
   public int getSps()
   {
      return 60;
   }
   
   public void shadow(double x, double y, double z, float xscale, float yscale, float angle)
   {
      deleteShadows();
      shadows.add(new Shadow(x, y, z, xscale, yscale, angle));
      shadow(new Shadow(x, y, z, xscale, yscale, angle));
   }
   
   /**
    * The clear runs before the add, so when a mark is pending, the new shadow starts a fresh list.
    * While paused, the mark stays set and new shadows are appended to the old ones.
    */
   public void shadow(Shadow shadow)
   {
      deleteShadows();
      shadows.add(shadow);
   }
   
   public void deleteShadows()
   {
      if (shadowsMarkedForDeletion && !isPaused()) {
         shadowsMarkedForDeletion = false;
         while (shadows.size() > 0)
            shadows.remove(0);
      }
   }
   
   public void renderShadows()
   {
      // Shadows are drawn with depth testing off so terrain does not hide them. It is turned back
      // on afterwards because render expects it enabled.
      BogusCore.egl.setDepthTestEnabled(false);
      for (Shadow s : shadows)
         s.render();
      BogusCore.egl.setDepthTestEnabled(true);
   }
   
   @Override
   public void render()
   {
      // These states are set on every frame before the entities draw, so anything a previous pass
      // changed, such as the depth test, is restored first.
      BogusCore.egl.setCullFaceEnabled(true);
      BogusCore.egl.setDepthFunc(515); // GL_LEQUAL
      BogusCore.egl.setDepthTestEnabled(true);
      
      super.render();
   }
   
   /**
    * A fixed snapshot of one shadow's position, scale and angle, drawn later with the shared
    * shadow sprite.
    */
   private class Shadow
   {
      private final double x;
      private final double y;
      private final double z;
      private final float xscale;
      private final float yscale;
      private final float angle;
      
      public Shadow(double x, double y, double z, float xscale, float yscale, float angle)
      {
         this.x = x;
         this.y = y;
         this.z = z;
         
         this.xscale = xscale; 
         this.yscale = yscale;
         this.angle = angle;
      }
      
      public void render()
      {
         // Push and pop keep the translate and the extra 1.75× scale on x and y local to this
         // shadow; leaving them unbalanced would shift everything drawn after it.
         BogusCore.egl.modelviewMatrix().push();
         BogusCore.egl.modelviewMatrix().translated(x, y, z);
         BogusCore.egl.modelviewMatrix().scalef(1.75f, 1.75f, 1);
         // Reads the sprite through the static me, so shadows can only be rendered while a
         // Shepherd instance is live.
         me.shadow.render(0, 0, 0, xscale, yscale, angle, ColorF.WHITE);
         BogusCore.egl.modelviewMatrix().pop();
      }
   }
}
