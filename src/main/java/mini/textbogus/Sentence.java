/*
 * A parsed player command, made of one Action and the Interactable arguments that patterns append
 * to the package-visible args list. Parsers call setAction and add arguments, and isComplete asks
 * the action whether those arguments are enough. toString renders the command, and execute routes
 * it: GO goes to TextBogus.goTo, USE goes to its second argument, and any other action goes to its
 * first argument.
 */
package mini.textbogus;

import java.util.ArrayList;

public class Sentence
{
   private Action action = null;
   ArrayList<Interactable> args = new ArrayList<Interactable>();
   public String toString(boolean startWithLowerCase)
   {
      // A complete sentence is rendered by its action; otherwise the raw action and argument list
      // are shown for inspection.
      if (action != null && action.isComplete(args))
         return action.toString(startWithLowerCase, args);
      else
         return "Incomplete Sentence["+action+", "+args+"]";
   }
   public String toString(){return toString(false);}
   
   public String toString(String rest)
   {
      // With no action, an empty remainder gives "void" and any other remainder is echoed back as
      // an unknown command.
      if (action == null)
      {
         if (rest.isEmpty())
            return "void";
         return "You don't know how to "+rest;
      }
      else
         return action.toString(args, rest);
   }
   
   /**
    * Also matches when this is USE and the first argument is an Item whose actions include the
    * queried action, so "use X" counts as action A when item X lists A.
    */
   public boolean is(Action action)
   {
      if (this.action == action)
         return true;
      else if (this.action == Action.USE && args.size() > 0)
      {
         Interactable item = args.get(0);
         if (item instanceof Item && ((Item)item).actions.contains(action))
            return true;
         return false;
      }
      else
         return false;
   }
   
   public void setAction(Action action)
   {
      this.action = action;
   }
   
   public void execute(TextBogus game)
   {
      // Needs a non-null action; USE reads args.get(1), so it expects at least two arguments.
      if (args.isEmpty())
         action.execute(game); // Possible action without arguments
      else if (action == Action.GO)
         game.goTo(args.get(0));
      else if (action == Action.USE) // Usage sentences are interpreted by the target of the usage
         args.get(1).execute(game, this);
      else
         args.get(0).execute(game, this);
   }

   public boolean hasAction() 
   {
      if (action != null)
         return true;
   
      return false;
   }
   
   public boolean isComplete()
   {
      if (action != null && action.isComplete(args))
         return true;
   
      return false;
   }
}
