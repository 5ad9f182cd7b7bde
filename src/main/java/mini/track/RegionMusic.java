/*
 * Music choice for each region: a list of ogg file names, a loop index into that list and a
 * volume. CITY7 lists two files with loop index 1, the second file; the others have one file and
 * index 0.
 */
package mini.track;

public enum RegionMusic implements Music {

	LOOPER_WEED(new String[] { "world map cul de sac.ogg" }, 0, 1.0),
	DESERT_WORLD(new String[] { "world map desert highway.ogg" }, 0, 1.0),
	CITY7(new String[] { "city music first.ogg", "city music loop.ogg" }, 1, 1.0),
	WASTELAND(new String[] { "wasteland.ogg" }, 0, 0.5);

	private final String[] musicFileNames;
	private final int loopIndex;
	private final double volume;

	RegionMusic(String[] musicFileNames, int loopIndex, double volume) {
		this.musicFileNames = musicFileNames;
		this.loopIndex = loopIndex;
		this.volume = volume;
	}

	@Override
	public String[] getMusicFileNames() {
		return musicFileNames;
	}

	@Override
	public int getLoopIndex() {
		return loopIndex;
	}

	@Override
	public double getVolume() {
		return volume;
	}

}
