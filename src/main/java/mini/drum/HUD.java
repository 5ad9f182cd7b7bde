/*
 * Displays the drum minigame's overlay and tracks the drumming player's hits. It listens to one
 * drumming entity, keeps recent hits in a circular buffer and, after each hit, asks every
 * available song whether it was just played. A match can trigger the target's song event and, in
 * repeat mode, move the tutorial to its next phase. Each step eases music volume, road speed and
 * the bobuck icon scale toward their goals. Rendering draws in a fixed 864×486 screen space: the
 * remembered and played note rows, bobuck pieces, song icons, a white fade and timed or permanent
 * messages.
 */
package mini.drum;

import audio.Audio;

import bogus.core.BogusCore;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;
import java.util.ArrayList;

import mini.drum.scene.BobuckLeaveScene;
import mini.drum.scene.LearnScene;
import mini.drum.scene.NotifyScene;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.HexColorProcessor;

public class HUD extends EntityBase implements DrumListener
{
  // <editor-fold defaultstate="collapsed" desc="OGL">
  private final Sprite note = new Sprite("noteColored");
  /**
   * Anchored west; the frame is chosen by note value, and renderNotes uses frame 4 for the extra
   * leading marker.
   */
  private final Sprite visualize = new Sprite("visualize",Compass.WEST);
  private final Sprite icons = new Sprite("song");
  private final Sprite bobuck = new Sprite("bobuckpieces",Compass.NORTHEAST);
  
  //</editor-fold>
  
  //Angle and colour constants
  private final float HALF_PI = 1.5708F;
  /**
   * Tint for the played-notes row, and the first value of rememberedColor.
   */
  private final ColorF DEFAULT_ARROW = new ColorF("#FF114D");
  /**
   * Translucent white used while the pieces shake, so the 16 overlapping jittered copies blur
   * together.
   */
  private final ColorF GHOST = new ColorF(ColorF.WHITE,0.2F);
  
  /**
   * Tint for the remembered row; hit() replaces it with the colour of the last song that matched.
   */
  private ColorF rememberedColor = DEFAULT_ARROW;
  
  //Target drumming entity, or null if no target
  private DrummingEntity target;
  
  //Current input type
  private InputType inputType = InputType.DISPLAY_AS_HIT;
  
  //If true, the HUD will tell the target player entity to perform "songEvents" on input
  private boolean performSongEvents = false;
  
  //If true, the icons for the songs will be rendered
  private boolean displayIcons = false;
  
  //If true, bobuck pieces will be displayed at the top-right
  private boolean bobuckVisible = true;
  
  //If true, bobuck pieces will wiggle
  private boolean bobuckShake = false;
  
  /**
   * Notes shown in the played row, in hit order. It is cleared when full before the next note is
   * added, and after a wrong repeat; setInputType copies it into remembered.
   */
  private ArrayList<Integer> displayableInput = new ArrayList<>();
  
  //Input storage array, arranged circularly as inputs are added
  private int[] input = new int[Song.maximumSongLength];
  /**
   * Pattern to repeat, copied from displayableInput when switching to REPEAT; each hit is compared
   * with remembered[displayableInput.size()].
   */
  private int[] remembered;
  
  //Index of the last input in the circular array
  private int inputIndex = -1;
  
  /**
   * Target that step() eases Audio.musicVolume toward.
   */
  private float musicVolumeGoal = 1;
  
  //These values define how the notes are positioned at the top; values represent
  //x-values on the viewport
  private final double WIDTH = 310;
  private final double X_START = 277;
  /**
   * Spacing that puts maximumSongLength notes across WIDTH, from X_START to X_START+WIDTH; with a
   * length of 6 the step would be 62, placing notes at 277, 339 and on up to 587.
   */
  private final double X_INC = WIDTH/(Song.maximumSongLength-1);
  
  //Gradually approaches goalSpeedMultiplier
  private float roadSpeedMultiplier = 1;
  /**
   * setRoadSpeedMultiplier sets both values so the speed changes at once; setGoalSpeedMultiplier
   * sets only this one, and step() eases toward it.
   */
  private float goalSpeedMultiplier = 1;
  
  /**
   * Timed messages, removed once their step() returns true.
   */
  private ArrayList<Message> messages = new ArrayList<>();
  /**
   * Step and render like timed messages, but step()'s return is ignored, so they stay until a
   * clear method empties the list.
   */
  private ArrayList<Message> permanentMessages = new ArrayList<>();
  
  //Variables for bobuck icons
  private float bobuckScale = 1;
  /**
   * Steps left in the enlarged-icon pulse; set to 120 per collected piece.
   */
  private int bobuckTimer = 0;
  
  /**
   * Alpha of a full-screen white overlay, drawn only while above zero.
   */
  public float whiteOver = 0;
  
  public HUD()
  {
    super(HMinigame.me.getList());
    setDepth(-1000);
  }
  
  public void bobuckPiece()
  {
    // Piece count lives on Drum.me and is shared; this only adds one and restarts the 120-step
    // pulse.
    Drum.me.bobuckPieces++;
    bobuckTimer = 120;
  }
  
  public void setRoadSpeedMultiplier(float speed) { roadSpeedMultiplier = goalSpeedMultiplier = speed; }
  public void setGoalSpeedMultiplier(float speed) { goalSpeedMultiplier = speed; }
  
  //Returns actual road speed
  public double getRoadSpeed() { return 0.25*roadSpeedMultiplier; }
  
  public void setBobuckVisible(boolean bobuckVisible) { this.bobuckVisible = bobuckVisible; }
  public void setBobuckShake(boolean bobuckShake) { this.bobuckShake = bobuckShake; }
  
  /**
   * Input is reset first so hits from the old target cannot combine with new ones; the old
   * target's listener is cleared so only the current target reports to this HUD.
   */
  public void setTarget(DrummingEntity target)
  {
    resetInput();
    if(this.target != null)
      this.target.setListener(null);
    this.target = target;
    if(target != null)
      target.setListener(this);
  }
  
  public void setInputType(InputType inputType)
  {
    // Snapshot taken only when there is displayed input; otherwise remembered keeps its previous
    // pattern.
    if(displayableInput.size() > 0 && inputType == InputType.REPEAT)
      remembered = arrayListIntToArray(displayableInput);
    this.inputType = inputType;
  }
  
  public void setPerformSongEvents(boolean performSongEvents)
  {
    this.performSongEvents = performSongEvents;
  }
  
  public void setDisplayIcons(boolean displayIcons)
  {
    if(displayIcons)
      Sound.playPitched("iconsAppear",0.005);
    this.displayIcons = displayIcons;
  }
  
  public void setMusicVolume(float musicVolume)
  {
    musicVolumeGoal = musicVolume;
  }
  
  /**
   * Unused slots are marked with -1, and inputIndex -1 makes the next hit write slot 0.
   */
  public void resetInput()
  {
    for(int i=0;i<input.length;i++)
      input[i] = -1;
    inputIndex = -1;
    displayableInput.clear();
  }
  
  /**
   * Tutorial progression: INTRO goes to LEARN2 and teaches CONSTRUCTION, LEARN2 goes to LEARN3 and
   * teaches RUN, LEARN3 shows a NotifyScene, and BOBUCK_LESSON starts BobuckLeaveScene; any other
   * phase does nothing.
   */
  private void successfulRepetition(Song s)
  {
    Phase p = Drum.me.getGamePhase();
    if(p == Phase.INTRO)
    {
      Drum.me.setGamePhase(Phase.LEARN2);
      new LearnScene(Song.CONSTRUCTION);
    }
    else if(p == Phase.LEARN2)
    {
      Drum.me.setGamePhase(Phase.LEARN3);
      new LearnScene(Song.RUN);
    }
    else if(p == Phase.LEARN3)
      new NotifyScene();
    else if(p == Phase.BOBUCK_LESSON)
      new BobuckLeaveScene();
  }

  @Override
  public void beginStep() { }

  @Override
  public void step()
  {
    // Expired messages are collected first and removed afterwards, because removing during the
    // for-each would throw ConcurrentModificationException.
    ArrayList<Message> remove = new ArrayList<>();
    for(Message m: messages)
      if(m.step())
        remove.add(m);
    for(Message m: permanentMessages)
      m.step();
    for(Message m: remove)
      messages.remove(m);
    
    // Volume and road speed use the same easing call, with divisor 40 for volume and 15 for road
    // speed.
    Audio.musicVolume = Calc.approachDiv(Audio.musicVolume,musicVolumeGoal,40.0f);
    
    roadSpeedMultiplier = Calc.approachDiv(roadSpeedMultiplier,goalSpeedMultiplier,15.0f);
    
    float approach = 1;
    
    // The icon scale aims for 1.25 while the pulse runs or once all four pieces are held, and for
    // 1 otherwise; the timer only counts down while it is positive.
    boolean greaterThanZero = bobuckTimer > 0;
    if(greaterThanZero || Drum.me.bobuckPieces == 4)
    {
      approach = 1.25f;
      if(greaterThanZero)
        bobuckTimer--;
    }
    
    bobuckScale = Calc.approachDiv(bobuckScale,approach,5.0f);
  }

  @Override
  public void endStep() { }

  private void renderNotes(double y,MessageLook look,int[] input,ColorF color)
  {
    // Banner frame 0 is centred horizontally at x 432 of 864 and stretched 2 by 1.2.
    look.sprite.render(0,432,y,2,1.2F,0,ColorF.WHITE);
    if(input.length > 0)
    {
      // Starting at -1 draws a leading marker one step left of X_START with visualize frame 4;
      // only real indices also draw a note arrow.
      for(int i=-1;i<input.length;i++)
      {
        double x = X_START + X_INC*i;
        int j = i >= 0? input[i]: 4;
          visualize.render(j,x + 15,y,1,0.8F,0,look.textColor);
          if(i >= 0)
          {
            // Note value times a quarter turn, so value 1 rotates about 1.5708 radians and value 2
            // about 3.14.
            float angle = j*HALF_PI;
            note.render(0,x,y,0.75F,0.75F,(float)angle,ColorF.WHITE);
            // Frame 0 is the white base and frame 1 the coloured layer drawn over it.
            note.render(1,x,y,0.75F,0.75F,(float)angle,color);
          }
      }
    }
  }
  
  private void renderNotes(double y,MessageLook look,ArrayList<Integer> input,ColorF color)
  {
    renderNotes(y,look,arrayListIntToArray(input),color);
  }
  
  private int[] arrayListIntToArray(ArrayList<Integer> input)
  {
    int[] output = new int[input.size()];
    for(int i=0;i<output.length;i++)
      output[i] = input.get(i);
    return output;
  }

  @Override
  public void render()
  {
      // Saves attributes and both matrices, then resets attributes while keeping the viewport, so
      // the HUD draws independently of the 3D camera; all three are restored after the messages.
      BogusCore.egl.pushAttribs(-1);
      BogusCore.egl.modelviewMatrix().push();
      BogusCore.egl.projectionMatrix().push();

        Rectangle r = BogusCore.egl.getViewport();
        BogusCore.egl.resetAttribs(-1);
        BogusCore.egl.setViewport(r);

        BogusCore.egl.modelviewMatrix().identity();
        BogusCore.egl.projectionMatrix().identity();
        // Top-left origin with y pointing down, in an 864×486 space whatever the window size.
        BogusCore.egl.projectionMatrix().ortho(0,864,486,0,-1,1);
        
        //Render notes if required
        if(inputType == InputType.REPEAT && remembered.length > 0)
          renderNotes(40,Drum.me.getGamePhase() == Phase.BOBUCK_LESSON? MessageLook.BOBUCK : MessageLook.YELLOW,remembered,rememberedColor);
        // The played row at y 430 needs a target and an input type whose displayAsPlayed is true.
        if(inputType.displayAsPlayed && target != null)
          renderNotes(430,MessageLook.BLUE,displayableInput,DEFAULT_ARROW);
      
        //Render bobuck pieces if required
        if(bobuckVisible)
        {
          boolean special = bobuckShake;
          ColorF color = special? GHOST: ColorF.WHITE;
          // When shaking, 16 translucent passes are drawn, each offset by rangedRandom(5);
          // otherwise a single opaque pass is drawn at (854,10).
          for(int j=0;j<(special? 16: 1);j++)
          {
            double x = 854 + (special? Calc.rangedRandom(5): 0);
            double y = 10 + (special? Calc.rangedRandom(5): 0);
            // Piece i uses sprite frame i, so each piece count shows that many distinct pieces.
            for(int i=0;i<Drum.me.bobuckPieces;i++)
              bobuck.render(i,x,y,bobuckScale,bobuckScale,0,color);
          }
        }
        
        //Render icons if required
        if(displayIcons)
        {
          int x = 20;
          int y = 20;
          // One row per available song, each 40 px lower; notes sit 36 px apart from x 20 and the
          // icon follows the last note, so a four-note song has notes at 20, 56, 92 and 128 and
          // its icon at 164.
          for(Song s: Drum.me.availableSongs)
          {
            int xx = x;
            int[] songData = s.getSong();
            for(int i=0;i<s.getSongLength();i++)
            {
              float angle = (float)(songData[i]*HALF_PI);
              note.render(0,xx,y,0.5F,0.5F,angle,ColorF.WHITE);
              note.render(1,xx,y,0.5F,0.5F,angle,s.colorF);
              xx += 36;
            }
            icons.render(s.iconIndex,xx,y,1,1,0,ColorF.WHITE);
            y += 40;
          }
        }
          
        //Render whiteness
        if(whiteOver > 0)
        {
          // Colour is reset to white afterwards so later sprites and messages are not tinted.
          BogusCore.egl.setColor(new ColorF(ColorF.WHITE,whiteOver));
          Shape.drawRectangle(0,0,864,486);
          BogusCore.egl.setColor(ColorF.WHITE);
        }
        
        //Render messages
        for(Message m: messages)
          m.render();
        for(Message m: permanentMessages)
          m.render();
        
      BogusCore.egl.popAttribs();
      BogusCore.egl.projectionMatrix().pop();
      BogusCore.egl.modelviewMatrix().pop();
  }

  /**
   * In REPEAT, each hit must equal the next expected note: with remembered {2,0,1} and two correct
   * hits shown, the third hit must be 1. A wrong hit plays sounds, shows a random message, blocks
   * the drum for 30 steps and clears progress, and is not stored in the buffer.
   */
  @Override
  public void hit(int i)
  {
    //"Correct a mistake" on repetition tasks
    if(inputType == InputType.REPEAT && i != remembered[displayableInput.size()])
    {
      Sound.playPitched("incorrect",0.001);
      Sound.playPitched(Drum.me.smallMessage,0.001);
      boolean bobuck = Drum.me.getGamePhase() == Phase.BOBUCK_LESSON;
      // During the bobuck lesson the message goes at x 260; otherwise near x 600, with jitter on
      // both axes, lasting 60 steps.
      message(Calc.choose("Try again!","Wrong!","Incorrect!","Start over!"),bobuck? MessageLook.BOBUCK: MessageLook.YELLOW,bobuck? 260: 600 + Calc.rangedRandom(32),243 + Calc.rangedRandom(32),60);
      target.inhibitDrum(30);
      displayableInput.clear();
      return;
    }
    
    // Circular write: the index wraps at maximumSongLength, so the buffer holds the latest hits
    // and songIsPlayed receives the slot of the newest one.
    inputIndex++;
    inputIndex %= Song.maximumSongLength;
    input[inputIndex] = i;
    //Then do song events, if indicated
    for(Song s: Drum.me.availableSongs)
    {
      // Songs are checked in availableSongs order, and the break lets only the first match act.
      if(s.songIsPlayed(input,inputIndex))
      {
        // The colour is recorded even when song events are off.
        rememberedColor = s.colorF;
        
        if(performSongEvents)
        {
          target.songEvent(s);
          
          // In FREE mode the buffer is emptied after an event, so the next song has to be played
          // from scratch.
          if(inputType == InputType.FREE)
            resetInput();
        }
        
        if(inputType == InputType.REPEAT)
          successfulRepetition(s);
        
        break;
      }
    }

    if(inputType.displayAsPlayed)
    {
      // When the row is full it is emptied before adding, so it never shows more than
      // maximumSongLength notes.
      if(displayableInput.size() >= Song.maximumSongLength)
        displayableInput.clear();
      displayableInput.add(i);
    }
  }
  
  //Adds a message
  public void message(String message,MessageLook look,double x,double y,int life)
  {
    messages.add(new Message(message,look,x,y,life));
  }
  
  public void permanentMessage(String message,MessageLook look,double x,double y)
  {
    // A life of -1 with the ignored step() result keeps these messages alive until
    // clearPermanentMessages or clearAllMessages.
    permanentMessages.add(new Message(message,look,x,y,-1));
  }
  
  public void permanentMessage(String message,MessageLook look,double x,double y,float xsc,float ysc)
  {
    permanentMessages.add(new Message(message,look,x,y,-1,xsc,ysc));
  }
  
  //Remove all PERMANENT messages
  public void clearPermanentMessages()
  {
    permanentMessages.clear();
  }
  
  //Remove all messages
  public void clearAllMessages()
  {
    messages.clear();
    clearPermanentMessages();
  }
  
  /**
   * Pop-up text box whose background sprite is sized to its processed text and grows in from scale
   * 0.
   */
  private class Message
  {
    private final String message;
    private final MessageLook look;
    private final double x;
    private final double y;
    private final float xscale;
    private final float yscale;
    private int life;
    private float scale = 0;
    
    /**
     * Built from the look's text colour; it processes the string for both measuring and drawing,
     * and serves as the font's colour producer.
     */
    private final HexColorProcessor processor;
    
    //Life is a value that decreases by 1 every step; when it hits zero, "step" returns true
    public Message(String message,MessageLook look,double x,double y,int life)
    { this(message,look,x,y,life,0,0); }
    
    public Message(String message,MessageLook look,double x,double y,int life,float xsc,float ysc)
    {
      this.message = message;
      this.look = look;
      this.x = x;
      this.y = y;
      this.life = life;
      this.processor = new HexColorProcessor(look.textColor);
      String temp = processor.processString(message);
      // Background scale comes from the text size plus xsc; text 200 wide gives (100+48)/256,
      // about 0.58.
      xscale = xsc + (Drum.me.font.getStringWidth(temp)/2+48)/256f;
      yscale = ysc + (Drum.me.font.getStringHeight(temp)/2 + 40)/96f;
    }
    
     //Return true if this wants to be deleted
    public boolean step()
    {
      // Grows by 0.2 per step, reaching about full size after five steps.
      if(scale < 1)
        scale += 0.2f;
      
      // A life of 60 makes step() return true on its 60th call.
      life--;
      if(life <= 0)
        return true;
      else
        return false;
    }
    
    public void render()
    {
      BogusCore.egl.modelviewMatrix().push();
      {
        // Moves to the message position, applies the pop-in scale and draws the background, then
        // halves the scale so the font renders centred at half size.
        BogusCore.egl.modelviewMatrix().translated(x,y,0);
        BogusCore.egl.modelviewMatrix().scalef(scale,scale,1);
        look.sprite.render(0,0,0,xscale,yscale,0,ColorF.WHITE);
        Drum.me.font.setColorProducer(processor);
        BogusCore.egl.modelviewMatrix().scalef(0.5f,0.5f,1);
        Drum.me.font.render(BogusCore.egl,processor.processString(message),0,0,Compass.CENTER);
      }
      BogusCore.egl.modelviewMatrix().pop();
    }
  }
}
