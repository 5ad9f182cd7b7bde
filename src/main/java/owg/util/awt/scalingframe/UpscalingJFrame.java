package owg.util.awt.scalingframe;

import com.esotericsoftware.kryo.util.UnsafeUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.lang.reflect.Method;

import javax.swing.JPanel;
import javax.swing.Timer;

import owg.util.awt.StatefulJFrame;

import sun.awt.AWTAccessor;

public class UpscalingJFrame extends StatefulJFrame{

	private static final long serialVersionUID = -3277012961255117628L;
	/**
	 * The current scaling parameters.
	 */
	protected OffScreenRenderState state;
	/**
	 * Should the minimum size of this object automatically update?
	 */
	protected boolean autoUpdateMinimumSize;
	/**
	 * The motion timer, used to avoid multiple useless paints.
	 */
	protected Timer motionTimer;
	/**
	 * Fires an update.
	 */
	protected ActionListener motionTask;
	/**
	 * @param name The name of the window.
	 * @param scale The scale. 
	 * @param autoUpdateMinimumSize If the size changed (for instance, when a component was added or removed),
	 * should the minimum size of the window be updated to match the minimum size of the content pane.
	 */
	public UpscalingJFrame(String name,double scale,boolean autoUpdateMinimumSize){
		super(name);
		this.autoUpdateMinimumSize=autoUpdateMinimumSize;
		this.motionTimer=null;
		this.motionTask=new ActionListener(){
			public void actionPerformed(ActionEvent e){
				repaint();
				motionTimer=null;
			}
		};
		state=new OffScreenRenderState(this, scale);
		EventQueue sysEq = Toolkit.getDefaultToolkit().getSystemEventQueue();
		final ScalingEventQueue evtQueue;
		// All frames share one ScalingEventQueue on the system queue; only the first frame pushes
		// it, later frames register with the existing one.
		if(sysEq instanceof ScalingEventQueue){
			evtQueue=(ScalingEventQueue)sysEq;
		}else{
			evtQueue=new ScalingEventQueue();
			sysEq.push (evtQueue);
		}
		evtQueue.addWindow(this);
		// The accessor is set only after both classes have run their static initializers, so a
		// later initializer cannot replace it.
		UnsafeUtil.unsafe().ensureClassInitialized(Component.class);
		UnsafeUtil.unsafe().ensureClassInitialized(Container.class);
		// Replaces the process-wide container accessor, so every hit test on any container maps
		// the point through the event queue before searching for a component.
		AWTAccessor.ContainerAccessor containerAccessor=new AWTAccessor.ContainerAccessor(){
			@Override
			public Component findComponentAt(Container comp, int x, int y,boolean includeDisabled){
				Point p=new Point(x,y);
				evtQueue.transform(comp,p);
				try{
					// The target methods are not public, so they are reached by reflection; any
					// failure is rethrown unchecked.
					Method findComponentAt=Container.class.getDeclaredMethod("findComponentAt", Integer.TYPE,Integer.TYPE,Boolean.TYPE);
					findComponentAt.setAccessible(true);
					return (Component)findComponentAt.invoke(comp,p.x,p.y,includeDisabled);
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
			@Override
			public void validateUnconditionally (Container comp){
				try{
					Method validateUnconditionally=Container.class.getDeclaredMethod("validateUnconditionally");
					validateUnconditionally.setAccessible(true);
					validateUnconditionally.invoke(comp);
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
			@Override
			public void startLWModal (Container comp){
				try{
					Method startLWModal=Container.class.getDeclaredMethod("startLWModal");
					startLWModal.setAccessible(true);
					startLWModal.invoke(comp);
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
			@Override
			public void stopLWModal (Container comp){
				try{
					Method stopLWModal=Container.class.getDeclaredMethod("stopLWModal");
					stopLWModal.setAccessible(true);
					stopLWModal.invoke(comp);
				}catch(Exception e){
					throw new RuntimeException(e);
				}
			}
		};
		AWTAccessor.setContainerAccessor(containerAccessor);
		this.setContentPane(new JPanel(){
			private static final long serialVersionUID = -2425488999098236514L;
			{
				this.setLayout(new ScalingLayoutManager(state));
				// Painting goes through the frame's scaled back buffer instead of Swing's own
				// buffer.
				this.setDoubleBuffered(false);
			}
			/**
			 * Used to replicate the minimum size of the panel.
			 */
			public Dimension getMinimumSize(){
				return this.getLayout().minimumLayoutSize(this);
			}
			/**
			 * Simply update the minimum size when the layout needs to be updated.
			 */
			public void invalidate(){
				super.invalidate();
				if(autoUpdateMinimumSize){
					updateMinimumSize();
				}
			}
		});
		if(autoUpdateMinimumSize){
			this.updateMinimumSize();
		}
		this.addComponentListener(new ComponentAdapter(){
			// Each move restarts a 20 ms one-shot timer, so a drag yields one repaint after the
			// motion settles. At scale 1 nothing is scheduled.
			public void componentMoved (ComponentEvent e){
				// Repaint shortly after the window stops moving.
				if(state.scale!=1){
					if(motionTimer!=null){
						motionTimer.stop();
					}
					motionTimer=new Timer(20,motionTask);
					motionTimer.setRepeats(false);
					motionTimer.start();
				}
			}
		});
	}
	/**
	 * Update the minimum size for the component based on the current size of its content panel.
	 */
	public void updateMinimumSize(){
		Insets in=this.getInsets();
		Dimension dim=this.getContentPane().getMinimumSize();
		dim.width+=in.left+in.right;
		dim.height+=in.top+in.bottom;
		this.setMinimumSize(dim);
	}
	/**
	 * Get a graphics object, based on the current scaling.
	 */
	public Graphics getGraphics(){
		if(state.scale==1){
			return super.getGraphics();
		}else{
			state.rebuildBackBufferIfNecessary();
			Graphics2D g=new Graphics2DWrapper((Graphics2D)super.getGraphics(),state);
			return g;
		}
	}
	/**
	 * Paint this frame, after an upscaling.
	 */
	public void paint(Graphics g){
		if(state.scale==1){
			super.paint(g);
		}else{
			// Order matters: the children paint off screen first, then the upscaler draws the
			// buffer to the real graphics with off-screen mode switched off, then the state is
			// restored and cleaned.
			Graphics2D g2=(Graphics2D)g;
			state.parentPainted();
			super.paint(g);
			state.setOffScreen(false);
			Upscaler u=state.getUpscaler();
			if(u==null){
				// Reached when no registered upscaler handles the current scale.
				throw new IllegalStateException("No upscaler available for the scale "+state.getScale()+"...");
			}
			u.render(g2,state);
			state.setOffScreen(true);
			state.clean();
		}
	}
	/**
	 * Set the scale.
	 * @param newScale The new scale, in pixels per virtual pixel.
	 */
	public void setScale(double newScale){
		double oldScale=state.getScale();
		Insets in=this.getInsets();
		int px=in.left+in.right,py=in.top+in.bottom;
		final int ow=this.getWidth(), oh=this.getHeight();
		final int pw=ow-px,ph=oh-py;
		// The ratio is applied to the current pixel size, so the old scale must not be zero.
		int w=px+(int)(pw*newScale/oldScale);
		int h=py+(int)(ph*newScale/oldScale);
		this.state.setScale(newScale);
		if(this.autoUpdateMinimumSize){
			this.updateMinimumSize();
		}
		this.setBounds(Math.max(0, this.getX()-(w-ow)/2),Math.max(0,this.getY()-(h-oh)/2),w,h);
		this.repaint();
	}
	/**
	 * Get the scale.
	 * @return The scale, in pixels per virtual pixel.
	 */
	public double getScale(){
		return this.state.getScale();
	}
	/**
	 * Add an upscaler to the render state.
	 */
	public void addUpscaler(Upscaler u){
		this.state.addUpscaler(u);
	}
}
