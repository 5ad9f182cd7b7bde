/*
 * Horizontal slider, 160 pixels wide, that edits one numeric property of a PlacedDrawing. The
 * constructor reads the starting value and picks a range from the ChangeType. step claims the
 * shop's focusedProperty when pressed and keeps updating the value while button 1 is held. render
 * draws the bar through getPercentage, and getChange returns the result.
 */
package mini.ads;

import bogus.userInput.Input;

import java.awt.Rectangle;

public class DragProperty extends Property{

	/**
	 * Range bounds. current can only leave them if the starting value read from the target was
	 * already outside.
	 */
	private final double min;
	private final double max;

	private double current;

	private ButtonState state = ButtonState.NEUTRAL;

	public DragProperty(double x, double y, PlacedDrawing target, ChangeType type){
		super(x, y, target, type, new Rectangle((int)x, (int)y, 160, 18));
		if(type == ChangeType.ALPHA){
			current = target.getAlpha();
			min = 0;
			max = 1;
		}else if(type == ChangeType.BIG_SCALE){
			current = target.getScale().z();
			min = 0;
			max = 4;
		}else if(type == ChangeType.X_SCALE){
			current = target.xscale;
			min = -1;
			max = 1;
		}else if(type == ChangeType.Y_SCALE){
			current = target.yscale;
			min = -1;
			max = 1;
		}else if(type == ChangeType.ROTATION){
			current = target.angle;
			min = 0;
			max = 6.29;
		}else if(type == ChangeType.FONT_SIZE){
			current = ((FontDrawing)target.getDrawing()).getSize();
			min = 5;
			max = 144;
		}else{
			min = 0;
			max = 1;
		}
	}

	private void getPercentFromMouse(){
		// Mouse offset over the 160-pixel width, clamped to 0..1. With x = 100 and mouseX = 180
		// this gives 0.5.
		getValueFromPercentage(Math.max(0, Math.min(1, (float)(Input.mouseX - x) / 160f)));
	}

	private void getValueFromPercentage(float percent){
		double size = max - min;
		// Linear map. For ROTATION, 0.5 gives 0 + 0.5 * 6.29 = 3.145.
		current = min + (percent * size);
	}

	private float getPercentage(){
		double adjust = -min;
		// Equals (current - min) / (max - min). For X_SCALE, current 0 gives (0 + 1) / (1 + 1) =
		// 0.5.
		return (float)((current + adjust) / (max + adjust));
	}

	@Override
	public void step(){
		boolean isMe = Ads.me.shop.focusedProperty == this;
		// The slider reacts only while it owns focus, or while nothing or a text property is
		// focused, so two sliders never drag at once.
		boolean isNull = Ads.me.shop.focusedProperty == null || Ads.me.shop.focusedIsString();
		if((isMe || isNull) && Ads.me.shop.active()){
			boolean moused = getMoused() == 0;
			boolean click = Input.checkButton(1);
			if(isMe){
				// Releasing the button drops focus and restores the normal cursor.
				if(!click){
					Ads.me.shop.setFocusedProperty(null);
					Ads.me.shop.setMouse(Ads.me.shop.MOUSE);
				}else{
					getPercentFromMouse();
				}
			}else if(moused){
				// Only a new press this frame starts a drag. Holding the button while sliding over
				// the bar does not.
				if(Input.checkFrameButton(1)){
					Ads.me.shop.setMouse(Ads.me.shop.HORIZONTAL);
					Ads.me.shop.setFocusedProperty(this);
					state = ButtonState.PUSHED;
					getPercentFromMouse();
				}else{
					state = ButtonState.OVER;
				}
			}else{
				state = ButtonState.NEUTRAL;
			}
		}else{
			state = ButtonState.NEUTRAL;
		}
	}

	@Override
	public void render(){
		String value = new String(current + "");
		// Cuts the value text to 5 characters, so 0.123456 shows as 0.123.
		String shortValue = value.substring(0, Math.min(5, value.length()));
		Rectangle r = buttonLocation[0];
		BoguShop.button(r.x, r.y, r.width, r.height, type.name + ": " + shortValue, state, getPercentage());
	}

	@Override
	public int getHeight(int padding){
		return 18 + padding;
	}

	@Override
	public Change getChange(){
		return new Change(type, (float)current);
	}

	@Override
	public void receiveTyped(char c){}

	@Override
	public void backspace(){}

}
