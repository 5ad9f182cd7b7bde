/*
 * Two design restrictions on object count, each carrying a description for display.
 */
package mini.ads;

public enum Restriction
{
    MINIMALISM("use no more than 12 objects"),
    MAXIMALISM("use at least 60 objects");

    public String description;

    private Restriction(String description)
    {
        this.description = description;
    }
}
