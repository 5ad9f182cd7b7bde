/*
 * Supplies the file names, loop index and volume that MusicPlayer passes to Audio.playMusic.
 */
package mini.track;

public interface Music
{
  String[] getMusicFileNames();

  int getLoopIndex();

  double getVolume();
}
