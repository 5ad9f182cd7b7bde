/*
 * A finish flag that counts arriving test worms. Each step it looks at the current TestWorm of
 * every TesterSpawner. The first time a live worm reaches the flag's x or passes it, the goal
 * marks that worm as won, counts it, plays a note and animates the flag. When the count reaches
 * targetCount, which start sets to the number of spawners, alarm 0 fires 90 steps later and calls
 * bridgeEditor.win(). reset puts the counters, animation and alarm back to their initial state.
 */
package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class TesterGoal extends OwgEntity2D implements Placeable2D, Startable2D {

  public TesterGoal(InstanceList list, V2D pos) {
    super(list, pos, 0, 1);
    Bridge b = Bridge.instance(Bridge.class);
    b.registerIndividual(this);
    this.texture = TextureLib.tex("flag");
    this.imageSpeed = 0f;
    this.xScale = 0.5f;
    this.yScale = 0.5f;
    this.winCount = 0;
    this.targetCount = 0;
  }
  
  final Property<Short> delay = new Property<>((short)0);
  int winCount;
  int targetCount;
  /**
   * The animation runs at 0.25 frames per step up to this frame and stops there. Frame 2 means
   * some worms have arrived; frame 3 means all of them have.
   */
  int targetImage = 0;
  @Override
  public void step() {
    super.step();
    if (imageIndex > targetImage) {
      imageIndex = targetImage;
      imageSpeed = 0;
    }
    for (TesterSpawner tp : Bridge.instance().getAllIndividuals(TesterSpawner.class)) {
      TestWorm t = tp.tester;
      if (t == null || t.isDestroyed()) continue;
      // Worms that have already won, and worms still left of the flag, are skipped, so each worm
      // counts once.
      if (t.win || t.pos.x() < pos.x()) continue;
      t.win = true;
      winCount++;
      // The pitch rises one twelfth of an octave per win and reaches 2 on the final arrival. For
      // example, with a target of 3, the first win gives 2^(1 - 2/12) ≈ 1.78.
      Audio.play("orch", null, 0.75, null, Math.pow(2, 1 + (winCount - targetCount) / 12.0));
      imageSpeed = 0.25f;
      if (winCount >= targetCount) {
        targetImage = 3;
        alarm[0] = 90;
      } else {
        targetImage = 2;
      }
    }
  }

  @Override
  public void render() {
    super.render();
    // The win/target text is shown only while the flag is on frame 2. The font is drawn in black
    // and then given back its hcp colour producer.
    if (imageIndex >= 2 && imageIndex < 3) {
      Bridge b = Bridge.instance(Bridge.class);
      b.bridgeEditor.font.setColor(ColorF.BLACK);
      b.bridgeEditor.font.render(BogusCore.egl, winCount + "/" + targetCount, (float) pos.x() - 1, (float) pos.y(), Compass.SOUTH, 0.5f, 0.5f, 0f);
      b.bridgeEditor.font.setColorProducer(b.bridgeEditor.hcp);
    }
  }

  @Override
  public void destroy() {
    super.destroy();
    Bridge.instance().unregisterIndividual(this);
  }

  @Override
  public void revive() {
    super.revive();
    Bridge.instance().registerIndividual(this);
  }

  @Override
  protected void alarmTriggered(int index) {
    if (index == 0) {
      Bridge.instance(Bridge.class).bridgeEditor.win();
    }
  }

  @Override
  public void start() {
    // One worm is expected from each registered spawner.
    targetCount = Bridge.instance().getNumIndividuals(TesterSpawner.class);
    Bridge b = Bridge.instance(Bridge.class);
    setVisible(! b.demolitionMode);
  }
  public void reset() {
    this.imageIndex = 0;
    this.imageSpeed = 0f;
    this.targetImage = 0;
    this.winCount = 0;
    // Clearing the alarm cancels a pending win call.
    this.alarm[0] = 0;
  }
}
