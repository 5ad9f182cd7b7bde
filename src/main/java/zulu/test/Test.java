/*
 * Minigame that packs every image in the atlas content folder into an OpenGL array texture, fills
 * three vertex buffers for 12000 point sprites, and each frame draws them through a
 * geometry-shader point-sprite program after rendering the instance list. init must run before
 * step or render, since it builds the program, texture, buffers and list and publishes the
 * instance through me for entities to use. step also pauses and resumes all audio in alternation,
 * and dispose deletes the buffers on the GL thread.
 */
package zulu.test;

import audio.Audio;
import audio.Clip;

import bogus.core.BogusCore;
import bogus.core.CoreParams;
import bogus.minigame.MinigameBase;
import bogus.minigame.PauseManager;
import bogus.userInput.Input;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.citydb.textureAtlas.TextureAtlasCreator;
import org.citydb.textureAtlas.model.TextureImage;
import org.citydb.textureAtlas.model.TextureImagesInfo;

import owg.util.Calc;
import owg.util.ClassPathStream;
import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.TreeInstanceList;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL3;
import owg.util.opengl.ShaderLib;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.TTFFontRenderer;

import world.Global;

public class Test implements MinigameBase
{
	public static final int width = 864;
	public static final int height= 486;
	
	public static final TTFFontRenderer courierNew12 = new TTFFontRenderer(new Font("Courier New", 0, 12), ColorF.WHITE, false);
	private static final int nVertexCoords = 3;


	public long time = 0;
	private Clip[] paused;
	/**
	 * Set in init and cleared in dispose; Mongis reads its list from here.
	 */
	public static Test me;
	InstanceList list;

	ShaderProgram program;
	
	int arrayTex;
	/**
	 * Per texture id: four coordinate floats in texCoordsByID and one array layer index in
	 * texLayersByID, both passed to the shader as uniform arrays.
	 */
	float[] texCoordsByID, texLayersByID;
	HashMap<String,Integer> texIDByName;
	final int N = 12000;

	@Override
	public void init()
	{
		Audio.loop("-quittap", null, 1, null, 1);
		reloadProgram();
		GL3 gl = BogusCore.egl.getGL();
		
		try
		{
			//construct and upload array texture, generate spriteinfo
			texIDByName = new HashMap<>();
			
			TextureAtlasCreator crt = new TextureAtlasCreator(1, 64, 32);
			crt.setUsePOTS(true);
			HashMap<String, TextureImage> texImages = new HashMap<String, TextureImage>();
			HashMap<Object, String> texCoords = new HashMap<Object, String>();
			
			HashMap<Object, String> texImageURIs = new HashMap<Object, String>();

			int idCounter=0;
			// Ids follow the order listFiles returns; file names double as texture names and URIs.
			for(File f : Global.contentRelative("atlas").listFiles())
			{
				String name = f.getName();

				BufferedImage im = ImageIO.read(f);
				TextureImage tim =new TextureImage(im); 
				texImages.put(name, tim);//ezpz add texture to set
				texImageURIs.put(idCounter, name);//ezpz use filename as the uri, duuuhhh
				texCoords.put(idCounter, "0 0 "+1+" "+1);//ezpz use texcoords from [0,1], of course
				
				texIDByName.put(name, idCounter);
				
				idCounter++;
			}
			final int numIDs = idCounter;
			TextureImagesInfo tii = new TextureImagesInfo();
			tii.setTexImages(texImages);
			tii.setTexCoordinates(texCoords);
			tii.setTexImageURIs(texImageURIs);

			crt.convert(tii);//snap a dis knap to give me my texcoordz, so they say
			
			texCoordsByID = new float[numIDs*4];
			texLayersByID = new float[numIDs];
			
			HashMap<String, Pair<Integer,BufferedImage>> layers = new HashMap<>();
			int layerCounter = 0;
			
			for(int id=0;id<numIDs;id++)
			{
				String name = texImageURIs.get(id);
				// The coordinate strings are read back after convert and must split into exactly
				// four numbers.
				String texcoords = texCoords.get(id);
				String[] sc = texcoords.split(" ");
				assert(sc.length==4);
				for(int i=0;i<4;i++)
					texCoordsByID[id*4 + i] = Float.parseFloat(sc[i]);//get mah coordinayes

				TextureImage tim = texImages.get(name);
				BufferedImage im = tim.getBufferedImage();
				
				Pair<Integer,BufferedImage> p = layers.get(name);
				// File names in one folder are unique, so every id gets a fresh layer and its
				// layer index equals its id.
				if(p == null)
				{//find mah image layer
					p = new Pair<>(layerCounter, im);
					layerCounter++;
					layers.put(name, p);
				}
				
				texLayersByID[id] = p.a;//get mahh texlayerz
			}
			
			final int layerCount = layerCounter;
			
			
			int[] t = new int[1];
			gl.glGenTextures(1, t, 0);

			gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
			gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, t[0]);
			
			//Alloc mah texture
			System.out.println(layerCount);
			// Every layer is 64x32 RGBA8 with no data yet; each image must be at most that size,
			// since it is written whole at offset 0,0.
			gl.glTexImage3D(GL3.GL_TEXTURE_2D_ARRAY, 0, GL3.GL_RGBA8, 64, 32, layerCount, 0, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, null);
			
			
			
			// One scratch array sized for a full layer is reused for every upload.
			final byte[] data = new byte[64*32*4];
			for(Pair<Integer,BufferedImage> layer : layers.values())
			{
				// getDataElements copies into a byte array only for a byte-interleaved raster, so
				// other image types are first copied to 4-byte ABGR.
				if(layer.b.getType() != BufferedImage.TYPE_4BYTE_ABGR)
				{
					System.out.println("Wrong type: "+Calc.getBufferedImageTypeString(layer.b.getType()));
					layer.b = Calc.createByteABGRCopy(layer.b);
				}
				layer.b.getRaster().getDataElements(0, 0, layer.b.getWidth(), layer.b.getHeight(), data);
				//upload into the layer recorded for this image, as the map's iteration order is arbitrary
				gl.glTexSubImage3D(GL3.GL_TEXTURE_2D_ARRAY, 0, 0, 0, layer.a, layer.b.getWidth(), layer.b.getHeight(), 1, GL.GL_RGBA, GL.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
			}

			gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
			gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
			// Nearest filtering keeps texels sharp, and clamping stops samples at one edge from
			// wrapping across to the other.
			gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
			gl.glTexParameteri(GL3.GL_TEXTURE_2D_ARRAY, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
			gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, 0);
			
			BogusCore.egl.disableTexture();
			arrayTex = t[0];
			
		} catch (IOException e)
		{
			// On a read failure the error is printed and init goes on to build the sprite buffers.
			e.printStackTrace();
		}

		
		short[] spriteAttribs = new short[N*4];
		vertexInfo = new float[N*3];
		float[] colors = new float[N*4];
		
		//construct vertex data
		for(int i=0;i<N;i++)
		{
			vertexInfo[i*3    ] = (float) (width*Math.random());
			vertexInfo[i*3 + 1] = (float) (height*Math.random());
			// z spreads sprites evenly over 0 to just under 1 in creation order, e.g. sprite 6000
			// gets 0.5.
			vertexInfo[i*3 + 2] = i/(float)(N);
			
			colors[i*4    ] = Calc.random();
			colors[i*4 + 1] = Calc.random();
			colors[i*4 + 2] = Calc.random();
			colors[i*4 + 3] = Calc.random();
			
			spriteAttribs[4*i] = 32;
			spriteAttribs[4*i +1] = 32;
			spriteAttribs[4*i + 2] = (short)(i%4);
			// Texture ids cycle 0 to 3; the angle wraps in the short cast, e.g. sprite 500 gives
			// 33000, stored as -32536, and is read as a normalized short.
			spriteAttribs[4*i + 3] = (short)(i*66);
		}
		
		spriteAttribsBuffer = new int[3];
		
		gl.glGenBuffers(3, spriteAttribsBuffer, 0);

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[0]);
		{//size, texture id, angle
			// Four shorts per sprite at 2 bytes each; the float buffers below take 4 bytes per
			// value.
			gl.glBufferData(GL.GL_ARRAY_BUFFER, 2 * spriteAttribs.length, ShortBuffer.wrap(spriteAttribs),GL.GL_DYNAMIC_DRAW);
		}

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[1]);
		{//coords
			gl.glBufferData(GL.GL_ARRAY_BUFFER, 4 * vertexInfo.length, FloatBuffer.wrap(vertexInfo),GL.GL_DYNAMIC_DRAW);
		}

		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[2]);
		{//colors
			gl.glBufferData(GL.GL_ARRAY_BUFFER, 4 * colors.length, FloatBuffer.wrap(colors),GL.GL_DYNAMIC_DRAW);
		}
		
		me = this;
		list = new TreeInstanceList();

		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, width, height, 0, -1, 1);
	}

	private void reloadProgram()
	{
		try
		{
			program = ShaderLib.get(BogusCore.egl, true, new ClassPathStream(EGL3.class, "owg/util/opengl/shaders/pointsprite.geom"), null, new ClassPathStream(
					EGL3.class, "owg/util/opengl/shaders/pointsprite.vert"), null, new ClassPathStream(EGL3.class,
					"owg/util/opengl/shaders/pointsprite.frag"), null);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void completed()
	{
	}

	@Override
	public void step()
	{
		// Enter rebuilds the shader program from its source files, so shader changes show without
		// restarting.
		if(Input.checkFrameKey(KeyEvent.VK_ENTER))
			reloadProgram();
		
		list.step();
		time++;
		// Every 30 steps this alternates: one pass pauses all audio and keeps the paused clips,
		// the next plays them again and clears the array.
		if (time % 30 == 0)
		{
			System.out.println(paused == null ? "fu" : paused.length);
			if (paused != null)
			{
				for (Clip c : paused)
				{
					c.play();
				}
				paused = null;
				return;
			} 
			paused = Audio.audio.pauseAll();
		}
	}

	int[] spriteAttribsBuffer;//sprite attributes, positions, colors
	float[] vertexInfo;

	@Override
	public void render()
	{
		GL3 gl = BogusCore.egl.getGL();
		BogusCore.egl.modelviewMatrix().identity();
		BogusCore.egl.projectionMatrix().identity();
		BogusCore.egl.projectionMatrix().ortho(0, width, height, 0, -1, 1);

		BogusCore.egl.clearScreen(ColorF.LTGRAY);
		
		list.render();
		

		
		
		BogusCore.egl.useProgram(program);
		
		program.enableUniform1fv("texLayersByID", texLayersByID, 0);
		program.enableUniform4fv("texCoordsByID", texCoordsByID, 0);
		
		gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, arrayTex);
		
		program.enableUniforms(0);
		
		// Positions are re-randomized every frame and written into the bound coordinate buffer;
		// the z values from init stay.
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[1]);
		
		for(int i=0;i<N ;i++)
		{
			vertexInfo[i*3    ] = (float) (width*Math.random());
			vertexInfo[i*3 + 1] = (float) (height*Math.random());
		}

		gl.glBufferSubData(GL.GL_ARRAY_BUFFER, 0, 4 * vertexInfo.length, FloatBuffer.wrap(vertexInfo));
		
		// Each attribute call reads from the buffer bound just before it; 12 and 16 are the byte
		// strides of three and four floats.
		program.enableVertexAttrib(12, 3, 0);
		
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[2]);
		program.enableColorAttrib(16, 4, 0);
		
		gl.glBindBuffer(GL.GL_ARRAY_BUFFER, spriteAttribsBuffer[0]);
		// Each sprite's four shorts form an 8-byte record: size at byte 0, texture id at 4, angle
		// at 6.
		program.enableAttrib("sprite_size", 2, GL.GL_SHORT, false, 8, 0);
		program.enableAttrib("sprite_texture_id", 1, GL.GL_SHORT, false, 8, 4);
		program.enableAttrib("sprite_angle", 1, GL.GL_SHORT, true, 8, 6);
		
		gl.glDrawArrays(GL.GL_POINTS, 0, N);
		// Default program and no array texture are restored so later drawing isn't affected.
		BogusCore.egl.useDefaultProgram();
		gl.glBindTexture(GL3.GL_TEXTURE_2D_ARRAY, 0);

		BogusCore.egl.modelviewMatrix().translatef(0, 0, 1);
		BogusCore.egl.setColor(ColorF.WHITE);
		courierNew12.begin();
		courierNew12.draw("SPS: "+BogusCore.getActualSPS()+"/"+BogusCore.getTargetSPS()+"\n"
						 +"FPS: "+BogusCore.getActualFPS()+"/"+BogusCore.getTargetFPS()
				,
			     0, 0);
		courierNew12.end();
	}

	@Override
	public void dispose(boolean isGLThread)
	{
		// Buffers are deleted through invokeLater so the GL calls run on the GL thread.
		BogusCore.egl.invokeLater(()->{
		GL3 gl = BogusCore.egl.getGL();
		gl.glDeleteBuffers(3, spriteAttribsBuffer, 0);
		});
		
		Audio.stopMusic(0);
		me = null;
	}

	@Override
	public CoreParams getCoreParams()
	{
		return new CoreParams(60, 30);
	}

	@Override
	public PauseManager getPauseManager()
	{
		return null;
	}
}
