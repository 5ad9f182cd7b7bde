/*
 * Runs the DMV visit as a chain of timed steps. Each Shot constant runs its enter() action,
 * usually a line of dialogue or a new drawing screen. applyShot then arms alarm alarmId with
 * alarmAmount steps, unless the id is negative. When alarms fire, alarmEvent moves the visit on:
 * alarm 0 shows the inside background and arms alarm 1, which opens the photo drawing. Alarms 2
 * and 3 close the current drawing and then open the next stage, or the revisit menu on a repeat
 * visit. Alarms 4 and 5 lead to the ending flash.
 */
package loc.dmv;

import audio.Audio;

import fenlanix.deprecated.Entity;

public class Scene extends Entity
    {
    
    /**
     * Shots with id -1 arm no alarm, so the sequence waits on whatever their enter() creates, such
     * as the Revisit menu's buttons.
     */
    public static enum Shot
        {
        GOTO_BOGUSONA( 0, 180 )
            {
            protected void enter()
                {
                meat( 390, Meat.Pose.NEUTRAL, "Welcome to the DMV! I'm #FF0000MeatFiend##, your appointed DMV Angel.");
                }
            },
        
        FROM_BOGUS_TO_SIG( 2, 180 )
            {
            protected void enter()
                {
                meat( 90, Meat.Pose.CAMERA, DMV.me.completedPreviously ? "Wow! You look even better than before!" : "Damn! What a great photo ID! Now, let's get that signature!");
                }
            },
        
        TO_LICENSE( 3, 180 )
            {
            protected void enter()
                {
                meat( 90, Meat.Pose.CAMERA, DMV.me.completedPreviously ? "Another incredible signature by #FF0000Bogus##! Great penmanship, champ!" : "Wow! Such an excellent signature! I might just have to steal it! #FF0000(;^o|##");
                }
            },
        
        TO_REVISIT_MENU( -1, 0 )
            {
            protected void enter()
                {
                meat( 90, Meat.Pose.NEUTRAL, "Welcome back to the DMV! Do you need to make some changes to your license?");
                new Revisit();
                }
            },
        
        DIRECT_BOGUSONA( -1, 0 )
            {
            protected void enter()
                {
                DMV.me.draw = new DrawBogusona();
                }
            },
        
        DIRECT_SIGNATURE( -1, 0 )
            {
            protected void enter()
                {
                DMV.me.draw = new DrawSignature();
                }
            },
        
        LEAVE_REVISIT( 4, 90 )
            {
            protected void enter()
                {
                Audio.playMusic( -1, 0, 1d, new String[]{ "get license.ogg" } );
                meat( 432, Meat.Pose.NEUTRAL, "Thanks for coming in today!");
                }
            }
        
        ;
        
        /**
         * id is used directly as an index into alarm, so any non-negative id must be a valid alarm
         * slot; amount is the countdown set in that slot.
         */
        Shot(int id, int amount)
            {
            alarmId = id;
            alarmAmount = amount;
            }
        
        /**
         * The default does nothing, and every constant overrides it with its own action.
         */
        protected void enter()
            {
            
            }
        
        private final int alarmId, alarmAmount;
        }
    
    public Scene()
        {
        super( 0, 0, 6 );
        }

    private static void meat( int x, Meat.Pose pose, String display )
        {
        DMV.me.meat.meat( x, pose, display );
        }
    
    @Override
    public void step()
        {
        alarmStep();
        }
    
    @Override
    public void alarmEvent( int n )
        {
        // Alarm 0 is armed 180 steps after GOTO_BOGUSONA is applied.
        if( n == 0 )
            {
            DMV.me.background.state( BGObj.INSIDE, true );
            meat( 260, Meat.Pose.POINT, "It will be my pleasure to assist you in getting your driver's license today!" );
            // Chains the photo drawing to open 160 steps after this line of dialogue.
            alarm[1] = 160;
            }
        else if( n == 1 )
            {
            DMV.me.draw = new DrawBogusona();
            }
        else if( n == 2 )
            {
            // The finished drawing is destroyed before DMV.me.draw is replaced or the revisit menu
            // opens.
            DMV.me.draw.destroy();
            // On a repeat visit, finishing a drawing returns to the revisit menu instead of going
            // on to the next stage.
            if( DMV.me.completedPreviously )
                {
                applyShot( Shot.TO_REVISIT_MENU );
                }
            else
                {
                DMV.me.draw = new DrawSignature();
                }
            }
        else if( n == 3 )
            {
            // Same branching as alarm 2, except that a first visit ends by creating GetLicense.
            DMV.me.draw.destroy();
            
            if( DMV.me.completedPreviously )
                {
                applyShot( Shot.TO_REVISIT_MENU );
                }
            else
                {
                new GetLicense();
                }
            }
        else if( n == 4 )
            {
            // Armed 90 steps after LEAVE_REVISIT; it changes the pose at the same x with no text,
            // then waits 60 more steps before the ending flash.
            meat( 432, Meat.Pose.CAMERA, null );
            alarm[5] = 60;
            }
        else if( n == 5 )
            {
            DMV.me.meat.flashEnding();
            }
        }

    @Override
    public void render()
        {
        
        }
    
    public void applyShot( Shot shot )
        {
        shot.enter();
        // A negative id skips the alarm, which also keeps the index in range.
        if( shot.alarmId >= 0 )
            {
            alarm[shot.alarmId] = shot.alarmAmount;
            }
        }
    
    }
