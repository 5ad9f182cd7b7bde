package mini.track;

import mini.track.placeable.PlaceableRegion;
import mini.track.util.Path;

import owg.util.euclidian.V2F;

/**
 * Immutable record of one map region: its name is the key for visited flags, path is the polygon
 * tested for containment, and music and sky style belong to it.
 */
public class Region {

	public final String name;
	public final V2F markerPosition;
	public final Path path;
	public final RegionMusic music;
	public final SkyStyle skyStyle;
	public final PlaceableRegion gameObject;

	public Region(String name, V2F markerPosition, Path path, RegionMusic music, SkyStyle skyStyle, PlaceableRegion gameObject) {
		this.name = name;
		this.markerPosition = markerPosition;
		this.path = path;
		this.music = music;
		this.skyStyle = skyStyle;
		this.gameObject = gameObject;
	}

}
