package mini.drum;

import owg.util.opengl.ColorF;

/**
 * The songs Bogus can learn. Notes are drum hits: 0 right, 1 up, 2 left, 3 down. No song ends with
 * the whole of another, so at most one song completes on any note.
 */
public enum Song
{
  JUMP("Jump Song","#3FD8FF",0,3,3,1,1),
  CONSTRUCTION("Construction Song","#FFB200",1,0,2,0,2,3),
  RUN("Running Song","#6CFF3F",2,1,0,3,2,2,2),
  LULLABY("Lullaby","#C07BFF",3,1,3,1,3,2,0);

  /** The length of the longest song; the HUD keeps this many recent notes. */
  public static final int maximumSongLength;
  /**
   * Enum static blocks run after the constants exist, so values() is complete here.
   */
  static
  {
    int max = 0;
    for(Song s: values())
      max = Math.max(max,s.song.length);
    maximumSongLength = max;
  }

  public final String title;
  /** Colour code for message text, "#RRGGBB", ended in the text by "##". */
  public final String color;
  public final ColorF colorF;
  /** Frame of the song icon sprite. */
  public final int iconIndex;
  private final int[] song;

  private Song(String title,String color,int iconIndex,int... song)
  {
    this.title = title;
    this.color = color;
    this.colorF = new ColorF(color);
    this.iconIndex = iconIndex;
    this.song = song;
  }

  public int[] getSong() { return song; }

  public int getSongLength() { return song.length; }

  /** The title in the song's colour, as message markup. */
  public String getColoredSong() { return color + title + "##"; }

  /**
   * True if the last notes written to the circular input buffer, ending at index last, are this
   * song. Unwritten slots hold -1.
   */
  public boolean songIsPlayed(int[] input,int last)
  {
    // A last below 0 means no note has been played.
    if(last < 0)
      return false;
    // input must be at least as long as the song, or the song wraps over itself. Maximum song
    // length is enough for every song.
    for(int i = 0;i < song.length;i++)
    {
      // floorMod keeps the index non-negative where % would not. With input length 7, last 1 and 5
      // notes, the song is read from index floorMod(-3, 7) = 4: 4, 5, 6, 0, 1.
      int at = Math.floorMod(last - (song.length - 1) + i,input.length);
      if(input[at] != song[i])
        return false;
    }
    return true;
  }
}
