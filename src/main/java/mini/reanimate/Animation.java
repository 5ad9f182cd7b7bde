/*
 * Frame sequencer: an optional intro list plays once, then the loop list repeats, or stays on its
 * last frame when looping is off. Each step adds speed to the progress, and the frame advances
 * once progress reaches that Subimage's frameDuration. currentStatus then copies the frame's
 * subimage and, unless it is the XSC_UNCHANGED sentinel, its xscale.
 */
package mini.reanimate;

import java.util.ArrayList;

public class Animation {

    /**
     * Sentinel xscale meaning "keep the previous xscale", so a frame can inherit the facing set by
     * an earlier frame.
     */
    public static final int XSC_UNCHANGED = 9000;
    private final ArrayList<Subimage> intro;
    private final ArrayList<Subimage> loop;

    private float xscale = 1;
    private int image = 0;
    private float speed = 1;

    private boolean playingIntro = true;
    private int current = 0;
    private float currentProgress = 0;

    private boolean toLoop = true;

    public Animation(Subimage... loop){
        this(animationFromArray(loop));
    }

    public Animation(ArrayList<Subimage> loop){
        this(new ArrayList<Subimage>(),loop);
    }

    /**
     * Only the loop lists of both arguments are used; any intro lists they hold are ignored.
     */
    public Animation(Animation intro, Animation loop){
        this(intro.loop,loop.loop);
    }

    public Animation(ArrayList<Subimage> intro, ArrayList<Subimage> loop){
        this.intro = intro;
        this.loop = loop;
        // An empty intro makes the animation start directly on the loop.
        playingIntro = intro.size()>0;
        currentStatus();
    }

    public void step(){
        ArrayList<Subimage> list = getAnimation();
        // Example: with frameDuration 0.3 and speed 1.6, progress is 1.6 after the first step, so
        // every frame after the first advances on the next step. A duration of 0 always advances
        // on the next step.
        if(currentProgress>=list.get(current).frameDuration){ //GO TO NEXT FRAME
            if(playingIntro){
                // At the end of the intro, playback switches to the loop's first frame, and list
                // is re-fetched so the status below reads from the loop.
                if(current+1>=list.size()){
                    current = 0;
                    playingIntro = false;
                    list = getAnimation();
                }else
                    current++;
            }else{
                if(current+1>=list.size()){
                    // With looping off, current stays on the last frame, and progress keeps
                    // resetting there.
                    if(toLoop)
                        current = 0;
                }else
                    current++;
            }
            currentProgress = 0;
            currentStatus();
        }
        // Progress is added after the check, so each frame is shown for at least one step.
        currentProgress+=speed;
    }

    private void currentStatus(){
        Subimage s = getAnimation().get(current);
        float xs = s.xscale;
        if(xs!=XSC_UNCHANGED)
            xscale = xs;
        image = s.subimage;
    }

    private ArrayList<Subimage> getAnimation(){
        if(playingIntro)
            return intro;
        return loop;
    }

    private static ArrayList<Subimage> animationFromArray(Subimage[] array){
        ArrayList<Subimage> list = new ArrayList<Subimage>();
        for(Subimage s:array)
            list.add(s);
        return list;
    }

    public float getXscale(){
        return xscale;
    }

    public int getSubimage(){
        return image;
    }

    public void setSpeed(float spd){
        speed = spd;
    }

    public void setLooping(boolean loop){
        toLoop = loop;
    }

    /**
     * Restarts from the intro if one exists. xscale is not cleared; it is re-read from the first
     * frame unless that frame holds the sentinel.
     */
    public void reset(){
        current = 0;
        currentProgress = 0;
        playingIntro = intro.size()>0;
        currentStatus();
    }
}
