/*
 * A painted stroke is a list of segments, each stamped as a row of textured squares between two
 * mouse points. The brush scale sets both the stamp size, scale × 32, and the stamp spacing, so
 * small brushes stamp more densely. The color is set once in render and applies to every segment.
 */
package loc.dmv;

import bogus.core.BogusCore;

import java.awt.Point;
import java.util.LinkedList;

import owg.util.Calc;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Stroke
    {
    
    private final ColorF color;
    private final float scale;
    private final float weight;
    
    private LinkedList<Step> steps = new LinkedList<Step>();
    
    private boolean started = false;
    
    public Stroke(ColorF c, float scale)
        {
        color = c;
        this.scale = scale;
        // For example, scale 0.5 gives stamps 16 units wide.
        weight = scale * 32f;
        }
    
    public void addStep(Point start, Point end)
        {
        double dist = Calc.dist(start.x, start.y, end.x, end.y);
        // Segments shorter than one unit are dropped after the first, so a click without movement
        // still leaves one stamp.
        if( dist < 1 && started )
            {
            return;
            }
        steps.add(new Step(start, end, dist, scale));
        started = true;
        }
    
    public void render()
        {
        BogusCore.egl.setColor(color);
        for( Step s : steps )
            {
            s.render(weight);
            }
        }
    
    private class Step
        {
        
        private final Point start;
        private final int steps;
        private final V2D step;
        
        public Step(Point start, Point end, double dist, float scale)
            {
            this.start = start;
            double dir = Calc.dir(start.x, start.y, end.x, end.y);
            // For dist 10 at scale 0.3, the divisor is 2, which gives 10 / 2 + 1 = 6 stamps; the
            // +1 keeps a zero-length segment at one stamp.
            steps = ((int) (dist / divisor(scale))) + 1;
            // Splits the segment into equal offsets, so stamp i sits at start + i × step and the
            // last one lands one step short of the end point.
            step = new V2D(Calc.dirX(dist, dir) / steps, Calc.dirY(dist, dir) / steps);
            }
        
        private float divisor(float scale)
            {
            // Below 0.075 stamps fall every unit, below 0.5 every 2 units, and otherwise every 3
            // units.
            if( scale < 0.075f)
                {
                return 1;
                }
            else if( scale < 0.5f)
                {
                return 2;
                }
            return 3;
            }
        
        public void render(float weight)
            {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translatef(start.x, start.y, 0);
            for( int i = 0; i < steps; i++ )
                {
                BogusCore.egl.modelviewMatrix().push();
                // Scales a unit square to the stroke weight, then shifts it by the paint origin in
                // stamp units, so each stamp is placed around the point by that origin rather than
                // by its corner.
                BogusCore.egl.modelviewMatrix().scalef(weight, weight, 1f);
                BogusCore.egl.modelviewMatrix().translatef(-StrokeCollection.paintOrigin.dx, -StrokeCollection.paintOrigin.dy, 0);
                BogusCore.egl.nwSquare.render();
                BogusCore.egl.modelviewMatrix().pop();
                // The offset builds up inside the outer push, moving each stamp one step further
                // along the segment.
                BogusCore.egl.modelviewMatrix().translated(step.x(), step.y(), 0);
                }
            BogusCore.egl.modelviewMatrix().pop();
            }
        
        }
    
    }
