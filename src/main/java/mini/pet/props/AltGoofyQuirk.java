/*
 * Decides per pet whether the alternate goofy scene applies; HAS_PARENTS requires ancestors.
 */
package mini.pet.props;

import mini.pet.Pet;

public enum AltGoofyQuirk{
	NO_ALT,
	HAS_PARENTS{
		public boolean useAlt(Pet p){
			if(p.status.getAncestorsLength() > 0){
				return true;
			}
			return false;
		}
	};
	
	public boolean useAlt(Pet p){
		return false;
	}
}
