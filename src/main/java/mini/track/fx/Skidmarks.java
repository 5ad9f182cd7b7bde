/*
 * Collects skid marks in one triangle buffer that is drawn textured each frame. Callers chain skid
 * calls, passing back the SkidPoint it returned. Each call after the first adds a quad joining the
 * previous cross-section to the new one, and reset clears all marks.
 */
package mini.track.fx;

import bogus.core.BogusCore;

import mini.owg.EphemeralOwgEntity2D;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V3D;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;
import owg.util.opengl.TriangleBuffer;

public class Skidmarks extends EphemeralOwgEntity2D
{
  /**
   * Indexed first by a point's ty, then by side. Ty 0 uses v = 0 and ty 1 uses v = 1, so
   * alternating ty repeats the texture once per segment.
   */
  float[][][] texCoords = new float[][][] {
                                          {   {0, 0},   {1, 0}   },
                                          {   {0, 1},   {1, 1}   },
                                          };

  TriangleBuffer buffer = new TriangleBuffer();

  public static class SkidPoint
  {
    V3D pos;
    double angle;
    double radius;
    float intensity;
    byte ty;

    public SkidPoint( V3D pos, double angle, double radius, float intensity, byte ty )
    {
      this.pos = pos;
      this.angle = angle;
      this.radius = radius;
      this.intensity = intensity;
      this.ty = ty;
    }
  }

  public Skidmarks()
  {
    super( new V2D(), -100 );
    this.texture = TextureLib.tex( "skidmarks" );
  }

  @Override
  public void destroy()
  {
    super.destroy();

    buffer.dispose( BogusCore.egl );
  }

  public void reset()
  {
    buffer.clear();
  }

  public SkidPoint skid( SkidPoint lastSkidPoint, V3D pos, double angle, double radius, float intensity )
  {
    // Clamped to 0..0.5 and used as vertex alpha; the returned point keeps the clamped value.
    intensity = Calc.limit( intensity, 0.0f, 0.5f );

    if( lastSkidPoint != null )
    {
      // Offset of length radius at a right angle to the heading. For angle 0 and radius 0.5 it is
      // (0, -0.5), so the edges sit at pos plus and minus that.
      double x0 = Math.cos( lastSkidPoint.angle + Math.PI / 2 ) * lastSkidPoint.radius;
      double y0 = -Math.sin( lastSkidPoint.angle + Math.PI / 2 ) * lastSkidPoint.radius;

      double x1 = Math.cos( angle + Math.PI / 2 ) * radius;
      double y1 = -Math.sin( angle + Math.PI / 2 ) * radius;

      V3D p00 = lastSkidPoint.pos.clone().add( -x0, -y0, 0 );
      V3D p01 = lastSkidPoint.pos.clone().add( x0, y0, 0 );

      V3D p10 = pos.clone().add( -x1, -y1, 0 );
      V3D p11 = pos.clone().add( x1, y1, 0 );

      ColorF.ColorFMutable c0 = ColorF.WHITE.deriveAlpha( lastSkidPoint.intensity );
      ColorF.ColorFMutable c1 = ColorF.WHITE.deriveAlpha( intensity );

      // Two triangles, (p00, p01, p10) and (p11, p10, p01), cover the quad; the new end takes the
      // texture row opposite the previous one.
      buffer.putVertex( p00, V3D.Z, c0, texCoords[ lastSkidPoint.ty ][ 0 ] );
      buffer.putVertex( p01, V3D.Z, c0, texCoords[ lastSkidPoint.ty ][ 1 ] );
      buffer.putVertex( p10, V3D.Z, c1, texCoords[ 1 - lastSkidPoint.ty ][ 0 ] );

      buffer.putVertex( p11, V3D.Z, c1, texCoords[ 1 - lastSkidPoint.ty ][ 1 ] );
      buffer.putVertex( p10, V3D.Z, c1, texCoords[ 1 - lastSkidPoint.ty ][ 0 ] );
      buffer.putVertex( p01, V3D.Z, c0, texCoords[ lastSkidPoint.ty ][ 1 ] );
    }

    // The first point of a chain gets ty 0 and each later point flips it.
    return new SkidPoint( pos, angle, radius, intensity, (byte)( lastSkidPoint == null ? 0 : 1 - lastSkidPoint.ty ) );
  }

  @Override
  public void render()
  {
    if( !buffer.isEmpty() )
    {
      // Depth writes and face culling are off while drawing and switched back on afterwards.
      BogusCore.egl.setDepthMask( false );
      BogusCore.egl.setCullFaceEnabled( false );

      BogusCore.egl.enableTexture2D( this.texture, 0 );

      buffer.render( BogusCore.egl );

      BogusCore.egl.disableTexture();
      BogusCore.egl.setCullFaceEnabled( true );
      BogusCore.egl.setDepthMask( true );
    }
  }
}
