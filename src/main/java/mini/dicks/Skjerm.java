/*
 * The two operations Planke implements: leaving for the next screen and allowing pause.
 */
package mini.dicks;

public interface Skjerm
{
	public void next();
	public boolean canPause();
}
