/*
 * Keeps per-instance float data for a fixed number of instances in a CPU array mirrored by a
 * nearest-filtered float texture, so a shader can fetch instance data by texel. Live instances
 * occupy slots 0..count-1 with no gaps. Adding appends, and removing moves the last instance into
 * the freed slot. Writes only widen a dirty range of floats; undirty, run by subclasses with the
 * GL context current, uploads that range and clears it. The constructor and dispose also need the
 * GL context.
 */
package mini.gallery;

import bogus.core.BogusCore;

import com.jogamp.opengl.GL;
import com.jogamp.opengl.GL3;

import java.nio.FloatBuffer;

import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.EGL3;

public abstract class InstancerF<T extends InstanceableF> implements Disposable {

  private float[] data;
  protected final int tex;
  protected final int width, height;
  private final int pixelComponents;
  private final int format;
  private final int componentsPerInstance;

  private final int maxSize;

  private final Object[] instances;
  private int instancesSize = 0;

  public InstancerF(EGL3 egl, int width, int height, int internalFormat, int format, int pixelComponents, int pixelsPerInstance) {
    int[] t = new int[1];
    GL3 gl = egl.getGL();

    gl.glGenTextures(1, t, 0);
    gl.glBindTexture(GL.GL_TEXTURE_2D, t[0]);
    // Allocates the full texture filled with zeroed floats; format and pixelComponents must agree,
    // for example GL_RGBA with 4.
    gl.glTexImage2D(GL.GL_TEXTURE_2D, 0, internalFormat, width, height, 0, format, GL.GL_FLOAT, FloatBuffer.allocate(width * height * pixelComponents));
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MIN_FILTER, GL.GL_NEAREST);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_MAG_FILTER, GL.GL_NEAREST);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_S, GL.GL_CLAMP_TO_EDGE);
    gl.glTexParameteri(GL.GL_TEXTURE_2D, GL.GL_TEXTURE_WRAP_T, GL.GL_CLAMP_TO_EDGE);
    gl.glBindTexture(GL.GL_TEXTURE_2D, 0);

    tex = t[0];

    this.width = width;
    this.height = height;
    this.data = new float[width * height * pixelComponents];

    // Total floats in the texture. Dividing by floats per instance gives capacity; for example,
    // 64x64 RGBA with 2 pixels per instance gives 16384 / 8 = 2048. Any remainder pixels go
    // unused.
    maxSize = width * height * pixelComponents;

    this.format = format;
    this.pixelComponents = pixelComponents;
    this.componentsPerInstance = pixelsPerInstance * pixelComponents;

    instances = new Object[maxSize / componentsPerInstance];
    instancesSize = 0;
  }

  /**
   * The dirty range is a half-open float range [dirtyMin, dirtyMax) that covers every write since
   * the last upload.
   */
  private boolean dirty = false;
  private int dirtyMin, dirtyMax;

  private void dirty(int min, int max) {
    if(dirty) {
      dirtyMin = Math.min(dirtyMin, min);
      dirtyMax = Math.max(dirtyMax, max);
    } else {
      dirtyMin = min;
      dirtyMax = max;
      dirty = true;
    }
  }

  /**
   * Returns false and leaves the item untouched when full. Otherwise the item takes the next slot
   * and writes its data at slot × componentsPerInstance.
   */
  public final boolean addInstance(T t) {
    if(instancesSize >= instances.length)
      return false;

    instances[instancesSize] = t;
    t.setIndex(instancesSize);
    int size = instancesSize * componentsPerInstance;
    t.putData(data, size, componentsPerInstance);
    dirty(size, size + componentsPerInstance);
    instancesSize++;

    return true;
  }

  /**
   * index is the slot number given through setIndex, not a float offset; it is scaled here.
   */
  public final void updateInstance(int index, T t) {
    index *= componentsPerInstance;

    t.putData(data, index, componentsPerInstance);
    dirty(index, index + componentsPerInstance);
  }

  /**
   * The last instance moves into the freed slot, gets its new index and rewrites its data there.
   * If the removed one was last, only the count shrinks; its old floats stay in the array beyond
   * count.
   */
  public final void removeInstance(int index, T t) {
    assert(instances[index] == t);
    removeInstance2(t);
    instancesSize--;
    if(instancesSize != index) {
      int bufferIndex = index * componentsPerInstance;

      @SuppressWarnings("unchecked")
      T u = (T) (instances[index] = instances[instancesSize]);

      u.setIndex(index);
      u.putData(data, bufferIndex, componentsPerInstance);
      dirty(bufferIndex, bufferIndex + componentsPerInstance);
    }

    instances[instancesSize] = null;
  }

  /**
   * Hook run with the instance being removed, before its slot is reused.
   */
  protected void removeInstance2(T t) {
    
  }

  protected final void undirty() {
    if(dirty) {
      GL gl = BogusCore.egl.getGL();
      gl.glBindTexture(GL.GL_TEXTURE_2D, tex);

      // Instance data always covers whole pixels, so both ends divide evenly. The end row uses
      // maxPix - 1 because maxPix is exclusive.
      int minPix = dirtyMin / pixelComponents;
      int maxPix = dirtyMax / pixelComponents;

      int minRow = minPix / width;
      int maxRow = (maxPix - 1) / width;

      // A range inside one row uploads just those texels; for example, width 64 and pixels 10..14
      // upload 4 texels at (10, 0). A range crossing rows uploads every full row from minRow to
      // maxRow, including unchanged texels.
      if(minRow == maxRow) {
        gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0,
            minPix % width, minRow,
            maxPix - minPix, 1,
            format, GL.GL_FLOAT,
            FloatBuffer.wrap(data).position((minRow * width + minPix % width) * pixelComponents));
      } else {
        gl.glTexSubImage2D(GL.GL_TEXTURE_2D, 0,
            0, minRow,
            width, maxRow - minRow + 1,
            format, GL.GL_FLOAT,
            FloatBuffer.wrap(data).position(minRow * width * pixelComponents));
      }
      gl.glBindTexture(GL.GL_TEXTURE_2D, 0);
      dirty = false;
    }
  }

  protected final int count() {
    return instancesSize;
  }

  @Override
  public void dispose(boolean isGLThread) {
    if(isGLThread) {
      GL gl = BogusCore.egl.getGL();
      gl.glDeleteTextures(1, new int[] { tex }, 0);
    }
  }

  /**
   * Negative indices give null, and slots from count up to capacity hold null.
   */
  @SuppressWarnings("unchecked")
  public T getInstance(int index) {
    if(index >= 0) {
      return (T) instances[index];
    } else
      return null;
  }

}
