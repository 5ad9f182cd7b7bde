/*
 * Lists every state a tracked pet can be in.
 */
package mini.track;

public enum TrackPetStatus
{
    NOT_STARTED, NOT_NAMED, OK, HUNGRY, SICK, DYING, DEAD
}
