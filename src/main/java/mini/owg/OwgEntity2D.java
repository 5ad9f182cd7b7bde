/*
 * Sprite-style entity with a position, velocity, animation frame, counter alarms and draw
 * settings. Each step counts alarms down, advances and wraps the frame, then moves by speed.
 * render applies color and blend mode and calls the static drawTexture, which places a quad with
 * matrix transforms so the texture's origin sits at pos. touches uses the same size and origin
 * math for hit tests.
 */
package mini.owg;

import bogus.core.BogusCore;

import owg.util.Calc;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;

public class OwgEntity2D extends EntityBase {
	private String name = null;

	public V2D pos, speed;

	/**
	 * Each slot counts down once per step while above zero, and zero means inactive. Being a
	 * short, a slot holds at most 32767.
	 */
	public final short[] alarm;
	public Tex texture = null;

	public float imageIndex = 0.0f;
	public float imageSpeed = 0.0f;

	public Compass orientation = Compass.CENTER;
	public ColorF color = new ColorF.ColorFMutable(ColorF.WHITE);
	public BlendMode bm = BlendMode.NORMAL;

	public float xScale, yScale;
	public double angle;

	public OwgEntity2D(V2D pos) {
		this(pos, 0, 8);
	}

	public OwgEntity2D(V2D pos, int depth) {
		this(pos, depth, 8);
	}

	public OwgEntity2D(V2D pos, int depth, int nAlarms) {
		// Uses the running minigame's instance list, so OwgMinigame.init must have run first.
		this(getOwgList(), pos, depth, nAlarms);
	}

	public OwgEntity2D(InstanceList list, V2D pos, int depth, int nAlarms) {
		super(list, depth);
		this.pos = pos;
		this.speed = new V2D();
		alarm = new short[nAlarms];
		this.xScale = 1.0f;
		this.yScale = 1.0f;
		this.angle = 0.0;
	}

	protected static InstanceList getOwgList() {
		return OwgMinigame.instance().list;
	}

	@Override
	public void beginStep() {
	}

	@Override
	public void step() {
		for (int i = 0; i < alarm.length; i++) {
			// Slots already at zero are skipped, so setting a slot to 1 fires alarmTriggered on
			// the very next step, and it fires once per arming.
			if (this.alarm[i] > 0) {
				alarm[i]--;
				if (this.alarm[i] == 0) alarmTriggered(i);
			}
		}
		imageIndex += imageSpeed;
		// With 4 frames and an imageSpeed of 0.5, an index of 3.5 becomes 4.0 and triggers the
		// wrap. animationWrap runs before Calc.cyclic adjusts the index, so an override still sees
		// the out-of-range value.
		if (imageIndex < 0.0f || imageIndex >= animationLength()) {
			animationWrap();
			imageIndex = Calc.cyclic(imageIndex, animationLength());
		}
		pos.add(speed);
	}
	
	protected int animationLength() {
		if(texture == null) return 1;
		return texture.length;
	}

	@Override
	public void endStep() {
	}

	protected void alarmTriggered(int index) {
	}

	protected void animationWrap() {
	}

	@Override
	public void render() {
		// The color is set but not restored, unlike the blend mode below.
		if (color != null) BogusCore.egl.setColor(color);
		BlendMode restore = null;
		if (bm != null) {
			restore = BogusCore.egl.getBlendMode();
			BogusCore.egl.setBlendMode(bm);
		}
		assert texture == null || (imageIndex >= 0 && imageIndex < texture.length) : (this + " is rendering with invalid image index " + imageIndex
				+ "/" + texture.length);
		drawTexture(texture, imageIndex, pos, orientation, xScale, yScale, angle);
		if (restore != null) BogusCore.egl.setBlendMode(restore);
	}

	public static void drawTexture(Tex texture, float imageIndex, V2D pos, Compass orientation, double xScale, double yScale, double angle) {
		// With no texture, the compass fractions and the scales are used directly as a one-unit
		// quad. With a texture they are multiplied by its pixel size, so a width of 32 and a dx of
		// 0.5 give an origin of 16.
		if(texture == null)
			drawTexture(texture, imageIndex, pos, orientation.dx, orientation.dy, xScale, yScale, angle);
		else
			drawTexture(texture, imageIndex, pos, texture.width * orientation.dx, texture.height * orientation.dy, texture.width * xScale,
					texture.height * yScale, angle);
	}

	public static void drawTexture(Tex texture, float imageIndex, V2D pos, double originX, double originY, double width, double height, double angle) {
		// The frame index is truncated, so 2.9 draws frame 2.
		BogusCore.egl.enableTexture2D(texture, (int) imageIndex);

		MatrixStack m = BogusCore.egl.modelviewMatrix();
		m.push();
		m.translated(pos.x(), pos.y(), 0);
		
		double ox, oy;
		int texWidth, texHeight;
		if(texture == null) {
			ox = originX;
			oy = originY;
			texWidth = 1;
			texHeight = 1;
		} else {
			ox = originX + texture.origin.x;
			oy = originY + texture.origin.y;
			texWidth = texture.width;
			texHeight = texture.height;
		}
		// Rotation is applied at pos before the origin offset, so the sprite turns around its
		// origin point rather than a corner.
		if (angle != 0.0) m.rotated(angle, 0.0, 0.0, -1.0);
		// The origin is in texture pixels and is converted to drawn units by width / texWidth. A
		// 32-pixel texture drawn 64 wide with an origin of 16 shifts by -32.
		m.translated(-(ox * width) / texWidth, -(oy * height) / texHeight, 0);
		m.scaled(width, height, 1.0f);

		// The texture matrix is touched only when the texture has non-unit multipliers, and it is
		// popped right after the quad renders.
		MatrixStack tm = texture != null && (texture.xMult != 1.0f || texture.yMult != 1.0f) ? BogusCore.egl.textureMatrix() : null;
		if (tm != null) {
			tm.push();
			tm.scalef(texture.xMult, texture.yMult, 1.0f);
		}
		BogusCore.egl.nwSquare.render();
		if (tm != null) tm.pop();

		// The push at the top is undone here, so callers' modelview state is left unchanged.
		m.pop();
	}

	public void setLocation(double tx, double ty, boolean tentative) {
		pos.set(tx, ty);
	}

	public double getX() {
		return pos.x();
	}

	public double getY() {
		return pos.y();
	}

	public double getWidth() {
		if(texture == null) return 0.0;
		return Math.abs(xScale * texture.width);
	}

	public double getHeight() {
		if(texture == null) return 0.0;
		return Math.abs(yScale * texture.height);
	}
	
	public double getXOrig() {
		if(texture == null) return 0.0;
		// The origin offset in drawn units. With a negative scale it turns negative, which touches
		// accounts for.
		return xScale * ( texture.width * orientation.dx + texture.origin.x);
	}
	public double getYOrig() {
		if(texture == null) return 0.0;
		return yScale * ( texture.height * orientation.dy + texture.origin.y);
	}

	public String getDefaultName() {
		return getClass().getSimpleName();
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		name = newName;
	}

	public boolean touches(double x, double y) {
		double w = getWidth();
		double h = getHeight();
		// A negative scale mirrors the sprite, so its left edge moves back by the full width. With
		// pos.x 100, width 32, xScale 1 and a zero origin, the hit range is [100, 132). With no
		// texture the width is 0 and nothing touches.
		double x0 = pos.x() - getXOrig() - (xScale < 0 ? w : 0);
		double y0 = pos.y() - getYOrig() - (yScale < 0 ? h : 0);
		
		if(x >= x0 && x < x0+w && y >= y0 && y < y0+h) return true;
		return false;
	}
}
