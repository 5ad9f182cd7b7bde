/*
 * Converts objects whose class is annotated @PropertyOwner into Python objects whose attributes
 * read and write the object's public Property fields. A map from field name to Property is
 * captured when the object is adapted. Attribute reads and assignments check that map first and
 * otherwise fall through to ordinary attribute handling of the wrapped Java object.
 */
package fenlanix.entity.py;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.python.core.Py;
import org.python.core.PyObject;
import org.python.core.PyObjectDerived;
import org.python.core.PyType;
import org.python.core.adapter.PyObjectAdapter;

import owg.util.data.property.Property;

public final class PyObjectPropertyOwnerAdapter implements PyObjectAdapter {
  @Override
  public boolean canAdapt(Object o) {
    // Checks the runtime class only; PropertyOwner is not @Inherited, so a subclass of an
    // annotated class matches only if it is annotated itself.
    return o.getClass().isAnnotationPresent(PropertyOwner.class);
  }

  @Override
  public PyObject adapt(Object o) {
    try {
      final Map<String, Property<?>> propertyMap = new HashMap<>();
      for (Field field : o.getClass().getFields()) {
        if (!Property.class.isAssignableFrom(field.getType()))
          continue;
        // A field holding null stores null here, and later lookups treat that the same as an
        // absent name.
        propertyMap.put(field.getName(), (Property) field.get(o));
      }

      final PyObject obj = new PyObjectDerived(PyType.fromClass(o.getClass(), false)) {
        {
          javaProxy = o;
        }

        @Override
        public PyObject __findattr_ex__(String name) {
          final Property<?> prop = propertyMap.get(name);
          if (prop == null)
            return super.__findattr_ex__(name);
          return Py.java2py(prop.get());
        }

        @Override
        public void __setattr__(String name, PyObject value) {
          final Property<?> prop = propertyMap.get(name);
          if (prop == null)
            super.__setattr__(name, value);
          else
            assign(prop, value);
        }

        private <X> void assign(Property<X> prop, PyObject value) {
          // Converts the Python value to the property's declared type before storing it.
          prop.set((X) Py.tojava(value, prop.getType()));
        }
      };

      return obj;
    } catch (Exception err) {
      throw new RuntimeException(err);
    }
  }
}
