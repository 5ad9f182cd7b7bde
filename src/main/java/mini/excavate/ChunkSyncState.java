/*
 * Holds a chunk's data and object bytes handed over by a loader and turns them into caches exactly
 * once, on the Swing event thread. loadComplete publishes the bytes, and the first getter
 * afterwards runs syncToCache, which adopts the data array, spawns objects and notifies the chunk.
 * getData and getObjects join the loader thread first, so the load is finished before they sync;
 * the IfLoaded variants never wait and may return null.
 */
package mini.excavate;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import mini.excavate.chunkobjects.ChunkObject;
import mini.excavate.chunkobjects.ChunkObjectIO;

/**
 * Cache synchronized data, and make sure it is synchronized EXACTLY ONCE!
 *
 */
public class ChunkSyncState {
	public final Chunk chunk;
	private volatile byte[] syncedData = null;
	private volatile byte[] syncedObjects = null;
	private volatile boolean loaded = false;
	private boolean synced = false;
	private Hashtable<Point3, ChunkObject> cachedObjects = null;
	private byte[] cachedData = null;
	private volatile short fileVersion;
	public ChunkSyncState(Chunk ch){
		this.chunk = ch;
	}
	/**
	 * Call once per instance. loaded is volatile and written last, so a thread that reads it as
	 * true also sees the three fields set before it.
	 */
	public void loadComplete(byte[] syncedData, byte[] syncedObjects, short version){
		assert(!this.loaded);
		this.syncedData = syncedData;
		this.syncedObjects = syncedObjects;
		this.fileVersion = version;
		this.loaded = true;
	}
	public boolean isSynced(){
		return this.synced;
	}
	/**
	 * Attempt to synchronize the Chunk.
	 * @return True if the chunk was actually loaded. (False indicates that loading
	 * has not completed yet)
	 */
	private boolean syncToCache(){
		assert(SwingUtilities.isEventDispatchThread()) : "Threading violation!";
		assert(!this.synced) : "Already synced!";
		if(!this.loaded) return false;
		this.cachedData = this.syncedData;
		assert(this.cachedData != null) : "Data cannot still be null here...";
		this.cachedObjects = new Hashtable<>();
		// Set before objects are read, so a call back into getData or getObjects while objects
		// spawn returns these caches instead of syncing again.
		this.synced = true;
		try(DataInputStream dis = new DataInputStream(new ByteArrayInputStream(this.syncedObjects))){
			int nObjects = dis.readInt();
			for(int i = 0; i < nObjects; ++i){
				ChunkObjectIO.readObject(this.chunk, dis, this.fileVersion);
			}
		}catch(IOException ex){
			System.err.println("Error spawning objects from bytes:");
			ex.printStackTrace();
			System.err.println("Attempting to recover...");
			// On a read error, drops partial objects, zeros the data array (the same array as
			// syncedData) and regenerates the chunk into it.
			this.cachedObjects.clear();
			Arrays.fill(this.cachedData, (byte)0);
			this.chunk.runChunkGen(this.cachedData, ()->true, 0);
			System.err.println("Success...");
		}
		this.chunk.loadedAndSynced();
		return true;
	}
	public byte[] getData(){
		if(!this.synced){
			this.chunk.joinLoaderThread();
			this.syncToCache();
		}
		assert(this.cachedData != null);
		return this.cachedData;
	}
	public Hashtable<Point3, ChunkObject> getObjects(){
		if(!this.synced){
			this.chunk.joinLoaderThread();
			this.syncToCache();
		}
		assert(this.cachedObjects != null);
		return this.cachedObjects;
	}
	public byte[] getDataIfLoaded(boolean permitInitialization){
		// Returns null if permission is withheld, or if loading has not completed, until some
		// other call has synced.
		if(!this.synced && permitInitialization) this.syncToCache();
		return this.cachedData;
	}
	public Hashtable<Point3, ChunkObject> getObjectsIfLoaded(boolean permitInitialization){
		if(!this.synced && permitInitialization) this.syncToCache();
		return this.cachedObjects;
	}
}
