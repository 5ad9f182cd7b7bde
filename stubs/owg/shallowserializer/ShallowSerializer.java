/*
 * Small working replacement for the outside library owg.shallowserializer (not part of this tree):
 * writes the fields of an object as "name = value" lines of text and reads them back.
 */
package owg.shallowserializer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.stream.Collectors;

/**
 * Reads and writes the non-static, non-transient fields (of any access, superclass fields first)
 * of one class as a text file:
 * <pre>
 * // comment from {@link Comment}
 * name = value
 * </pre>
 * Lines starting with // are comments, blank lines are skipped. Values are written by the
 * {@link TypeParser} for the field's type: registered parsers first, then enums by constant name,
 * arrays as [a, b, c], and any class with a public String constructor through that constructor
 * and toString(). The value null means null except for strings, which are literal; a value with
 * no text is null for every type. Fields missing from the file keep the values given by the
 * class's no-argument constructor, which also supplies the whole object when the file does not
 * exist.
 */
public class ShallowSerializer<T>
{
	/** Text of a null value (for types other than String). */
	static final String NULL = "null";
	private static final String COMMENT = "//";
	
	/** Written as comment lines before the field. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface Comment
	{
		String value();
	}
	
	/** On an enum field: the possible constants are written as a comment before the field. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target(ElementType.FIELD)
	public @interface PrintEnumConstants
	{
	}
	
	/** What a null value read from the file does to the field. */
	public enum NullBehaviour
	{
		/** The field is set to null. */
		SET_NULL,
		/** The field keeps the value given by the constructor. */
		KEEP_DEFAULT_VALUE
	}
	
	private static final HashMap<Class<?>, TypeParser<?>> parsers = new HashMap<>();
	
	static
	{
		TypeParser<Boolean> booleanParser = parser(s -> {
			if(s.equalsIgnoreCase("true"))
				return true;
			if(s.equalsIgnoreCase("false"))
				return false;
			throw new IllegalArgumentException("Not a boolean: " + s);
		});
		registerParser(boolean.class, booleanParser);
		registerParser(Boolean.class, booleanParser);
		TypeParser<Character> charParser = new TypeParser<Character>()
		{
			@Override
			public Character parse(Class<?> type, String text, Field field)
			{
				String s = TypeParser.stringParser.parse(String.class, text, field);
				if(s.length() != 1)
					throw new IllegalArgumentException("Not a single character: " + text);
				return s.charAt(0);
			}
			
			@Override
			public String write(Character value)
			{
				return TypeParser.stringParser.write(value.toString());
			}
		};
		registerParser(char.class, charParser);
		registerParser(Character.class, charParser);
		registerParser(byte.class, parser(Byte::valueOf));
		registerParser(Byte.class, parser(Byte::valueOf));
		registerParser(short.class, parser(Short::valueOf));
		registerParser(Short.class, parser(Short::valueOf));
		registerParser(int.class, parser(Integer::valueOf));
		registerParser(Integer.class, parser(Integer::valueOf));
		registerParser(long.class, parser(Long::valueOf));
		registerParser(Long.class, parser(Long::valueOf));
		registerParser(float.class, parser(Float::valueOf));
		registerParser(Float.class, parser(Float::valueOf));
		registerParser(double.class, parser(Double::valueOf));
		registerParser(Double.class, parser(Double::valueOf));
		registerParser(String.class, TypeParser.stringParser);
	}
	
	/** A parser that writes values with toString(). */
	private static <V> TypeParser<V> parser(java.util.function.Function<String, V> parse)
	{
		return new TypeParser<V>()
		{
			@Override
			public V parse(Class<?> type, String text, Field field)
			{
				return parse.apply(text);
			}
			
			@Override
			public String write(V value)
			{
				return value.toString();
			}
		};
	}
	
	/** Makes the parser handle the given type (exactly that class) in every serializer. */
	public static <V> void registerParser(Class<V> type, TypeParser<? super V> parser)
	{
		synchronized(parsers)
		{
			parsers.put(type, parser);
		}
	}
	
	/** The parser for the type, or null if the type is not supported. */
	private static TypeParser<?> getParser(Class<?> type)
	{
		return getParser(type, 0);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static TypeParser<?> getParser(Class<?> type, int depth)
	{
		synchronized(parsers)
		{
			TypeParser<?> p = parsers.get(type);
			if(p != null)
				return p;
		}
		if(type.isEnum())
			return new TypeParser<Enum>()
			{
				@Override
				public Enum parse(Class<?> t, String text, Field field)
				{
					return Enum.valueOf((Class<Enum>) type, text);
				}
				
				@Override
				public String write(Enum value)
				{
					return value.name();
				}
			};
		if(type.isArray())
		{
			TypeParser<?> element = getParser(type.getComponentType(), depth + 1);
			if(element == null)
				return null;
			return new GenericArrayParser(type.getComponentType(), element, depth);
		}
		final Constructor<?> constructor;
		try
		{
			constructor = type.getConstructor(String.class);
		}
		catch(NoSuchMethodException e)
		{
			return null;
		}
		return new TypeParser<Object>()
		{
			@Override
			public Object parse(Class<?> t, String text, Field field)
			{
				try
				{
					return constructor.newInstance(text);
				}
				catch(InvocationTargetException e)
				{
					if(e.getCause() instanceof IllegalArgumentException)
						throw (IllegalArgumentException) e.getCause();
					throw new IllegalArgumentException("Cannot make " + type.getName() + " from " + text, e.getCause());
				}
				catch(ReflectiveOperationException e)
				{
					throw new IllegalArgumentException("Cannot make " + type.getName() + " from " + text, e);
				}
			}
			
			@Override
			public String write(Object value)
			{
				return value.toString();
			}
		};
	}
	
	private final Class<T> type;
	private final LinkedHashMap<String, Field> fields = new LinkedHashMap<>();
	private Charset charset = StandardCharsets.UTF_8;
	private NullBehaviour nullBehaviour = NullBehaviour.SET_NULL;
	private int warningPolicy = 1;
	
	public ShallowSerializer(Class<T> type)
	{
		this.type = type;
		ArrayList<Class<?>> hierarchy = new ArrayList<>();
		for(Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass())
			hierarchy.add(0, c);
		for(Class<?> c : hierarchy)
			for(Field f : c.getDeclaredFields())
			{
				int mod = f.getModifiers();
				if(Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic())
					continue;
				f.setAccessible(true);
				fields.put(f.getName(), f);
			}
	}
	
	/** The charset of the files; UTF-8 unless set. */
	public void setCharset(Charset charset)
	{
		this.charset = charset;
	}
	
	public void setNullBehaviour(NullBehaviour nullBehaviour)
	{
		this.nullBehaviour = nullBehaviour;
	}
	
	/** 0 keeps warnings (unknown or malformed lines, missing files) quiet; otherwise they are printed. */
	public void setWarningPolicy(int warningPolicy)
	{
		this.warningPolicy = warningPolicy;
	}
	
	private void warn(String message)
	{
		if(warningPolicy != 0)
			System.err.println("Warning: " + message);
	}
	
	private T newInstance()
	{
		try
		{
			Constructor<T> c = type.getDeclaredConstructor();
			c.setAccessible(true);
			return c.newInstance();
		}
		catch(ReflectiveOperationException e)
		{
			throw new RuntimeException("Cannot instantiate " + type.getName() + " with a no-argument constructor", e);
		}
	}
	
	public T read(String path)
	{
		return read(new File(path));
	}
	
	/**
	 * A new object with the fields found in the file; the others keep their default values. A
	 * missing or unreadable file gives the default object.
	 */
	public T read(File file)
	{
		T obj = newInstance();
		if(!file.exists())
		{
			warn(file + " does not exist, using default values for " + type.getName());
			return obj;
		}
		try(BufferedReader in = new BufferedReader(new InputStreamReader(Files.newInputStream(file.toPath()), charset)))
		{
			String line;
			int lineNumber = 0;
			while((line = in.readLine()) != null)
			{
				lineNumber++;
				line = line.trim();
				// A byte order mark is not part of the first field name.
				if(lineNumber == 1 && line.startsWith("\uFEFF"))
					line = line.substring(1).trim();
				if(line.isEmpty() || line.startsWith(COMMENT))
					continue;
				int eq = line.indexOf('=');
				if(eq == -1)
				{
					warn(file + ":" + lineNumber + ": expected name = value, found: " + line);
					continue;
				}
				String name = line.substring(0, eq).trim();
				Field f = fields.get(name);
				if(f == null)
				{
					warn(file + ":" + lineNumber + ": " + type.getName() + " has no field " + name);
					continue;
				}
				try
				{
					Object value = parseValue(f, line.substring(eq + 1).trim());
					if(value == null && (nullBehaviour == NullBehaviour.KEEP_DEFAULT_VALUE || f.getType().isPrimitive()))
					{
						if(f.getType().isPrimitive())
							warn(file + ":" + lineNumber + ": null for primitive field " + name);
						continue;
					}
					f.set(obj, value);
				}
				catch(IllegalArgumentException | IllegalAccessException e)
				{
					warn(file + ":" + lineNumber + ": cannot read " + name + ": " + e);
				}
			}
		}
		catch(IOException e)
		{
			warn("Cannot read " + file + ": " + e);
		}
		return obj;
	}
	
	@SuppressWarnings("unchecked")
	private Object parseValue(Field f, String text)
	{
		if(text.isEmpty() || (text.equals(NULL) && f.getType() != String.class))
			return null;
		TypeParser<Object> p = (TypeParser<Object>) getParser(f.getType());
		if(p == null)
			throw new IllegalArgumentException("No parser for " + f.getType().getName());
		return p.parse(f.getType(), text, f);
	}
	
	/** Writes every field of obj to the file, creating its directory if needed. */
	@SuppressWarnings("unchecked")
	public void write(File file, T obj)
	{
		StringBuilder sb = new StringBuilder();
		String nl = System.lineSeparator();
		for(Field f : fields.values())
		{
			TypeParser<Object> p = (TypeParser<Object>) getParser(f.getType());
			if(p == null)
			{
				warn("No parser for " + f.getType().getName() + ", not writing " + f);
				continue;
			}
			Comment comment = f.getAnnotation(Comment.class);
			if(comment != null)
				for(String c : comment.value().split("\r?\n"))
					sb.append(COMMENT).append(' ').append(c).append(nl);
			if(f.getType().isEnum() && f.getAnnotation(PrintEnumConstants.class) != null)
				sb.append(COMMENT).append(" Values: ")
					.append(Arrays.stream(f.getType().getEnumConstants()).map(e -> ((Enum<?>) e).name()).collect(Collectors.joining(", ")))
					.append(nl);
			Object value;
			try
			{
				value = f.get(obj);
			}
			catch(IllegalAccessException e)
			{
				throw new RuntimeException(e);
			}
			sb.append(f.getName()).append(" = ");
			if(value != null)
				sb.append(p.write(value));
			else if(f.getType() != String.class)
				sb.append(NULL);
			sb.append(nl);
		}
		File dir = file.getAbsoluteFile().getParentFile();
		if(dir != null)
			dir.mkdirs();
		try(Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), charset))
		{
			out.write(sb.toString());
		}
		catch(IOException e)
		{
			warn("Cannot write " + file + ": " + e);
			e.printStackTrace();
		}
	}
}
