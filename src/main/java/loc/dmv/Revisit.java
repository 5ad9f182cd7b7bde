/*
 * Shows the player's existing license sliding down into view with three buttons: two send the
 * player back to redraw the photo or the signature, and the third ends the visit. The entity adds
 * itself to the minigame's list on construction and calls DMV.me.updateBogusona() before the
 * license is first drawn. Any click destroys the menu and its buttons before the scene applies the
 * next shot.
 */
package loc.dmv;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import fenlanix.deprecated.HMinigame;
import fenlanix.deprecated.Sprite;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Revisit extends EntityBase
    implements ButtonListener
    {
    
    private final Button photo, signature, done;
    private final Sprite mouse = new Sprite( "mouse", Compass.NORTHWEST );
    private final Sprite check = new Sprite( "done", Compass.SOUTHWEST );
    private final V2D donePos;
    
    /**
     * The license starts 256 units above its resting y of 0, and step() lowers it 16 per step, so
     * it settles after 16 steps.
     */
    private V2D license = new V2D( 224d, -256d );
    
    public Revisit()
        {
        super( HMinigame.me.getList() );
        
        double w = 176;
        double h = 32;
        
        double x = license.x();
        double y = 280;
        
        photo = new Button( x, y, w, h, "Change Photo", this );
        
        // Right-aligns the signature button within a 416-wide span that starts at the license's x:
        // 224 + 416 - 176 = 464.
        x = ( license.x() + 416 ) - w;
        
        signature = new Button( x, y, w, h, "Change Signature", this );
        
        donePos = new V2D( 660, 440 );
        
        done = new Button( donePos.x(), donePos.y(), w, h, "All Done!", this );
        
        DMV.me.updateBogusona();
        }
    
    /**
     * The buttons are separate entities, so each one is destroyed here along with the menu.
     */
    public void destroy()
        {
        photo.destroy();
        signature.destroy();
        done.destroy();
        super.destroy();
        }

    @Override
    public void beginStep()
        {
        
        }

    @Override
    public void step()
        {
        double y = license.y();
        // It stops exactly at 0 because -256 is a multiple of 16.
        if( y < 0 )
            {
            license.y(y + 16);
            }
        
        }

    @Override
    public void endStep()
        {
        
        }

    @Override
    public void render()
        {
        // The push/pop pair limits the slide offset to the license drawing.
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(license.x(), license.y(), 0);
        DMV.me.bogusona.renderLicense();
        BogusCore.egl.modelviewMatrix().pop();
        
        // The check sprite is anchored at its south-west corner, so it extends upward from the
        // done button's position.
        check.render( 0, donePos.x(), donePos.y(), 0.6875f, 0.6875f, 0, ColorF.WHITE );
        
        photo.renderFromDraw();
        signature.renderFromDraw();
        done.renderFromDraw();
        
        // The cursor is drawn last so it stays on top of the license and the buttons.
        mouse.render( 0, Input.mouseX, Input.mouseY, 1, 1, 0, ColorF.WHITE );
        }

    @Override
    public void clicked( Button b )
        {
        // In both branches the menu is destroyed before the shot is applied, so the next screen
        // starts without it.
        if( b == photo || b == signature )
            {
            destroy();
            DMV.me.scene.applyShot( b == photo ? Scene.Shot.DIRECT_BOGUSONA : Scene.Shot.DIRECT_SIGNATURE );
            }
        else
            {
            destroy();
            DMV.me.scene.applyShot(Scene.Shot.LEAVE_REVISIT);
            }
        }
    
    }
