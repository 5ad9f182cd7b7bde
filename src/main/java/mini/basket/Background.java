/*
 * Draws a repeating sky image behind the level. step wraps the position to one scaled tile, so the
 * scroll speed can run forever without the offset growing. render stretches a unit square over the
 * camera view and uses the texture matrix to tile the image, offset by position plus camera
 * position. reset restores the defaults, and Basket overwrites scale, speed and texture from room
 * settings when a map starts.
 */
package mini.basket;

import static bogus.core.BogusCore.egl;

import mini.owg.OwgEntity2D;

import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Background extends OwgEntity2D {

    Basket basket = Basket.instance(Basket.class);

    V2F scale;

    public Background(V2D pos) {
        super(pos);
        setDepth(Integer.MAX_VALUE - 2);
        reset();
    }

    public void reset() {
        pos.set(0, 0);
        speed.set(0, 0);
        scale = new V2F(2, 2);
        texture = TextureLib.tex("skybaby2");
    }

    @Override
    public void step() {
        super.step();

        // background tiling
        pos.p[0] %= texture.width * scale.x();
        pos.p[1] %= texture.height * scale.y();
    }

    @Override
    public void render() {
        egl.setColor(ColorF.WHITE);

        egl.enableTexture2D(texture, 0);

        MatrixStack mvm = egl.modelviewMatrix();
        mvm.push();
        mvm.translated(basket.camera.pos.x(), basket.camera.pos.y(), 0);
        mvm.scalef(basket.width(), basket.height(), 1);

        // The texture matrix maps pixels to texture units, so one repeat spans texture size times
        // scale. The last scale maps the unit square to the view size, adjusted by the texture's
        // xMult/yMult.
        egl.textureMatrix().identity();
        egl.textureMatrix().scalef(1f / scale.x() / texture.width, (1f / scale.y()) / texture.height, 1);
        egl.textureMatrix().translated(pos.x() + basket.camera.pos.x(), pos.y() + basket.camera.pos.y(), 0);
        egl.textureMatrix().scalef(basket.width() * texture.xMult, basket.height() * texture.yMult, 1);
        egl.nwSquare.render();
        // Resets the texture matrix so later draws are not tiled.
        egl.textureMatrix().identity();

        mvm.pop();
        egl.disableTexture();
    }

}
