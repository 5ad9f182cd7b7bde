/*
 * Shows one sprite frame (frame 0 by default) at half scale as a message icon. The reported size
 * is the texture size halved and truncated, so 65 pixels gives 32.
 */
package mini.loan;

import fenlanix.deprecated.Sprite;

import owg.util.euclidian.MatrixStack;

public class SpriteMessageable implements Messageable {
	private final Sprite sprite;
	private final int index;
	public SpriteMessageable(Sprite sprite) {
		this(sprite, 0);
	}
	public SpriteMessageable(Sprite sprite, int index) {
		this.sprite = sprite;
		this.index = index;
	}
	
	private static final float SCALE = 0.5f;
	@Override
	public void messageRender(MatrixStack mv) {
		sprite.render(index, 0, 0, SCALE, SCALE, 0);
	}

	@Override
	public int getWidth() {
		return (int) (sprite.texture.width * SCALE);
	}

	@Override
	public int getHeight() {
		return (int) (sprite.texture.height * SCALE);
	}

}
