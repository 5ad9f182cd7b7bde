/*
 * Builds a clickable response whose label is drawn once into an offscreen 256x128 image with three
 * bytes per pixel. The label sits over the gallery's dialog background, and the image is copied
 * into an OpenGL texture. During rendering that texture is applied to the second material of the
 * shared model. The constructor calls BogusCore.egl.getGL() and creates the texture at once, so it
 * needs a current GL context. The texture handle is kept in tex and deleted by dispose on the GL
 * thread, which destroy2 triggers after the parent's teardown.
 */
package mini.gallery;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;

public class FramedResponse extends Response implements Disposable {
  private final static int WIDTH = 256;
  private final static int HEIGHT = 128;

  /**
   * Single-element array so it can be passed straight to glGenTextures and deleteTextures.
   */
  private final int[] tex;

  public FramedResponse(InstanceList list, V3F pos, float ground, V3F speed, String response,
      String description, Runnable onClick) {
    super(list, pos, ground, speed, Gallery.instance(Gallery.class).framedResponse, description,
        onClick);

    BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_3BYTE_BGR);
    Graphics canvas = image.getGraphics();

    if (canvas instanceof Graphics2D) {
      ((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
          RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      ((Graphics2D) canvas).setRenderingHint(RenderingHints.KEY_INTERPOLATION,
          RenderingHints.VALUE_INTERPOLATION_BILINEAR);
    }

    Font font = Gallery.instance(Gallery.class).hud.font.deriveFont(Font.PLAIN, 24f);
    FontRenderContext frc = new FontRenderContext(null, true, false);
    // Line height comes from a fixed alphabet-plus-punctuation string rather than from response,
    // so vertical placement is the same for every label.
    int lineHeight = (int) font.getLineMetrics("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz!?", frc).getHeight();
    Rectangle2D stringBounds = font.getStringBounds(response, frc);

    // Background
    canvas.setColor(Color.WHITE);
    canvas.drawImage(Gallery.instance(Gallery.class).dialogBack, 0, 0, WIDTH, HEIGHT, null);

    // Text
    canvas.setColor(Color.BLACK);
    canvas.setFont(font);
    // Centers by measured width, with the baseline half a line height below the middle. For
    // example, width 100 gives x = 128 - 50 = 78, and lineHeight 28 gives y = 64 + 14 = 78. Text
    // wider than 256 pixels is clipped at both sides.
    canvas.drawString(response, WIDTH / 2 - (int) (stringBounds.getWidth() / 2), HEIGHT / 2 + lineHeight / 2);

    canvas.dispose();
    canvas = null;

    // Three bytes per pixel
    ByteBuffer buf = ByteBuffer.allocate(WIDTH * HEIGHT * 3);
    // For a three-byte image the raster's data elements are bytes, three per pixel, so this array
    // receives the whole image row by row from the top.
    image.getRaster().getDataElements(0, 0, WIDTH, HEIGHT, buf.array());

    image.flush();
    image = null;

    GL3 gl = BogusCore.egl.getGL();

    tex = new int[1];
    gl.glGenTextures(1, tex, 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, tex[0]);

    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_LINEAR);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_LINEAR);

    // Each 256-pixel row of 3 bytes is 768 bytes, a multiple of 4, which matches the default
    // unpack alignment. No mipmaps are made, and the linear minification filter does not need
    // them.
    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, GL.GL_RGB8, WIDTH, HEIGHT, 0, GL.GL_RGB, GL.GL_UNSIGNED_BYTE, buf);
    buf = null;

    gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

  }

  @Override
  protected void modelRender() {
    BogusCore.egl.setColor(ColorF.WHITE);
    // Material 0 keeps the model's own look. Materials are then switched off so material 1 takes
    // the response texture, and useMaterials is restored afterwards for other users of the shared
    // model.
    model.renderMaterial(0);
    model.useMaterials = false;
    BogusCore.egl.enableTexture2D(tex[0], WIDTH, HEIGHT);

    model.renderMaterial(1);
    BogusCore.egl.disableTexture();

    model.useMaterials = true;
  }

  @Override
  public void dispose(boolean isGLThread) {
    // Off the GL thread nothing is released.
    if (isGLThread) {
      BogusCore.egl.deleteTextures(1, tex, 0);
    }
  }

  @Override
  protected void destroy2() {
    super.destroy2();
    dispose(true);
  }

}
