package mini.pacman;

/**
 * A Pac-Man specific tool to allow for more intuitive/less cluttered 3D angle animation
 * 
 */
public class Rotation {
  /**
   * Shared axis arrays: mutating one changes every Rotation built by x, y or z.
   */
  public final static float[] X_AXIS = {1, 0, 0}, Y_AXIS = {0, 1, 0}, Z_AXIS = {0, 0, 1};

  public float[] axis;
  public float angle;

  public Rotation(float[] axis, float angle) {
    this.axis = axis;
    this.angle = angle;
  }

  public static Rotation x(float angle) {
    return new Rotation(X_AXIS, angle);
  }

  public static Rotation y(float angle) {
    return new Rotation(Y_AXIS, angle);
  }

  public static Rotation z(float angle) {
    return new Rotation(Z_AXIS, angle);
  }
}
