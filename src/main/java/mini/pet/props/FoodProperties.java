/*
 * Holds one food's price, the stat increases it gives and the optional colour and outline changes
 * applied when eaten, loaded from a serialized file. The colour fields are private strings read
 * through getPrimaryColor and getSecondaryColor.
 */
package mini.pet.props;

import java.io.File;

import mini.pet.Pet;

import owg.shallowserializer.ShallowSerializer;
import owg.shallowserializer.ShallowSerializer.Comment;
import owg.shallowserializer.ShallowSerializer.PrintEnumConstants;

public class FoodProperties implements Priced{
	static ShallowSerializer<FoodProperties> serializer = new ShallowSerializer<FoodProperties>(FoodProperties.class);
	
	@Comment("Cost of food")
	public int price;
	@Comment("How much to increase hunger stat when eaten")
	public int hungerIncrement;
	@Comment("How much to increase happiness stat when eaten")
	public int happinessIncrement;
	@Comment("Character palette index for washable color change when eaten, -1 for no change")
	private String primaryColorChange;
	@Comment("Character palette index for washable color change when eaten, -1 for no change")
	private String secondaryColorChange;
	@Comment("outline color change when eaten, null for no change")
	@PrintEnumConstants
	public Pet.Outline outlineChange;
	
	/**
	 * Only the exact text null maps to a Java null; any other string, -1 included, is returned
	 * unchanged.
	 */
	private String getColor(String color){
		if(color.equals("null")){
			return null;
		}
		return color;
	}
	
	public String getPrimaryColor(){
		return getColor(primaryColorChange);
	}
	
	public String getSecondaryColor(){
		return getColor(secondaryColorChange);
	}
	
	/**
	 * Writes the loaded object straight back to its file, so every read rewrites it.
	 */
	public static FoodProperties read(File file){
		FoodProperties f = serializer.read(file);
		serializer.write(file, f);
		return f;
	}

	@Override
	public int getPrice() {
		return price;
	}

}
