package mini.drum;

//Determines the behavior and display behavior of input data
public enum InputType
{
  /**
   * FREE never shows input; the other two show each note as it is played.
   */
  FREE(false),DISPLAY_AS_HIT(true),REPEAT(true);
  
  public final boolean displayAsPlayed;
  private InputType(boolean displayAsPlayed) { this.displayAsPlayed = displayAsPlayed; }
}
