/*
 * Lists the core game's worlds and checks whether every medal from them has been awarded. The
 * medal list is built lazily from the worlds in array order and then cached.
 */
package mini.track.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import world.Medal;
import world.World;

public final class CoreGameProgress {
	
	public static final World[] coreGameWorlds = new World[] {
			World.TULIPS,
			World.DISCO,
			World.ADS,
			World.ASMR,
			World.BORING,
			World.BREAKOUT,
			World.BRIDGE,
			World.BRIDGE_DESTROY,
			World.CAFE,
			World.CASINO,
			World.CLICK,
			World.DICKS,
			World.DMV,
			World.DRUM,
			World.EXCAVATE,
			World.FUN,
			World.GALLERY,
			World.GRAVEYARD,
			World.GUSBO,
			World.HUG,
			World.ICELEGS,
			World.ISLAND,
			World.JAIL,
			World.JOUST,
			World.KARAOKE_BOTH,
			World.LEGS,
			World.LOAN,
			World.MAIL,
			World.MULTIBOSS,
			World.PACMAN,
			World.PACMAN_HD,
			World.PAYMENT,
			World.PAYMENT_HARD,
			World.PEACH,
			World.PET,
			World.POGO,
			World.REBIRTH,
			World.SHEPHERD,
			World.SLEUTH,
			World.SLEUTH_HARD,
			World.TETRIS,
			World.TEXTBOGUS
	};

	/**
	 * Filled on the first call and never rebuilt, so later changes to a world's medals are not
	 * picked up. It is unmodifiable, so callers cannot alter the shared cache.
	 */
	private static List<Medal> coreGameMedals;
	public static List<Medal> getAllCoreGameMedals() {
		if (coreGameMedals != null) {
			return coreGameMedals;
		}
		
		final ArrayList<Medal> medals = new ArrayList<>();
		for (World w : coreGameWorlds) {
			medals.addAll(w.getMedals());
		}
			
		return coreGameMedals = Collections.unmodifiableList(medals);
	}

	/**
	 * Returns true when there are no medals at all, and stops at the first medal that is not
	 * awarded.
	 */
	public static boolean allCoreGameMedalsAwarded() {
		for (Medal medal : getAllCoreGameMedals()) {
			if (!medal.isAwarded()) {
				return false;
			}
		}

		return true;
	}
	
	private CoreGameProgress() { }
}
