package owg.util.editor2d.modes;

import owg.util.Calc;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;
import owg.util.opengl.EGL;
import owg.util.opengl.ImmediateModeWrapper;
import owg.util.opengl.TTFFontRenderer;

public class RotaryMenu {
	
	public static interface Option{
		public double getAngle();
		public double getRadianThreshold();
		public Character getMnemonic();
		public ColorF getBackgroundColor(boolean isSelected);
		public void renderText(TTFFontRenderer font, float textX, float textY, boolean isSelected);
	}
	
	public static <T extends Option> T getSelectedOption(Editor2D editor, V2D origin, T[] options){
		if(options==null) return null;
		V2D mouse=editor.eventHandler().getMousePosition(true);
		double radian=Calc.dir(origin.x(),origin.y(),mouse.x(),mouse.y());
		// Thresholds increase around the circle, so the first option whose upper bound exceeds the
		// mouse direction owns that sector; a direction at or past the last threshold returns
		// null.
		for(T option:options) if(radian<option.getRadianThreshold()) return option;
		return null;
	}
	
	public static <T extends Option> T getSelectedOption(char mnemonic, T[] options){
		if(options==null) return null;
		for(T option:options) if(option.getMnemonic()!=null&&option.getMnemonic()==mnemonic) return option;
		return null;
	}
	
	public static void render(EGL<?> egl, Editor2D editor, Option[] options, Option selected, V2D origin){
		ImmediateModeWrapper<?> im=egl.immediateMode();
		V2D cameraTopLeft=editor.camera.pos;
		V2D cameraBottomRight=editor.camera.pos.clone().add(editor.camera.size);
		double diag=editor.camera.size.manLen();
		TTFFontRenderer font=editor.getFont();
		for(int i=0;i<options.length;++i){
			Option option=options[i];
			final boolean isSelected=option==selected;
			egl.setColor(option.getBackgroundColor(isSelected));
			
			final double angle=option.getAngle(),radianThreshold=option.getRadianThreshold();
			final double w,h;
			// w and h are the distances from the origin to the view edges in the direction the
			// option faces; y grows downward, so angles below pi point up.
			if(angle>Math.PI/2&&angle<1.5*Math.PI) w=origin.x()-cameraTopLeft.x();
			else w=cameraBottomRight.x()-origin.x();
			if(angle<Math.PI) h=origin.y()-cameraTopLeft.y();
			else h=cameraBottomRight.y()-origin.y();
			final V2D n=new V2D(Math.cos(angle),-Math.sin(angle));
			final double fracX=n.dot(1, 0),fracY=n.dot(0, 1);
			final double hr = fracX==0?Double.MAX_VALUE:w/Math.abs(fracX);
			final double vr = fracY==0?Double.MAX_VALUE:h/Math.abs(fracY);
			// Text is placed two thirds of the way to the nearest view edge along the option's
			// direction; an axis-aligned direction ignores the edge it never reaches.
			final double r=Math.min(hr,vr)*0.667;
			
			// Calc.cyclic wraps index -1 to the last option, so the first sector spans from the
			// last threshold to its own.
			final double previousRadianThreshold=options[Calc.cyclic(i-1,options.length)].getRadianThreshold();
			// fan of vertices covering the option's sector
			im.glBegin(
				false,
				6,2,false,0,0
			);
			im.glVertex2d(origin.x(), origin.y());
			final double aSpan=Calc.dirDiff(radianThreshold,previousRadianThreshold);
			// About one segment per quarter turn of span, at least one; e.g. a span of pi gives 4
			// segments. Edges reach diag, the view's Manhattan size, so sectors always cover the
			// view.
			final int N=(int)Math.max(1.0,aSpan*4.0/Math.PI);
			for(int j=0;j<=N;++j){
				double a=radianThreshold+aSpan*j/N;
				im.glVertex2d(origin.x()+Math.cos(a)*diag, origin.y()-Math.sin(a)*diag);
			}
			im.glEnd();

			final float textX=(float)(origin.x()+n.x()*r);
			final float textY=(float)(origin.y()+n.y()*r);
			font.begin(egl);
			option.renderText(font,textX,textY,isSelected);
			font.end();
		}
	}
	
	/** Creates the i'th option with the given angle and radian threshold. **/
	public static interface OptionFactory<T extends Option>{
		public T makeOption(int i, double angle, double radianThreshold);
	}
	/** Make an option for all provided entries in {@code options} using the {@link OptionFactory}.
	 * Note that the options are too be provided sequentially around the circle, starting from the right side of the circle (x==1, y==0)
	 * @return the first argument, for inline usage. **/
	public static <T extends Option> T[] makeOptions(OptionFactory<T> factory, T[] options){
		// With 4 options the increment is pi/2; option 0 has angle pi/4 and threshold pi/2, and
		// the last threshold is 2 pi. An empty array returns unchanged.
		final double increment=Math.PI*2/options.length;
		double threshold=0.0;
		for(int i=0;i<options.length;++i){
			double angle=threshold+increment/2;
			threshold+=increment;
			options[i]=factory.makeOption(i,angle,threshold);
		}
		return options;
	}
	
	/** Return a mnemonic of the i'th option, where i is zero-based.
	 * @return the null character if i is out of range. **/
	public static char getMnemonic(int i){
		// Order is 1-9, 0, a-z, A-Z: 62 mnemonics, after which 0 means none.
		if(i<10) return (char)('1'+i);
		if(i==10) return (char)'0';
		if(i<10+26) return (char)('a'+(i-10));
		if(i<10+26+26) return (char)('A'+(i-10-26));
		return 0;
	}

	/** Clamps the position of the object to the camera view; clamps records whether the position was clamped.
	 * @param edge distance from the edge of the screen to the RotaryMenu origin point at closest. **/
	public static V2D clampPosition(Editor2D editor,Placeable2D obj,double edge,byte[] clamps){
		V2D c=new V2D(obj.getX(),obj.getY());
		// clamps[0] is set when either axis was limited; edge is in world units.
		c.p[0]=Calc.limit(c.p[0],editor.camera.pos.x()+edge,editor.camera.pos.x()+editor.camera.size.x()-edge,clamps,(byte)0);
		c.p[1]=Calc.limit(c.p[1],editor.camera.pos.y()+edge,editor.camera.pos.y()+editor.camera.size.y()-edge,clamps,(byte)0);
		return c;
	}
}
