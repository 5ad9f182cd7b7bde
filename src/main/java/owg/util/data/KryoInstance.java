package owg.util.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.objenesis.strategy.StdInstantiatorStrategy;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.Registration;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.MapReferenceResolver;

/**
 * The shared Kryo instances, one per save format {@link Version} (null for files from before
 * versions were written).
 * <p>
 * Objects are created through their no-argument constructor (see {@link K}) when they have one,
 * and without running any constructor otherwise. Transient fields are left to that constructor,
 * also by {@link Kryo#copy}.
 */
public class KryoInstance {
	/** Marks the no-argument constructor that Kryo uses to create instances when reading. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.CONSTRUCTOR)
	public @interface K {
	}

	/** Save format versions; the name is written at the start of editor map files. */
	public enum Version {
		VERSION_001(1, false),
		VERSION_002(2, true);

		public final int id;
		/** Whether serializers set in the {@link SerializerMap} apply. */
		public final boolean useSerializerMap;

		private Version(int id, boolean useSerializerMap) {
			this.id = id;
			this.useSerializerMap = useSerializerMap;
		}

		public String getName() {
			return name();
		}
	}

	/** Serializers that replace the default serializer of chosen classes. */
	public static class SerializerMap {
		private final Kryo kryo;
		private final Map<Class<?>, Serializer<?>> exact = new HashMap<>();
		private final Map<Class<?>, Serializer<?>> withSubclasses = new HashMap<>();
		/** Types whose default serializer has been looked up, so their registrations can follow changes. */
		private final Set<Class<?>> seen = new HashSet<>();

		SerializerMap(Kryo kryo) {
			this.kryo = kryo;
		}

		/**
		 * Uses the serializer for the type, and for its subclasses if includeSubclasses is true. A
		 * null serializer goes back to the default one.
		 */
		public void setSerializer(Class<?> type, Serializer<?> serializer, boolean includeSubclasses) {
			// Clears any earlier setting of the type in both maps, so a type is never in both and
			// a null serializer fully restores the default.
			exact.remove(type);
			withSubclasses.remove(type);
			if (serializer != null)
				(includeSubclasses ? withSubclasses : exact).put(type, serializer);
			// A registration made earlier keeps the serializer it was given, so it is updated
			// here. Types not yet registered get the new serializer from getDefaultSerializer when
			// they are registered.
			Registration r = kryo.getClassResolver().getRegistration(type);
			if (r != null)
				r.setSerializer(serializer != null ? serializer : kryo.getDefaultSerializer(type));
			// Subclasses looked up before may hold a serializer chosen under the old settings;
			// looking up their default again makes them follow the change. Iterates over a copy
			// because getDefaultSerializer adds to seen.
			for (Class<?> c : new ArrayList<>(seen)) {
				if (c == type || !type.isAssignableFrom(c))
					continue;
				Registration cr = kryo.getClassResolver().getRegistration(c);
				if (cr != null)
					cr.setSerializer(kryo.getDefaultSerializer(c));
			}
		}

		/**
		 * An exact setting wins over a subclass setting. If several subclass settings match, the
		 * HashMap iteration order decides which one applies.
		 */
		Serializer<?> get(Class<?> type) {
			seen.add(type);
			Serializer<?> s = exact.get(type);
			if (s != null)
				return s;
			for (Map.Entry<Class<?>, Serializer<?>> e : withSubclasses.entrySet())
				if (e.getKey().isAssignableFrom(type))
					return e.getValue();
			return null;
		}
	}

	private static final Map<Version, KryoInstance> instances = new HashMap<>();

	private final Kryo kryo;
	private final TranslatingClassResolver classResolver;
	private final SerializerMap serializerMap;

	private KryoInstance() {
		classResolver = new TranslatingClassResolver();
		kryo = new Kryo(classResolver, new MapReferenceResolver()) {
			@SuppressWarnings("rawtypes")
			@Override
			public Serializer getDefaultSerializer(Class type) {
				// The serializer map is consulted before Kryo's own defaults. serializerMap is
				// assigned last, so lookups made before that fall back to Kryo's defaults.
				Serializer<?> s = serializerMap == null ? null : serializerMap.get(type);
				return s != null ? s : super.getDefaultSerializer(type);
			}
		};
		// Classes need no registration; unregistered classes are written by name, which is what
		// TranslatingClassResolver maps for renamed classes.
		kryo.setRegistrationRequired(false);
		// An object reached twice is written once and read back as one object, and cycles are
		// allowed.
		kryo.setReferences(true);
		kryo.setInstantiatorStrategy(new Kryo.DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
		// Transient fields are neither written nor copied; the K constructor initializes them.
		kryo.getFieldSerializerConfig().setCopyTransient(false);
		// Reflection handles (such as the field copiers held by entity states) cannot be rebuilt
		// field by field on this JDK, so copies share them and files name the declaring class and
		// field.
		kryo.addDefaultSerializer(Field.class, new Serializer<Field>(false, true) {
			@Override
			public void write(Kryo k, Output output, Field f) {
				k.writeClass(output, f.getDeclaringClass());
				output.writeString(f.getName());
			}

			@Override
			public Field read(Kryo k, Input input, Class<Field> type) {
				// The declaring class goes through the class resolver, so a renamed class is found
				// through its translation. The field name is not translated.
				Class<?> c = k.readClass(input).getType();
				try {
					Field f = c.getDeclaredField(input.readString());
					// Made accessible so private fields can be read and written after loading.
					f.setAccessible(true);
					return f;
				} catch (NoSuchFieldException e) {
					throw new KryoException(e);
				}
			}
		});
		serializerMap = new SerializerMap(kryo);
	}

	/**
	 * Synchronized so threads asking for the same version at once share one instance. Each version
	 * has its own Kryo, with its own registrations and serializer settings.
	 */
	private static synchronized KryoInstance get(Version version) {
		return instances.computeIfAbsent(version, v -> new KryoInstance());
	}

	/** The Kryo instance for reading and writing data of the version. */
	public static Kryo kryo(Version version) {
		// Kryo instances are not thread-safe, and all users of a version share this one.
		return get(version).kryo;
	}

	/** The class resolver of {@link #kryo(Version)}, for translating renamed classes. */
	public static TranslatingClassResolver classResolver(Version version) {
		return get(version).classResolver;
	}

	/** The serializer map of {@link #kryo(Version)}. */
	public static SerializerMap serializerMap(Version version) {
		return get(version).serializerMap;
	}
}
