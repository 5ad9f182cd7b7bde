/*
 * Bakes each Tamagotchi into its own 64 by 64 RGBA texture: it draws the creature into an
 * offscreen framebuffer, reads the pixels back and shifts the image up to the top edge. All GL
 * attributes are pushed before the loop and popped after it.
 */
package fenlanix.tmgc;

import static bogus.core.BogusCore.egl;
import static com.jogamp.opengl.GL.GL_RGBA;
import static com.jogamp.opengl.GL.GL_RGBA8;
import static com.jogamp.opengl.GL.GL_UNSIGNED_BYTE;
import static owg.util.opengl.ColorF.BLACK;
import static owg.util.opengl.ColorF.WHITE;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;

public class TamagotchiTex {

	public static ArrayList<Tex> generateTex(TamagotchiManager man, Tamagotchi... tamagotchis) {

		ArrayList<Tex> textures = new ArrayList<Tex>();

		egl.pushAttribs(-1L);

		FramebufferObject fbo = new FramebufferObject(egl, 64, 64, true, false);
		egl.enableFramebuffer(fbo);
		egl.modelviewMatrix().identity();
		egl.projectionMatrix().identity();
		egl.projectionMatrix().ortho(0, 64, 0, 64, -1, 1);
		egl.setViewport(0, 0, 64, 64);
		egl.setColor(WHITE);
		egl.setBlendMode(BlendMode.NORMAL);

		// Clearing to transparent black gives each undrawn pixel alpha 0, which the trailing-row
		// scan below depends on.
		ColorF clear = BLACK.deriveAlpha(0);

		for (int i = 0; i < tamagotchis.length; i++) {

			egl.clearColor(clear);

			egl.modelviewMatrix().push();
			// Places the sprite, which the manager scales to 44 by 55 pixels, inside the 64 by 64
			// target.
			egl.modelviewMatrix().translatef(10, 9, 0);
			man.render(tamagotchis[i], V2F.ZERO, egl.modelviewMatrix(), 1, 1, 0);
			egl.modelviewMatrix().pop();

			byte[] d = new byte[64 * 64 * 4];
			ByteBuffer buffer = ByteBuffer.wrap(d);

			egl.getGL().glReadPixels(0, 0, 64, 64, GL_RGBA, GL_UNSIGNED_BYTE, buffer);

			Tex tex = new Tex("tamaTex" + tamagotchis[i], new byte[][] { buffer.array() }, null, 64, 64, 1, 1, GL_RGBA8,
					GL_RGBA, GL_UNSIGNED_BYTE, false, false, false, false);

			// count fully transparent pixels at the end of the buffer
			int zero = 0;
			// glReadPixels fills from the bottom row, so the buffer ends with the top row; e.g.
			// ten blank top rows plus five blank pixels below them give zero 645 and rowShift 10.
			for (int z = 4095; z >= 0; z--) {
				if (tex.data[0][z * 4 + 3] == 0) {
					zero++;
				} else {
					break;
				}
			}

			int rowShift = zero / 64;

			if (rowShift > 0) {

				int bytesShift = rowShift * (64 * 4);

				// Moving bytes toward the end raises the image by rowShift rows, and the cleared
				// start becomes blank bottom rows; ten rows move 2560 bytes.
				System.arraycopy(tex.data[0], 0, tex.data[0], bytesShift, tex.data[0].length - bytesShift);

				for (int z = 0; z < bytesShift; z++)
					tex.data[0][z] = 0;
			}

			textures.add(tex);

		}

		egl.popAttribs();

		return textures;
	}

}
