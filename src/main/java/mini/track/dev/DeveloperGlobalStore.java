/*
 * Developer routine that rewrites the global save state into a chosen progress setup. It clears
 * the graveyard, sets or removes world "loaded" flags and named flags, and revokes a medal. It
 * also adds or removes the keys of environment events found by name through DeveloperEventKeys.
 * Steps run in order, and a later step can undo an earlier one.
 */
package mini.track.dev;

import fenlanix.util.LetsReflect;

import java.util.Map;
import java.util.Set;

import mini.boring.BoringSpawner;
import mini.track.TrackSpawner;

import world.Store;
import world.World;
import world.graveyard.Graveyard;

public final class DeveloperGlobalStore
{
    public static void modifyGlobalStore()
    {
        // Clears both grave collections.
        Graveyard.graveyard.graves.clear();
        Graveyard.graveyard.massGraves.clear();

        // Name-based calls act only on events present in the current track's instance list; names
        // with no match do nothing.
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("CuldesacFreedom"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockDowntownEvent"));
        World.CREDITS.store().addFlag("loaded");

        // Matches events whose key value is "nokey", not their name.
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withKey("nokey"));
        DeveloperEventKeys.removeKeyForEvent(DeveloperEventKeys.withName("noname"));

        // These flags are cleared through the flag's own store and key rather than a literal flag
        // name.
        FlagAccess.removeFlag(TrackSpawner.copAcknowledgedDriversLicense);
        FlagAccess.removeFlag(TrackSpawner.boringRevealButtonPressed);

        World.PACMAN.store().addFlag("loaded");

        DeveloperEventKeys.removeKeyForEvent(DeveloperEventKeys.withName("BoringEvent"));
        DeveloperEventKeys.removeKeyForEvent(DeveloperEventKeys.withName("UnlockFunEvent"));

        MedalAccess.revokeMedal(BoringSpawner.win);

        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("PacmanEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("GraveyardEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("IceLegsEvent"));

        // Removes a TRACK flag by its literal name, independently of any event.
        World.TRACK.store().removeFlag("Hemmason IslandUnlockingLizard");
        DeveloperEventKeys.removeKeyForEvent(DeveloperEventKeys.withName("IslandEvent"));

        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("CuldesacFreedom"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("EggworldEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("PacmanHdEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("PeachEnvironmentEvent"));

        World.LOAN.store().addFlag("loaded");
        World.CASINO.store().removeFlag("loaded");
        World.PAYMENT.store().addFlag("loaded");

        TrackSpawner.medalBastardAcknowledgedMedals.add();

        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockDowntownEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockBankEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("PaymentHardEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockLoanEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockCasinoEvent"));

        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockAsmrEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockTulipsEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockSleuthEvent"));
        DeveloperEventKeys.addKeyForEvent(DeveloperEventKeys.withName("UnlockSleuthHardEvent"));

        // Adds the key of every event in the instance list, so event keys removed earlier in this
        // method (such as BoringEvent's and IslandEvent's) end up set again. The named adds above
        // are also covered by this call.
        DeveloperEventKeys.addKeyForEvent(e -> true);

        TrackSpawner.hintedHowToObtainRefund.add();
        TrackSpawner.hintedHowToReviewControls.add();
        TrackSpawner.hintedHowToDrive.add();

    }


    private static void clearStore(Store store)
    {
        ((Set) LetsReflect.fieldValue(store, "flags")).clear();
        ((Map) LetsReflect.fieldValue(store, "counters")).clear();
    }


    private DeveloperGlobalStore() {}
}
