/*
 * A house that appears and is built in seven stages. Its first alarm, delayed according to its x
 * position, starts the build. After that, each later alarm or a click while building adds one
 * stage, and the final stage raises plant happiness and spawns a Happy. A squash factor eases back
 * to 1 after every stage.
 */
package mini.peach;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Rotateable2D;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class House extends Entity implements Placeable2D, Rotateable2D,
	Scaleable2D {
	private boolean building;
	private float multiply = 1;

	public House(V2D pos, float xscale, float yscale, float angle, int depth){
		super(pos.x(), pos.y(), 1);
		sprite = new Sprite("house");
		mask = new Mask(sprite);
		this.xscale = xscale;
		this.yscale = yscale;
		this.angle = angle;
		building = false;
		imageSingle = 0;
		setDepth(depth);
		// For example, a house at x = 100 starts after 2000 + 660 = 2660 steps, so houses further
		// right start later.
		alarm[0] = 2000+(int)(pos.x()*6.6);
	}
	public void alarmEvent(int i){
		if(i==0){
			if(imageSingle<6){
				if(!building){
					multiply = 1.25f;
					building = true;
					Sound.playPitched("build");
				}else{
					build();
				}
				// The random range shrinks with each stage; at stage 5 it is 2000 − 2000 = 0.
				alarm[0] = 1200+(int)Calc.random(2000-imageSingle*400);
			}
		}
	}
	public void build(){
		if(imageSingle<6){
			imageSingle+=1;
			multiply = 1.25f;
			if(imageSingle ==6){
				Peach.me.plant.happy+=.2;
				Sound.playPitched("completebuild");
				Sound.playPitched("fuck");
				new Happy(this.x, this.y);
			}else{
				Sound.playPitched("build");
			}
		}
	}
	public void step() {
		multiply = Calc.approachDiv(multiply, 1, 5);
		alarmStep();
		if(building){
			if(imageSingle<6){
				if(Peach.me.god.clicked(this, 2)){
					build();
				}
			}
		}
	}

	public void render() {
		boolean p = Peach.me.editor.isEditingEnabled();
		float img = imageSingle;
		if(p){
			img=6;
		}
		if(p||building){
			// A multiply of 1.25 gives 0.75 of the width and about 1.56 of the height, a squash
			// that eases away over the following steps.
			sprite.render(img, x, y, xscale*(2-multiply), yscale*(multiply * multiply), angle, ColorF.WHITE);
		}
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float newAngle, boolean tentative) {
		angle = newAngle;
	}

	public void setScale(float newXScale, float newYScale, boolean tentative) {
		xscale = newXScale;
		yscale = newYScale;
	}

	public float getXScale() {
		return xscale;
	}

	public float getYScale() {
		return yscale;
	}

}
