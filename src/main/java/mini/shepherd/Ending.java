/*
 * Plays the end-of-game tally screen as a timed chain of alarms. Each alarm handler advances
 * phase, plays a sound and schedules the next alarm; step eases pop-in scales and fades text, and
 * draw renders whatever the current phase has revealed. The tally shows 18 doggs with crosses over
 * the slain ones, whether the Drummer was slain, an optional repossession of one more dogg, a row
 * of drums, the player's points and a rank picked from score thresholds. The constructor starts
 * the chain at alarm 0 and records either a grave or an award. Alarm 9 ends the minigame by
 * throwing WinMinigameException.
 */
package mini.shepherd;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.util.ArrayList;

import mini.hug.Shake;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class Ending extends Entity {

  private final Sprite dogg = new Sprite("enddogg");
  private final Sprite drummer = new Sprite("enddrummer");
  private final Sprite drum = new Sprite("enddrum");
  private final Sprite cross = new Sprite("endcross");
  /**
   * Surviving doggs are 18 minus the slain count from the mission progress. draw crosses every
   * displayed index at or above this value, so 15 leaves indices 15 to 17 crossed.
   */
  private int doggs = 18 - Mission.SLAY_YOUR_DOGGS.getProgress();
  private final boolean drummerSlain = Mission.SLAY_DRUMMER.completed();
  private int displayedDoggs = 0;
  private float displayedDoggScale = 1;
  private float displayedDrumScale = 1;
  private int displayedDrums = 0;
  /**
   * There are three drums only when a dogg survives and the Drummer lives, which is the same case
   * in which alarm 3 schedules the repossession.
   */
  private int drums = 2 + (doggs > 0 && !drummerSlain ? 1 : 0);
  private float drummerText = 0;
  /**
   * Starts at 0 so the drummer sprite stays invisible until alarm 2 pops it to 1.5 and step eases
   * it back toward 1.
   */
  private float drummerScale = 0;
  private float stealAlpha = 0;
  /**
   * Reveal stage read by step and draw: 1 is the drummer text, 2 the drummer sprite, 3 the steal
   * text, 4 the drums, 5 the points, 6 "makes you the..." and 7 the rank.
   */
  private int phase = 0;
  private String stealText = "";
  /**
   * draw indexes these modulo 16 and with fixed offsets, so neighbouring sprites wobble out of
   * step.
   */
  private final Shake[] shakes = Shake.shake(16);

  /**
   * Walks the thresholds in ascending order and keeps the first whose bound is at or above the
   * score. A score of 50 passes -500, 0 and 40 and stops at 100, giving "OK+ Shepherd". Anything
   * below -500 still gets the first entry, and a score over 10000 leaves the empty string.
   */
  private String retrieveRank() {
    ArrayList<Pair<String, Integer>> ranks = rankArray();
    String out = "";
    for (Pair<String, Integer> p : ranks) {
      if (Shepherd.me.player.score() <= p.b) {
        out = p.a;
        break;
      }
    }
    return out;
  }

  /**
   * Must stay sorted by ascending bound, because retrieveRank stops at the first match.
   */
  private ArrayList<Pair<String, Integer>> rankArray() {
    ArrayList<Pair<String, Integer>> temp = new ArrayList<>();
    temp.add(rank("World's Worst Shepherd", -500));
    temp.add(rank("Bad Shepherd", 0));
    temp.add(rank("OK Shepherd", 40));
    temp.add(rank("OK+ Shepherd", 100));
    temp.add(rank("Decent Shepherd", 159));
    temp.add(rank("Good Shepherd", 10000));
    return temp;
  }

  private Pair<String, Integer> rank(String s, int i) {
    return new Pair<>(s, i);
  }

  /**
   * Computed once from the score at construction, after the fields above; later score changes do
   * not alter the shown rank.
   */
  private final String rank = retrieveRank();

  public Ending() {
    super(0, 0, 10);
    Shepherd.me.setMusic("sleeping shepherd");
    alarmEvent(0);
    // When the Drummer repossesses, the first unslain Dassdogg gets a grave and the return skips
    // the sleep award. If none is unslain, the loop ends and the award is still given.
    if (drums == 3) {
      for (Dassdogg d : Shepherd.me.dassdoggs) {
        if (!d.slain) {
          Graveyard.addGrave(d.getTitle(), Killable.DASSDOGG,
              "You were the best.\nI'm sorry I could not save you from The Drummer.");
          return;
        }
      }
    }
    ShepherdSpawner.sleep.award();
  }

  @Override
  public void alarmEvent(int i) {
    if (i == 0) {
      // Counts up one dogg every 20 ticks with a pop; after the 18th it waits 20 ticks for alarm
      // 1.
      if (displayedDoggs < 18) {
        displayedDoggs++;
        displayedDoggScale = 1.5f;
        Sound.playPitched("end count");
        alarm[0] = 20;
      } else alarm[1] = 20;
    } else if (i == 1) {
      Sound.playPitched("end fade");
      phase++;
      alarm[2] = 90;
    } else if (i == 2) {
      Sound.playPitched("end count");
      phase++;
      drummerScale = 1.5f;
      alarm[3] = 90;
    } else if (i == 3) {
      phase++;
      Sound.playPitched("end fade");
      // There is no repossession when no dogg is left or the Drummer is slain, so the chain skips
      // alarm 4 and goes straight to the drum count.
      if (doggs == 0 || drummerSlain) {
        stealText = "The Drummer was unable to repossess any of your assets.";
        alarm[5] = 90;
      } else {
        stealText = "The Drummer repossessed a member of your flock.";
        alarm[4] = 90;
      }
      // Wraps the sentence once to 844 units of the intro font, so draw renders the stored wrapped
      // text.
      stealText = Shepherd.me.introFont.getConstrainedText(stealText, 844f, null);
    } else if (i == 4) {
      steal();
      alarm[5] = 90;
    } else if (i == 5) {
      // Assigned rather than incremented because this alarm re-fires once per drum; every pass
      // lands on 4 whichever path led here.
      phase = 4;
      // With 3 drums this runs four times, 20 ticks apart: three counts, then alarm 6 fires 70
      // ticks later.
      if (displayedDrums < drums) {
        displayedDrums++;
        displayedDrumScale = 1.5f;
        Sound.playPitched("end count");
        alarm[5] = 20;
      } else alarm[6] = 70;
    } else if (i == 6) {
      phase++;
      Sound.playPitched("end count");
      alarm[7] = 30;
    } else if (i == 7) {
      Sound.playPitched("drum roll");
      phase++;
      Sound.playPitched("end count");
      alarm[8] = 120;
    } else if (i == 8) {
      phase++;
      Sound.playPitched("end count");
      Sound.playPitched("rank");
      alarm[9] = 360;
    } else if (i == 9) throw new WinMinigameException();
  }

  /**
   * Removes one surviving dogg, so draw crosses one more index, and pops the scale of the last
   * displayed dogg.
   */
  public void steal() {
    Audio.getClip("bark").setPosition(null, 1.0);
    Sound.playPitched("bark");
    doggs--;
    displayedDoggScale = 1.5f;
  }

  public void step() {
    // Pop-in scales that the alarms set to 1.5 ease back toward 1 each tick.
    displayedDoggScale = Calc.approachDiv(displayedDoggScale, 1, 5);
    displayedDrumScale = Calc.approachDiv(displayedDrumScale, 1, 5);
    alarmStep();
    if (phase >= 1) {
      // Fades rise by .035 per tick and cap at 1, so each fade takes about 29 ticks.
      drummerText = Math.min(1, drummerText + .035f);
    }
    if (phase >= 2) {
      drummerScale = Calc.approachDiv(drummerScale, 1, 5);
    }
    if (phase >= 3) {
      stealAlpha = Math.min(1, stealAlpha + .035f);
    }
  }

  public void render() {
  }

  public void draw() {
    double x;
    double y = 40;
    for (int i = 0; i < displayedDoggs; i++) {
      // Only the newest dogg uses the pop scale; earlier ones draw at 1.
      float s = i == displayedDoggs - 1 ? displayedDoggScale : 1;
      // Uses 48-unit spacing from x 24, so the 18th dogg sits at x 840.
      x = 24 + 48 * i;
      dogg.render(0, x + shakes[i % 16].x, y + shakes[i % 16].y, s * .175f, s * .175f,
          (float) shakes[i % 16].z * .15f, ColorF.WHITE);
      // A dogg is crossed when i >= doggs. The (i + 9) offset gives the cross a different wobble
      // from its dogg.
      if (i > doggs - 1) cross.render(0,
          x - shakes[(i + 9) % 16].x, y - shakes[(i + 9) % 16].y, s * .37f, s * .37f,
          (float) shakes[(i + 9) % 16].z * .15f, ColorF.WHITE);
    }
    String txt = drummerSlain ? "You slayed the Drummer." : "You did not slay the Drummer.";
    // Slides the text in from 200 units left as the fade goes from 0 to 1; at 0.5 it sits 100
    // units left.
    int aX = (int) ((1 - drummerText) * -200);
    // The back colour is drawn first, one unit down and right, and the front colour on top as a
    // drop shadow; the other texts repeat this pattern.
    Shepherd.me.introFont.setColor(new ColorF(Shepherd.me.player.backColor(false), drummerText));
    Shepherd.me.introFont.render(BogusCore.egl, txt, 11 + aX + (int) shakes[5].x,
        161 + (int) shakes[5].y, Compass.WEST);
    Shepherd.me.introFont.setColor(new ColorF(Shepherd.me.player.frontColor(false), drummerText));
    Shepherd.me.introFont.render(BogusCore.egl, txt, 10 + aX + (int) shakes[5].x,
        160 + (int) shakes[5].y, Compass.WEST);
    drummer.render(0, 740 - shakes[8].x, 160 - shakes[8].y,
        .28f * drummerScale, .28f * drummerScale,
        (float) -shakes[8].z * .15f, ColorF.WHITE);
    if (drummerSlain) cross.render(0, 740 - shakes[11].x, 160 - shakes[11].y,
        .65f * drummerScale, .65f * drummerScale,
        (float) -shakes[11].z * .15f, ColorF.WHITE);
    aX = (int) ((1 - stealAlpha) * -200);
    Shepherd.me.introFont.setColor(new ColorF(Shepherd.me.player.backColor(false), stealAlpha));
    Shepherd.me.introFont.render(BogusCore.egl, stealText, 11 + aX + (int) shakes[12].x,
        301 - (int) shakes[12].y, Compass.WEST);
    Shepherd.me.introFont.setColor(new ColorF(Shepherd.me.player.frontColor(false), stealAlpha));
    Shepherd.me.introFont.render(BogusCore.egl, stealText, 10 + aX + (int) shakes[12].x,
        300 - (int) shakes[12].y, Compass.WEST);
    y = 215;
    for (int i = 0; i < displayedDrums; i++) {
      float s = i == displayedDrums - 1 ? displayedDrumScale : 1;
      // Starts left of the drummer at 740 by 20 per drum: 3 drums start at 680 and end at 776.
      x = 740 - drums * 20 + (48 * i);
      drum.render(0, x - shakes[(14 + i) % 16].x, y - shakes[(14 + i) % 16].y,
          s * .12f, s * .12f, (float) -shakes[(14 + i) % 16].z * .15f, ColorF.WHITE);
    }
    if (phase >= 5) Shepherd.me.player.drawPoints(40.0, 446.0);
    if (phase >= 6) {
      // The ellipsis shows only in phase 6 and drops once the rank appears in phase 7.
      String t = phase == 6 ? "makes you the..." : "makes you the";
      Shepherd.me.introFont.setColor(Shepherd.me.player.backColor(false));
      Shepherd.me.introFont.render(BogusCore.egl, t, 81f, 447f, Compass.WEST);
      Shepherd.me.introFont.setColor(Shepherd.me.player.frontColor(false));
      Shepherd.me.introFont.render(BogusCore.egl, t, 80f, 446f, Compass.WEST);
    }
    if (phase >= 7) {
      // A negative score selects the other colour variant for the rank.
      boolean bad = Shepherd.me.player.score() < 0;
      Shepherd.me.rankFont.setColor(Shepherd.me.player.backColor(bad));
      // Each copy wobbles by sines of the shared angle with small phase offsets, so the shadow and
      // the face drift slightly apart.
      Shepherd.me.rankFont.render(BogusCore.egl, rank,
          361 + (int) (Calc.fastSin((float) Shepherd.me.angle * 2) * 8),
          471 + (int) (Calc.fastSin((float) Shepherd.me.angle * 2 + .09f) * 8.7), Compass.SOUTHWEST);
      Shepherd.me.rankFont.setColor(Shepherd.me.player.frontColor(bad));
      Shepherd.me.rankFont.render(BogusCore.egl, rank,
          360 + (int) (Calc.fastSin((float) Shepherd.me.angle * 2 + .11f) * 8.5),
          470 + (int) (Calc.fastSin((float) Shepherd.me.angle * 2) * 8), Compass.SOUTHWEST);
    }
  }
}
