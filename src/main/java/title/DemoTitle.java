package title;

import bogus.minigame.ConcatenatedMinigame;

import renvenex.RenveNex;

import title.fenlanix.Fenlanix;
import title.oddwarg.Oddwarg;
import title.warning.Warning;

public class DemoTitle extends ConcatenatedMinigame
  {
  public DemoTitle()
    {
    // Same first three stages as Title; only the final stage differs, RenveNex instead of
    // MainMenu.
    super(new Warning(), new Fenlanix(), new Oddwarg(), new RenveNex());
    }
  }
