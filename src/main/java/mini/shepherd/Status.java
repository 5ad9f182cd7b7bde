/*
 * Immutable pairing of a mission with a progress value, compared by mission reference and
 * progress.
 */
package mini.shepherd;

public class Status
{
    public final Mission mission;
    public final int progress;
    
    public Status(Mission mission, int progress)
    {
        this.mission = mission;
        this.progress = progress;
    }
    
    /**
     * Compares missions by reference; other must not be null.
     */
    public boolean ofSameMission(Status other)
    {
        if (mission == other.mission) return true;
        
        return false;
    }
    
    public boolean equals(Status other)
    {
        if (ofSameMission(other) && progress == other.progress) return true;
        
        return false;
    }
}
