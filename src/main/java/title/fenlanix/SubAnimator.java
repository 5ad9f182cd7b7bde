package title.fenlanix;

interface SubAnimator
  {
  /**
   * Returns a per-step delta; time is Fenlanix.animation, which grows 0.5 per step.
   */
  public float animate(Junko j, float time);
  }
