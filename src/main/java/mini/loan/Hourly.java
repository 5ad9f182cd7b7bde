/*
 * An interface for objects updated every hour, with a comparator that orders them by descending
 * priority and then by descending id.
 */
package mini.loan;

import java.util.Comparator;

public interface Hourly {
	public void onHour();
	public void finishHour();
	public int getPriority();
	public int getId();
	
	public static class PriorityComparator implements Comparator<Hourly> {
		@Override
		public int compare(Hourly o1, Hourly o2) {
			if (o2.getPriority() > o1.getPriority())
				return 1;
			
			if (o2.getPriority() < o1.getPriority())
				return -1;
			
			// The comparator returns 0 only when both priority and id are equal.
			if (o2.getId() != o1.getId())
				return o2.getId() > o1.getId() ? 1 : -1;
			
			return 0;
		}
	}
}
