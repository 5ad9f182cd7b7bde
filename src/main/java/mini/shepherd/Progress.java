/*
 * Each constant is a tracked goal with a target size (1 if none is given). The current count is
 * the sum reported by every registered Progressable.
 */
package mini.shepherd;

public enum Progress {
	DOGG_SLAIN(18), DOGG_FED_FAVORITE(18), GREGG_FED_TURDS(25), DOGG_PETTED(10), ROCK_PAINTED_FAVORITE(20), DOGG_FED(10), DRUMMER_SLAIN;
	
	public final int size;
	private Progress() { this(1); }
	private Progress(int SIZE) { size = SIZE; }
	
	public int evaluate() {
		int out = 0;
		// For example, 4 of 10 for DOGG_PETTED gives " (4/10)" from getProgress. Goals of size 1
		// such as DRUMMER_SLAIN give an empty suffix.
		for (Progressable p : Shepherd.me.progress) out += p.getProgress(this);
		return out;
	}
	
	public String getProgress() {
		return (size > 1) ? new StringBuilder(" (").append(evaluate()).append('/').append(size).append(')').toString() : "";
	}
}
