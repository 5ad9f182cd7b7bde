/*
 * A victory banner that slides in from the right of the camera at 8 units per step and shakes the
 * camera vertically while it moves. Once it stops at the centre, it launches random fireworks and
 * shows a 64-unit strip at the bottom split into two halves. Pressing button 1 over the left half
 * returns to editing; over the right half it goes to the next level.
 */
package mini.bridge;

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

public class Win extends OwgEntity2D implements Ephemeral{
	Bridge bridge=Bridge.instance(Bridge.class);
	/**
	 * Camera y when the banner was created; the shake is applied around it and it is restored when
	 * the banner arrives.
	 */
	double ocamp;
	/**
	 * Shake amplitude; it falls from 1 to 0 over 90 steps, at 3/270 per step.
	 */
	double shk;
	/**
	 * -1 means nothing is hovered, 0 the left (edit) half, 1 the right (next) half.
	 */
	int hover;
	public Win(InstanceList list){
		super(list, startPos(), -12, 0);
		texture=TextureLib.tex("win");
		orientation=Compass.WEST;
		xScale=1;
		yScale=.5F;
		speed.p[0]=-8;
		ocamp=bridge.camera.pos.y();
		shk=1;
		hover=-1;
		imageSpeed=0;
	}
	private static V2D startPos(){
		Camera2D cam=Bridge.instance(Bridge.class).camera;
		// Starts one camera width to the right, 32 units above the camera's vertical middle.
		return cam.pos.clone().add(cam.size.x(),cam.size.y()/2-32);
	}
	@Override public void step(){
		super.step();
		Camera2D cam=bridge.camera;
		// The x position that centres the sprite horizontally in the camera.
		double tx=cam.pos.x()+cam.size.x()/2-getWidth()/2;
		// Arrival: the banner stops at the centre, the camera y is restored, and frame 1 is shown.
		if (pos.p[0]<tx){
			pos.p[0]=tx;
			speed.set(0, 0);
			cam.pos.y(ocamp);
			imageIndex=1;
		}else
		if (speed.p[0]<0)
			cam.pos.y(ocamp+shk*(-8+Calc.patrol(Bridge.instance().fourstage*32/3,16)));
		// While the banner moves left, the camera y is ocamp plus (-8 plus the patrol value)
		// scaled by shk, so the shake fades as shk decays.
		shk=Math.max(0,shk-3/270d);
		
		hover=-1;
		if (speed.p[0]==0){
			V2D cur=bridge.cursor;
			if (cur.y()>cam.pos.y()+cam.size.y()-64){
				if (cur.x()<cam.pos.x()+cam.size.x()/2)
					hover=0;
				else
					hover=1;
			}
			// On average one firework every 90 steps, spawned at the bottom centre of the camera.
			if (Math.random()<2/180d)
				new Firework(list, cam.pos.clone().add(cam.size.x()/2,cam.size.y()));
		}
		if (hover!=-1&&bridge.input.checkFrameButton(1)){
			if (hover==0)
				bridge.bridgeEditor.edit();
			else
				bridge.next();
		}
	}
	
	@Override public void render(){
		super.render();
		// The buttons are drawn only once the banner has stopped, the same condition under which
		// hover is updated.
		if (speed.p[0]==0){
			Camera2D cam=bridge.camera;
			// The hovered half gets white text on a dark gray strip; the other half keeps the
			// editor font colour on gray.
			if (hover==0){
				bridge.bridgeEditor.font.setColor(ColorF.WHITE);
				BogusCore.egl.setColor(ColorF.DKGRAY);
			}else{
				bridge.bridgeEditor.font.setColor(BridgeEditor.FONT_COLOR);
				BogusCore.egl.setColor(ColorF.GRAY);
			}
			BogusCore.egl.disableTexture();
			BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
			BogusCore.egl.nwSquare.render(cam.pos.clone().add(0,cam.size.y()-64),cam.size.x()/2,64,1);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			
			bridge.bridgeEditor.font.render(BogusCore.egl,"Return to editing",(float)(cam.pos.x()+cam.size.x()/4), (float)(cam.pos.y()+cam.size.y()-32),Compass.CENTER);
			
			
			if (hover==1){
				bridge.bridgeEditor.font.setColor(ColorF.WHITE);
				BogusCore.egl.setColor(ColorF.DKGRAY);
			}else{
				bridge.bridgeEditor.font.setColor(BridgeEditor.FONT_COLOR);
				BogusCore.egl.setColor(ColorF.GRAY);
			}
			BogusCore.egl.disableTexture();
			BogusCore.egl.setBlendMode(BlendMode.REVERSE_MULTIPLY);
			BogusCore.egl.nwSquare.render(cam.pos.clone().add(cam.size.x()/2,cam.size.y()-64),cam.size.x()/2,64,1);
			BogusCore.egl.setBlendMode(BlendMode.NORMAL);
			
			bridge.bridgeEditor.font.render(BogusCore.egl,"Go to next level",(float)(cam.pos.x()+cam.size.x()*3/4), (float)(cam.pos.y()+cam.size.y()-32),Compass.CENTER);
			
			// Hands colouring back to the editor's colour producer after the fixed colours set
			// above.
			bridge.bridgeEditor.font.setColorProducer(bridge.bridgeEditor.hcp);
		}
	}
}
