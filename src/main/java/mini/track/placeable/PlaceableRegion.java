/*
 * Editor marker that stores the settings for one track region and converts them into a Region with
 * toRegion. The editor sets its position, name, music, sky style and path start node, and it draws
 * as a textured square while editing. start() hides it, and toRegion builds the region's path from
 * the chain of path nodes that begins at pathStartNode.
 */
package mini.track.placeable;

import bogus.core.BogusCore;

import fenlanix.entity.FenlanixEntity;
import fenlanix.entity.Touchable16;

import mini.track.Region;
import mini.track.RegionMusic;
import mini.track.SkyStyle;
import mini.track.util.PathFactory;

import owg.util.data.property.Property;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;
import owg.util.opengl.TextureLib;

/**
 * Editor marker that defines a region of the track.
 */
public class PlaceableRegion extends FenlanixEntity implements Placeable2D, Startable2D, Touchable16 {

	/**
	 * First node of the linked PlaceablePathNode chain that toRegion turns into this region's
	 * path.
	 */
	public final SingleReference<PlaceablePathNode> pathStartNode
			= new SingleReference<>(PlaceablePathNode.class);

	public final Property<RegionMusic> music = new Property<>(RegionMusic.class, RegionMusic.LOOPER_WEED);

	public final Property<SkyStyle> skyStyle = new Property<>(SkyStyle.class, SkyStyle.DEFAULT);

	/**
	 * Empty by default; passed unchanged to the Region as its name.
	 */
	public final Property<String> inGameName = new Property<>("");

	private final V2D pos;

	public PlaceableRegion(InstanceList instanceList, V2D pos) {
		super(instanceList);
		this.pos = pos;
	}

	@Override
	public void beginStep() {

	}

	@Override
	public void step() {

	}

	@Override
	public void setLocation(double x, double y, boolean inProgress) {
		pos.set(x, y);
	}

	@Override
	public double getX() {
		return pos.x();
	}

	@Override
	public double getY() {
		return pos.y();
	}

	@Override
	public void render() {
		// Editor-only look: the "editor region" texture on a square of size 8 at pos.
		BogusCore.egl.enableTexture2D(TextureLib.tex("editor region"), 0);
		BogusCore.egl.unitSquare.render(pos, 8.0);
	}

	@Override
	public void start() {
		setVisible(false);
	}

	/**
	 * Reads every property at call time, so edits made after construction are included. The marker
	 * itself is passed as the last argument.
	 */
	public Region toRegion() {
		return new Region(
				inGameName.get(),
				pos.asV2F(),
				PathFactory.create(pathStartNode.get()),
				music.get(),
				skyStyle.get(),
				this);
	}

}
