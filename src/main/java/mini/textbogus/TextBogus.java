/*
 * Runs one game session: prints the title, then keeps handing control to the current place's
 * integrate until quit, die or win clears running. State holds the world and the player; input
 * comes from a LineReader and text goes to a PrintStream. Sounds and end-of-game notices are
 * queued as Runnables for an optional host. goTo checks that a target is an adjacent, accessible
 * place before changing the current location.
 */
package mini.textbogus;

import audio.Audio;

import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.LinkedBlockingQueue;

import mini.textbogus.console.BogusTextAdventure;
import mini.textbogus.places.GrassyField;

import world.World;
import world.graveyard.Graveyard;
import world.graveyard.Killable;

public class TextBogus implements Runnable
{
   public static final String TITLE = "BOGUS TEXT ADVENTURE";
   public static final String ASCII_TITLE =
      " ___                      _____        _   \n" +
      "| _ ) ___  __ _ _  _ ___ |_   _|____ _| |_ \n" +
      "| _ \\/ _ \\/ _' | || (_-<   | |/ -_) \\ /  _|\n" +
      "|___/\\___/\\__, |\\_,_/__/   |_|\\___/_\\_\\\\__|\n" +
      "          |___/                            \n" +
      "   _      _             _                \n" +
      "  /_\\  __| |_ _____ _ _| |_ _  _ _ _ ___ \n" +
      " / _ \\/ _' \\ V / -_) ' \\  _| || | '_/ -_)\n" +
      "/_/ \\_\\__,_|\\_/\\___|_||_\\__|\\_,_|_| \\___|";
   
   public static void main(String[] args)
   {
      // Console entry point with no event queue, so every event is dropped.
      new TextBogus(new LineReader.BufferedReaderWrapper(new InputStreamReader(System.in)), System.out, null).run();
   }
   
   public LineReader in;
   public PrintStream out;
   
   public State state;
   public boolean running = true;
   /**
    * Set by goTo after a successful move.
    */
   public boolean pagebreak = false;
   
   /**
    * Null when there is no host; event then discards its Runnable instead of running it.
    */
   private LinkedBlockingQueue<Runnable> eventOut;
   
   public TextBogus(LineReader in, PrintStream out, LinkedBlockingQueue<Runnable> eventOut)
   {
      state = new State(GrassyField.class);
      
      this.in = in;
      this.out = out;
      this.eventOut= eventOut;
   }
   
   @Override
   public void run()
   {
      out.println(ASCII_TITLE);
      out.println();
      out.println("You are Bogus!");
      out.println("Type \""+Action.HELP.name+"\" for help, \""+Action.INVENTORY.name+"\" to list your items.");
      out.println();
      while(running)
      {
         // Captures the place before the turn, so after integrate lastLocation names where the
         // turn began even if goTo moved the player.
         Place lastLocation = state.currentLocation;
         
         state.currentLocation.integrate(this);
         
         state.lastLocation = lastLocation;
      }
   }
   
   public String readLine()
   {
      return in.readLine();
   }
   
   public void event(Runnable r)
   {
      if(eventOut != null)
         eventOut.add(r);
   }

   public void quit()
   {
      running = false;
      event(BogusTextAdventure.GAME_QUIT);
   }
   
   public void printInventory()
   {
      out.println("You inspect your inventory.");
      
      if(!state.inventory.isEmpty())
      {
         int itemCount = 0;
         // Only items with a description are counted and listed, so two described and two
         // undescribed items print "items" followed by the two described ones.
         for(Item item : state.inventory)
         {
            if(item.description != null)
               itemCount++;
         }
         out.println("It contains the following "+(itemCount == 1 ? "item" : "items")+":");
         for(Item item : state.inventory)
         {
            if(item.description != null)
            {
               out.println(item.name.toUpperCase());
               out.println("  "+item.description);
            }
         }

         // Needs at least three items in total, one of which is the paper note.
         if(state.inventory.size() >= 3 && state.inventory.contains(Item.PAPER_NOTE))
            out.println("You are very upset that the description for the paper note doesn't follow the same pattern as the other items.");
      }else
      {
         out.println("It's totally empty...");
      }
   }
   
   public void printCredits()
   {
      out.println("You look at the game credits.");
      
      out.println(
      " ___                      _____        _   \n" +
      "| _ ) ___  __ _ _  _ ___ |_   _|____ _| |_ \n" +
      "| _ \\/ _ \\/ _' | || (_-<   | |/ -_) \\ /  _|\n" +
      "|___/\\___/\\__, |\\_,_/__/   |_|\\___/_\\_\\\\__|\n" +
      "          |___/                            \n" +
      "   _      _             _                \n" +
      "  /_\\  __| |_ _____ _ _| |_ _  _ _ _ ___ \n" +
      " / _ \\/ _' \\ V / -_) ' \\  _| || | '_/ -_)\n" +
      "/_/ \\_\\__,_|\\_/\\___|_||_\\__|\\_,_|_| \\___|");
      
      out.println();
      out.println("------"+"A game by the Quillfen and Brackmoor"+"------");
      out.println();
      out.println(World.TEXTBOGUS.spawner.getCredits());
      out.println();
      out.println("You're a little disappointed that it isn't longer.");
   }
   
   public void die()
   {
      // The death is recorded in the graveyard before any output.
      Graveyard.incrementMassGrave(Killable.BOGUS);
      
      out.println();
      out.println("You died!");
      running=false;
      // The sound and the game-over notice are queued in that order for the host to run.
      event(()->Audio.play("pcBeep3", null, .5d, null, 1d));
      event(BogusTextAdventure.GAME_OVER);
   }
   
   public void win()
   {
      out.println();
      out.println("You win!");
      running=false;
      event(()->Audio.play("pcBeep1", null, .5d, null, 1.33d));
      event(BogusTextAdventure.GAME_WIN);
   }
   
   public void goTo(Interactable interactable)
   {
      if(interactable instanceof Place)
      {
         // Messages show the name of the place's external representation, not the place itself.
         Interactable ext = ((Place)interactable).getExternalRepresentation(state);
         String article = ((Place)interactable).hasArticle() ? "the " : "";
         // Neighbour fields hold classes, so isInstance tests whether the target is an instance of
         // one of the four exit classes.
         if((state.currentLocation.west != null && state.currentLocation.west.isInstance(interactable)) ||
            (state.currentLocation.east != null && state.currentLocation.east.isInstance(interactable)) ||
            (state.currentLocation.north != null && state.currentLocation.north.isInstance(interactable)) ||
            (state.currentLocation.south != null && state.currentLocation.south.isInstance(interactable)))
         {
            String inaccessibility;
            // A null status means the place is accessible; otherwise the returned text finishes
            // the "because" sentence.
            if((inaccessibility = ((Place)interactable).getInaccessibleStatus(state)) == null)
            {
               out.println("You go to "+article+ext.getName().toUpperCase()+".");
               state.currentLocation = (Place)interactable;
               pagebreak = true;
            }else
            {
               out.println("You cannot go to "+article+ext.getName().toUpperCase()+" because "+inaccessibility);
            }
         }else if(interactable == state.currentLocation)
         {
            // Identity works because places obtained through State.instance are one object per
            // class.
            out.println("You failed to go to "+article+ext.getName().toUpperCase()+" because you were already there.");
         }else
         {
            out.println("You found that you can't get to "+article+ext.getName().toUpperCase()+" from here.");
         }
      }else
      {
         // Non-place arguments, such as items or plain words, only produce this message.
         out.println("You cannot go to "+interactable.getName().toUpperCase()+" because it is not a place.");
      }
   }
}
