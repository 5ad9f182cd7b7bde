package mini.bridge.scene;

import bogus.core.BogusCore;
import bogus.settings.Settings;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import mini.bridge.Bridge;
import mini.mail.Bounce;
import mini.owg.MinEntity;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.editor2d.entity.Startable2D;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.TTFFontRenderer;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Intro extends MinEntity implements Startable2D, Disposable {
	
	private ArrayList<Tex> loadedTextures = TextureLib.loadDir(Global.contentRelative(""),
			Settings.settings.forcePOTS);
	
	private final Sprite borgus = new Sprite("", Compass.SOUTH),
						 speech = new Sprite("", Compass.NORTHWEST),
						 worms = new Sprite("", Compass.SOUTH),
						 scene = new Sprite("", Compass.NORTHWEST),
						 sky = new Sprite("", Compass.NORTHWEST);
	private final TTFFontRenderer font;
	
	private int showing;
	private final Bounce bounce;
	private int counter;
	private int adjustedY;
	private boolean leaving;
	
	private class Message extends Pair<String, Integer> {
		/** 
		 * @see java.io.Serializable
		 */
		private static final long serialVersionUID = -60682018153544697L;

		public Message(String text, Integer frame) {
			super(text, frame);
		}
	}
	
	private final Message[] messages;
	
	private final ColorF skyColor;
	
	private void advance() {
		showing += 1;
		if (showing < messages.length)
			Sound.playPitched("");
	}
	
	private Message getMessage() {
		if (showing >= 0 && showing < messages.length)
			return messages[showing];
		return null;
	}
	
	public Intro(InstanceList list, V2D pos) {
		super(list, pos);
		font = new TTFFontRenderer(TTFFontRenderer.getFont("").deriveFont(Font.BOLD, 36),
				1.125f, new ColorF(""), false);
		
		font.forceInitialization(BogusCore.egl);
		// Characters after a \u0001 marker shake randomly until a \u0002 marker
		font.setOffsetProducer(new GLFont.OffsetProducer() {
			public V2F getOffset(CharSequence str, int lineNumber, int charPos) {
				for (int i = charPos; i >= 0; i -= 1) {
					if (str.charAt(i) == (char)2) 
						break;
					if (str.charAt(i) == (char)1)
						return V2F.unitRandom();
				}
				return null;
			}
		});
		
		this.showing = -1;
		this.bounce = new Bounce(-7f, 2.0, 4 * 60);
		this.adjustedY = 300;
		this.leaving = false;
		
		this.messages = new Message[] {
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 1),
				new Message(""
						, 1),
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 1),
				new Message(""
						, 1),
				new Message(""
						, 1),
				new Message(""
						, 0),
				new Message(""
						, 0),
				new Message(""
						, 1)
		};
		this.skyColor = new ColorF("");
	}
	

	@Override
	public void destroy() {
		dispose(true);
		super.destroy();
	}

	@Override
	public void dispose(boolean isGLThread) {
		if (isGLThread) {
			for (Tex texture : loadedTextures) {
				texture.destroy(BogusCore.egl);
			}
			loadedTextures.clear();
		}
	}

	@Override
	public void step() {
		this.bounce.step();
		this.counter = (counter + 1) % 120;
		if (!leaving) {
			if (adjustedY > 0) {
				adjustedY -= 2;
			} else if (showing < 0) {
				advance();
			} else if (Input.checkFrameButton(MouseEvent.BUTTON1) ||
					Input.checkFrameKey(KeyEvent.VK_SPACE) ||
					Input.checkFrameKey(KeyEvent.VK_ENTER)) {
				advance();
			}
			if (showing >= messages.length)
				leaving = true;
		} else {
			adjustedY += 2;
			if (adjustedY >= 300)
				Bridge.instance(Bridge.class).next();
		}
	}

	public void render() {
		Message m = this.getMessage();
		MatrixStack mv = BogusCore.egl.modelviewMatrix();
		BogusCore.egl.setColor(skyColor);
		Shape.drawRectangle(0f, 0f, 864f, 486f);
		BogusCore.egl.setColor(ColorF.WHITE);
		
		sky.render(0.0, 0.0, 0.0, 1f, 1f + Math.abs(Calc.fastSin(
				(float)counter * 3.1415927f / 60f)) * 0.006125f, 0f);
		
		mv.push();
		mv.translated(0.0, this.adjustedY, 0.0);
		scene.render(0.0, 0.0, 0.0);
		
		borgus.render(m == null ? 0 : m.b.intValue(), 392.0, 400.0 + bounce.y, 0.7f, 0.7f, 0f);
		
		worms.render(0.0, 432.0, 486.0, 1f, 1.05f + Calc.fastCos(
				(float)(counter % 60) * 3.1415927f / 30f) * 0.05f, 0f);
		worms.render(1.0, 432.0, 486.0, 1f, 1.05f + Calc.fastSin(
				(float)(counter % 60) * 3.1415927f / 30f) * 0.05f, 0f);
		
		if (m != null) {
			int c = (counter / 60);
			mv.push();
			mv.translated(8.0, 8 + c * 1, 0.0);
			speech.render(c, 0.0, 0.0);
			mv.translated(101.0, 22.0, 0.0);
			mv.scaled(173f / font.getStringWidth(m.a), 250f / font.getStringHeight(m.a), 1.0);
			font.render(BogusCore.egl, m.a, 0f, 0f, Compass.NORTH);
			mv.pop();
		}
		mv.pop();
	}

	@Override
	public void start() {
		Sound.play("");
	}
	
}
