/*
 * Builds a household of two to four Debitor residents. It rerolls the counts of parents (0–2),
 * offspring (0–2) and others (0–1) until the total is accepted, then fills residents in that
 * order.
 */
package mini.loan;

import fenlanix.tmgc.Tamagotchi;
import fenlanix.tmgc.TamagotchiManager;

import java.util.Random;

public class Home {
	public final Debitor[] residents;
	
	private static boolean accept(int count) {
		if (count > 1 && count < 5)
			return true;
		
		return false;
	}
	
	public Home(LoanGame loan, Random random) {
		int parents = 0, offspring = 0, randos = 0;
		
		// All counts start at 0, which accept rejects, so the counts are always rolled at least
		// once.
		while (!accept(parents + offspring + randos)) {
			parents = random.nextInt(3);
			offspring = random.nextInt(3);
			randos = random.nextInt(2);
		}
		
		residents = new Debitor[parents + offspring + randos];
		
		TamagotchiManager tm = loan.tama;
		
		Tamagotchi[] parentPets = new Tamagotchi[] { new Tamagotchi(tm), new Tamagotchi(tm) };
		
		Random nameRandom = new Random();
		final String lastName = Debitor.lastName(nameRandom);
		
		for (int i = 0; i < residents.length; i++) {
			if (parents > 0) {
				// Parents share the family last name and take pets from the end of the pair.
				// Offspring pets are built from both parent pets even when no parents were rolled,
				// and others get their own last name.
				residents[i] = new Debitor(loan, lastName, parentPets[parents - 1]);
				parents--;
			}
			else if (offspring > 0) {
				residents[i] = new Debitor(loan, lastName, new Tamagotchi(tm, parentPets));
				offspring--;
			}
			else
				residents[i] = new Debitor(loan, Debitor.lastName(nameRandom), new Tamagotchi(tm));
		}
	}
}
