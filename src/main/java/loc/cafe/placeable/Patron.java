/*
 * Clickable cafe patron that runs a scripted conversation. Hovering sets the talk icon and text. A
 * release over it calls onFocused: the camera jumps to cameraEntry and accelerates toward
 * cameraDestination, and Bogus is put at bogusEntry and walks to bogusDestination. After 45 steps
 * an EventScriptManager runs the entry ConversationScript, and step advances that manager. When
 * the manager finishes, the patron is marked exhausted, camera and Bogus head back to the entry
 * points, and 45 steps later the overworld is restored. Later clicks on an exhausted patron only
 * play a refusal sound.
 */
package loc.cafe.placeable;

import audio.Audio;
import audio.Clip;

import fenlanix.entity.ActionMapRunner;
import fenlanix.entity.PlaceableRectangle;
import fenlanix.util.ClipSequence;
import fenlanix.util.ClonedClipSequence;

import loc.cafe.Cafe;
import loc.cafe.CafeSpawner;
import loc.cafe.Clickable;
import loc.cafe.Mouse;
import loc.cafe.MouseableBb;

import mini.bossmulti.AABB2D;

import owg.util.data.property.Property;
import owg.util.editor2d.Camera2D;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.linking.Colored;
import owg.util.editor2d.referencing.Reference;
import owg.util.editor2d.referencing.ReferenceSet;
import owg.util.editor2d.referencing.SingleReference;
import owg.util.euclidian.V2D;
import owg.util.eventscript.EventScriptInterruptedException;
import owg.util.eventscript.EventScriptManager;

public class Patron extends PlaceableRectangle implements MouseableBb, Clickable
{
    @Colored("AEFF19")
    public final Reference<ConversationScript> entryScript = new SingleReference<>(ConversationScript.class);
    
    
    
    public final Reference<Placeable2D> cameraEntry = new SingleReference<>(Placeable2D.class);
    public final Reference<Placeable2D> cameraDestination = new SingleReference<>(Placeable2D.class);
    
    
    
    @Colored("C0C0C0")
    public final Reference<Placeable2D> bogusEntry = new SingleReference<>(Placeable2D.class);
    @Colored("C0C0C0")
    public final Reference<Placeable2D> bogusDestination = new SingleReference<>(Placeable2D.class);
    @Colored("C0C0C0")
    private final Property<Float> bogusScale = new Property<>(1.31f);
    
    @Colored("51D6FF")
    public final Reference<EntityBase> entities = new ReferenceSet<>(EntityBase.class);
    
    
    
    
    
    
    
    
    
    
    /**
     * Clip name that start passes to ClonedClipSequence to build the voice clips.
     */
    private final Property<String> voice = new Property<>("-kopi av ow");

    /**
     * Set to true once the conversation with this patron has ended
     */
    public boolean exhausted;

    public boolean vocalizing;

    /**
     * Registered as an end-step listener in the constructor. onFocused adds the camera action
     * under the Camera2D.class key, and returnToOverworld clears it.
     */
    public final ActionMapRunner actionMapRunner = new ActionMapRunner();

    public Patron(final InstanceList list, final V2D pos)
    {
        super(list, pos, Integer.MIN_VALUE+10);
        addEndStepListener(actionMapRunner);
    }

    @Override
    public void step()
    {
        // man stays null until the first conversation begins, so stepping does nothing before
        // then. Afterwards each game step drives the conversation script forward.
        if (man != null) man.step();
    }

    @Override
    public void onMouseEntered(final Mouse mouse)
    {
    }

    @Override
    public void onMouseLeft(final Mouse mouse)
    {
    }
    
    @Override
    public void onPressed(final Mouse mouse)
    {
    }

    @Override
    public void onMoused(final Mouse mouse)
    {
        if (exhausted) {
            mouse.icon = Mouse.Icon.TALK_DISABLED;
            cafe.setActionDisplayText("You already bothered " + getName() + ".");
            return;
        }
        
        mouse.icon = Mouse.Icon.TALK;
        cafe.setActionDisplayText("Talk with " + getName() + ".");
    }

    @Override
    public void onReleased(final Mouse mouse, final boolean isMoused)
    {
        if (!isMoused) return;

        // Once exhausted, a click plays a sound instead of refocusing, so each patron's
        // conversation runs only once.
        if (exhausted) Audio.play("unh unh", null, 1d, null, 1d);
        else onFocused();
    }

    @Override
    public boolean isMoused(V2D mouseWorldSpace) {
        // A disabled patron is never reported as hovered, so it cannot be clicked.
        if (enabled) return MouseableBb.super.isMoused(mouseWorldSpace);
        else return false;
    }

    private boolean enabled = true; 
    
    
    /**
     * Also shows or hides every entity in the entities reference set to match.
     */
    public void setEnabled(final boolean enabled)
    {
        for (EntityBase e : entities) {
            e.setVisible(enabled);
        }
        
        this.enabled = enabled;
    }

    /**
     * voiceClipSequence is only built in start.
     */
    public Clip getVoiceClip() { return voiceClipSequence.next(); }

    private final V2D previousCameraTarget = new V2D();
    private final V2D cameraTarget = new V2D();

    public void setCameraTarget(final V2D pos)
    {
        // The current target is kept as the previous one, so revertCameraTarget can go back a
        // step. Reverting twice in a row swaps between the same two targets.
        previousCameraTarget.set(cameraTarget);
        cameraTarget.set(pos);
    }

    public void revertCameraTarget()
    {
        // The clone is needed because setCameraTarget first copies cameraTarget into
        // previousCameraTarget. Passing the field itself would overwrite it before it is read,
        // leaving both targets the same.
        setCameraTarget(previousCameraTarget.clone());
    }

    private final Cafe cafe = Cafe.instance(Cafe.class);
    private EventScriptManager man;
    private static final double BASE_CAMERA_SPEED = 2.0;
    
    
    private void onFocused()
    {
        // The action map must be empty here, and returnToOverworld empties it after each
        // conversation.
        assert actionMapRunner.isEmpty();
        
        cafe.camera.setPosition(getV2D(cameraEntry));
        setCameraTarget(getV2D(cameraDestination));
        // The action reads the cameraTarget and cameraSpeed fields on every step. Later calls to
        // setCameraTarget or scaleCameraSpeed therefore change the camera's motion while it is
        // running.
        actionMapRunner.putAction(Camera2D.class, () -> cafe.camera.pos.accelerateTowards(cameraTarget, cameraSpeed));
        
        cafe.bogus.setLocation(getX(bogusEntry), getY(bogusEntry), false);
        cafe.bogus.moveTowards(getV2D(bogusDestination).asV2F(), 1.2f);
        cafe.bogus.scale = bogusScale.get();

        // 45 steps pass before the conversation starts, giving the camera and Bogus time to move.
        alarm(this::beginConversation).start(45);
    }

    private double cameraSpeed = BASE_CAMERA_SPEED;

    public void resetCameraSpeed() { cameraSpeed = BASE_CAMERA_SPEED; }
    public void scaleCameraSpeed(final double scalar)
    {
        // Scaling stacks by multiplication from the current value: two calls with 0.5 take 2.0 to
        // 0.5, until resetCameraSpeed.
        cameraSpeed *= scalar;
    }

    private ClipSequence voiceClipSequence;

    private void beginConversation()
    {
        Audio.play("conversation started", null, 1d, null, 1d);
        // The manager runs runConversationScript as its body and endConversation as its completion
        // handler. step then advances it.
        man = new EventScriptManager(this::runConversationScript, this::endConversation, () -> {}, "Patron Script Runner");
        man.start();
    }
    
    private void runConversationScript()
    {
        try { entryScript.get().begin(man, this); }
        catch (Exception e) {
            // An interruption wrapped as the cause is thrown again so the manager can stop the
            // script. Any other error is only logged, and the script body returns.
            if (e.getCause() instanceof EventScriptInterruptedException) throw (EventScriptInterruptedException)e.getCause();
            else System.err.println("An error occurred in " + this + " conversation script: " + e);
        }
    }

    private void endConversation()
    {
        CafeSpawner.onConversationCompleted();
        Audio.play("conversation ended", null, 1d, null, 1d);
        exhausted = true;
        // Camera and Bogus head back to the entry points. Bogus moves at 1.5 here, against 1.2 on
        // the way in.
        setCameraTarget(getV2D(cameraEntry));
        cafe.bogus.moveTowards(getV2D(bogusEntry).asV2F(), 1.5f);
        alarm(this::returnToOverworld).start(45);
    }
    
    private void returnToOverworld()
    {
        // Removing the camera action stops it from following the patron after leaving, and makes
        // onFocused's empty-map assertion hold next time.
        actionMapRunner.clearActions();
        cafe.applyOverworld();
    }
    
    @Override
    public AABB2D getBoundingBox()
    {
        return this;
    }

    @Override
    public void start()
    {
        super.start();

        if (entryScript.get() == null) 
            System.err.println("Warning: " + getName() + " does not have an entry conversation script!");

        // The voice property is read when the patron starts, so a value set before start is the
        // one used.
        voiceClipSequence = new ClonedClipSequence(voice.get(), (byte)4);
    }

    @Override
    public void dispose(boolean isGLThread)
    {
        // Both guards cover a patron that never started a conversation, or was never started.
        if (man != null) man.terminate();
        if (voiceClipSequence != null) voiceClipSequence.dispose(isGLThread);
    }
}
