package owg.util.collision;

public interface Bitmap{
	int getWidth();
	int getHeight();
	/**
	 * @param offset The offset, <code>getWidth()*y+x</code>
	 * @return Whether the corresponding bit is set, as <code>true</code> or <code>false</code>.
	 */
	boolean getBit(int offset);
	/**
	 * Same bit as getBit(getWidth()*y+x).
	 */
	boolean getBit (int x,int y);
}
