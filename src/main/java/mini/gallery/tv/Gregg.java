/*
 * Draws one frame per call and keeps state between calls: five fixed-size queues of texture frame
 * indices, shown as columns, plus the step at which the song last started. For the first 335 steps
 * of each 500-step cycle, a random column loses its front item every 8 steps. For the remaining
 * steps, a random column gains a random frame every 4 steps if it has room. Sounds play only while
 * the player's minimum Z is below -5. Each frame draws a mouth, the columns, a walking figure and
 * a corner label.
 */
package mini.gallery.tv;

import audio.Audio;

import static bogus.core.BogusCore.egl;

import java.util.Random;
import java.util.function.Consumer;

import mini.gallery.Gallery;

import owg.util.Calc;
import owg.util.euclidian.V3F;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

/**
 * TV screen: a talking mouth, columns of turds that are eaten and refilled, and a character walking past.
 */
public class Gregg implements Consumer<V3F> {
	
	/** Fixed-size int queue; removed items advance the offset, which is compacted on the next add. */
	class FMSIntQueue {
		/**
		 * Live items are data[offset] through data[offset+length-1]. add assumes the queue is not
		 * full and remove assumes it is not empty; callers check isFull and isEmpty first.
		 */
		final int[] data;
		int length = 0;
		int offset = 0;
		FMSIntQueue(int size) {
			data = new int[size];
		}
		boolean isFull() {
			if (length >= data.length) return true;
			return false;
		}
		boolean isEmpty() {
			if (length == 0) return true;
			return false;
		}
		void add(int item) {
			if (offset > 0) {
				// This shifts the live items back to index 0 before appending. For example, with
				// size 3, after adding a, b, c and removing twice, offset is 2 and length is 1;
				// add(d) moves c to index 0 and writes d at index 1.
				System.arraycopy(data, offset, data, 0, length);
				offset = 0;
			}
			data[length++] = item;
		}
		int remove() {
			int item = data[offset];
			++offset;
			--length;
			return item;
		}
	}
	
	/**
	 * Null until the song first plays, so the first audible frame always starts it.
	 */
	private Long lastPlayed;

	FMSIntQueue[] turds;

	public Gregg() {
		TextureLib.tex("tv turds").setRepeating(egl, false, false);
		
		// The five columns hold at most 3, 4, 5, 4 and 3 items and all start empty, so the first
		// eating phase changes nothing until the refill phase has added items.
		turds = new FMSIntQueue[] {
			new FMSIntQueue(3),
			new FMSIntQueue(4),
			new FMSIntQueue(5),
			new FMSIntQueue(4),
			new FMSIntQueue(3),
		};
	}
	
	@Override
	public void accept(V3F pos) {
		Random random = Gallery.instance().getIndividual(Random.class);

		long time = Gallery.instance().currentStep;
		boolean audible = Gallery.instance(Gallery.class).player.getMinZ() < -5;

		// The song restarts at most once every 810 steps, and only while audible.
		if (audible && (lastPlayed == null || time > lastPlayed + 810)) {
			Audio.play("gregg song", pos.toDouble(), 1, null, 1);
			lastPlayed = time;
		}
		
		egl.clearColor(ColorF.PINK);

		// mouthPos runs from -1 to 0.95 over 40 steps. Four times its absolute value picks the
		// mouth frame, capped at 3 because -1 would give 4. For example, time%40 = 20 gives frame
		// 0 and time%40 = 0 gives frame 3.
		float mouthPos = (((int)(time%40))-20)/20f;
		egl.enableTexture2D(TextureLib.tex("tv mouth"), Math.min((int)(4*(mouthPos < 0 ? -mouthPos : mouthPos)), 3));
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(0, -0.2f, 0);
		egl.modelviewMatrix().scalef(0.75f, 0.375f, 1);
		egl.modelviewMatrix().rotatef(Calc.fastSin(((int)(time%60)/30f)*(float)Math.PI)*0.2f, 0, 0, 1);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		
		if (time%500 < 335) {
			if (time%8 == 0) {
				FMSIntQueue tp = turds[random.nextInt(turds.length)];
				if (!tp.isEmpty()) {
					tp.remove();
					if (audible) {
						Audio.play("chomp", pos.toDouble(), 1, null, 0.8f + (random.nextFloat() * 0.4f));
					}
				}
			}
		} else {
			if (time%4 == 0) {
				FMSIntQueue tp = turds[random.nextInt(turds.length)];
				if (!tp.isFull()) {
					tp.add(random.nextInt(3));
					if (audible) {
						Audio.play("fart", pos.toDouble(), 1, null, 0.8f + (random.nextFloat() * 0.4f));
					}
				}
			}
		}
		
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(-0.8f, 0.8f, 0);
		for (int i=0;i<turds.length;i++) {
			FMSIntQueue tp = turds[i];
			egl.modelviewMatrix().push();
			for (int j=0;j<tp.length;j++) {
				// Items are read from offset onward because remove only advances offset without
				// moving the data.
				egl.enableTexture2D(TextureLib.tex("tv turds"), tp.data[tp.offset+j]);
				// This scale and rotation are applied outside the per-item push, so they build up
				// down the column and each lower item wobbles relative to the one above it.
				egl.modelviewMatrix().scalef(1, 1+Calc.fastSin(j+i+(time/60f)*(float)Math.PI)*0.02f, 1);
				egl.modelviewMatrix().rotatef(Calc.fastCos(j-i+(time/80f)*(float)Math.PI)*0.075f, 0, 0, 1);
				egl.modelviewMatrix().push();
				egl.modelviewMatrix().scalef(0.15f+Calc.fastCos((j*i)+(time/55f)*(float)Math.PI)*0.01f, 0.15f, 1);
				egl.unitSquare.render();
				egl.modelviewMatrix().pop();
				egl.modelviewMatrix().translatef(0f, -0.3f, 0f);
			}
			egl.modelviewMatrix().pop();
			// The columns start at x -0.8 and are 1.6/(5-1) = 0.4 apart, so the last one lands at
			// x 0.8.
			egl.modelviewMatrix().translatef(1.6f / (turds.length-1), 0f, 0f);
		}
		egl.modelviewMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("tv gregg"), 0);
		egl.modelviewMatrix().push();
		// The figure walks from x -2 to about 4 over each 500-step cycle while bobbing by 0.05
		// with an 80-step period.
		egl.modelviewMatrix().translatef(-2f + 6 * ((int)(time%500)/500f), 0.3f + Calc.fastCos(((int)(time%80)/40f)*(float)Math.PI)*0.05f, 0);
		egl.modelviewMatrix().scalef(0.825f, 1.3f, 1);
		egl.unitSquare.render();
		egl.modelviewMatrix().pop();
		
		egl.enableTexture2D(TextureLib.tex("tv live"), 0);
		egl.modelviewMatrix().push();
		egl.modelviewMatrix().translatef(-0.9f, -0.9f, 0f);
		egl.modelviewMatrix().scalef(0.4f, 0.2f, 1f);
		egl.nwSquare.render();
		egl.modelviewMatrix().pop();

	}

}
