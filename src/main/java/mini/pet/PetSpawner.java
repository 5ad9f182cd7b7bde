/*
 * Registers the virtual pet minigame with the world: it creates the Pet instance, describes its
 * controls and cursors, and ties it to World.PET. It also holds the table of objectives, which
 * become medals shown in the pet's menu.
 */
package mini.pet;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;
import bogus.minigame.detail.controls.MultiMapping;

import world.DetailedMinigameSpawner;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class PetSpawner extends DetailedMinigameSpawner{
	
	/**
	 * Each request returns a new, independent Pet game.
	 */
	@Override public MinigameBase makeMinigameInstance() {return new Pet();}
	/**
	 * Supplies the description plus two control schemes: a single button for rotary play and
	 * arrow-key movement.
	 */
	@Override protected Controls getControls() {
		return new Controls("Borgus designs and debugs a virtual pet toy."
				,new Button("Default rotary controls"),new MultiMapping(MultiMapping.ARROW_KEY_MOVEMENT,"Fake Gamer controls"));
	}
	@Override public byte[] getCursors() {return new byte[]{7,5,2,1,8,3,4,10};}
	@Override public World getAssociatedWorld() {return World.PET;}
	@Override protected void initialize(MinigameSpawnerInitializationContext g) {}
	
	private static final String HEMMALAND="Only the mysterious Dassmann know the way to Hemmaland. Dassmann are known to hang around " +
			"toilets.",PICNIC="Your pet wants to have a picnic day with their parents.";
	
	/*OBJECTIVE LIST!!!!!*/
	static final Objective[] OBJECTIVES={new Objective("Food Dye","Certain foods change a pet's color! Try it out!","bainrow","food dye",s->s.colorChanged()),
			new Objective("Favorite Toy","Every pet has a favorite toy! Try finding your pet's favorite toy or even your pet's friend's favorite toy!","happy","fave toy",s->s.hasKey("fave toy")),
			new Objective("Gem World","Your pet's shield has two holes that will allow gems to enter when rotated. Get 30 gems for a perfect score!","gem no outline","gem world",s->s.hasKey("Gem Hell")),
			new Objective("Gem Hell","Your pet has been sent to hell to collect gems. Get 30 gems for a perfect score!","hell gem no outline","gem hell",s->s.hasKey("rot plus perf")),
			
			new Objective("Find Me","Find the correct pet in the crowd. Find 8 friends for a perfect score!","question ball","Find Mutant",s->s.hasKey("Find Mutant")),
			new Objective("Find Mutant","Find the correct weirdo in the crowd. Find 8 weirdos for a perfect score!","dual question ball","find mutant completed",s->s.hasKey("find mutant completed")),
			
			new Objective("Boning Down","Boning down is a part of a pet's life. Your pet will need a friend's phone number to bone down.","rose","boning down",s->s.ancestors.length>0),
			new Objective("Family Name","Reach generation 3!","heart no outline","gem three".equals("") ? "" : "gen three",s->s.ancestors.length>1),
			new Objective("Family Picnic",PICNIC,"picnic blanket","family picnic",s->s.hasKey("Mundenmarkalt.scn")),
			new Objective("Finding Hemmaland",HEMMALAND,"hemmaball","hemmaland",s->s.hasKey("Hemmaland"))};
	
}
