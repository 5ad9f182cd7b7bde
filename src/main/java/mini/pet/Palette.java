/*
 * Loads a primary and a secondary colour set into the pet's buffered palette, which is eight
 * 4-wide blocks.
 */
package mini.pet;

public class Palette {
	public static void applyPalette(Integer[][] colors,Pet pet){
		// Each of the four colours per set is written as a 4-wide block: primary colours go to
		// blocks 0-3 and secondary colours to blocks 4-7.
		for(int i=0;i<4;i++){
			pet.fillPalette(pet.bufferedPalette,colors[0][i]*4,(0+i)*4,4);
			pet.fillPalette(pet.bufferedPalette,colors[1][i]*4,(4+i)*4,4);
		}
	}
	
	public static Integer[][] applyPalette(String primaryColor, String secondaryColor, Pet pet) {
		Integer[][] colors={pet.newPalettes.get(primaryColor),pet.newPalettes.get(secondaryColor)};
		applyPalette(colors,pet);
		return colors;
	}
}
