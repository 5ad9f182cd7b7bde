/*
 * A breakable statue: kill() marks it broken once Bogus is high enough, plays a sound, tells
 * Pogo.me to check for the flame phase, and swaps its tag from 2 to -1. Breaking fills myPieces
 * with all 26 fragments in a random order. Each step, each fragment falls under its own gravity
 * until it reaches a resting line near the statue's base, where it calls Pogo.me.debris and stops.
 * Rendering switches the statue sprite to frame 1 once broken and then draws the fragments over
 * it.
 */
package mini.pogo;

import fenlanix.deprecated.Entity;
import fenlanix.deprecated.Sound;

import java.util.ArrayList;

import owg.util.Calc;
import owg.util.editor2d.entity.Scaleable2D;
import owg.util.editor2d.entity.Touchable2D;
import owg.util.euclidian.V2D;
import owg.util.opengl.ColorF;

public class Statue extends Entity implements Touchable2D, Scaleable2D{

    /**
     * Fragment offsets in unscaled sprite pixels; the array index is also the PIECES subimage, and
     * each offset is multiplied by SCALE*xscale to place the fragment.
     */
    private static final V2D[] PIECES = new V2D[]{new V2D(29,125),new V2D(40,49),new V2D(80,83),new V2D(153,104),new V2D(201,108),new V2D(243,102),
            new V2D(275,58),new V2D(19,153),new V2D(54,144),new V2D(92,131),new V2D(96,183),new V2D(179,175),new V2D(284,156),new V2D(324,179),
            new V2D(27,223),new V2D(80,228),new V2D(162,231),new V2D(243,220),new V2D(305,238),new V2D(121,306),new V2D(183,295),new V2D(241,292),
            new V2D(104,368),new V2D(144,353),new V2D(250,351),new V2D(285,344)};
    /**
     * Holds the ids 0 to 25, built once; getPieces copies it, so the shared list is never changed.
     */
    private static final ArrayList<Integer> TEMP = getTemp();

    private static final float SCALE = .096317284f;

    /**
     * Baseline for the statue sprite and for where fragments come to rest. For example, pos.y =
     * 100 and scale 1 give 100 + 5 + 32 = 137.
     */
    private final double yy;
    public boolean killed;
    private ArrayList<Piece> myPieces = new ArrayList<Piece>();


    public Statue(V2D pos, float scale){
        super(pos);
        setTag(2);
        mask = Pogo.STATUEMASK;
        yy = pos.y()+5+32f*scale;
        killed = false;
        setDepth(-6);
        xscale = scale;
        yscale = scale;
    }


    /**
     * Sets none of the tag, mask, depth or scale, and leaves yy at 0.
     */
    public Statue(double x,double y,int alarms){
        super(x,y,alarms);
        yy = 0;
    }

    public Statue(V2D pos){
        this(pos,1);
    }

    @Override
    public void step(){
        // Fragments exist only after kill, so an intact statue has nothing to update.
        if(killed){
            for(Piece p:myPieces)
                p.step();
        }
    }

    @Override
    public boolean touches(double x,double y){
        return mask.contains(this,x,y);
    }

    @Override
    public void render(){
        // Frame 1 is the broken statue and frame 0 the intact one, drawn 16*xscale to the right of
        // x on the yy baseline.
        Pogo.me.STATUESPRITE.render(killed?1:0,x+16*xscale,yy,SCALE*xscale,SCALE*xscale,0,ColorF.WHITE);
        if(killed){
            for(Piece p:myPieces)
                p.render();
        }
    }

    public boolean kill(Bogus bogus){
        // The killed check makes only the first hit count, so later calls return false. Bogus must
        // have y below y+2, the statue's own y plus 2.
        if(!killed && bogus.y<y+2){
            myPieces = getPieces();
            killed = true;
            Sound.playPitched("break");
            Pogo.me.checkForFlamePhase();
            setTag(-1);
            return true;
        }
        return false;
    }

    private static ArrayList<Integer> getTemp(){
        ArrayList<Integer> out = new ArrayList<Integer>();
        for(int i = 0; i < 26; i++)
            out.add(i);
        return out;
    }

    /**
     * Random permutation of the 26 ids. Each pass picks a random position in the remaining list
     * and then removes that id, so every id appears exactly once.
     */
    private ArrayList<Piece> getPieces(){
        ArrayList<Integer> temp = new ArrayList<Integer>(TEMP);
        ArrayList<Piece> out = new ArrayList<Piece>();
        int count = temp.size();
        for(int i = 0; i < count; i++){
            int j = temp.get((int)Calc.random(temp.size()));
            out.add(new Piece(j));
            // The cast to Integer selects remove(Object), which removes the value j; remove(int)
            // would remove the element at position j instead.
            temp.remove((Integer)j);
        }
        return out;
    }

    private class Piece{
        private V2D pos;
        private V2D spd;
        private final int id;
        private final double goalY;
        /**
         * Gravity per fragment, 0.25 plus a random amount, so fragments fall at different rates.
         */
        private final double grav = .25+Calc.random(.2);
        private boolean move = true;

        public Piece(int id){
            this.id = id;
            // Rests 9*xscale above the statue baseline, with a small random jitter so the
            // fragments don't settle on one exact line.
            goalY = yy - 9 * xscale + Calc.rangedRandom(1.5);
            final V2D source = PIECES[id];
            // Starts at the fragment's own spot on the intact statue.
            pos = new V2D(x + source.x() * SCALE*xscale, y + source.y() * SCALE*xscale);
            spd = new V2D(Calc.rangedRandom(.35),Calc.random(.7));
        }

        public void step(){
            if(!move)
                return;
            pos.add(spd);
            spd.add(0,grav);
            // Landing happens once: move turns false, debris is triggered for that fragment, and
            // Calc.approachDiv pulls y back toward goalY to reduce the overshoot.
            if(pos.y()>=goalY){
                Pogo.me.debris();
                move = false;
                pos.set(pos.x(),Calc.approachDiv(pos.y(),goalY,2));
            }

        }

        public void render(){
            Pogo.me.PIECES.render(id,pos.x(),pos.y(),SCALE*xscale,SCALE*xscale,0,ColorF.WHITE);
        }


    }

    @Override
    public void setScale(float newXScale, float newYScale, boolean tentative) {
            // Uniform scaling: the x value is used for both axes and newYScale is ignored.
            xscale = newXScale;
            yscale = newXScale;
    }

    @Override
    public float getXScale() {
        return xscale;
    }

    @Override
    public float getYScale() {
        return xscale;
    }
}
