/*
 * Chains the warning, Fenlanix and Oddwarg stages, then the main menu, into one concatenated
 * minigame.
 */
package title;

import bogus.minigame.ConcatenatedMinigame;

import title.fenlanix.Fenlanix;
import title.mainmenu.MainMenu;
import title.oddwarg.Oddwarg;
import title.warning.Warning;

public class Title extends ConcatenatedMinigame
  {
  public Title()
    {
    super(new Warning(), new Fenlanix(), new Oddwarg(), new MainMenu());
    }
  }
