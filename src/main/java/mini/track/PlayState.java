/*
 * Tracks which game screen is showing, as a stack that starts at INIT, and stores the world the
 * player is heading for. dispatch looks up the stack operation for an action given the top screen
 * and applies it. It then runs the side effects of leaving and entering screens on the player,
 * camera and audio. The targeted world lives in the TRACK world's counter store rather than in
 * this object, and closestWorldEntrance is set from outside.
 */
package mini.track;

import static fenlanix.util.stack.NoOperation.noOp;
import static fenlanix.util.stack.Pop.pop;
import static fenlanix.util.stack.Push.push;
import static fenlanix.util.stack.Reset.reset;
import static mini.track.PlayState.Screen.*;

import audio.Audio;

import fenlanix.util.stack.StackOperation;

import java.util.Stack;

import mini.track.placeable.WorldEntrance;

import world.World;

public class PlayState
{
  /**
   * Null when no entrance is near; read by getClosestWorld and
   * playerIsOnTopOfClosestWorldEntrance.
   */
  public WorldEntrance closestWorldEntrance;

  private static final String TARGETED_WORLD_INDEX_COUNTER_NAME = "targetedWorldIndex";

  public PlayState()
  {
    screenStack.push(Screen.INIT);
  }

  public Screen getCurrentScreen()
  {
    return screenStack.peek();
  }

  public World getTargetedWorld()
  {
    // Stored as ordinal + 1 so that 0 means no target: a world with ordinal 2 is saved as 3 and
    // read back as 3 - 1 = 2.
    final int rawTargetedWorldIndex = (int) World.TRACK.store().getCounter(TARGETED_WORLD_INDEX_COUNTER_NAME);

    if (rawTargetedWorldIndex <= 0)
      return null;

    final int targetedWorldIndex = rawTargetedWorldIndex - 1;

    // An index past the end of World.values is logged and treated as no target.
    if (targetedWorldIndex >= (World.values.length))
    {
      System.err.println(new StringBuilder().append("Got unexpected targeted world index of ").append(targetedWorldIndex).toString());
      return null;
    }

    return World.values[targetedWorldIndex];
  }

  public void setTargetedWorld(World world)
  {
    World.TRACK.store().setCounter(TARGETED_WORLD_INDEX_COUNTER_NAME, (world.ordinal() + 1));
  }

  public void clearTargetedWorld()
  {
    World.TRACK.store().setCounter(TARGETED_WORLD_INDEX_COUNTER_NAME, 0.0);
  }

  public World getClosestWorld()
  {
    if (closestWorldEntrance == null)
      return null;

    return closestWorldEntrance.world.get();
  }

  public boolean playerIsOnTopOfClosestWorldEntrance()
  {
    final Truck player = Track.track().player;
    if (player == null || closestWorldEntrance == null)
      return false;

    // Counts as on top within the radius plus 8, e.g. a radius of 20 needs a distance under 28.
    if (closestWorldEntrance.distanceToPlayer < (closestWorldEntrance.getRadius() + 8f))
      return true;

    return false;
  }

  public Screen dispatch(Action action)
  {
    assert action != null;

    // The operation is chosen from the screen on top before it is applied, and previousScreen is
    // captured before apply for the transition check.
    final StackOperation<Screen> screenOperation = getScreenOperation(screenStack, action);
    final Screen previousScreen = getCurrentScreen();

    screenOperation.apply(screenStack);

    final Screen currentScreen = getCurrentScreen();

    onScreenTransition(previousScreen, currentScreen);

    return currentScreen;
  }

  private static void onScreenTransition(Screen previousScreen, Screen currentScreen)
  {
    // A no-op or a reset to the same screen triggers no side effects.
    if (previousScreen == currentScreen)
      return;

    if (previousScreen == CUTSCENE)
    {
      Track.track().player.setVisible(true);
      Track.track().player.setBoot(false);
      Track.track().player.trackCamera.usePlayCamera();
    }
    else if (currentScreen == CUTSCENE)
    {
      Track.track().player.setBoot(true);
    }

    if (currentScreen == INSTRUCTIONS)
      Audio.play("instructions show", null, 0.9, null, 1.0);
    else if (previousScreen == INSTRUCTIONS)
      Audio.play("instructions hide", null, 0.8, null, 1.0);

    // Runs after the cutscene branch and can override its boot setting, e.g. going from CUTSCENE
    // to EXPANDED_MAP sets boot off, then on; INIT and CUTSCENE have no case here.
    switch (currentScreen)
    {
      case TITLE_CARD:
      case DRIVE:
        Track.track().player.setBoot(false);
        break;
      case EXPANDED_MAP:
      case INSTRUCTIONS:
        Track.track().player.setBoot(true);
        break;
    }
  }

  private static StackOperation<Screen> getScreenOperation(Stack<Screen> screenStack, Action action)
  {
    assert screenStack != null;
    assert action != null;
    assert !screenStack.isEmpty();

    return getScreenOperationImpl(screenStack.peek(), action);
  }

  /**
   * Actions not valid for the current screen fall through to noOp. EXPANDED_MAP and CUTSCENE are
   * entered with push and left with pop, while the other moves use reset.
   */
  private static StackOperation<Screen> getScreenOperationImpl(Screen currentScreen, Action action)
  {
    switch (action)
    {
      case BEGIN_DRIVING:
        if (currentScreen == TITLE_CARD || currentScreen == INIT)
          return reset(DRIVE);
        break;
      case SHOW_TITLE_CARD:
        if (currentScreen == DRIVE || currentScreen == INSTRUCTIONS)
          return reset(TITLE_CARD);
        break;
      case SHOW_INSTRUCTIONS:
        if (currentScreen == TITLE_CARD)
          return reset(INSTRUCTIONS);
        break;
      case EXPAND_MAP:
        if (currentScreen == TITLE_CARD || currentScreen == DRIVE)
          return push(EXPANDED_MAP);
        break;
      case MINIMIZE_MAP:
        if (currentScreen == EXPANDED_MAP)
          return pop();
        break;
      case START_CUTSCENE:
        // Allowed from any screen except CUTSCENE itself, so cutscenes do not nest.
        if (currentScreen != CUTSCENE)
          return push(CUTSCENE);
        break;
      case LEAVE_CUTSCENE:
        if (currentScreen == CUTSCENE)
          return pop();
        break;
    }

    return noOp();
  }

  /**
   * Holds INIT from construction, so the first peek always finds a screen.
   */
  private final Stack<Screen> screenStack = new Stack<>();

  public enum Screen
  {
    INIT, DRIVE, TITLE_CARD, INSTRUCTIONS, EXPANDED_MAP, CUTSCENE
  }

  public enum Action
  {
    BEGIN_DRIVING, SHOW_TITLE_CARD, SHOW_INSTRUCTIONS, EXPAND_MAP, MINIMIZE_MAP, START_CUTSCENE, LEAVE_CUTSCENE
  }
}
