/*
 * Keeps a two-way map between keys and values, using a forward and an inverse HashMap that every
 * mutator updates together so lookups work in both directions. Callers rely on each key and each
 * value appearing at most once. The returned key sets are the live views of the inner maps.
 */
package mini.sleuth.game;

import java.util.HashMap;
import java.util.Set;

public class BiHashMap <T, V>{
    protected final HashMap<T, V> forward = new HashMap<>();
    protected final HashMap<V, T> inverse = new HashMap<>();
    
    public void clear(){
        forward.clear();
        inverse.clear();
    }
    
    public void put(T t, V v){
        // With assertions enabled, putting a key that already has a value fails. Otherwise the old
        // value's reverse entry is dropped before the new pair is recorded.
        V r = forward.put(t, v);
        assert r == null
                : "at " + t + ", found: " + r + ", attempting: " + v;
        inverse.remove(r);
        inverse.put(v, t);
    }
    
    public void putInverse(V v, T t){
        put(t, v);
    }
    
    public void replace(T a, T b){
        // Moves a's value to key b, and overwrites that value's inverse entry so it points at b.
        V t = forward.remove(a);
        forward.put(b, t);
        inverse.put(t, b);
    }
    
    public void replaceInverse(V a, V b){
        T t = inverse.remove(a);
        forward.put(t, b);
        inverse.put(b, t);
    }
    
    public void remove(T t){
        inverse.remove(forward.remove(t));
    }
    
    public void removeInverse(V v){
        forward.remove(inverse.remove(v));
    }
    
    public V get(T t){
        return forward.get(t);
    }

    public T getInverse(V v){
        return inverse.get(v);
    }
    
    public Set<T> keySet(){
        return forward.keySet();
    }
    
    public Set<V> keySetInverse(){
        return inverse.keySet();
    }
}
