/*
 * Jobs paying an hourly salary; getJobByIndex maps a count to a job through the ascending
 * thresholds in AMOUNTS, one per job.
 */
package mini.loan;

public enum Job {
	UNEMPLOYED("Unemployed Ice Cream Fan", 12), NORMIE("Ice Cream Normie", 40), JUNKIE("Ice Cream Junkie", 60),
	FANATIC("Ice Cream Fanatic", 100), MAKER("Ice Cream Maker", 200), SALESPERSON("Ice Cream Salesperson", 400),
	INVESTOR("Ice Cream Investor", 800), CAPITALIST("Ice Cream Capitalist", 1000);

	public final String name;
	public final double hourlySalary;

	Job(String n, float s) {
		name = n;
		hourlySalary = s;
	}

	public static final Job[] values = values();
	private static final int[] AMOUNTS = new int[] { 0, 7, 12, 18, 25, 32, 38, 43 };

	/**
	 * Picks the job at the last threshold not above created: 20 falls in [18, 25) and gives
	 * FANATIC, 43 or more gives CAPITALIST, and negative counts fall through to UNEMPLOYED.
	 */
	public static Job getJobByIndex(int created) {
		for (int i = 0; i < AMOUNTS.length; i++)
			if (created >= AMOUNTS[i] && (i + 1 == AMOUNTS.length || created < AMOUNTS[i + 1]))
				return values()[i];

		return UNEMPLOYED;
	}
}
