/*
 * One animation frame: its duration, background and sound indices, a popRunnable flag and an
 * ordered array of props. Each reordering method moves one prop within that array and returns the
 * prop's new index, so callers can keep tracking it. duplicate builds a frame with a new props
 * array whose entries pass through Kryo's copy.
 */
package mini.pet.scene;

import java.io.Serializable;

import owg.util.data.KryoInstance;

public class Frame implements Serializable {
	private static final long serialVersionUID = 2395785144139564781L;
	public int duration;
	public byte background;
	public byte sound;
	public boolean popRunnable;
	public Prop[] props;
	
	public Frame(){
		// Default frame: duration 500, background and sound 0, no props.
		this(500, (byte)0, (byte)0, false, new Prop[0]);
	}
	
	private Frame(int duration, byte background, byte sound, boolean popRunnable, Prop[] props){		
		this.duration = duration;
		this.background = background;
		this.sound = sound;
		this.popRunnable = popRunnable;
		this.props = props;
	}
	
	public int bringForward(int prop){
		if(prop < props.length - 1){
			return swap(prop, prop + 1);
		}
		return prop;
	}
	
	/**
	 * Example: with props A, B, C, prop 0 gives B, C, A and returns 2; a prop already last is left
	 * in place.
	 */
	public int bringToFront(int prop){
		if(prop < props.length - 1){
			Prop[] temp = new Prop[props.length];
			temp[temp.length - 1] = props[prop];
			
			int t = 0;
			for(int i = 0; i < props.length; i++){
				if(i != prop){
					temp[t] = props[i];
					t++;
				}
			}
			
			props = temp;
		}
		return props.length - 1;
	}
	
	public int sendBackward(int prop){
		if(prop > 0){
			return swap(prop, prop - 1);
		}
		return prop;
	}
	
	/**
	 * Mirrors bringToFront and returns 0 whether or not anything moved.
	 */
	public int sendToBack(int prop){
		if(prop > 0){
			Prop[] temp = new Prop[props.length];
			temp[0] = props[prop];
			
			int t = 1;
			for(int i = 0; i < props.length; i++){
				if(i != prop){
					temp[t] = props[i];
					t++;
				}
			}
			
			props = temp;
			return 0;
		}
		return 0;
	}
	
	private int swap(int source, int target){
		Prop a = props[source];
		props[source] = props[target];
		props[target] = a;
		return target;
	}
	
	public Frame duplicate(){
		Prop[] temp = new Prop[props.length];
		for(int i = 0; i < props.length; i++){
			temp[i] = KryoInstance.kryo(null).copy(props[i]);
		}
		
		Frame f = new Frame(duration,
				background,
				sound,
				popRunnable,
				temp);
		return f;
	}
}
