/*
 * A pet-world medal with a description, an icon texture and a completion test on Status. Building
 * its menu option first tries to award the medal, and then shows the medal or no-medal icon.
 */
package mini.pet;

import java.util.function.Function;

import mini.pet.displayable.DisplayableChangedException;
import mini.pet.displayable.menu.Option;
import mini.pet.displayable.menu.TextWall;

import owg.util.opengl.TextureLib;

import world.Medal;
import world.World;

public class Objective extends Medal{

	Objective(String title,String body,String texture,String medalKey,Function<Status,Boolean> completed) {
		super(()->World.PET,m->medalKey,title,Value.SMALL);
		this.body=body;
		this.texture=texture;
		this.completed=completed;
	}
	
	/**
	 * An already awarded medal returns true without testing again. Otherwise it returns true only
	 * when the test passes and award() succeeds.
	 */
	boolean conditionallyAward(Status status){
		if(isAwarded())return true;
		if(completed.apply(status)&&award()) return true;
		return false;
	}
	
	final private Function<Status,Boolean> completed;
	final private String body,texture;
	
	Option makeOption(Status status){
		boolean awarded=conditionallyAward(status);
		return new Option(Pet.instance(Pet.class).font.getConstrainedText(title, 80, null),
				TextureLib.tex(awarded?"icon_medal":"icon_nomedal"),
				()->{
					// Selecting the option switches the display by throwing, which replaces the
					// current screen with a TextWall of the description.
					throw new DisplayableChangedException(new TextWall(texture,awarded,title,body));
				});
	}
}
