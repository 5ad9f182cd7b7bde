/*
 * Keeps every grave in one static Graveyard, saved to and loaded from a Kryo file in the save
 * directory. read() must run before the mutators, because they dereference the static graveyard
 * field. incrementMassGrave counts kills per Killable, and addGrave records individually named
 * graves. The mutators never call write(), so changes reach disk only when write() is called.
 */
package world.graveyard;

import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.LinkedHashSet;

import owg.util.data.KryoInstance;

import world.Global;

public class Graveyard
{
   
   /**
    * At most one MassGrave per Killable; the map key and the grave's type are the same constant.
    */
   public HashMap<Killable, MassGrave> massGraves = new HashMap<Killable, MassGrave>();
   /**
    * Grave does not override equals or hashCode, so each added Grave is a separate element, kept
    * in insertion order.
    */
   public LinkedHashSet<Grave> graves = new LinkedHashSet<Grave>();
   public static Graveyard graveyard;
   
   public static final File GRAVEYARD = new File(Global.SAVE_DIRECTORY, "grave.yard");
   public static void read()
   {
      Graveyard temp = null;
      try (Input input = new Input(new FileInputStream(GRAVEYARD)))
      {
         temp = (Graveyard) KryoInstance.kryo(null).readObject(input, Graveyard.class);
      }
      catch (KryoException e)
      {
         e.printStackTrace();
      }
      catch (FileNotFoundException e)
      {
         System.out.println("grave.yard not found, creating it...");
      }
      // temp stays null when the file is missing or Kryo fails, so either case starts an empty
      // graveyard.
      if (temp == null)
      {
         temp = new Graveyard();
      }
      graveyard = temp;
      // Writing right after loading creates the file on first run and replaces an unreadable one.
      write();
   }
   
   public static void write()
   {
      try (Output output = new Output(new FileOutputStream(GRAVEYARD)))
      {
         KryoInstance.kryo(null).writeObject(output, graveyard);
      }
      catch (FileNotFoundException | KryoException e)
      {
         e.printStackTrace();
      }
   }
   
   public static void incrementMassGrave(Killable killable)
   {
      incrementMassGrave(killable, null);
   }
   
   public static void incrementMassGrave(Killable killable, String epitaph)
   {
      MassGrave massGrave;
      // An existing mass grave keeps its epitaph unless a non-null one is given.
      if (graveyard.massGraves.containsKey(killable))
      {
         massGrave = graveyard.massGraves.get(killable);
         if (epitaph != null)
         {
            massGrave.setEpitaph(epitaph);
         }
      }
      else
      {
         massGrave = new MassGrave(killable, epitaph);
         graveyard.massGraves.put(killable, massGrave);
      }
      // Runs for new and existing graves alike, so a first kill gives amount 1; increment also
      // clears placedFlowers.
      massGrave.increment();
   }
   
   public static void addGrave(String name, Killable type)
   {
      addGrave(name, type, null);
   }
   
   public static void addGrave(String name, Killable type, String epitaph)
   {
      graveyard.graves.add(new Grave(name, type, epitaph));
   }
   
}
