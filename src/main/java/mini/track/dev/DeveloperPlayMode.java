/*
 * Developer hotkeys that are active only while the track editor is not editing. Alt+R throws
 * ChangeMinigameException with the current world. Alt+G glues the track's heightmaps into terrain
 * and displacement PNGs in the content folder. Alt+D spawns a DisplacementPreview at the player's
 * position.
 */
package mini.track.dev;

import bogus.core.flow.ChangeMinigameException;
import bogus.userInput.Input;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.stream.Collectors;

import mini.track.Track;
import mini.track.placeable.PlaceableHeightmap;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;

import world.Global;
import world.World;

public class DeveloperPlayMode extends EntityBase
{
    public DeveloperPlayMode(InstanceList list)
    {
        super(list);
        setVisible(false);
    }

    @Override
    public void step()
    {
        // While editing is enabled, every hotkey below is ignored.
        if (Track.instance(Track.class).editor.isEditingEnabled())
            return;

        // The exception leaves step at once, so the later hotkeys are not checked in that frame.
        if (Input.checkKey(KeyEvent.VK_ALT) && Input.checkFrameKey(KeyEvent.VK_R))
            throw new ChangeMinigameException(World.current);

        if (Input.checkKey(KeyEvent.VK_ALT) && Input.checkFrameKey(KeyEvent.VK_G))
            HeightmapGluer.writeGluedHeightmapFiles(
                getHeightmapsToGlue(),
                Global.contentRelative("gluedTerrain.png"),
                Global.contentRelative("gluedDisplace.png"),
                1024);

        // Each press adds a new preview entity at the player's current ground position.
        if (Input.checkKey(KeyEvent.VK_ALT) && Input.checkFrameKey(KeyEvent.VK_D))
            new DisplacementPreview(Track.track().list(), Track.track().player.pos.asV2F());
    }

    @Override
    public void beginStep()
    {

    }

    @Override
    public void endStep() {

    }

    @Override
    public void render() {

    }

    private static Collection<PlaceableHeightmap> getHeightmapsToGlue() {
        // Heightmaps whose color texture name contains "lava" are left out of the glued output.
        return Track.track().list()
                .getInstances(PlaceableHeightmap.class)
                .stream()
                .filter(h -> !h.colorTextureName.get().contains("lava"))
                .collect(Collectors.toList());
    }
}
