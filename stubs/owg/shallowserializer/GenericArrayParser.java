/*
 * Small working replacement for the outside library owg.shallowserializer (not part of this tree):
 * reads and writes arrays as "[a, b, c]" using a parser for the elements.
 */
package owg.shallowserializer;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Arrays written as "[e0, e1, ...]", each element by the element parser; nested arrays and quoted
 * strings may contain commas and brackets. An element with no text, or the text null for a
 * non-string element type, is null. The depth is the nesting level of this array (0 for the
 * outermost), shown in error messages.
 */
public class GenericArrayParser<T> implements TypeParser<Object>
{
	private final Class<T> componentType;
	private final TypeParser<T> elementParser;
	private final int depth;
	
	public GenericArrayParser(Class<T> componentType, TypeParser<T> elementParser, int depth)
	{
		this.componentType = componentType;
		this.elementParser = elementParser;
		this.depth = depth;
	}
	
	@Override
	public Object parse(Class<?> type, String text, Field field)
	{
		text = text.trim();
		if(!text.startsWith("[") || !text.endsWith("]"))
			throw new IllegalArgumentException("Array at depth " + depth + (field == null ? "" : " in " + field)
					+ " must be enclosed in []: " + text);
		ArrayList<String> parts = split(text.substring(1, text.length() - 1));
		Object result = Array.newInstance(componentType, parts.size());
		for(int i = 0; i < parts.size(); i++)
		{
			String part = parts.get(i).trim();
			if(part.isEmpty() || (part.equals(ShallowSerializer.NULL) && componentType != String.class))
			{
				if(componentType.isPrimitive())
					throw new IllegalArgumentException("Null element " + i + " at depth " + depth + " in primitive array: " + text);
				continue;
			}
			Array.set(result, i, elementParser.parse(componentType, part, field));
		}
		return result;
	}
	
	/** Splits at the commas that are outside quotes and nested brackets. */
	private static ArrayList<String> split(String inner)
	{
		ArrayList<String> parts = new ArrayList<>();
		if(inner.trim().isEmpty())
			return parts;
		int level = 0, start = 0;
		boolean quoted = false;
		for(int i = 0; i < inner.length(); i++)
		{
			char c = inner.charAt(i);
			if(quoted)
			{
				if(c == '\\')
					i++;
				else if(c == '"')
					quoted = false;
			}
			else if(c == '"')
				quoted = true;
			else if(c == '[')
				level++;
			else if(c == ']')
				level--;
			else if(c == ',' && level == 0)
			{
				parts.add(inner.substring(start, i));
				start = i + 1;
			}
		}
		parts.add(inner.substring(start));
		return parts;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public String write(Object value)
	{
		StringBuilder sb = new StringBuilder("[");
		int n = Array.getLength(value);
		for(int i = 0; i < n; i++)
		{
			if(i > 0)
				sb.append(", ");
			T e = (T) Array.get(value, i);
			if(e == null)
				sb.append(componentType == String.class ? "" : ShallowSerializer.NULL);
			else
				sb.append(elementParser.write(e));
		}
		return sb.append(']').toString();
	}
}
