/*
 * Shelf of drawing previews along the bottom of the shop, at most 16 per page. Up and down arrows
 * appear only when there are more drawings than that. step reads hover and clicks against the mask
 * rectangles and hands a clicked drawing to the shop's placeDrawing. render draws each preview
 * over an icon and enlarges whichever rectangle step marked as moused. updateMasks must run after
 * every change to viewing, because both methods index drawings with viewing + i.
 */
package mini.ads;

import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;

import java.awt.Rectangle;

import owg.util.opengl.ColorF;

public class DrawingTab{

	private static final int MAX_DRAWINGS = 16;

	/**
	 * One rectangle per drawing on the current page. Index i stands for drawings[viewing + i].
	 */
	private Rectangle[] mask;
	private final Rectangle up = new Rectangle(646, 438, 24, 16);
	private final Rectangle down = new Rectangle(646, 462, 24, 16);
	/**
	 * Compared by reference in scale and step, so it must hold one of the rectangle instances
	 * themselves.
	 */
	private Rectangle moused;

	private final Drawing[] drawings;
	private int viewing = 0;
	private final boolean pages;

	private final Sprite arrow = new Sprite("arrow");
	private final Sprite icon = new Sprite("icon");

	public DrawingTab(Drawing[] drawings){
		this.drawings = drawings;
		pages = drawings.length > MAX_DRAWINGS;
		updateMasks();
	}

	public void step(){
		moused = null;
		boolean clicked = Input.checkFrameButton(1);
		if(pages){
			if(moused(up)){
				moused = up;
				Ads.me.shop.tooltip("Page Up");
			}else if(moused(down)){
				moused = down;
				Ads.me.shop.tooltip("Page Down");
			}
			if(clicked){
				if(moused == up){
					if(viewing == 0){
						// Going up from the first page wraps to the last one. With 40 drawings,
						// floor(39 / 16) * 16 = 32.
						viewing = (int)(Math.floor((float)(drawings.length - 1) / MAX_DRAWINGS) * MAX_DRAWINGS);
					}else{
						viewing -= MAX_DRAWINGS;
					}
					updateMasks();
				}else if(moused == down){
					// Going down past the end wraps back to page 0.
					viewing += MAX_DRAWINGS;
					if(viewing >= drawings.length){
						viewing = 0;
					}
					updateMasks();
				}
			}
		}
		for(int i = 0; i < mask.length; i++){
			if(moused(mask[i])){
				moused = mask[i];
				Ads.me.shop.tooltip(drawings[viewing + i].getTooltip("\n"));
			}
			if(clicked && moused == mask[i]){
				Ads.me.shop.placeDrawing(drawings[viewing + i]);
				// Stops after one placement, so a single click places one drawing.
				break;
			}
		}
		// While the button is held nothing counts as hovered, so render shows no enlarged slot.
		if(Input.checkButton(1)){
			moused = null;
		}
	}

	public void render(){
		for(int i = 0; i < mask.length; i++){
			render(mask[i], drawings[viewing + i]);
		}
		if(pages){
			renderNoIcon(up, arrow, 0);
			renderNoIcon(down, arrow, 1);
		}
	}

	/**
	 * @return the scale
	 */
	private float render(Rectangle r){
		float baseScale = scale(r);
		float iconScale = baseScale * 1.1f;
		icon.render(0.0, r.x + (r.width / 2), r.y + (r.height / 2), iconScale, iconScale, 0.0f, ColorF.WHITE);
		return baseScale;
	}

	private void render(Rectangle r, Drawing drawing){
		drawing.preview(r.x + (r.width / 2), r.y + (r.height / 2), render(r));
	}

	private void renderNoIcon(Rectangle r, Sprite sprite, int image){
		float s = scale(r);
		sprite.render(image, r.x + (r.width / 2), r.y + (r.height / 2), s, s, 0.0f, ColorF.WHITE);
	}

	private float scale(Rectangle r){
		return moused == r ? 1.1f : 1.0f;
	}

	private boolean moused(Rectangle r){
		if(Ads.me.shop.active() && r.contains(Input.mouseX, Input.mouseY)){
			return true;
		}
		return false;
	}

	private void updateMasks(){
		// The last page can be shorter. With 40 drawings and viewing 32, it gets 8 slots.
		mask = new Rectangle[Math.min(MAX_DRAWINGS, drawings.length - viewing)];
		int x = 8;
		int index = 0;
		for(int i = viewing; i < viewing + mask.length; i++){
			// Slots start at x 8 and step 40. The 16th sits at 608 and ends at 640, left of the
			// arrows at 646.
			mask[index] = new Rectangle(x, 442, 32, 32);
			x += 40;
			index++;
		}
	}
}
