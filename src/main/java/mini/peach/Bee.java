/*
 * Spawns small swarms of bees that drift left across the screen with random jitter. Clicking a bee
 * swats it: the plant's happiness rises and a Happy is spawned, then the bee shrinks and flies to
 * a fixed point before removing itself. Bees that leave the left edge unswatted are removed as
 * well.
 */
package mini.peach;

import audio.Audio;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Mask;
import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

import owg.util.Calc;
import owg.util.euclidian.Compass;

public class Bee extends Entity{
	private double spd = 10;
	public static final double toX =500, toY =320;
	private boolean dead = false;
	public Bee(){
		// Starts at the right edge at a random height. The extra bees use the two-argument
		// constructor, so the loop sound starts only once per swarm.
		this(864,86+Calc.random(400));
		Audio.loop("bees", null, 1, null, 1);
		int rpt = (int)Calc.random(3);
		for(int i =0; i<rpt; i++)
			new Bee(x+i*200, y+Calc.rangedRandom(50));
	}
	public Bee(double x, double y){
		super(x, y);
		sprite = new Sprite("bee");
		mask = new Mask(sprite);
		sprite.setOrigin(Compass.WEST);
		imageSpeed = .5f+(float)Calc.random(1);
		xscale = .125f+(float)Calc.random(.2);
		this.yscale = xscale;
		hspeed = -(3+Calc.random(5.5));
		setDepth(-50);
	}
	
	public void destroy(){
		Audio.getClip("bees").stop();
		super.destroy();
	}
	public void step(){
		if(dead){
			xscale*=.98f;
			yscale = xscale;
			x = Calc.approachDiv(x, toX, spd)+Calc.rangedRandom(.2);
			y = Calc.approachDiv(y, toY, spd)+Calc.rangedRandom(.2);
			spd = Calc.approachDiv(spd, 2, 5);
			double dist = Calc.dist(x, y, toX, toY);
			if(dist<1){
				destroy();
			}
		}else{
			x+= hspeed+Calc.rangedRandom(1);
			y+=Calc.rangedRandom(1);
			if(Peach.me.god.clicked(this, 2)){
				dead= true;
				Sound.playPitched("swat");
				Peach.me.plant.happy+=.1;
				new Happy(x, y);
			}else if(x<-256*xscale){
				destroy();
			}
		}
		imageSingle = (imageSingle+imageSpeed)%2;
	}
}
