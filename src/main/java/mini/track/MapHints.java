/*
 * Collects map positions of hints for worlds not yet unlocked, and returns none until the CREDITS
 * world has been loaded. A world counts as unlocked once a WorldEntrance for it is in the track's
 * instance list. Otherwise its entrance, or for BORING and ISLAND a placeable found by name, is
 * looked up among the editor's world objects. Lookups are passed as suppliers so that
 * HintPositionsBuilder evaluates them inside its own error handling.
 */
package mini.track;

import static world.World.BORING;
import static world.World.CREDITS;
import static world.World.EXCAVATE;
import static world.World.HUG;
import static world.World.ISLAND;
import static world.World.PET;
import static world.World.POGO;
import static world.World.TEXTBOGUS;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import mini.track.placeable.WorldEntrance;
import mini.track.util.V3DConverter;

import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;

import world.World;

public final class MapHints
{

  public static V2D[] getHintPositions()
  {
    if (!CREDITS.hasBeenLoaded())
      return new V2D[0];

    final HintPositionsBuilder hints = new HintPositionsBuilder();

    if (!isUnlocked(PET))
      hints.tryAdd(getWorldEntrance(PET));

    if (!isUnlocked(EXCAVATE))
      hints.tryAdd(getWorldEntrance(EXCAVATE));

    if (!isUnlocked(POGO))
      hints.tryAdd(getWorldEntrance(POGO));

    if (!isUnlocked(TEXTBOGUS))
      hints.tryAdd(getWorldEntrance(TEXTBOGUS));

    if (!isUnlocked(HUG))
      hints.tryAdd(getWorldEntrance(HUG));

    if (!isUnlocked(BORING))
      hints.tryAdd(getWithName("BoringUnlockHint"));

    if (!isUnlocked(ISLAND))
      hints.tryAdd(getWithName("IslandUnlockHint"));

    return hints.getHintPositions();
  }

  private static boolean isUnlocked(World world)
  {
    // Without a Track instance, every world reads as locked.
    final Track instance = Track.instance(Track.class);
    if (instance == null)
      return false;

    return instance.list().getInstances(WorldEntrance.class).stream().anyMatch(x -> x.getWorld() == world);
  }

  private static Supplier<Placeable2D> getWithName(String name)
  {
    // The lookup is deferred to tryAdd, so a null Track or a failed cast of x.a is caught there,
    // and a missing name yields null, which is skipped, instead of aborting the whole list.
    return () -> Track.instance(Track.class).editor.worldObjectsImmutable.stream()
                                                                         .map(x -> (Placeable2D) x.a)
                                                                         .filter(x -> Objects.equals(x.getName(), name))
                                                                         .findFirst().orElse(null);
  }

  private static Supplier<WorldEntrance> getWorldEntrance(World world)
  {
    // First entrance whose world equals the argument, or null if none is placed.
    return () -> Track.instance(Track.class).editor.worldObjectsImmutable.stream().map(x -> (Placeable2D) x.a)
                                                                         .filter(x -> x instanceof WorldEntrance && Objects.equals(((WorldEntrance) x).getWorld(), world))
                                                                         .map(x -> (WorldEntrance) x)
                                                                         .findFirst().orElse(null);
  }

  private static class HintPositionsBuilder
  {
    private final List<V2D> hintPositions = new ArrayList<>();

    public void tryAdd(Supplier<?> supplier)
    {
      try
      {
        final Object o = supplier.get();
        // Null means the object was not found; that hint is skipped and the rest are still added.
        if (o == null)
          return;

        final V3D v = V3DConverter.convertToV3D(o);
        hintPositions.add(v.asV2D());
      }
      catch (Exception e)
      {
        // Any exception only drops this one hint; the trace is printed and later hints are still
        // collected.
        e.printStackTrace();
      }
    }

    public V2D[] getHintPositions()
    {
      return hintPositions.toArray(new V2D[0]);
    }
  }

  private MapHints()
  {
  }
}
