/*
 * Lists the tags used to group shop items. Each tag has a display name and flags, taken from Show,
 * for whether it is tabbed or hidden. Only SPRITES and FONTS have icons.
 */
package mini.ads;

public enum Tag {
   ALL( Show.HIDDEN, "All" ),
   JOB_SPECIFIC( Show.LISTED, "This Should Be The Company Name" ),
   SHAPE( Show.LISTED_AND_TABBED, "Shapes" ),
   EVERYDAY( Show.LISTED_AND_TABBED, "Everyday" ),
   FANCY( Show.LISTED, "Fancy" ),
   CUTE( Show.LISTED, "Cute" ),
   SIMPLE( Show.LISTED, "Simple" ),
   TRASHY( Show.LISTED, "Trashy" ),
   WORMS( Show.LISTED, "Worms" ),
   SUBLIMINAL_WHEN_SMALL( Show.HIDDEN, "NO!!!!" ),
   SPRITES( Show.HIDDEN, "Art", true ),
   FONTS( Show.HIDDEN, "Fonts", true );

   public final boolean tabbed;
   public final boolean hidden;
   public final boolean hasIcon;

   /**
    * Display label, separate from the constant's name(), which TagTab uses for icon file names.
    */
   public final String name;

   /**
    * Shared flag pairs, so each constant picks one of three visibility kinds instead of passing
    * two raw booleans.
    */
   private static enum Show {
      LISTED_AND_TABBED( true, false ), LISTED( false, false ), HIDDEN( false, true );
      public boolean tabbed, hidden;

      Show( final boolean tabbed, final boolean hidden ) {
         this.tabbed = tabbed;
         this.hidden = hidden;
      }
   }

   Tag( final Show show, final String name ) {
      this( show, name, false );
   }

   Tag( final Show show, final String name, final boolean hasIcon ) {
      this.tabbed = show.tabbed;
      this.hidden = show.hidden;
      this.name = name;
      this.hasIcon = hasIcon;
   }
}
