/*
 * Each constant is one pet pose. It picks a subimage index in the body, eye, decoration and hat
 * sprite strips, plus pixel offsets for the eye and decoration layers. Character.render finds a
 * pose by its position in ANIMS and draws each layer with these indices.
 */
package mini.pet;

import java.awt.Point;

public enum Anim {
	IDLE1(0,0,0,0),
	IDLE2(1,0,0,0,new Point(0,-1),new Point(0,-1)),
	
	STAND_HAPPY1(1,3,1,0,new Point(0,-1),new Point(0,-1)),
	STAND_HAPPY2(1,3,1,1,new Point(0,-1),new Point(0,-1)),
	
	JUMP_HAPPY1(2,3,1,0),JUMP_HAPPY2(2,3,1,1),
	
	SAD1(3,1,0,2),
	SAD2(4,1,2,2,new Point(-1,0),Pet.ZERO),
	MAD1(3,4,0,0),
	MAD2(4,4,2,2,new Point(-1,0),Pet.ZERO),
	SURPRISE1(4,2,0,0,new Point(-1,0),Pet.ZERO),SURPRISE2(2,2,1,1),
	
	
	EAT1(1,1,0,0),EAT2(4,1,1,0,new Point(-1,0),Pet.ZERO),
	
	SIT_IDLE(5,0,3,3,new Point(-6,7),Pet.ZERO),
	SIT_CLOSED(5,1,3,3,new Point(-6,7),Pet.ZERO),
	SIT_SURPRISED(5,2,3,3,new Point(-6,7),Pet.ZERO),
	SIT_HAPPY(5,3,3,3,new Point(-6,7),Pet.ZERO),
	SIT_ANGRY(5,4,3,3,new Point(-6,7),Pet.ZERO)

	;
	final Point eyeOffset,decoOffset;
	final int body,eye,deco,hat;
	
	/**
	 * Poses given without offsets use Pet.ZERO for both the eye and decoration layers.
	 */
	Anim(int body,int eye,int deco,int hat){
		this(body,eye,deco,hat,Pet.ZERO,Pet.ZERO);
	}
	
	Anim(int body,int eye,int deco,int hat,Point eyeOffset,Point decoOffset){
		this.body=body;this.eye=eye; this.deco=deco;this.hat=hat;
		this.eyeOffset=eyeOffset;this.decoOffset=decoOffset;
	}
	
	static final Anim[] ANIMS=values();
	/**
	 * SMALL equals the pose count, which is also the first subimage that Character draws with the
	 * half-size sprites.
	 */
	public static final int SMALL=ANIMS.length;
}
