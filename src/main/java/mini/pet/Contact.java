/*
 * Accumulates a relationship score with a contact. canBone reports when the score reaches
 * CAN_BONE, and the public constants give the progress amounts for interactions.
 */
package mini.pet;

import java.io.Serializable;

public class Contact implements Serializable{
	private static final long serialVersionUID = -5840619885008466637L;
	public static final int CONVERSATION_PROG=1,TOY_PROG=1,FAVORITE_TOY_PROG=2;
	private static final int CAN_BONE=3;
	private int relationship;
	
	/**@return whether the contact can bone for the first time*/
	public boolean advanceRelationship(int progress){
		int old=relationship;
		relationship+=progress;
		// Returns true only on the call that moves the score from below the threshold to at or
		// above it, for example 2 + 1 = 3.
		if(old<CAN_BONE&&canBone())
			return true;
		else return false;
	}
	
	public boolean canBone(){
		if(relationship>=CAN_BONE)
			return true;
		else return false;
	}
}
