/*
 * Runs the photo step that ends the minigame: two side dialogs let the player pick a viewing
 * angle, and OK captures a centred strip of the rendered frame as a PNG. The slider and the
 * N/E/S/W buttons write `angle`, and the OK button stays disabled until `isChunkLoaded` passes.
 * `winProg` links the calls in order: OK sets it to 1, the next `render` reads the pixels, makes
 * sky-coloured pixels transparent, writes house.png and sets 2, and the next `step` throws
 * `WinMinigameException`. `loadHouseTexOrNull` later loads that file as a texture.
 */
package mini.excavate;

import bogus.core.BogusCore;
import bogus.core.flow.WinMinigameException;
import bogus.settings.Settings;

import com.jogamp.opengl.GL3;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;

import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureCompression;
import owg.util.opengl.TextureLib;
import owg.waark.WFrame;
import owg.waark.WFrameManager;
import owg.waark.dataevent.WActionEvent;
import owg.waark.dataevent.WActionListener;
import owg.waark.dataevent.WChangeListener;
import owg.waark.geom.WCoordinate;
import owg.waark.geom.WRectangle;
import owg.waark.layouts.WHorizontalLayout;
import owg.waark.layouts.WVerticalLayout;
import owg.waark.widgets.WButton;
import owg.waark.widgets.WFiller;
import owg.waark.widgets.WLabel;
import owg.waark.widgets.WPanel;
import owg.waark.widgets.WSlider;

import world.Global;

public class Photoshoot {
	
	//--- Static Constants ---
	public static final int PHOTO_WIDTH_PX = (int) Math.ceil(Math.sqrt(2) * (3*8) * 4);
	/**
	 * (288 - 136) / 2 = 76, so the strip is centred in a 288-pixel width; the left dialog spans
	 * 0..76 and the right one 212..288.
	 */
	public static final int PHOTO_X0 = (288 - PHOTO_WIDTH_PX)/2;
	
	/**
	 * Pads to three digits, so 90 degrees shows as "090".
	 */
	private static final DecimalFormat FMT = new DecimalFormat("000");
	
	//--- Member Variables ---
	public final Excavate ex;
	/**
	 * Pi/2 radians, the value the slider formula gives at 0 (the N button).
	 */
	public float angle = 1.5707964f;
	
	//States: 0 = open/waiting, 1 = OK was clicked, 2 = photo written, win on next step
	byte winProg = 0;
	
	//--- GUI ---
	WFrame lFrame;
	WFrame rFrame;
	WButton okButton;
	
	//--- Functions ---
	public Photoshoot(Excavate ex) {
		this.ex = ex;
		
		WaarkAdapter vrains = ex.vrains;
		WFrameManager w = vrains.man;
		
		Player player = ex.player;
		
		lFrame = new WFrame(w, "Photoshoot_L", true);
		// Each frame's close reports dialogClosed, balancing the two dialogOpened calls at the end
		// of the constructor.
		lFrame.windowClosedListeners.add((WActionListener)e -> player.dialogClosed());
		rFrame = new WFrame(w, "Photoshoot_R", true);
		rFrame.windowClosedListeners.add((WActionListener)e -> player.dialogClosed());
		
		//Left dialog
		WPanel lRootPanel = new WPanel(w);
		WVerticalLayout lRootLayout = new WVerticalLayout(lRootPanel);
		lRootLayout.border = 3;
		lRootLayout.axisPadding = 2;
		lRootLayout.cStretch[0] = 1;
		lRootLayout.cStretch[1] = 0;
		
		WLabel rotationLabel = new WLabel(w, vrains.defaultFont, "Rotation 000");
		lRootPanel.add(rotationLabel);
		
		WPanel sliderPanel = new WPanel(w);
		WVerticalLayout sliderLayout = new WVerticalLayout(sliderPanel);
		sliderLayout.border = 1;
		sliderLayout.cStretch[0] = 1;
		sliderLayout.cStretch[1] = 1;
		sliderPanel.backgroundColor.set(vrains.man.getSkin().disabledWindow);
		WSlider slider = new WSlider(w, false, 13);
		slider.setTotalSize(441);
		slider.setViewportSize(78);
		sliderPanel.add(slider);
		lRootPanel.add(sliderPanel);
		
		slider.valueChangeListeners.add((WChangeListener<Object>)e -> {
			// Maps slider value v in 0..1 to radians of (90 - 360v): v = 0.25 gives 0, and v = 0.5
			// gives -pi/2 while the label shows "180".
			angle = 0.017453292f * (90 - ((float)e.newValue * 360));
			rotationLabel.setTitle("Rotation " + FMT.format(Math.round((float)e.newValue * 360)), false);
		});
		
		WPanel aButtonPanel = new WPanel(w);
		WHorizontalLayout aButtonLayout = new WHorizontalLayout(aButtonPanel);
		aButtonLayout.alignment = Compass.CENTER;
		aButtonLayout.border = 0;
		aButtonLayout.axisPadding = 0;
		aButtonLayout.cStretch[0] = 0;
		aButtonLayout.cStretch[1] = 0;
		
		WButton aButton = new WButton(w, vrains.defaultFont, null, "N");
		aButton.setPreferredSize(new WCoordinate(57,20));
		// N, E, S and W set the slider to 0, 0.25, 0.5 and 0.75, i.e. 0, 90, 180 and 270 degrees.
		aButton.actionListeners.add((WActionListener)a -> slider.setValue(0, true));
		aButtonPanel.add(aButton);
		
		aButton = new WButton(w, vrains.defaultFont, null, "E");
		aButton.setPreferredSize(new WCoordinate(57,20));
		aButton.actionListeners.add((WActionListener)a -> slider.setValue(0.25f, true));
		aButtonPanel.add(aButton);
		
		aButton = new WButton(w, vrains.defaultFont, null, "S");
		aButton.setPreferredSize(new WCoordinate(57,20));
		aButton.actionListeners.add((WActionListener)a -> slider.setValue(0.5f, true));
		aButtonPanel.add(aButton);
		
		aButton = new WButton(w, vrains.defaultFont, null, "W");
		aButton.setPreferredSize(new WCoordinate(57,20));
		aButton.actionListeners.add((WActionListener)a -> slider.setValue(0.75f, true));
		aButtonPanel.add(aButton);
		
		lRootPanel.add(aButtonPanel);
		
		// cStretch[1] is 1 only for the filler's add, so the filler takes the stretch value,
		// unlike the OK and Cancel buttons after it.
		lRootLayout.cStretch[1] = 1;
			lRootPanel.add(new WFiller(w));
		lRootLayout.cStretch[1] = 0;
		
		// Starts as a disabled "Please Wait" button if the chunk isn't ready; step() enables it
		// and retitles it "OK" later.
		okButton = new WButton(w, vrains.defaultFont, null, isChunkLoaded() ? "OK" : "Please Wait");
		okButton.setEnabled(isChunkLoaded());
		okButton.actionListeners.add(new WActionListener() {
			@Override
			public void actionPerformed(WActionEvent e) {
				// Only flags the capture; the pixels are read in the next render(), where the GL
				// context is in use.
				winProg = 1;
				lFrame.close();
				rFrame.close();
			}
		});
			lRootPanel.add(okButton);
		
		WButton cancelButton = new WButton(w, vrains.defaultFont, null, "Cancel");
		cancelButton.actionListeners.add(new WActionListener() {
			@Override
			public void actionPerformed(WActionEvent e) {
				ex.setPhotoMode(false);
			}
		});
			lRootPanel.add(cancelButton);
		
		lFrame.add(lRootPanel);
		
		//Right dialog
		WPanel rRootPanel = new WPanel(w);
		WVerticalLayout rRootLayout = new WVerticalLayout(rRootPanel);
		rRootLayout.border = 3;
		rRootLayout.axisPadding = 2;
		rRootLayout.cStretch[0] = 1;
		rRootLayout.cStretch[1] = 1;
		
		// rx = 76 + 136 = 212, and rw = 288 - 212 = 76.
		int rx = PHOTO_X0 + PHOTO_WIDTH_PX;
		int rw = 288 - rx;
		
		// Wraps the text to rw minus the border on both sides: 76 - 6 = 70 pixels.
		String rTxt1 = vrains.defaultFont.getConstrainedText("Choose an angle to take a photo of your house " +
				"from, then press OK to win.", rw - rRootLayout.border*2, null);
		WLabel rLabel1 = new WLabel(w, vrains.defaultFont, rTxt1);
		rLabel1.alignment.set(Compass.NORTH);
		rRootPanel.add(rLabel1);
		
		String rTxt2 = vrains.defaultFont.getConstrainedText("Press cancel if you need to go back " +
				"and make changes.", rw - rRootLayout.border*2, null);
		WLabel rLabel2 = new WLabel(w, vrains.defaultFont, rTxt2);
		rLabel2.alignment.set(Compass.SOUTH);
		rRootPanel.add(rLabel2);
		
		rFrame.add(rRootPanel);
		
		//Setup & show frames
		lFrame.setBounds(new WRectangle(0, 0, PHOTO_X0, 162));
		rFrame.setBounds(new WRectangle(rx, 0, rw, 162));
		lFrame.show();
		player.dialogOpened();
		rFrame.show();
		player.dialogOpened();
	}
	
	private boolean isChunkLoaded() {
		// Chunk (0, 24) gates the OK button; a null chunk returns true, so the button can't stay
		// disabled forever.
		Chunk ch = ex.grid.getChunk(0, 24);
		if (ch == null) {
			System.err.println("Warning: Photo chunk is null!");
			return true;
		}
		if (!ch.isLoadedAndSynced() || !ch.isUploaded()) {
			return false;
		}
		return true;
	}
	
	public void step() {
		// Polled every step until the chunk is ready; after that the check is skipped because the
		// button is enabled.
		if (!okButton.isEnabled() && isChunkLoaded()) {
			okButton.setEnabled(true);
			okButton.setTitle("OK", false);
		}
		// The exception is thrown only after a render() has already tried to write the photo.
		if (winProg == 2) {
			throw new WinMinigameException();
		}
	}
	
	public void render() {
		if (winProg == 1) {
			GL3 gl = BogusCore.egl.getGL();
			// Three bytes per pixel, matching the GL_RGB / GL_UNSIGNED_BYTE read below.
			byte[] data = new byte[PHOTO_WIDTH_PX * 162 * 3]; //RGB, 3 bytes per pixel
			gl.glReadBuffer(GL3.GL_COLOR_ATTACHMENT0);
			// Alignment 1 keeps the rows tightly packed, so the index arithmetic (y * width + x) *
			// 3 holds for any width.
			gl.glPixelStorei(GL3.GL_PACK_ALIGNMENT, 1);
			gl.glReadPixels(PHOTO_X0, 0, PHOTO_WIDTH_PX, 162, GL3.GL_RGB, GL3.GL_UNSIGNED_BYTE, ByteBuffer.wrap(data));
			
			//flip vertically and make sky-colored pixels transparent
			ColorF.ColorFMutable cmp = new ColorF.ColorFMutable();
			byte[] raster = new byte[PHOTO_WIDTH_PX * 162 * 4];
			for (int y = 0; y < 162; y++) {
				for (int x = 0; x < PHOTO_WIDTH_PX; x++) {
					int readI = (y * PHOTO_WIDTH_PX + x) * 3;
					// GL row 0 is the bottom of the image, so source row y goes to row 161 - y: y
					// = 0 lands on the last row.
					int alphaI = ((162 - 1 - y) * PHOTO_WIDTH_PX + x) * 4;
					cmp.set(data[readI], data[readI+1], data[readI+2], (byte)0xff);
					// Pixels equal to the sky colour stay all zero in the raster, so they come out
					// fully transparent.
					if (!cmp.equals(ex.skyColor)) {
						raster[alphaI  ] = data[readI  ];
						raster[alphaI+1] = data[readI+1];
						raster[alphaI+2] = data[readI+2];
						raster[alphaI+3] = (byte)0xff;
					}
				}
			}
			data = null;
			BufferedImage bi = new BufferedImage(PHOTO_WIDTH_PX, 162, BufferedImage.TYPE_4BYTE_ABGR);
			bi.getRaster().setDataElements(0, 0, PHOTO_WIDTH_PX, 162, raster);
			raster = null;
			
			final File houseImageFile = getHouseImageFile();
			try (FileOutputStream fos = new FileOutputStream(houseImageFile)) {
				ImageIO.write(bi, "PNG", fos);
				System.out.println("House image successfully captured and written to file " + houseImageFile);
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			
			// Reached even when the write throws IOException, so the win still happens on the next
			// step.
			winProg = 2;
			return;
		}
	}
	
	public static Tex loadHouseTexOrNull(String shortName) {
		File houseImageFile = getHouseImageFile();
		// Returns null until a photo has been written to the save directory.
		if (!houseImageFile.exists()) { return null; }
		return TextureLib.loadTexture(houseImageFile, 1, 1, true, false, Settings.settings.forcePOTS, false, false, false, TextureCompression.NONE, shortName);
	}
	
	public void destroy() {
		// Checks visibility first because the OK button may already have closed both frames.
		if (lFrame.isVisible()) {lFrame.close();}
		if (rFrame.isVisible()) {rFrame.close();}
	}
	
	//--- Static ---
	private static File getHouseImageFile() {
		return new File(Global.SAVE_DIRECTORY, "house.png");
	}
}
