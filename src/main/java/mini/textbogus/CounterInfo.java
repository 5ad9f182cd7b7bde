package mini.textbogus;

/**
 * Names a counter kept in State; achievements print it as prefix + value + suffix. Counters with
 * the same key are the same counter.
 */
public class CounterInfo
{
   public final String key;
   public final String prefix;
   public final String suffix;

   public CounterInfo(String key, String prefix, String suffix)
   {
      this.key = key;
      this.prefix = prefix;
      this.suffix = suffix;
   }

   @Override
   public boolean equals(Object o)
   {
      // Equality uses only the key, so sets and maps treat two infos with the same key but
      // different text as one.
      return o instanceof CounterInfo && ((CounterInfo) o).key.equals(key);
   }

   @Override
   public int hashCode()
   {
      // Consistent with equals; a null key throws here, as it does in equals.
      return key.hashCode();
   }
}
