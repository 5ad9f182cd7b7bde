/*
 * Draws the shepherd level's world: a bobbing sun and stacked fence layers under one lighting
 * shader, then a height-displaced ground and a larger, more displaced lower layer under a
 * displacement shader, then the sky and the shadows. getDisplacement reads the same height map
 * texture on the CPU and returns the height it implies at a world point. step marks shadows each
 * tick, and render draws them last, after the world geometry.
 */
package mini.shepherd;

import bogus.core.BogusCore;

import fenlanix.Fenlanix;
import fenlanix.deprecated.Entity;

import owg.util.Calc;
import owg.util.opengl.PrimitiveFactory;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;
import owg.util.opengl.models.HPRF;

import world.Global;

public class Environment extends Entity {
  /**
   * Half-width of the ground in world units. getDisplacement maps -SCALE..SCALE onto the height
   * map, and render scales the ground and the fences by this value.
   */
  float SCALE = 1920;
  /**
   * Shared by getDisplacement and the shader uniform, so the CPU height and the drawn surface use
   * the same peak.
   */
  final float MAX_DISPLACEMENT = 128.f;

  private final HPRF map = PrimitiveFactory.genSquareTesselated(BogusCore.egl, 31, 10, 1,
      "Blanket Geometry");
  private final HPRF under;
  private ShaderProgram heightMapShader, badShader;
  private Tex mapTexture = TextureLib.tex("heightmap");
  private Tex underTexture;

  public Environment() {
    super(0, 0);
    under = PrimitiveFactory.genSquareTesselated(BogusCore.egl, 16, 10, 1, "Blanket Geometry");
    underTexture = TextureLib.tex("under");
    setDepth(1000);

    heightMapShader = Fenlanix.loadProgram(Global.fileRelative("res/shaders/displacer.vert"), Global.fileRelative("res/shaders/badLighting.frag"));
    badShader = Fenlanix.loadProgram(null, Global.fileRelative("res/shaders/badLighting.frag"));
  }

  public void step() {
    Shepherd.me.markShadows();
  }

  public float getDisplacement(float x, float y) {
    int w = mapTexture.width;
    int h = mapTexture.height;
    // Maps world -SCALE..SCALE to texels 0..w-1; with w at 256, x of 0 gives 127.5.
    x = (w - 1) * (x + SCALE) / (SCALE * 2);
    y = (h - 1) * (y + SCALE) / (SCALE * 2);
    // Wraps the coordinates so out-of-range points tile the map. x1 and y1 also wrap with modulo,
    // so the right and bottom edges blend with the first column and row.
    x = Calc.cyclic(x, w);
    y = Calc.cyclic(y, h);
    int x0 = (int) x;
    int y0 = (int) y;
    float fracX = x - x0;
    float fracY = y - y0;
    int x1 = (x0 + 1) % w;
    int y1 = (y0 + 1) % h;
    // Only the first byte of each pixel in level 0 is read as the height.
    int stride = mapTexture.getBytesPerPixel();
    byte nw = mapTexture.data[0][stride * (x0 + y0 * w)];
    byte ne = mapTexture.data[0][stride * (x1 + y0 * w)];
    byte sw = mapTexture.data[0][stride * (x0 + y1 * w)];
    byte se = mapTexture.data[0][stride * (x1 + y1 * w)];
    // Splits each texel cell along the diagonal from ne to sw and blends the three corners of the
    // triangle that holds the point. At fracX .25 and fracY .25 the weights are nw .5, ne .25 and
    // sw .25.
    if (fracX + fracY < 1) {
      // Masking turns the signed byte into 0..255, and dividing by 255 gives 0..1 before scaling
      // to 0..128.
      return MAX_DISPLACEMENT * (((nw & 0xFF) * (1 - fracX - fracY) + (ne & 0xFF) * fracX + (sw & 0xFF) * fracY) / 255);
    } else {
      return MAX_DISPLACEMENT * (((se & 0xFF) * (fracX + fracY - 1) + (sw & 0xFF) * (1 - fracX) + (ne & 0xFF) * (1 - fracY)) / 255);
    }
  }

  @Override public void render() {
    // A w of 0 makes this a direction. It is transformed by the current modelview and normalised
    // before the shader reads it.
    float lit[] = new float[]{1, 0, -1, 0};
    BogusCore.egl.modelviewMatrix().transform(lit);
    Calc.normalize(lit);

    BogusCore.egl.useProgram(badShader);
    badShader.enableUniform1f("shiny", .4f);
    badShader.enableUniform3fv("sun", lit, 0);
    badShader.enableUniform1f("brightness", .6f);

    BogusCore.egl.modelviewMatrix().push();
    // The sun bobs by up to 40 units around height 4000.
    BogusCore.egl.modelviewMatrix().translated(3000, 3000, 4000 + Calc.fastCos((float) Shepherd.me.angle + 5.32f) * 40);
    BogusCore.egl.modelviewMatrix().scalef(300, 300, 300);
    BogusCore.egl.modelviewMatrix().rotatef(.6f, 0, 0, -1);
    BogusCore.egl.modelviewMatrix().rotatef(-.2f, 0, -1, 0);
    BogusCore.egl.modelviewMatrix().rotatef(4, -1, 0, 0);
    Shepherd.me.DASSSUN.render();
    BogusCore.egl.modelviewMatrix().pop();

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, 70 + Calc.fastSin((float) Shepherd.me.angle + 1) * 12);
    BogusCore.egl.modelviewMatrix().scalef(SCALE, SCALE, 500);
    // Three full-size fence layers at heights near 0, 70 and 140, each bobbing on its own sine
    // phase.
    Shepherd.me.FENCE.render();
    BogusCore.egl.modelviewMatrix().pop();

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, Calc.fastSin((float) Shepherd.me.angle) * 10);
    BogusCore.egl.modelviewMatrix().scalef(SCALE, SCALE, 500);
    Shepherd.me.FENCE.render();
    BogusCore.egl.modelviewMatrix().pop();

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, 140 + Calc.fastSin((float) Shepherd.me.angle + 2) * 14);
    BogusCore.egl.modelviewMatrix().scalef(SCALE, SCALE, 500);
    Shepherd.me.FENCE.render();
    BogusCore.egl.modelviewMatrix().pop();

    // Seven tapering layers, 200 units apart from z 500. The scale factor (49 - i²)/49 runs 1,
    // 48/49, 45/49 and down to 13/49 at i 6, and the bob amplitude shrinks from 20.5 to 11.5.
    for (float i = 0; i < 7; i++) {
      BogusCore.egl.modelviewMatrix().push();
      BogusCore.egl.modelviewMatrix().translated(x, y, 500 + i * 200 + Calc.fastCos((float) Shepherd.me.angle + i) * (10 + (7 - i) * 1.5f));
      float scale = SCALE * (float) ((49 - Math.pow(i, 2)) / 49);
      BogusCore.egl.modelviewMatrix().scalef(scale, scale, 500);
      Shepherd.me.FENCE.render();
      BogusCore.egl.modelviewMatrix().pop();
    }

    // Prepare the light and the shader for terrain.
    lit = new float[]{0, .4f, 10, 0};
    BogusCore.egl.modelviewMatrix().transform(lit);
    Calc.normalize(lit);

    BogusCore.egl.useProgram(heightMapShader);
    heightMapShader.enableUniform1f("max_displacement", MAX_DISPLACEMENT);
    heightMapShader.enableUniform3fv("sun", lit, 0);

    // Draw surface.
    BogusCore.egl.enableTexture2D(0, TextureLib.tex("terrain"), 0);
    // Unit 1 holds the height map the shader displaces by, which is the same texture
    // getDisplacement samples.
    BogusCore.egl.enableTexture2D(1, mapTexture, 0);

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, 0);
    BogusCore.egl.modelviewMatrix().scalef(SCALE, SCALE, 1);
    map.render();
    BogusCore.egl.modelviewMatrix().pop();

    // Draw the lower layer.
    heightMapShader.enableUniform1f("max_displacement", MAX_DISPLACEMENT * 10);
    // The lower layer uses ten times the displacement and ten times the size, 1000 units below,
    // with its own height texture.
    BogusCore.egl.enableTexture2D(0, TextureLib.tex("terrain"), 0);
    BogusCore.egl.enableTexture2D(1, underTexture, 0);

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, -1000);
    BogusCore.egl.modelviewMatrix().scalef(SCALE * 10, SCALE * 10, 1);
    under.render();
    BogusCore.egl.modelviewMatrix().pop();

    // Draw sky.
    BogusCore.egl.disableTexture(1);
    // Switches to the default program after dropping unit 1, so the sky is drawn without
    // displacement.
    BogusCore.egl.useDefaultProgram();

    BogusCore.egl.modelviewMatrix().push();
    BogusCore.egl.modelviewMatrix().translated(x, y, -1000);
    BogusCore.egl.modelviewMatrix().scalef(SCALE * 10, SCALE * 10, SCALE * 10);
    Shepherd.me.DAYSKY.render();
    BogusCore.egl.modelviewMatrix().pop();

    // Drawn last so the shadows marked each step in step land on the finished world.
    Shepherd.me.renderShadows();
  }
}
