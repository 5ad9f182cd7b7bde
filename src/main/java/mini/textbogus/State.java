/*
 * Mutable state of one game: place objects, inventory, goals, counters, the current and previous
 * location, and an error count. Places are built lazily and cached per class by instance, so every
 * request for a class yields the same Place and its changes persist. The constructor resolves the
 * start place through that cache. printAchievements reports goals, counters and items gained
 * beyond the starting preset.
 */
package mini.textbogus;

import java.io.PrintStream;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public class State
{
   private HashMap<Class<? extends Place>,Place> placeRegistry = new HashMap<Class<? extends Place>,Place>();
   
   /**
    * On first request, creates the place with its no-argument constructor and caches it;
    * reflection failures are rethrown unchecked.
    */
   public Place instance(Class<? extends Place> type)
   {
      Place inst = placeRegistry.get(type);
      if (inst == null)
      {
         try{inst = type.newInstance();}catch(Exception e){throw new RuntimeException(e);}
         placeRegistry.put(type, inst);
      }
      return inst;
   }
   
   /**
    * The starting items; inventory gets a clone, so gaining or losing items leaves this set intact
    * for printAchievements to exclude.
    */
   private EnumSet<Item> INVENTORY_PRESET = EnumSet.of(Item.INVENTORY, Item.LIGHTER, Item.BODY, Item.CREDITS);
   public EnumSet<Item> inventory = INVENTORY_PRESET.clone();
   public EnumSet<Goal> goals = EnumSet.noneOf(Goal.class);
   private HashMap<CounterInfo, Integer> counters = new HashMap<CounterInfo, Integer>();

   /**
    * A missing key counts as 0, so two calls with 1 leave the counter at 2 and return 2.
    */
   public int modifyCounter(CounterInfo counterKey, int value)
   {
      int newVal = counters.getOrDefault(counterKey, 0) + value;
      counters.put(counterKey, newVal);
      return newVal;
   }

   public int getCounterValue(CounterInfo counterKey)
   {
      return counters.getOrDefault(counterKey, 0);
   }
   
   public Place lastLocation = null;
   public Place currentLocation;
   public int errorCount = 0;

   public State(Class<? extends Place> start)
   {
      currentLocation = instance(start);
   }
   
   public void printAchievements(PrintStream out)
   {
      for(Goal g : goals)
      {
         out.println(g.description+".");
      }

      for(Map.Entry<CounterInfo,Integer> c : counters.entrySet())
      {
         out.println(c.getKey().prefix+c.getValue()+c.getKey().suffix+".");
      }

      out.print("Collected ");
      boolean first = true;
      // lastItem lags one item behind, so the final item is joined with " and ": items A, B, C
      // print "Collected A, B and C.", and a single A prints "Collected A.".
      Item lastItem = null;
      for(Item item : inventory)
      {
         if(!INVENTORY_PRESET.contains(item))
         {
            if(lastItem == null)
            {
               lastItem = item;
            }else
            {
               if(!first)
                  out.print(", ");
               first = false;
               out.print(lastItem.getName().toUpperCase());

               lastItem = item;
            }
         }
      }
      if(lastItem == null)
      {
         out.println("no items.");
      }else
      {
         out.println((first ? "" : " and ")+lastItem.getName().toUpperCase()+".");
      }
   }
}
