/*
 * Builds a collage from every image in the directories under the content sources folder and
 * animates it. Each piece is a texture placed, rotated and scaled once, then nudged every step by
 * one of 128 shared Bouncer jitters. init2 loads the textures first, then creates the entity whose
 * collage is generated from them, plus a 2D camera over a 1920x1080 area. Space regenerates the
 * layout, and R renders 480 frames into an off-screen framebuffer, saving each one as a PNG.
 */
package mini.collage;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.userInput.Input;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import mini.lip.Lip;
import mini.owg.MinEntity;
import mini.owg.OwgMinigame;
import mini.pet.Pet;
import mini.tulips.SkipBloom;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.opengl.FramebufferObject;

import world.Global;

public class Collage extends OwgMinigame
{

	public Collage()
	{
		for (int i = 0; i < bouncers.length; i++)
			bouncers[i] = new Bouncer((byte)Calc.random(128), (byte)(30 + (int)Calc.random(98)));
		fbo = new FramebufferObject(BogusCore.egl, 1920, 1080, false, false);
		output = new File("C:/Users/Player/Desktop/bogus/PRESS_CONFERENCE/collage");
	}
	private final Bouncer[] bouncers = new Bouncer[128];
	
	/**
	 * Per-piece jitter: the noise does a random walk of up to ±0.125 per axis each step. When the
	 * timer expires, approachDiv pulls the noise toward zero and the piece hops. Starting from y 0
	 * and vsp -1 with 0.4 gravity, y goes -1, -1.6, -1.8, -1.6, -1, then about 0, where vsp is set
	 * to zero.
	 */
	private class Bouncer
	{
		private final byte timerMax;
		private byte timer;
		private float y = 0;
		private float vsp = 0;
		
		private float noiseX;
		private float noiseY;
		
		Bouncer(byte timer, byte timerMax)
		{
			this.timer = timer;
			this.timerMax = timerMax;
		}
		
		public void step()
		{
			noiseX += randomFloat(0.25f) - 0.125f;
			noiseY += randomFloat(0.25f) - 0.125f;
			timer--;
			if (timer <= 0)
			{
				noiseX = Calc.approachDiv(noiseX, 0, 2);
				noiseY = Calc.approachDiv(noiseY, 0, 2);
				y = 0;
				vsp = -1;
				timer = timerMax;
			}
			
			y += vsp;
			if (y < 0)
				vsp += 0.4f;
			else
				vsp = 0;
		}
		
		public float getX()
		{
			return noiseX;
		}
		
		public float getY()
		{
			return y + noiseY;
		}
		
	}
	
	private ScaledTex[] textures;
	
	private static float randomFloat(float x)
	{
		return (float)(Math.random() * x);
	}
	
	private static int randomInt(int x)
	{
		return (int)(Math.random() * x);
	}
	
	private static byte randomByte(int x)
	{
		return (byte)randomInt(x);
	}
	
	private static final int DISPLAY_WIDTH = 1920, DISPLAY_HEIGHT = 1080;
	
	/**
	 * An immutable placement; character and bouncer are byte indices into textures and bouncers.
	 */
	private class CollagePiece
	{

		CollagePiece(final int x, final int y, final float scale, final float angle, 
				final byte character, final byte bouncer)
		{
			this.x = x;
			this.y = y;
			this.scale = scale;
			this.angle = angle;
			this.character = character;
			this.bouncer = bouncer;
		}
		private final int x;
		private final int y;
		private final float scale;
		private final float angle;
		private final byte character;
		private final byte bouncer;
		
		public void render(MatrixStack mv)
		{
			mv.push();
			
			mv.translatef(x, y, 0);
			mv.rotatef(-angle, 0, 0, 1);
			final Bouncer b = bouncers[bouncer];
			// Jitter is scaled by scale/128 and applied after the rotation. A 512-scale piece
			// therefore moves four times its bouncer offset, along its own rotated axes.
			final float s = scale / 128f;
			mv.translatef(b.getX() * s, b.getY() * s, 0);
			textures[character & 0xFF].render(mv, scale);
			
			mv.pop();
		}
	
	}
	
	private final FramebufferObject fbo;
	
	File output;
	
	@Override
	public void completed()
	{
		
	}
	
	@Override
	public void dispose2(final boolean isGLThread)
	{

		// The framebuffer is freed only when this is called on the GL thread.
		if (isGLThread)
		{
			fbo.dispose(BogusCore.egl);
		}

	}
	
	private static final Function<File, String> ABSOLUTE_PATH_NAME_SCHEME = (f) -> f.getAbsolutePath();
	
	/**
	 * Keeps the file name up to its first underscore, or else up to its first dot; for example,
	 * 'cat_4_3.png' gives 'cat'.
	 */
	public static final Function<File, String> NAME_ONLY = (f) -> {
		final String name = f.getName();
		int i = name.indexOf('_');
		if (i == -1) i = name.indexOf('.');
		assert i != -1;
		return name.substring(0, i);
	};
	
	/**
	 * Builds a ScaledTex for each file Pet.directory reports in dir and prints its scale. It then
	 * passes the name produced by nameScheme, together with the texture, to where.
	 */
	public static void loadScaledTexturesDir(final File dir, final BiConsumer<String, ScaledTex> where, 
			final Function<File, String> nameScheme, final Function<String, Boolean> nameToNearestNeighbor, final boolean premul)
	{
		Pet.directory(dir, (l) -> {}, (img, index) -> {
			final String name = nameScheme.apply(img);
			ScaledTex s;
			System.out.print(s = new ScaledTex(img, 
					name, 
					nameToNearestNeighbor.apply(img.getName()),
					premul));
			where.accept(name, s);
		});
	}
	
	public static final Function<String, Boolean> NEAREST_NEIGHBOR_IF_NAME_BEGINS_PIXEL = (s) -> s.startsWith("Pixel");
	
	@Override
	protected void init2()
	{
		final ArrayList<ScaledTex> textures = new ArrayList<>();
		
		// Each entry under sources is loaded as its own directory, and all the textures go into
		// one flat list. The absolute-path names are discarded.
		Pet.directory(Global.contentRelative("/sources/"), (l) -> {}, (f, i) -> {
			loadScaledTexturesDir(f, 
					(n, s) -> {
						textures.add(s);
					},
					ABSOLUTE_PATH_NAME_SCHEME, 
					NEAREST_NEIGHBOR_IF_NAME_BEGINS_PIXEL,
					true);
		});
		// This must be assigned before the entity below is created, because that entity's collage
		// field is built from textures during construction.
		this.textures = textures.toArray(new ScaledTex[0]);
		
		new MinEntity(null) {

			private CollagePiece[] collage = makeCollage();
			
			// Number of frames saved per recording.
			private static final int RECORD_TIME = 480;
			
			// Pieces are added in pairs, the larger of each pair first
			private void addPiece(final CollagePiece toAdd, final CollagePiece[] buffer, final List<CollagePiece> c) 
			{
				if (buffer[0] == null) 
				{
					buffer[0] = toAdd;
					return;
				}
				if (buffer[0].scale > toAdd.scale) 
				{
					c.add(buffer[0]);
					c.add(toAdd);
				}
				else
				{
					c.add(toAdd);
					c.add(buffer[0]);
				}
				buffer[0] = null;
			}
			
			// Creates 128 scattered pieces (scale 256 to 768, any angle), then 16 rings of 16.
			// Both counts are even, so no piece is ever left in the pairing buffer.
			private CollagePiece[] makeCollage()
			{
				final List<CollagePiece> c = new ArrayList<CollagePiece>();
				final CollagePiece[] buffer = new CollagePiece[1];
				for (int i = 0; i < 64 * 2; i++)
				{
					addPiece(makePiece(
							() -> new Point(randomInt(DISPLAY_WIDTH), randomInt(DISPLAY_HEIGHT)),
							(p) -> randomFloat(6.28f),
							256 + randomFloat(512)
					), buffer, c);
				}
				for (int i = 0; i < 16; i++)
				{
					for (int j = 0; j < 16; j++)
					{
						final int ii = i;
						addPiece(makePiece(
								() -> {
									// Ring ii sits between 60+40ii and 60+80ii from the centre;
									// for example, 220 to 380 for ring 4.
									final float f = (80f * ii / 2);
									final float dir = randomFloat(6.28f);
									final float dist = 60 + f + randomFloat(f);
									return new Point(DISPLAY_WIDTH / 2 + (int)Calc.fastDirX(dist, dir), DISPLAY_HEIGHT / 2 + (int)Calc.fastDirY(dist, dir));
								},
								(p) -> {
									// Below the centre, a piece's tilt is its direction to the
									// centre minus 1.5707964, clamped to ±0.3927. Above the
									// centre, the tilt grows with horizontal offset at 1/2200 per
									// pixel, clamped to ±0.349.
									if (p.y > DISPLAY_HEIGHT / 2) 
										return Calc.limit((float)Calc.dir(p.x, p.y, DISPLAY_WIDTH / 2, DISPLAY_HEIGHT / 2) - 1.5707964f, -0.3926991f, 0.3926991f);
									return Calc.limit((p.x - DISPLAY_WIDTH / 2) / 2200f, -0.34906587f, 0.34906587f);
								},
								160 + randomFloat(16 - ii) * 18
						), buffer, c);
					}
				}
				
				return c.toArray(new CollagePiece[0]);
			}
			
			int frame = 0;
			int framesLeft = 0;
			
			@Override
			public void step()
			{
				for (int i = 0; i < bouncers.length; i++)
					bouncers[i].step();
				if (Input.checkFrameKey(KeyEvent.VK_SPACE)) collage = makeCollage();
				// While recording, each step renders the collage into the framebuffer with a
				// 1920x1080 projection whose origin is at the top left, then saves the result.
				if (framesLeft > 0) 
				{
					BogusCore.egl.enableFramebuffer(fbo);
					{
						BogusCore.egl.setViewport(0, 0, DISPLAY_WIDTH, DISPLAY_HEIGHT);
						BogusCore.egl.setScissorEnabled(false);
						final MatrixStack m = BogusCore.egl.projectionMatrix();
						m.identity();
						m.ortho(0, DISPLAY_WIDTH, DISPLAY_HEIGHT, 0, -100, 100);
						BogusCore.egl.modelviewMatrix().identity();
						render();
					}
					BogusCore.egl.disableFramebuffer();
					// frame is never reset, so a later recording continues the numbering from
					// where the previous one stopped.
					SkipBloom.savePNG(new File(output, "f." + Lip.padIntegerString(6, "" + frame) + ".png"), fbo, DISPLAY_WIDTH, DISPLAY_HEIGHT);
					System.out.println("Saving frame " + frame);
					frame++;
					framesLeft--;
					if (framesLeft <= 0) return;
					// Calls step again so that all remaining frames are rendered and saved within
					// this one step. Bouncers advance between frames, and the chain returns once
					// framesLeft reaches zero.
					step();
				}
				else if (Input.checkKey(KeyEvent.VK_R))
				{
					// R starts a recording only when none is already in progress.
					framesLeft = RECORD_TIME;
				}
				
			}
			
			@Override
			public void render()
			{
				final MatrixStack mv = BogusCore.egl.modelviewMatrix();
				for (int i = 0; i < collage.length; i++)
					collage[i].render(mv);
				BogusCore.egl.disableTexture();
				
			}
			
		};
		
		// A camera over the whole 1920x1080 area with depth -100 to 100, matching the projection
		// used for recording.
		new Camera2D(list, V2D.ZERO.clone(), new V2D(DISPLAY_WIDTH, DISPLAY_HEIGHT), BogusCore.panel, true, -100, 100);
		
	}

	@Override
	public CoreParams getCoreParams()
	{
		return new CoreParams(24, 24, 32, new Dimension(width(), height()), true, false);
	}
	
	private CollagePiece makePiece(final Supplier<Point> position, final Function<Point, Float> angle, final float scale)
	{
		final Point p = position.get();
		// Byte indices are read back unsigned, so a wrapped index still falls within the
		// texture array.
		final byte character = randomByte(textures.length);
		
		return new CollagePiece(p.x, p.y, scale, angle.apply(p), character, randomByte(bouncers.length));
	}
	

}
