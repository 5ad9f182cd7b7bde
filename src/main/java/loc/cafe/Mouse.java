/*
 * Cursor entity. Each step it maps normalized mouse input to view coordinates, converts them to
 * world space through the Cafe camera and hit-tests every Mouseable in its instance list. It then
 * sends enter, leave, hover, press and release calls to the object under the pointer. It keeps
 * that object in previouslyMoused across steps so it can tell when the pointer moves to another
 * one. Rendering draws the current icon's sprite, slightly smaller while button 1 is held.
 */
package loc.cafe;

import bogus.userInput.Input;

import fenlanix.deprecated.Sprite;
import fenlanix.entity.EntityStatePosD;
import fenlanix.entity.FenlanixEntityPosD;
import fenlanix.util.CollectionUtils;

import java.util.ArrayList;

import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Ephemeral;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;

@SuppressWarnings( "WeakerAccess" )
public class Mouse extends FenlanixEntityPosD.FenlanixEntityVXD<V2D> implements Ephemeral {

    public static final int DEPTH = -1100;

    /**
     * Reset to DEFAULT at the start of each step, before any Mouseable callback runs, so a
     * callback can set another icon for that step.
     */
    public Icon icon;

    private Mouseable previouslyMoused;

    public enum Icon {
        DEFAULT( "mouse", Compass.NORTHWEST, 1f ),
        LEAVE( "leave", Compass.CENTER, 2f ),
        TALK( "canTalk", Compass.CENTER, 1f ),
        TALK_DISABLED( "cantTalk", Compass.CENTER, 1f );

        private final String textureName;
        private final Compass orientation;
        private final float scale;

        Icon( String textureName, Compass orientation, float scale ) {
            this.textureName = textureName;
            this.orientation = orientation;
            this.scale = scale;
        }
    }

    public Mouse( InstanceList list ) {
        super( list, DEPTH, new V2D() );
    }

    @Override
    public void renderLerped( EntityStatePosD<V2D> lerped ) {
        // Example: LEAVE has scale 2, so it draws at 0.6, or 0.55 while button 1 is held.
        final float scale = ( Input.checkButton( 1 ) ? 0.275f : 0.3f ) * icon.scale;
        new Sprite( icon.textureName, icon.orientation ).render( 0, lerped.pos.x(), lerped.pos.y(), scale, scale, 0 );
    }

    @Override
    public void step() {
        icon = Icon.DEFAULT;
        // Multiplying normalized input by 864 and 486 gives view coordinates; 0.5, 0.5 maps to
        // 432, 243.
        state.pos.set( Input.normalizedMouseX * 864, Input.normalizedMouseY * 486 );

        final V2D posWorldSpace = Cafe.instance( Cafe.class ).camera.viewToWorld( state.pos.x(), state.pos.y() );
        Mouseable moused = null;
        for ( Mouseable mouseable : CollectionUtils.filterByType( list, new ArrayList<>(), Mouseable.class ) ) {
            // There is no break, so when several objects overlap, the last match in list order
            // wins.
            if ( mouseable.isMoused( posWorldSpace ) ) {
                moused = mouseable;
            }
        }

        boolean pressed = Input.checkFrameButton( 1 );
        final boolean released = Input.checkButtonReleased( 1 );
        if ( previouslyMoused != moused ) {
            if ( previouslyMoused != null ) {
                // On leaving, onReleased is sent with moused false before onMouseLeft, whether or
                // not a button is held.
                if ( previouslyMoused instanceof Clickable ) {
                    ( (Clickable) previouslyMoused ).onReleased( this, false );
                }
                previouslyMoused.onMouseLeft( this );
            }
            if ( moused != null ) {
                moused.onMouseEntered( this );
                // A button already held when entering counts as a press
                pressed = Input.checkButton( 1 );
            }
        }
        if ( moused != null ) {
            moused.onMoused( this );
        }
        if ( moused != null && moused instanceof Clickable ) {
            if ( pressed ) {
                ( (Clickable) moused ).onPressed( this );
            }
            if ( released ) {
                ( (Clickable) moused ).onReleased( this, true );
            }
        }

        previouslyMoused = moused;
    }


}
