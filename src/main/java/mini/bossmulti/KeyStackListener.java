package mini.bossmulti;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Listener keeps track of most recently pressed key that is still held down.  Calling {@link #getTop()}, returns this key code.<br>
 * The only keys that can be tracked are those defined within the {@link #KeyStackListener(Integer...)} constructor.
 */
public class KeyStackListener implements KeyListener{
	
	private final Set<Integer> eligibleKeys;
	/**
	 * For keeping track of old key presses.
	 */
	public KeyStackListener(Integer... eligibleKeys){
		this(makeSet(eligibleKeys));
	}

	private static Set<Integer> makeSet(Integer... eligibleKeys) {
		Set<Integer> res = new HashSet<>();
		Collections.addAll(res, eligibleKeys);
		return res;
	}
	
	public KeyStackListener(Set<Integer> eligibleKeys){
		this.eligibleKeys = eligibleKeys;
	}
	
	/**
	 * The LinkedHashSet keeps press order and ignores auto-repeat presses, because add returns
	 * false for a key already held.
	 */
	private final Set<Integer> keyStack = new LinkedHashSet<>();
	private Integer top;
	
	public Integer getTop(){
		return top;
	}
	
	@Override
	public void keyPressed(KeyEvent e) {
		//only eligible keys
		Integer i = e.getKeyCode();
		if(eligibleKeys.contains(i)){
			if(keyStack.add(i)){
				top = i;
			}
		}
	}
	
	@Override
	public final void keyReleased(KeyEvent e) {
		//remove if key is already on the stack
		Integer i = e.getKeyCode();
		if(eligibleKeys.contains(i)){
			Integer p = null;
			if(keyStack.contains(i)){
				//set to penultimate
				for(Iterator<Integer> it = keyStack.iterator(); it.hasNext();){
					Integer j = it.next();
					if(j.equals(i)){
						it.remove();
					}else{
						p = j;
					}
				}
			}
			top = p;
		}
	}
	
	@Override
	public void keyTyped(KeyEvent e) {
		//does nothing
	}
	
}
