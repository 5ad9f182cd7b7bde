/*
 * Shows the final postcard: a captured framebuffer image laid on wooden props, zooming from 1 to
 * 0.5 while a white flash fades out. The constructor stops ambience, schedules a medal award after
 * 180 steps and throws WinMinigameException after 270 steps to end the minigame.
 */
package mini.tulips;

import audio.Audio;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;

public class Ending extends MinEntity {

	private final Sprite
	wood = new Sprite("wood"),
	wish = new Sprite("wishYouWereHere"),
	paper = new Sprite("photo"),
	letter = new Sprite("letter"),
	shavings = new Sprite("shavings");
	
	private final FramebufferObject photo;
	private final float photoX, photoY, photoXS, photoYS;
	
	public Ending(FramebufferObject photo2, int width, int height) {
		super(null);
		Sound.play("camera");
		Audio.getClip("ambience").stop();
		Tulips.instance().addKey(Ending.class);
		// Letterbox rectangle is divided by texture size to get texture coordinates, e.g. width
		// 864 on a 1024-wide texture gives 0.84375.
		final var ar = 16/9d;
		var r = Calc.computeLetterbox(width, height, ar);
		photoX = ((float)r.x)/photo2.getTextureWidth();
		photoY = ((float)r.y)/photo2.getTextureHeight();
		photoXS = ((float)r.width)/photo2.getTextureWidth();
		photoYS = ((float)r.height)/photo2.getTextureHeight();
		this.photo = photo2;
		setDepth(-10000);
		alarm(60 * 3, () -> TulipsSpawner.winMedal.award());
		alarm((int) (60 * 4.5f), () -> {throw new WinMinigameException();});
	}

	@Override
	public void step() {
		// Flash fades over 10 steps; zoom reaches 0.5 after 50 steps.
		flash = Calc.approachLin(flash, 0, 0.1f);
		zoom = Calc.approachLin(zoom, 0.5f, 0.01f);
		super.step();
	}
	
	private float zoom = 1;
	private float flash = 1;
	
	@Override
	public void render() {
		var mv = BogusCore.egl.modelviewMatrix();
		var p = BogusCore.egl.projectionMatrix();
		var t = BogusCore.egl.textureMatrix();
		// Attributes and matrices saved here are restored in reverse order at the end.
		BogusCore.egl.pushAttribs(-6);
		mv.push();
		p.push();
		BogusCore.egl.resetAttribs(-6);
		mv.identity();
		p.identity();
		// Fixed 864×486 canvas with y pointing down; centre is (432, 243).
		p.ortho(0, 864, 486, 0, -1, 1);
		BogusCore.egl.setColor(ColorF.WHITE);
		
		mv.push(); {
			mv.translated(432, 243, 0);
			mv.scalef(zoom, zoom, 1);
			wood.render(0, 0, 0, 2, 2, 0);
			letter.render(0, 380, 220, 2.3f, 2.3f, 0.3f);
			paper.render(0, 0, 0, 4.266667f, 2.4f, 0);
			BogusCore.egl.enableTexture2D(photo.getRenderTexture(), photo.getTextureWidth(), photo.getTextureHeight());
			mv.push(); {
				// Negative y scale flips the photo vertically while stretching it over the whole
				// canvas.
				mv.scalef(864, -486, 1);
				mv.translatef(-0.5f, -0.5f, 0);
				t.push(); {
					// Texture matrix limits sampling to the letterboxed region of the framebuffer.
					t.translatef(photoX, photoY, 0);
					t.scalef(photoXS, photoYS, 1);
					BogusCore.egl.nwSquare.render();
				}t.pop();
			}mv.pop();
			wish.render(0, -290, 180, 0.5f, 0.5f, -0.1f);
			
			shavings(-780, -480);
			shavings(-700, -470);
			shavings(-630, -460);
			
			shavings(-600, 100);
			shavings(-600, -320);
			shavings(-650, -270);
			shavings(-670, -200);
			shavings(-620, 0);
		}mv.pop();


		// Full-screen white overlay whose alpha is the current flash.
		BogusCore.egl.setColor(new ColorF(ColorF.WHITE, flash));
		Shape.drawRectangle(0,0,864,486);
		
		BogusCore.egl.popAttribs();
		p.pop();
		mv.pop();
	}
	
	private void shavings(float x, float y) {
		shavings.render(0, x, y, 0.5f, 0.5f, 0);
	}


}
