/*
 * Lists the quests. Each has a title, a description, a Progress counter and flags for whether it
 * is needed for the positive or the negative ending; one with neither flag is optional. Completion
 * compares the evaluated progress with the counter's size.
 */
package mini.shepherd;

public enum Mission {

	PET_YOUR_DOGGS("Pet your Dassdoggs.", "Dassdoggs need love! Pet the members of your flock by walking close to them and clicking the mouse!", Progress.DOGG_PETTED, true, false),
	FEED_YOUR_DOGGS("Feed your Dassdoggs.", "Collect fruit from plants and throw it to your 'Doggs to feed them!", Progress.DOGG_FED, true, false),

	PAINT_THE_ROCKS("Paint the Rocks their favorite colors.", "", Progress.ROCK_PAINTED_FAVORITE),
	FEED_YOUR_DOGGS_FAVORITE("Feed your Dassdoggs their favorite foods.", "", Progress.DOGG_FED_FAVORITE),

	FEED_GREGG("Satiate Gregg \"The Hungry\" by feeding him turds.", "For years, Gregg has lived in a beautiful symbiosis with your flock. Today he is particularly parched for poop.", Progress.GREGG_FED_TURDS),

	SLAY_DRUMMER("Slay the Drummer.", "You are indebted to the Drummer, a musical loan shark. You are late on your payments and he will reposses your herd. This is unacceptable. Slay him before it is too late.", Progress.DRUMMER_SLAIN),

	SLAY_YOUR_DOGGS("Slay your Dassdoggs.", "You are the good shepherd.", Progress.DOGG_SLAIN, false, true);

	public final boolean requiredForPositiveCompletion, requiredForNegativeCompletion;
	private final String title;
	public final String description;
	private final Progress progress;

	Mission(String title, String description, Progress progress) {
		this(title, description, progress, false, false);
	}

	Mission(String title, String description, Progress progress, boolean positive, boolean negative) {
		this.title = title;
		this.description = description;
		this.progress = progress;
		this.requiredForPositiveCompletion = positive;
		this.requiredForNegativeCompletion = negative;
	}

	public boolean completed() {
		// completed uses >= and exactlyCompleted uses ==, so 26 against a size of 25 is completed
		// but not exactly completed.
		if (getProgress() >= progress.size) return true;
		return false;
	}

	public boolean exactlyCompleted() {
		if (getProgress() == progress.size) return true;
		return false;
	}

	private boolean isOptional() {
		return !requiredForPositiveCompletion && !requiredForNegativeCompletion;
	}

	public String getNewTitle() {
		// The new-mission form puts the optional tag on its own line; the review form below keeps
		// it inline.
		return (isOptional() ? "Optional:\n" : "") + getTitle();
	}

	public String getReviewTitle() {
		return (isOptional() ? "(Optional) " : "") + getTitle();
	}

	public String getTitle() {
		// The progress text is appended straight after the title.
		return title + progress.getProgress();
	}

	public String getDescription() {
		return description;
	}

	public int getProgress() {
		return progress.evaluate();
	}

	public Status getStatus() {
		// Snapshots this mission with its current progress.
		return new Status(this, getProgress());
	}

}
