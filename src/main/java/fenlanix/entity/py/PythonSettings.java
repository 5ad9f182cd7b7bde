/*
 * Room settings that supply a script directory and the editor, and by default fill a script
 * namespace with editor state. configureNamespace binds world, game, editor, list, instance_list
 * and world_objects. The last two are callables that take a Java class and return the matching
 * entities.
 */
package fenlanix.entity.py;

import fenlanix.util.CollectionUtils;

import java.io.File;
import java.util.ArrayList;

import mini.owg.OwgMinigame;

import org.python.core.Py;
import org.python.core.PyStringMap;

import owg.util.data.Pair;
import owg.util.editor2d.ConstructorParams;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.entity.Placeable2D;

public interface PythonSettings {
  File getScriptDirectory();

  default void configureNamespace(PythonNamespace namespace) {
    final Editor2D editor = getEditor();

    // Maps each world object's name to that object as it stands now; objects added later are
    // missing, and a repeated name keeps the last object.
    final PyStringMap pyWorldObjects = new PyStringMap();

    for (Pair<Placeable2D, ConstructorParams> pair : editor.worldObjectsImmutable) {
      pyWorldObjects.__setitem__(pair.a.getName(), Py.java2py(pair.a));
    }

    namespace.set("world", pyWorldObjects);
    namespace.set("game", OwgMinigame.instance());
    namespace.set("editor", editor);
    namespace.set("list", editor.instanceList);

    // Recomputed into a new list on each call, so unlike world it reflects the instance list at
    // call time.
    TypedIterableProvider<EntityBase> instanceList = new TypedIterableProvider<EntityBase>() {
      @Override
      public <T extends EntityBase> Iterable<T> ofType(Class<T> type) {
        return CollectionUtils.filterByType(editor.instanceList, new ArrayList<>(), type);
      }
    };

    namespace.set("instance_list", PythonSettings.wrap(instanceList));

    TypedIterableProvider<Placeable2D> worldObjects = new TypedIterableProvider<Placeable2D>() {
      @Override
      public <T extends Placeable2D> Iterable<T> ofType(Class<T> type) {
        final Iterable<Placeable2D> worldEntities = CollectionUtils.map(editor.worldObjectsImmutable, new ArrayList<>(), x -> x.a);
        return CollectionUtils.filterByType(worldEntities, new ArrayList<>(), type);
      }
    };

    namespace.set("world_objects", wrap(worldObjects));
  }

  Editor2D getEditor();

  static <T> CallableWrapper wrap(TypedIterableProvider<T> provider) {
    return new CallableWrapper() {
      @Override
      public Object __call__(Object... args) {
        // Unchecked cast of the first argument; extra arguments are ignored and an empty call
        // throws ArrayIndexOutOfBoundsException.
        final Class<T> subtype = (Class<T>) args[0];
        return provider.ofType(subtype);
      }
    };
  }

  interface TypedIterableProvider<TSuper> {
    <T extends TSuper> Iterable<T> ofType(Class<T> type);
  }
}
