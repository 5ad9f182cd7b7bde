/*
 * Copies and blends an entity's state field by field through reflection. The constructor scans the
 * runtime class once and picks one FieldCopier for each eligible field: a per-field override
 * first, then the field's exact declared type, else FieldCopierMutable. It caches that array in a
 * static map, and every later instance of the class reuses it. copyTo runs each copier from this
 * state into another, and lerpFrom runs them to fill this state from two others and a weight.
 */
package fenlanix.entity;

import java.awt.Color;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;

import mini.sleuth.game.entities.CellEntity;

import owg.util.ReflectionUtil;
import owg.util.data.KryoInstance;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.euclidian.V3D;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

/**
 * Superclass for state copying and lerping. Non-final, non-static fields that
 * are not marked {@link Handled} are copied and interpolated via reflection.
 * 
 */
public class EntityState {
    /**
     * The copier array is built only for the first instance of each runtime class. getClass()
     * already reports the subclass here, so the subclass's fields are found even though its
     * constructor has not run yet.
     */
    public EntityState() {
    	@SuppressWarnings("unchecked") Class<? extends EntityState> c = (Class<? extends EntityState>) getClass();
        FieldCopier[] copiers = FIELD_COPIERS_CACHE.get(c);
        if (copiers == null) {
            Field[] allFields = ReflectionUtil.getFields(c);
            ArrayList<Field> copyFields = new ArrayList<>();
            for (Field f : allFields) {
                int m = f.getModifiers();
                // Final, static and Handled fields are left out, and Handled ones are copied by
                // subclass overrides instead. A field that is both final and Handled, like pos in
                // EntityStatePosD, is skipped on either count.
                if (Modifier.isFinal(m) || Modifier.isStatic(m) || f.getAnnotation(Handled.class) != null)
                    continue;
                copyFields.add(f);
            }
            Field[] copyFieldArray = copyFields.toArray(new Field[copyFields.size()]);
            // Lets the copiers read and write private or protected fields declared in subclasses.
            for(Field f : copyFieldArray) f.setAccessible(true);
            
            // The array is cached before it is filled, and both names refer to the same array
            // object, so the slots filled below are what later instances see.
            FIELD_COPIERS_CACHE.put(c, copiers = new FieldCopier[copyFieldArray.length]);
            
            for(int i = 0; i < copyFieldArray.length; ++i) {
                // Example: with no override, a float field gets FieldCopierFloat, a Float field
                // gets FieldCopierImmutable, and an int[] field, which is absent from the map,
                // gets FieldCopierMutable.
                Class<? extends FieldCopier> copier = SPECIAL_FIELD_COPIERS.get(copyFieldArray[i]);
                // Lookup uses the exact declared class, so a field declared as a subclass of V2D,
                // or as a primitive long or boolean, misses the map and falls back to
                // FieldCopierMutable.
                if(copier == null) copier = FIELD_COPIERS.getOrDefault(copyFieldArray[i].getType(), FieldCopierMutable.class);
                try {
                    // Any copier class, including one registered in SPECIAL_FIELD_COPIERS, needs a
                    // public constructor taking a single Field, since getConstructor finds only
                    // public ones.
                    Constructor<?> constructor = copier.getConstructor(Field.class);
                    copiers[i] = (FieldCopier) constructor.newInstance(copyFieldArray[i]);
                } catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    // A failure is only printed; construction continues and that slot of the
                    // cached array stays null.
                    e.printStackTrace();
                }
            }
        }
        // Every instance of the same class holds the same shared array.
        this.copiers = copiers;
    }
    
    /**
     * Runtime retention is what lets getAnnotation see the marker during the constructor's scan;
     * without it the marked field would be copied like any other.
     */
    @Retention(RetentionPolicy.RUNTIME)
    protected @interface Handled { }
    
    private static final HashMap<Class<? extends EntityState>, FieldCopier[]> FIELD_COPIERS_CACHE = new HashMap<>();
    
    private final FieldCopier[] copiers;
    
    /**
     * dst must be an instance of the classes that declare these fields, in practice the same
     * class. Otherwise Field.get and Field.set throw IllegalArgumentException, which the copiers
     * print.
     */
    public void copyTo(EntityState dst) {
        for(FieldCopier c : copiers) c.copy(this, dst);
    }
    
    /**
     * Writes the result into this and only reads prev and now. The copiers run in the field order
     * that ReflectionUtil.getFields returned.
     */
    public void lerpFrom(EntityState prev, EntityState now, float weight) {
        for(FieldCopier c : copiers) c.lerp(prev, now, this, weight);
    }
    
    /**
     * One instance per field and class, shared by all states of that class, so a copier must keep
     * no per-state data.
     */
    abstract static class FieldCopier {
        final Field f;
        
        public FieldCopier(Field f) {
            this.f = f;
        }
        
        abstract void copy(EntityState src, EntityState dst);
        abstract void lerp(EntityState prev, EntityState now, EntityState dst, float weight);
    }
    
    /**
     * For values shared by reference: copy assigns the same object to dst, and lerp snaps to now's
     * value with no blending.
     */
    static class FieldCopierImmutable extends FieldCopier {
        public FieldCopierImmutable(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                f.set(dst, f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            copy(now, dst);
        }
    }
    
    /**
     * Default copier: dst receives the result of passing the source value through the KryoInstance
     * copy, not the source object itself. Its lerp likewise snaps to a copy of now's value.
     */
    static class FieldCopierMutable extends FieldCopier {
        public FieldCopierMutable(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                f.set(dst, KryoInstance.kryo(null).copy(f.get(src)));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            copy(now, dst);
        }
    }
    
    /**
     * Updates the vector dst already holds in place through set instead of replacing it, so dst's
     * field must be non-null before copying.
     */
    static class FieldCopierV2D extends FieldCopier {
        public FieldCopierV2D(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                ((V2D) f.get(dst)).set((V2D) f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                V2D dest = (V2D) f.get(dst);
                // Starts dst's vector from prev's value, then calls makeAverage with now's value
                // and the weight.
                dest.set((V2D) f.get(prev)).makeAverage((V2D) f.get(now), weight);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Same in-place scheme as FieldCopierV2D, for V2F fields.
     */
    static class FieldCopierV2F extends FieldCopier {
        public FieldCopierV2F(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                ((V2F) this.f.get(dst)).set((V2F) this.f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                V2F dest = (V2F) this.f.get(dst);
                dest.set((V2F) this.f.get(prev)).makeAverage((V2F) this.f.get(now), weight);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    static class FieldCopierV3D extends FieldCopier {
        public FieldCopierV3D(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                ((V3D) f.get(dst)).set((V3D) f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                V3D dest = (V3D) f.get(dst);
                dest.set((V3D) f.get(prev)).makeAverage((V3D) f.get(now), weight);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    static class FieldCopierV3F extends FieldCopier {
        public FieldCopierV3F(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                ((V3F) this.f.get(dst)).set((V3F) this.f.get(src));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                V3F dest = (V3F) this.f.get(dst);
                dest.set((V3F) this.f.get(prev)).makeAverage((V3F) this.f.get(now), weight);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Field.get returns the primitive float boxed as Float; it is unboxed here and boxed again by
     * Field.set.
     */
    static class FieldCopierFloat extends FieldCopier {
        public FieldCopierFloat(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                f.set(dst, ((Float) f.get(src)).floatValue());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                // Blends prev's and now's values with CellEntity.lerp and stores the float result
                // in dst.
                float result = CellEntity.lerp(((Float) f.get(prev)).floatValue(), ((Float) f.get(now)).floatValue(), weight);
                f.set(dst, result);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    static class FieldCopierDouble extends FieldCopier {
        public FieldCopierDouble(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                f.set(dst, ((Double) f.get(src)).doubleValue());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                double result = CellEntity.lerp(((Double) f.get(prev)).doubleValue(), ((Double) f.get(now)).doubleValue(), weight);
                f.set(dst, result);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    static class FieldCopierInt extends FieldCopier {
        public FieldCopierInt(Field f) { super(f); }
        @Override void copy(EntityState src, EntityState dst) {
            try {
                f.set(dst, ((Integer) f.get(src)).intValue());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        @Override void lerp(EntityState prev, EntityState now, EntityState dst, float weight) {
            try {
                // Blends the two ints as floats, then the cast truncates toward zero: a result of
                // 1.9 stores 1, and -1.5 stores -1.
                float result = CellEntity.lerp(((Integer) f.get(prev)).floatValue(), ((Integer) f.get(now)).floatValue(), weight);
                f.set(dst, (int) result);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Type-based defaults: vectors are updated in place and blended, primitive float, double and
     * int are blended, and the boxed types, String, Color and ColorF are shared by reference.
     */
    private static final HashMap<Class<?>, Class<? extends FieldCopier>> FIELD_COPIERS = new HashMap<>();
    static {
        FIELD_COPIERS.put(V2D.class, FieldCopierV2D.class);
        FIELD_COPIERS.put(V2F.class, FieldCopierV2F.class);
        FIELD_COPIERS.put(V3D.class, FieldCopierV3D.class);
        FIELD_COPIERS.put(V3F.class, FieldCopierV3F.class);
        // Only the primitives blend. A Float or Integer field maps to FieldCopierImmutable below
        // and snaps to now's value instead.
        FIELD_COPIERS.put(float.class, FieldCopierFloat.class);
        FIELD_COPIERS.put(double.class, FieldCopierDouble.class);
        FIELD_COPIERS.put(int.class, FieldCopierInt.class);
        FIELD_COPIERS.put(Byte.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Short.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Integer.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Long.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Boolean.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Float.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Double.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(String.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(Color.class, FieldCopierImmutable.class);
        FIELD_COPIERS.put(ColorF.class, FieldCopierImmutable.class);
    }
    
    // Per-field copier overrides, consulted before the type-based defaults
    public static final HashMap<Field, Class<? extends FieldCopier>> SPECIAL_FIELD_COPIERS = new HashMap<>();
}
