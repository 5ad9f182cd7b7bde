/*
 * Keeps the audio system playing the current region music, checked once per step in endStep. While
 * started, a region music object different from the current one (compared by identity) is played,
 * with no fade for the first track and a fade of 30 afterwards. While stopped, playing music is
 * faded out and forgotten.
 */
package mini.track;

import audio.Audio;

import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;

public class MusicPlayer extends EntityBase implements Ephemeral
{

  private RegionMusic regionMusic;

  private Music currentMusic;
  /**
   * Starts true, so region music plays without an explicit start call.
   */
  private boolean isStarted = true;

  public MusicPlayer(InstanceList list)
  {
    super(list);
  }

  public void setRegionMusic(RegionMusic regionMusic)
  {
    this.regionMusic = regionMusic;
  }

  public void stop()
  {
    this.isStarted = false;
  }

  public void start()
  {
    this.isStarted = true;
  }

  public void beginStep()
  {
  }

  public void step()
  {
  }

  @Override
  public void endStep()
  {
    updateMusic();
  }

  private void updateMusic()
  {
    if (!isStarted)
    {
      if (currentMusic != null)
      {
        Audio.stopMusic(30);
        // Clearing currentMusic makes the same region music replay, with no fade, once start is
        // called.
        currentMusic = null;
      }

      return;
    }

    final PlayCommand playCommand = getPlayCommandOrNull();

    if (playCommand == null)
      return;

    currentMusic = playCommand.music;
    Audio.playMusic(playCommand.music.getLoopIndex(), playCommand.fadeOutSteps, playCommand.music.getVolume(), playCommand.music.getMusicFileNames());
  }

  private PlayCommand getPlayCommandOrNull()
  {
    final Music nextMusic = getTargetMusicOrNull();

    // Returning null when nothing changed keeps playMusic from restarting the track every step.
    if (nextMusic == null || nextMusic == currentMusic)
      return null;

    final int fadeOutSteps = getFadeOutSteps(currentMusic, nextMusic);
    return new PlayCommand(nextMusic, fadeOutSteps);
  }

  private Music getTargetMusicOrNull()
  {
    return regionMusic;
  }

  private static int getFadeOutSteps(Music currentMusic, Music nextMusic)
  {
    if (currentMusic == null)
      return 0;

    return 30;
  }

  public void render()
  {
  }

  private static class PlayCommand
  {
    public final Music music;
    public final int fadeOutSteps;

    private PlayCommand(Music music, int fadeOutSteps)
    {
      this.music = music;
      this.fadeOutSteps = fadeOutSteps;
    }
  }
}
