/*
 * A plain holder of medal tallies per size, filled by MedalRepository.getMedalCount; the medium
 * field counts NORMAL medals.
 */
package world;

/**
 * the amount of each type of medal
 *
 */
public class MedalCount
{
	public int smallMedalCount;
	public int mediumMedalCount;
	public int largeMedalCount;
	
	public MedalCount(int smallMedalCount, int mediumMedalCount, int largeMedalCount)
	{
		this.smallMedalCount = smallMedalCount;
		this.mediumMedalCount = mediumMedalCount;
		this.largeMedalCount = largeMedalCount;
	}
}
