/*
 * Resolves the next words of input against what is reachable from the current location. Candidates
 * are tried in a fixed order: the neighbouring places north, south, west and east, then carried
 * items, then things in the place, then the place itself. The first consume that returns non-null
 * wins, and its remainder is returned; null means nothing matched.
 */
package mini.textbogus;

public class SubstitutingPattern implements SentencePattern
{
   @Override
   public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr)
   {
      String mod;

      Place currentPlace = currentState.currentLocation;

      mod = consumePlace(currentState, sentence, lowerCaseTrimStr, Direction.NORTH, currentPlace.north);
      if (mod != null)
         return mod;
      mod = consumePlace(currentState, sentence, lowerCaseTrimStr, Direction.SOUTH, currentPlace.south);
      if (mod != null)
         return mod;
      mod = consumePlace(currentState, sentence, lowerCaseTrimStr, Direction.WEST, currentPlace.west);
      if (mod != null)
         return mod;
      mod = consumePlace(currentState, sentence, lowerCaseTrimStr, Direction.EAST, currentPlace.east);
      if (mod != null)
         return mod;

      for (Item item : currentState.inventory)
      {
         mod = item.consume(currentState, sentence, lowerCaseTrimStr);
         if (mod != null)
            return mod;
      }
      for (Interactable thing : currentPlace.things)
      {
         mod = thing.consume(currentState, sentence, lowerCaseTrimStr);
         if (mod != null)
            return mod;
      }
      mod = currentPlace.consume(currentState, sentence, lowerCaseTrimStr);
      if (mod != null)
         return mod;
      return null;
   }

   /**
    * A null neighbour class gives null. If the direction word matches, the neighbouring place is
    * added as the argument; otherwise matching is delegated to the place's external
    * representation.
    */
   private String consumePlace(State currentState, Sentence sentence, String lowerCaseTrimStr, Direction dir, Class<? extends Place> placeType)
   {
      if (placeType == null)
         return null;

      // Goes through the State cache, so the argument is the same Place object that goTo and the
      // location fields use.
      Place place = currentState.instance(placeType);
      String result;
      if ((result = dir.consume(currentState, sentence, lowerCaseTrimStr)) != null)
         sentence.args.add(place);
      else
         result = place.getExternalRepresentation(currentState).consume(currentState, sentence, lowerCaseTrimStr);
      return result;
   }
}
