package mini.gallery;

/**
 * An item that stores its slot number and writes its floats into a given range of a shared array.
 */
public interface InstanceableF {

  void setIndex(int index);

  void putData(float[] data, int offset, int count);

}
