/*
 * A 128 by 24 horizontal slider that a Draw screen reads as a value from 0 to 1, starting at 0.5.
 * A drag starts when a button-1 press lands inside its bounds while no stroke is being painted.
 * The slider then follows the mouse x until the button is released or a stroke begins, so sliding
 * and painting never run at the same time. The owning Draw drives its drawing through
 * renderFromDraw and brush, since render() itself draws nothing.
 */
package loc.dmv;

import bogus.core.BogusCore;
import bogus.userInput.Input;

import graphics.Shape;

import fenlanix.deprecated.HMinigame;

import java.awt.Dimension;
import java.awt.Rectangle;

import owg.util.editor2d.EntityBase;
import owg.util.euclidian.Compass;
import owg.util.opengl.ColorF;

public class Slider extends EntityBase
    {
    
    private static final Dimension BUTTON = new Dimension( 128, 24 );
    
    protected final Rectangle bounds;
    /**
     * The owning screen, whose stroke state, mouse point, cursor and brush sprite the slider
     * reads.
     */
    protected Draw draw;
    private float value = .5f;
    /**
     * True only while a drag that began on this slider is in progress.
     */
    private boolean active = false;
    private final String title;
    
    public Slider(double x, double y, String t, Draw d)
        {
        super( HMinigame.me.getList() );
        setDepth(1);
        bounds = new Rectangle( (int)x, (int)y, BUTTON.width, BUTTON.height );
        title = t;
        draw = d;
        
        }
    
    @Override
    public void destroy()
        {
        draw = null;
        super.destroy();
        }

    @Override
    public void beginStep()
        {
        
        }

    public float getValue()
        {
        return value;
        }
    
    private void getValueFromMouse()
        {
        // Maps the mouse x across the bar width and clamps the result. With bounds.x = 100, a
        // mouse at 164 gives 64 / 128 = 0.5; anything left of 100 gives 0, and anything right of
        // 228 gives 1.
        value = Math.max( 0, Math.min( 1, (float)(Input.mouseX - bounds.x)/(float)(BUTTON.width) ) );
        }
    
    @Override
    public void step()
        {
        if( !active )
            {
            if( draw.newStroke == null && bounds.contains(draw.getMousePoint()) && Input.checkFrameButton(1) )
                {
                active = true;
                getValueFromMouse();
                }
            }
        else
            {
            // While dragging, the screen's cursor switches to its slide cursor and the value keeps
            // tracking the mouse, even outside the bounds.
            draw.setMouse(draw.slide);
            getValueFromMouse();
            // A new stroke ends the drag as well as releasing the button, so the two inputs never
            // overlap.
            if( draw.newStroke != null || !Input.checkButton(1) )
                {
                active = false;
                }
            }
        }
    
    @Override
    public void endStep()
        {
        
        }

    @Override
    public void render()
        {
        
        }
    
    public void brush( float scale )
        {
        BogusCore.egl.modelviewMatrix().push();
        // Centers the brush preview in a square the height of the bar, just right of it: bounds.x
        // + 128 + 12, bounds.y + 12.
        BogusCore.egl.modelviewMatrix().translated( bounds.x + bounds.width + bounds.height*0.5, bounds.y + bounds.height*0.5, 0 );
        draw.brush.render(0, 0, 0, scale, scale, 0);
        BogusCore.egl.modelviewMatrix().pop();
        }
    
    public void renderFromDraw()
        {
        BogusCore.egl.modelviewMatrix().push();
        BogusCore.egl.modelviewMatrix().translated(bounds.x, bounds.y, 0);
        BogusCore.egl.setColor(DMV.SUPERDK);
        // A dark copy offset by 2 units gives the bar a drop shadow.
        Shape.drawRectangle(true, 2, 2, BUTTON.width, BUTTON.height);
        BogusCore.egl.setColor(ColorF.LTGRAY);
        Shape.drawRectangle(0, 0, BUTTON.width, BUTTON.height);
        BogusCore.egl.setColor(ColorF.GRAY);
        // The fill width follows the value, for example 0.5 gives 64 of the 128 units.
        Shape.drawRectangle(0, 0, (int) (BUTTON.width * value), BUTTON.height);
        String valueText = new String(value*100f + "");
        // The percentage is cut to five characters: 0.25 shows ": 25.0%", and longer decimals keep
        // only their first five characters.
        valueText = ": " + valueText.substring(0, Math.min(5, valueText.length())) + "%";
        DMV.me.font.setColor(DMV.SUPERDK);
        DMV.me.font.render(BogusCore.egl, title + valueText, BUTTON.width/2, 2 + BUTTON.height/2, Compass.CENTER);
        BogusCore.egl.modelviewMatrix().pop();
        }
    
    }
