/*
 * Runs the wave sequence through numbered alarms. Alarm 0 respawns the player, or starts Death
 * when lives run out; alarm 2 moves on to the next wave; alarm 3 reveals its text every 30 steps
 * and then starts spawning. Alarms 1, 4 and 5 spawn enemies, eggs and dragons, each setting itself
 * again while any are left. Past the registered Wave values, waves are built from the index.
 * killed counts down enemies plus eggs; reaching zero stops the time bonus, awards its points and
 * sets alarm 2.
 */
package mini.joust;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.DecimalFormat;
import owg.util.data.OwgEnum;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

public class Waves extends OwgEntity2D implements Ephemeral {
	
	/**
	 * Entries are indices into joust.teleportersSorted, taken modulo its size; enemy i uses
	 * pattern[i % length].
	 */
	public static final int[] SPAWN_BLR=new int[]{3,2,1};
	public static final int[] SPAWN_TLRB;
	public static final int[] SPAWN_RRRRLLLL=new int[]{1,1,1,1,2,2,2,2};
	public static final int[] SPAWN_BBTTRRLL;
	public static final int[] SPAWN_B=new int[]{3};
	static {
		SPAWN_TLRB = new int[]{0,2,1,3};
		SPAWN_BBTTRRLL = new int[]{3,3,0,0,1,1,2,2}; 
	}
	
	/**
	 * numEnemies MetalHorses, numEggs eggs and numDragons dragons are spawned; maxBonus is the
	 * number of bonus clocks. The first text line is drawn at full scale and the rest at half.
	 */
	public static class Wave extends OwgEnum<Wave> {
		public static final Wave WAVE1=new Wave(true, 3,SPAWN_BLR,0,0,4,"Survival Wave","Strike enemies from above","Prepare to Joust");
		public static final Wave WAVE2=new Wave(true, 4,SPAWN_TLRB,0,0,4,"Survival Wave","Try not to die","worm food");
		public static final Wave WAVE3=new Wave(true, 0,SPAWN_TLRB,8,0,3,"EGG WAVE","Beware of Dassmann","Extra mans every 5000p");
		public static final Wave WAVE4=new Wave(true, 6,SPAWN_B,0,0,4,"Survival Wave","On the bottom");
		public static final Wave WAVE5=new Wave(true, 4,SPAWN_TLRB,0,1,5,"Survival Wave","STAY AWAY FROM ANGRY","BORGUS HEAD");
		public static final Wave WAVE6=new Wave(true, 8,SPAWN_RRRRLLLL,0,0,7,"Survival Wave","No pts for","reborn riders");
		public static final Wave WAVE7=new Wave(true, 0,SPAWN_TLRB,14,2,4,"ADVANCED EGG WAVE","No pts for","burnt eggs");
		public static final Wave WAVE8=new Wave(true, 10,SPAWN_BBTTRRLL,0,0,10,"Survival Wave","Birds are nerds");
		public static final Wave WAVE9=new Wave(true, 6,SPAWN_BBTTRRLL,8,1,10,"Survival Wave","with eggs too");
		public static final Wave WAVE10=new Wave(true, 0,SPAWN_BBTTRRLL,30,3,5,"BOSS EGG WAVE");
		int numEnemies;
		int[] spawnPattern;
		int numEggs;
		int numDragons;
		String[] text;
		int maxBonus;
		public Wave(boolean register, int numEnemies, int[] spawnPattern, int numEggs, int numDragons, int maxBonus, String... text) {
			super(register);
			this.numEnemies=numEnemies;
			this.spawnPattern=spawnPattern;
			this.numEggs=numEggs;
			this.numDragons=numDragons;
			this.maxBonus=maxBonus;
			this.text=text;
		}
	}
	
	public static final DecimalFormat SECONDS_FORMAT=new DecimalFormat("0.0");

	public final Joust joust;
	
	/**
	 * Starts at -1, so the first alarm 2 raises it to 0 and picks WAVE1.
	 */
	int waveIndex;
	Wave currentWave;
	int enemiesToSpawn;
	int eggsToSpawn;
	int remainingKills;
	
	Tex clock;
	
	boolean countTime;
	int maxBonus;
	/**
	 * Clocks of time bonus left; drops by 2/900 per step while countTime is set, which is one
	 * clock per 450 steps.
	 */
	double bonus;
	int dragonsToSpawn;
	
	/**
	 * 0 hides the text; otherwise it is how many text lines are shown, raised by alarm 3.
	 */
	byte drawText;
	
	// For selecting platforms to spawn eggs on (separate from teleporter scan)
	int eggScan;
	
	public Waves() {
		super(new V2D(), -100);
		waveIndex=-1;
		countTime=false;
		drawText=0;
		eggScan=0;
		joust=Joust.instance(Joust.class);
		clock=TextureLib.tex("clock");
		alarm[0]=60; // Initial player spawn
		alarm[2]=60; // Initial wave countdown
	}
	
	@Override
	protected void alarmTriggered(int n) {
		if (n==0) { // Respawn
			if (joust.lives>=0) {
				// The player appears at an offset of (16,-16) from the first sorted teleporter.
				final Teleporter theTp=joust.teleportersSorted.get(0);
				new Player(theTp.pos.clone().add(16,-16));
			} else {
				// Game over: every wave alarm is cleared so nothing more spawns.
				joust.death=new Death();
				drawText=0;
				maxBonus=0;
				countTime=false;
				alarm[1]=0; // Wave spawns
				alarm[2]=0; // Next wave
				alarm[3]=0; // Wave text
				alarm[4]=0; // Egg spawns
				alarm[5]=0; // Dragon spawn		
			}
		} else if (n==1) { // Spawn enemies
			// Counts up from 0 as enemiesToSpawn counts down; with 4 enemies, the calls use 0, 1,
			// 2 and 3.
			final int enemyIndex=currentWave.numEnemies-enemiesToSpawn;
			enemiesToSpawn--;
			final Teleporter theTp=joust.teleportersSorted.get(currentWave.spawnPattern[enemyIndex%currentWave.spawnPattern.length]%joust.teleportersSorted.size());
			// The flag is true for the first 3-waveIndex/3 enemies: three in waves 0 to 2, two in
			// 3 to 5, one in 6 to 8, and none from 9 on.
			new MetalHorse(theTp.pos.clone().add(16,-16),enemyIndex<3-waveIndex/3);
			if (enemiesToSpawn>0) alarm[1]=60;
		} else if (n==2) { // Next Wave
			waveIndex++;
			// Dassmann is made once, at the lava's position, when index 2 (WAVE3) starts.
			if (waveIndex==2) {
				new Dassmann(joust.lava.pos.clone());
			}
			if (waveIndex<Wave.getNumValues(Wave.class)) {
				currentWave = Wave.getValue(Wave.class, waveIndex);
			} else {
				// With ten registered values, index 10 gives 13 enemies, 3 dragons, 0 eggs and
				// "Infinity Wave 1"; odd indices get no dragons, and index 22 gives 25 enemies, 9
				// dragons and 4 eggs.
				final int enemies=3+waveIndex;
				final int dragons=(waveIndex%2)!=0?0:(6+waveIndex-Wave.getNumValues(Wave.class))/2;
				final int eggs=2*Math.max(0,waveIndex-20);
				currentWave = new Wave(false,enemies,SPAWN_TLRB,eggs,dragons,10,"Infinity Wave "+(waveIndex-Wave.getNumValues(Wave.class)+1));
			}
			enemiesToSpawn=currentWave.numEnemies;
			eggsToSpawn=currentWave.numEggs;
			dragonsToSpawn=currentWave.numDragons;
			// Every egg spawned is an extra enemy, just to check for wave completion
			remainingKills=currentWave.numEnemies+currentWave.numEggs;
			drawText=1;
			alarm[3]=30;
		} else if (n==3) { // Draw text and eventually spawn enemies
			drawText++;
			// drawText goes from 2 to 6 over five triggers, each 30 steps apart, so spawning
			// begins 150 steps after the wave starts, with at most five lines shown.
			if (drawText>5) {
				maxBonus=currentWave.maxBonus;
				bonus=maxBonus;
				drawText=0;
				countTime=true;
				// Calls the handlers directly, so the first enemy and the first egg appear at
				// once; the rest follow every 60 and every 8 steps.
				if (enemiesToSpawn>0) alarmTriggered(1);
				if (eggsToSpawn>0) alarmTriggered(4);
				// The first dragon comes 120 steps later and each further one 600 steps after
				// that.
				if (dragonsToSpawn>0) alarm[5]=2*60;
			} else {
				alarm[3]=30;
			}
		} else if (n==4) { // Spawn egg
			Audio.play("egg2", null, 0.5f, null, 0.975+0.05*Math.random());
			eggsToSpawn--;
			final Platform[] plats = joust.getAllIndividuals(Platform.class);
			Platform p;
			// Scan platforms until one high enough and not marked NOEGG
			do {
				p = plats[eggScan];
				// Steps by five to spread eggs across platforms (by one when the count is a multiple
				// of five); loops forever if no platform is above y 320 without NOEGG.
				eggScan=(eggScan+(plats.length%5==0?1:5))%plats.length;
			} while (!(p.pos.y()<10*32) || p.getName().contains("NOEGG"));
			// The egg sits 12 above the platform position, at a random x offset between 10 and 22.
			new Egg(p.pos.clone().add(10+Math.random()*12,-12),V2D.ZERO);
			if (eggsToSpawn>0) alarm[4]=8;
		} else if (n==5) { // Spawn dragon
			dragonsToSpawn--;
			V2D ref;
			final Player p = joust.getIndividual(Player.class);
			// Aims from the mounted, fully spawned player if there is one, or else from a random
			// point.
			if (p!=null && p.spawning==0 && p.rider) ref=p.pos;
			else ref=new V2D(joust.width()*Math.random(),joust.height()*Math.random());
			final V2D target=new V2D();
			if (ref.x()<joust.width()/2) target.p[0]=-32;
			else target.p[0]=joust.width()+32;
			// Mirrors ref vertically, then moves it to the other half if it is within 128 of ref,
			// and clamps it. With height 480 and ref y 250, 278 becomes 32.
			target.p[1]=48+joust.height()-ref.p[1];
			if (Math.abs(target.p[1]-ref.p[1])<4*32) {
				if (ref.p[1]<joust.height()/2) target.p[1]=joust.height()-96;
				else target.p[1]=32;
			}
			target.p[1]=Calc.limit(target.p[1],32.0,joust.height()-5*16);
			new Dragon(target);
			if (dragonsToSpawn>0) alarm[5]=10*60;
		}
	}

	public void step() {
		super.step();
		// Runs only between the start of spawning and the last kill.
		if (countTime) bonus-=2/900d;
	}
	
	public void render() {
		if (drawText>0) {
			joust.font.setColor(Joust.TEXT_COLOR);
			for (int i=0;i<currentWave.text.length && i<drawText;i++) {
				final float s=i==0?1f:0.5f;
				joust.font.render(BogusCore.egl, currentWave.text[i], joust.width()/2, (i>0?56:48)+i*16, Compass.CENTER, s,s, 0);
			}
		}
		if (countTime && maxBonus>0) {
			drawBonus(joust.width()/2,joust.height()-10, Compass.CENTER, 1);
		} else if (alarm[2]>0 && maxBonus>0) {
			joust.font.setColor(Joust.TEXT_COLOR);
			String str=" = "+getBonusPoints()+"p Time Bonus";
			final int ww=getBonusWidth();
			final int ew=(int) (joust.font.getStringWidth(str)*0.5d);
			final int x0=(joust.width()-ew-ww)/2;
			final int y0=6*16;
			drawBonus(x0,y0,Compass.WEST,0.5f);
			joust.font.render(BogusCore.egl, str, x0+ww, y0, Compass.WEST, 0.5f,0.5f, 0);
		}
	}
	
	private int getBonusPoints() {
		// With bonus 1.3, ceil(2.6)=3 gives 150 points; a bonus at or below zero gives 0.
		return (int) Math.max(0,50*Math.ceil(bonus*2)); // 50 points per half clock
	}
	
	private int getBonusWidth() {
		return clock.width*maxBonus;
	}
	
	/**
	 * Shifts the anchor by the orientation's dx and dy times the row size. A clock is full (2) if
	 * more than half of it is left, half (1) if any is left, and empty (0) otherwise; with bonus
	 * 2.3, that gives 2, 2, 1, 0.
	 */
	private void drawBonus(float x,float y,final Compass orientation,final float scale) {
		BogusCore.egl.setColor(ColorF.WHITE);
		final int w=getBonusWidth();
		final int h=clock.height;
		final V2D p=new V2D(x,y);
		p.p[0]-=orientation.dx*w*scale;
		p.p[1]-=orientation.dy*h*scale;
		for (int i=0;i<maxBonus;i++) {
			final int img;
			if (bonus-i>0.5) img=2;
			else if (bonus-i>0) img=1;
			else img=0;
			drawTexture(clock,img,p,Compass.NORTHWEST,scale,scale,0);
			p.p[0]+=scale*clock.width;
		}
	}

	/**
	 * Each call counts one kill; only the call that brings the count to exactly zero ends the
	 * wave.
	 */
	public void killed(OwgEntity2D e) {
		remainingKills--;
		if (remainingKills==0) {
			countTime=false;
			// The next wave starts 90 steps later after a wave with bonus clocks, and 60 steps
			// later otherwise.
			alarm[2]=(short) (maxBonus>0?90:60);
			final int points=getBonusPoints();
			if (points>0) joust.addPts(points);
		}
	}
}
