/*
 * Registers the Track world's minigame spawner and keeps its persistent progress values in static
 * fields. These are Flags, Counters and one IncreasingCounter. initialize fills all of them from
 * the context, and makeMinigameInstance builds a new Track. The static helpers translate between
 * those counters and richer types: the medal counts shown to the player and the last touched
 * World. All of them read or write fields that are null until initialize has run, so initialize
 * must come first.
 */
package mini.track;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Controls;

import world.Counter;
import world.DetailedMinigameSpawner;
import world.Flag;
import world.IncreasingCounter;
import world.MedalCount;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class TrackSpawner extends DetailedMinigameSpawner
{
    public static Flag copAcknowledgedDriversLicense;
    public static Flag medalBastardAcknowledgedMedals;
    public static Flag boringRevealButtonPressed;
    public static Flag hugRevealButtonPressed;
    public static Flag petRevealButtonPressed;
    public static Flag spokeToGregg;
    public static Flag greggAteSandboxTurds;
    public static Flag spilledPogoTrashcan;
    public static Flag hintedHowToDrive;
    public static Flag wormPrinceAcknowledgedMedals;
    public static Flag hintedHowToReviewControls;
    public static Flag hintedHowToObtainRefund;
    public static Flag remindedAboutMap;
    public static Flag hintedHowToTargetGrame;

    public static IncreasingCounter confirmationCounter;
    public static Counter numberOfTimesMapExpanded;
    public static Counter numberOfTimesTargetedGrame;

    /**
     * Together these three counters store one MedalCount, split into small, medium and large
     * parts. They are written by saveMedalCountShownToPlayer and rebuilt by
     * readMedalCountShownToPlayer.
     */
    private static Counter smallMedalCountShownToPlayer;
    private static Counter mediumMedalCountShownToPlayer;
    private static Counter largeMedalCountShownToPlayer;
    // Stores the ordinal of the last touched world
    private static Counter lastTouchedWorldCounter;

    public TrackSpawner()
    {
        super("If you can see this it is an error");
    }

    @Override
    public World getAssociatedWorld()
    {
        return World.TRACK;
    }

    @Override
    protected void initialize(MinigameSpawnerInitializationContext context)
    {
        // Each field takes the next flag or counter the context hands out. The order of these
        // calls therefore decides which value each field ends up with.
        confirmationCounter = context.increasingCounter();
        smallMedalCountShownToPlayer = context.counter();
        mediumMedalCountShownToPlayer = context.counter();
        largeMedalCountShownToPlayer = context.counter();
        numberOfTimesMapExpanded = context.counter();
        copAcknowledgedDriversLicense = context.flag();
        boringRevealButtonPressed = context.flag();
        medalBastardAcknowledgedMedals = context.flag();
        spokeToGregg = context.flag();
        greggAteSandboxTurds = context.flag();
        hugRevealButtonPressed = context.flag();
        petRevealButtonPressed = context.flag();
        spilledPogoTrashcan = context.flag();
        hintedHowToDrive = context.flag();
        hintedHowToReviewControls = context.flag();
        hintedHowToObtainRefund = context.flag();
        remindedAboutMap = context.flag();
        lastTouchedWorldCounter = context.counter();
        wormPrinceAcknowledgedMedals = context.flag();
        hintedHowToTargetGrame = context.flag();
        numberOfTimesTargetedGrame = context.counter();
    }

    @Override
    public MinigameBase makeMinigameInstance()
    {
        return new Track();
    }

    @Override
    protected Controls getControls()
    {
        return null;
    }

    @Override
    public byte[] getCursors()
    {
        return new byte[0];
    }

    /**
     * Overwrites all three counters with the new counts. It must be called after initialize,
     * because the counters are null before then.
     */
    public static void saveMedalCountShownToPlayer(MedalCount medalCount)
    {
        smallMedalCountShownToPlayer.set(medalCount.smallMedalCount);
        mediumMedalCountShownToPlayer.set(medalCount.mediumMedalCount);
        largeMedalCountShownToPlayer.set(medalCount.largeMedalCount);
    }

    public static MedalCount readMedalCountShownToPlayer()
    {
        // Each counter value is cast back to int. The values were stored from MedalCount's int
        // fields, so a save followed by a read returns the same three counts.
        return new MedalCount((int) smallMedalCountShownToPlayer.value(),
                (int) mediumMedalCountShownToPlayer.value(),
                (int) largeMedalCountShownToPlayer.value());
    }

    public static World getLastTouchedWorld()
    {
        // The stored value is treated as a World ordinal. For example, 2 gives World.values()[2],
        // while a negative value or one not below the number of worlds gives null.
        final int index = (int) lastTouchedWorldCounter.value();
        if (index >= 0 && index < World.values().length)
            return World.values()[index];
        return null;
    }

    public static void setLastTouchedWorld(World world)
    {
        // Stores the ordinal so that getLastTouchedWorld can map it back to a World. A null world
        // would fail here when ordinal() is called.
        lastTouchedWorldCounter.set(world.ordinal());
    }
}
