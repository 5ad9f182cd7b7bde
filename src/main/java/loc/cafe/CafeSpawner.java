/*
 * Spawns Cafe minigame instances and tracks completed conversations in a static counter.
 * initialize must run before onConversationCompleted or getConversationsCompleted, because it
 * assigns that counter. It also registers a listener that awards the Chatty Catty medal when the
 * counter's achievedTargetScore check against 5 passes.
 */
package loc.cafe;

import bogus.minigame.MinigameBase;
import bogus.minigame.detail.controls.Button;
import bogus.minigame.detail.controls.Controls;

import world.DetailedMinigameSpawner;
import world.IncreasingCounter;
import world.Medal;
import world.MinigameSpawnerInitializationContext;
import world.World;

public class CafeSpawner extends DetailedMinigameSpawner {

    private static IncreasingCounter conversationsCounter;

    public static Medal socialite;

    @Override
    public World getAssociatedWorld() {
        return World.CAFE;
    }

    /**
     * Each completed conversation adds one. The method is static, so any caller can report a
     * conversation without a spawner reference.
     */
    public static void onConversationCompleted() {
        conversationsCounter.adjustBy( 1 );
    }

    public static double getConversationsCompleted() {
        return conversationsCounter.value();
    }

    @Override
    protected void initialize( MinigameSpawnerInitializationContext g ) {
        conversationsCounter = g.increasingCounter();

        socialite = g.medal( "Chatty Catty" );
        conversationsCounter.addListener( value -> {
            if ( conversationsCounter.achievedTargetScore( value, 5 ) ) {
                socialite.award();
            }
        } );
    }

    @Override
    public MinigameBase makeMinigameInstance() {
        return new Cafe();
    }

    @Override
    protected Controls getControls() {
        return new Controls( "Chat with Mundenmark locals at the cafe.", Button.MOUSE_TO_INTERACT );
    }

    @Override
    public byte[] getCursors() {
        return new byte[] { 5, 4, 8, 2 };
    }
}
