/*
 * A banner that slides in from the left of the camera at 8 units per step. If the prevLevel
 * setting is non-empty, the banner is hidden and calls bridge.prev() as soon as it reaches the
 * centre. Otherwise, on arrival it stops the music, plays a sound, and shows a single full-width
 * "Continue" strip at the bottom that calls prev when clicked with button 1.
 */
package mini.bridge;

import audio.Audio;

import bogus.core.BogusCore;

import mini.owg.OwgEntity2D;

import owg.util.Calc;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Win2 extends OwgEntity2D implements Ephemeral{
	Bridge bridge=Bridge.instance(Bridge.class);
	double ocamp;
	double shk;
	boolean hover;
	public Win2(InstanceList list){
		super(list, startPos(), -12, 0);
		texture=TextureLib.tex("win");
		orientation=Compass.WEST;
		xScale=1;
		yScale=.5F;
		speed.p[0]=8;
		ocamp=bridge.camera.pos.y();
		shk=1;
		hover=false;
		imageSpeed=0;
		// Hidden when there is a previous level, because arrival then leads straight to it.
		if (!bridge.getSettings().prevLevel.get().isEmpty())
			setVisible(false);
	}
	private static V2D startPos(){
		Camera2D cam=Bridge.instance(Bridge.class).camera;
		// Starts one camera width to the left, 32 units above the camera's vertical middle.
		return cam.pos.clone().add(-cam.size.x(),cam.size.y()/2-32);
	}
	@Override public void step(){
		super.step();
		Camera2D cam=bridge.camera;
		double tx=cam.pos.x()+cam.size.x()/2-getWidth()/2;
		// True only on the arrival step: afterwards pos equals tx exactly, so this test fails.
		if (pos.p[0]>tx){
			Audio.stopMusic(3);
			// Speed is still nonzero only on the arrival step, so the sound plays or prev is
			// called once.
			if (!speed.isZero()){
				if (!bridge.getSettings().prevLevel.get().isEmpty()){
					bridge.prev();
					return;
				}
				Audio.play("molestorE",null,1,null,1);
			}
			pos.p[0]=tx;
			speed.set(0, 0);
			cam.pos.y(ocamp);
			// Shows frame 2, where Win shows frame 1.
			imageIndex=2;
		}else
		if (speed.p[0]<0)
			cam.pos.y(ocamp+shk*(-8+Calc.patrol(Bridge.instance().fourstage*32/3,16)));
		shk=Math.max(0,shk-3/270d);
		
		hover=false;
		if (speed.p[0]==0){
			V2D cur=bridge.cursor;
			// The whole bottom strip, 64 units tall, is a single button.
			if (cur.y()>cam.pos.y()+cam.size.y()-64){
				hover=true;
			}
		}
		if (hover&&bridge.input.checkFrameButton(1)){
			bridge.prev();
		}
	}
	
	@Override public void render(){
		super.render();
		if (speed.p[0]==0){
			Camera2D cam=bridge.camera;
			if (hover){
				bridge.bridgeEditor.font.setColor(ColorF.WHITE);
				BogusCore.egl.setColor(ColorF.DKGRAY);
			}else{
				bridge.bridgeEditor.font.setColor(BridgeEditor.FONT_COLOR);
				BogusCore.egl.setColor(ColorF.GRAY);
			}
			BogusCore.egl.disableTexture();
			BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
			BogusCore.egl.nwSquare.render(cam.pos.clone().add(0,cam.size.y()-64),cam.size.x(),64,1);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			
			bridge.bridgeEditor.font.render(BogusCore.egl,"Continue",(float)(cam.pos.x()+cam.size.x()/2), (float)(cam.pos.y()+cam.size.y()-32),Compass.CENTER);
			
		}
	}
}
