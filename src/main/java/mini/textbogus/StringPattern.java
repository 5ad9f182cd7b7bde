/*
 * Lets a sentence take a plain word as an argument. The pattern wraps the whole remaining input in
 * a StringInteractable and has it consume that input. Executing such an argument only prints a
 * message and returns false.
 */
package mini.textbogus;

public class StringPattern implements SentencePattern
{
   public static class StringInteractable implements Interactable
   {
      private String str;
      public StringInteractable(String str)
      {
         this.str = str;
      }

      @Override
      public boolean hasArticle(){ return false; }
      @Override
      public String getName(){ return str; }
      @Override
      public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr)
      {
         // On a match, the wrapper itself becomes the next argument, and the text after the word
         // comes back trimmed; null means no match and leaves args unchanged.
         if(Pattern.startsWithWord(lowerCaseTrimStr, str))
         {
            sentence.args.add(this);
            return lowerCaseTrimStr.substring(str.length()).trim();
         }
         return null;
      }
      @Override
      public boolean execute(TextBogus textBogus, Sentence sentence)
      {
         textBogus.out.println("You "+sentence.toString(true)+", but nobody cared.");
         return false;
      }
   }

   @Override
   public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr)
   {
      return new StringInteractable(lowerCaseTrimStr).consume(currentState, sentence, lowerCaseTrimStr);
   }
}
