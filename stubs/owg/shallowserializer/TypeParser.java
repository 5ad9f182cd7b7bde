/*
 * Small working replacement for the outside library owg.shallowserializer (not part of this tree):
 * converts one value type to and from the text of one ShallowSerializer value.
 */
package owg.shallowserializer;

import java.lang.reflect.Field;

/**
 * Converts values of one type to the text written after "name = " by {@link ShallowSerializer}
 * and back. Register extra ones with {@link ShallowSerializer#registerParser(Class, TypeParser)}.
 */
public interface TypeParser<T>
{
	/**
	 * Parses text (already trimmed of surrounding whitespace, never the null marker) into a value
	 * of the given type. The field is the one being read, or null when parsing outside a field.
	 * Malformed text throws IllegalArgumentException.
	 */
	T parse(Class<?> type, String text, Field field) throws IllegalArgumentException;
	
	/** The text for a non-null value; parse must give back an equal value. */
	String write(T value);
	
	/**
	 * Strings are taken literally, so the text null is the string "null". Text in double quotes
	 * is unescaped (\\ \" \n \r \t); the writer quotes only strings that would not read back
	 * unquoted.
	 */
	TypeParser<String> stringParser = new TypeParser<String>()
	{
		@Override
		public String parse(Class<?> type, String text, Field field)
		{
			if(text.length() < 2 || text.charAt(0) != '"' || text.charAt(text.length() - 1) != '"')
				return text;
			StringBuilder sb = new StringBuilder(text.length());
			for(int i = 1; i < text.length() - 1; i++)
			{
				char c = text.charAt(i);
				if(c == '\\' && i + 1 < text.length() - 1)
				{
					c = text.charAt(++i);
					if(c == 'n')
						c = '\n';
					else if(c == 'r')
						c = '\r';
					else if(c == 't')
						c = '\t';
				}
				sb.append(c);
			}
			return sb.toString();
		}
		
		@Override
		public String write(String value)
		{
			boolean quote = value.isEmpty() || value.charAt(0) == '"' || value.trim().length() != value.length();
			for(int i = 0; i < value.length() && !quote; i++)
			{
				char c = value.charAt(i);
				// Commas and brackets would split or end an array element.
				quote = c == '\n' || c == '\r' || c == '\t' || c == ',' || c == '[' || c == ']';
			}
			if(!quote)
				return value;
			StringBuilder sb = new StringBuilder(value.length() + 2).append('"');
			for(int i = 0; i < value.length(); i++)
			{
				char c = value.charAt(i);
				if(c == '\n')
					sb.append("\\n");
				else if(c == '\r')
					sb.append("\\r");
				else if(c == '\t')
					sb.append("\\t");
				else if(c == '\\' || c == '"')
					sb.append('\\').append(c);
				else
					sb.append(c);
			}
			return sb.append('"').toString();
		}
	};
}
