/*
 * Runs the phone HUD of the boss level: a minigame drawn inside a phone panel, scripted chat
 * conversations shown as bubbles, and counters for hearts, cones and prizes, plus small icons that
 * fly to a target. The minigame steps only while the FloorHotspot key (the "wifi") is held. Each
 * step advances the minigame, the front conversation element, the bubbles, wifi changes, the
 * flying icons and prize progress in that order. render then draws all of it, blending stored
 * previous and current values with an interpolation factor. Conversation elements pass into the
 * bubble list when they reach the front, and startNewGame must run before a minigame is stepped.
 */
package mini.bossmulti;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.util.EventDispatcher;

import java.awt.Rectangle;
import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import mini.bossmulti.placeable.Bogus;
import mini.bossmulti.placeable.FloorHotspot;
import mini.bossmulti.placeable.Prize;
import mini.payment.Payment;
import mini.sleuth.game.entities.CellEntity;

import owg.util.Calc;
import owg.util.data.Pair;
import owg.util.editor2d.EntityBase;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.euclidian.V2D;
import owg.util.euclidian.V2F;
import owg.util.opengl.BlendMode;
import owg.util.opengl.ColorF;
import owg.util.opengl.GLFont;
import owg.util.opengl.ObjModel;
import owg.util.opengl.ShaderProgram;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;

public class Minimanager extends EntityBase implements Disposable, GameplayEvent.GameplayEventListener {

    /**
     * Set only by startNewGame; while null, step and render skip the minigame.
     */
    private Miniminigame game;
    
    /**
     * A Message's state stays null until its speaker's rule first assigns one.
     */
    public enum MessageState { COMPOSING, COMPOSED, SENT, FAILED }
    /**
     * Each speaker fixes the bubble corner the tail sits at, its x position, its subimage of the
     * "text message" texture, its text color, its talk clips and its own state rule in getState.
     */
    public enum Speaker {
        /**
         * Stays null until wifi is on, then jumps to COMPOSED, which shows the whole text at once,
         * and becomes SENT on the next step; there is no typing phase.
         */
        DRUMMER(Compass.SOUTHWEST, 160, (byte)0, ColorF.BOGUSBLUE, "drummer talk", 3) { MessageState getState(MessageState current, boolean wifiEnabled) { if (current == null && wifiEnabled) return MessageState.COMPOSED; else if (current == MessageState.COMPOSED) return MessageState.SENT; else return current; } },
        /**
         * Starts COMPOSING at once, with or without wifi. Once composed it becomes SENT with wifi
         * or FAILED without, and a FAILED bubble turns SENT as soon as wifi returns. Its x offset,
         * 864 - 160 = 704, mirrors the drummer across the 864-wide phone.
         */
        BOGUS(Compass.SOUTHEAST, 864 - DRUMMER.xOffset, (byte)1, ColorF.DKGRAY, "bogus talk", 2) { MessageState getState(MessageState current, boolean wifiEnabled) { if (current == null) return MessageState.COMPOSING; else if (current == MessageState.COMPOSED) return wifiEnabled ? MessageState.SENT : MessageState.FAILED; else if (current == MessageState.FAILED && wifiEnabled) return MessageState.SENT; else return current; } },
        /**
         * Uses the drummer's tail corner and state rule, but sits 32 units further right, at x
         * 192.
         */
        BORGUS(DRUMMER.origin, DRUMMER.xOffset + 32, (byte)2, new ColorF("#CC4F64"), "borgus talk", 2) {  MessageState getState(MessageState current, boolean wifiEnabled) { if (current == null && wifiEnabled) return MessageState.COMPOSED; else if (current == MessageState.COMPOSED) return MessageState.SENT; else return current; } }
        ;
        
        private final Compass origin;
        private final float xOffset;
        private final byte subimage;
        private final ColorF textColor;
        private final String talkClipPrefix;
        private final int nTalkClips;
        
        Speaker(Compass origin, float xOffset, byte subimage, ColorF textColor, String talkClipPrefix, int nTalkClips) {
            this.origin = origin;
            this.xOffset = xOffset;
            this.subimage = subimage;
            this.textColor = textColor;
            this.talkClipPrefix = talkClipPrefix;
            this.nTalkClips = nTalkClips;
        }
        
        /**
         * Picks suffix 0 to nTalkClips-1; for example "bogus talk" with 2 clips plays "bogus
         * talk0" or "bogus talk1", at a pitch between 0.9 and 1.1.
         */
        private void playTalkClip() { if (nTalkClips > 0) Audio.play(talkClipPrefix + (int)(Math.random() * nTalkClips), null, 1.0, null, 0.9 + Math.random() * 0.2); }
        /**
         * Leaves the state unchanged; each of the three constants overrides this.
         */
        MessageState getState(MessageState current, boolean wifi) { return current; }

        boolean advanceConversation() { return false; }
    }
    
    private final Tex messageScreenSwizzle = TextureLib.tex("message screen swizzle");
    
    /**
     * Starts hidden, so step returns at once until something makes it visible. Both heart models
     * skip their materials, so the heart texture bound in render shows through.
     */
    Minimanager(InstanceList list) {
        super(list, -100);
        
        heart.useMaterials = false;
        heart2.useMaterials = false;
        orange = new ColorF("#FF8020");
        pink = new ColorF("#FF689C");
        pointNWSquares = new LinkedHashMap<>();
        
        cones = 0;
        messages = new LinkedList<>();
        
        messageScreenSwizzle.setRepeating(BogusCore.egl, false, false);
        setVisible(false);
        
        register();
    }

    /**
     * Frees GL resources as well as doing the base entity teardown.
     */
    @Override public void destroy() {
        super.destroy();
        dispose(true);
    }
    
    @Override public void beginStep() { }
    @Override public boolean isPermanent() { return true; }
    
    /**
     * dispose runs before the lists are cleared, so the old game's bubbles and disposable elements
     * are freed first. Clearing the three dispatchers keeps the previous game's listeners from
     * receiving the new game's events.
     */
    public void startNewGame(Miniminigame g) {
        dispose(true);
        conversation.clear();
        messages.clear();
        game = g;
        gameOver = false;
        hadWifiPrev = hadWifi = false;
        
        wifiEvents.clearListeners();
        prizeEvents.clearListeners();
        coneEvents.clearListeners();
    }
    
    private boolean gameOver = false;
    public boolean getHadWifi() { return hadWifi; }
    
    /**
     * After 90 steps at the front, a finished bubble starts scrolling up.
     */
    private static final byte KEEP_CONVERSATION_ON_SCREEN_FOR_FRAMES = 90;
    private int onScreenFor = 0;
    /**
     * onScreen is the front bubble whose time is being counted, and onScreenFor is that count in
     * steps.
     */
    private Message onScreen;
    private double xNudge, xNudgePrev;
    /**
     * hadWifiPrev holds last step's value, so a change can be detected exactly once.
     */
    private boolean hadWifi = false, hadWifiPrev = hadWifi;
    
    /**
     * Alternates between 0 and 1 on each step where fourstage is 0.
     */
    int heartDropShadow = 0;
    /**
     * prog is the smoothed fraction of prizes collected, and progPrev is its value one step
     * earlier, used for interpolation.
     */
    private float prog, progPrev;
    
    @Override public void step() {
        if (!isVisible()) return;
        
        if (game != null && !gameOver) {
            // The minigame gets input with the current wifi flag on every step, even on steps
            // where it is not stepped.
            game.input(hadWifi = Multiboss.instance().hasKey(FloorHotspot.class));
            
            try {
                // no microgames without wifi
                if (hadWifi) game.step(this);
            }
            
            catch (Miniminigame.GameOverException e) {
                // Only the minigame stops. The rest of step keeps running, and startNewGame resets
                // the flag.
                gameOver = true;
            }
        }
        
        // Read before the front element can finish, so a conversation that empties on this step
        // still counts as running for the bubble check below.
        final boolean conversationIsEmpty = conversation.isEmpty();
        
        // advance conversation
        if (!conversationIsEmpty) {
            ConversationElement elem = conversation.get(0);
            // Only the front element steps. When it reports done, the next element is told it is
            // in front, and for a Message that puts it on screen.
            if (elem.conversationStep()) {
                conversation.remove(0);
                if (!conversation.isEmpty()) conversation.get(0).onFront();
            }
        }
        
        if (!messages.isEmpty()) {
            Message current = messages.getFirst();
            // The newest bubble is at the head of messages because of addFirst. It starts counting
            // only when no conversation runs or when it belongs to an earlier conversation, so it
            // stays in place while its own conversation goes on.
            if (conversationIsEmpty || current.conversationId != currentConversationId) {
                if (current != onScreen) {
                    onScreen = current;
                    onScreenFor = 0;
                }
                
                else {
                    // Only the front bubble scrolls, but render stacks older bubbles from it, so
                    // they all move up 8 units per step together.
                    if (++onScreenFor >= KEEP_CONVERSATION_ON_SCREEN_FOR_FRAMES) current.scrollBy(-8);
                }
            }
        }
        
        for (Message m : messages) m.step();
        
        // When fourstage is 0, heart2's vertices go through Bogus.fuckulate with per-axis amounts
        // 0.1, 0.1 and 0.
        if (Multiboss.instance().fourstage == 0) {
            Bogus.fuckulate(heart2, heart2.getVertices(), new float[] { 0.1f, 0.1f, 0.f } );
            heartDropShadow = (heartDropShadow + 1) % 2;
        }
        
        // Runs once per change: it plays the on or off sound and sends the new value to wifiEvents
        // listeners.
        if (hadWifiPrev != hadWifi) {
            Audio.play(hadWifi ? "wifi on" : "wifi off", null, 1.0, null, 1.0);
            wifiEvents.dispatch(hadWifi);
            hadWifiPrev = hadWifi;
        }
        
        // A flying icon is removed on the step it reaches its target.
        for (LinkedList<TargetedPointNWSquare> ll : pointNWSquares.values()) {
            Iterator<TargetedPointNWSquare> it = ll.iterator();
            while (it.hasNext()) { if (it.next().step()) it.remove(); }
        }
        
        // prog eases toward collected/required, so 3 of 4 prizes gives a target of 0.75. With
        // prizesToWin at 0, float division makes the target infinite, or NaN when no prize has
        // been collected.
        progPrev = prog;
        MultibossRoomSettings s = Multiboss.getSettings();
        byte p = s.prizesToWin.get();
        int res = Multiboss.instance().getCounterValue(Prize.class);
        prog = Calc.approachDiv(prog, (float)res / p, 8f);
        
        // arrow keys: right, up, left, down
        V2D unit = Payment.unitVectorFromKeyInput(39, 38, 37, 40);
        xNudgePrev = xNudge;
        // Horizontal arrow input nudges the bubble column only while no cones are held; with cones
        // it eases back to 0. render multiplies the value by 8 units.
        xNudge = Calc.approachDiv(xNudge, cones == 0 ? unit.p[0] : 0f, 3);
    }
    
    @Override public void endStep() { }
    public void message(Speaker speaker, String message) { message(new Message(speaker, message)); }
    /**
     * Puts the bubble at the head, so it becomes the front one. Setting added tells abortedDisplay
     * that the bubble now belongs to the messages list, which frees it in dispose.
     */
    public void message(Message m) { m.added = true; messages.addFirst(m); }
    
    /**
     * A queue in which only the head steps. The id is compared only by identity, against each
     * bubble's conversationId.
     */
    private List<ConversationElement> conversation = new LinkedList<>(); private Object currentConversationId;
    
    /**
     * Each element still queued gets abortedDisplay before removal. The new elements are tagged
     * with a fresh id, so bubbles from the earlier conversation no longer match and start their
     * scroll timer.
     */
    public void setConversation(ConversationElement... elems) { // the idea with the conversation ID is to allow conversation elements to be conversation specific i.e. clear the minimessages from the screen when conversation changes
        Iterator<ConversationElement> it = conversation.iterator(); while (it.hasNext()) { it.next().abortedDisplay(); it.remove(); }
        Object currentConversationId = new Object();
        for (ConversationElement elem : elems) elem.attachToConversation(currentConversationId);
        this.currentConversationId = currentConversationId;
        addConversation(elems);
    }

    /**
     * Adds elements to the current conversation without a new id. Only a head that arrives in an
     * empty queue gets onFront here, since any existing head already had it. An empty call on an
     * empty queue makes get(0) throw.
     */
    public void addConversation(ConversationElement... elems) {
        final boolean wasEmpty = conversation.isEmpty();
        Collections.addAll(conversation, elems);
        if (wasEmpty) conversation.get(0).onFront();
    }
    
    // max hearts!
    static final byte HEARTS_MAX = 8;
    
    /**
     * Returns false and changes nothing when already at 8 hearts.
     */
    public boolean heal() {
        if (hearts >= HEARTS_MAX) return false;
        
        hearts += 1;
        Audio.play("bogus heal", null, 0.8, null, 1.0 + Math.random() * 0.1);
        return true;
    }
    
    /**
     * bogusHurt is set before the focus check, so even ignored damage makes the hearts visible in
     * render. Returns true only for the hit that takes hearts to exactly 0, which spawns Death.
     */
    public boolean hurt() {
        Multiboss m = Multiboss.instance(Multiboss.class);
        m.bogusHurt = true;
        
        if (m.getFocus() != null) return false; // ignore damage during special scenes
        
        if (--hearts == 0) {
            new Death(list);
            return true;
        }
        
        return false;
    }
    
    /**
     * Spawns Death whatever the heart count, except while a focus scene is active.
     */
    public void selfDestruct() {
        if (Multiboss.instance(Multiboss.class).getFocus() != null) return;
        new Death(list);
    }
    
    /**
     * heart draws the empty slots, and heart2 draws the filled ones.
     */
    private final ObjModel heart = ObjModel.get(BogusCore.egl, Global.contentRelative("heart.obj"), null, null);
    final ObjModel heart2 = ObjModel.get(BogusCore.egl, Global.contentRelative("heart - Copy.obj"), null, null);
    
    byte hearts;
    /**
     * The minigame draws in unit space, and render scales that to this 864x166 panel at y 320.
     */
    private static final int PHONE_X = 0, PHONE_Y = 320, PHONE_W = 864, PHONE_H = 166;
    
    private final ColorF orange;
    private final ColorF pink;
    private static final float CONE_POINT_SCALE = 32;
    
    public byte getHearts() { return hearts; }
    
    private static final V2F CONE_HUD_ORIGIN = new V2F(26, 26);
    /**
     * (26,26) minus (16,16) gives (10,10). With the 32-unit flying icon scale, an icon whose
     * corner lands there is centered on the cone HUD icon at (26,26).
     */
    static final V2F CONE_REWARD_TARGET = CONE_HUD_ORIGIN.clone().add(-16f, -16f);
    
    /**
     * The insertion-ordered map draws groups in the order their supplier was first used, and binds
     * the texture once per group.
     */
    private Map<TexSupplier, LinkedList<TargetedPointNWSquare>> pointNWSquares;
    
    /**
     * The minigame is drawn under its own saved state. Then come hearts and banner, bubbles, cone
     * and prize counters, and last the flying icons on top.
     */
    @Override public void render() {
        EntityBase focus = Multiboss.instance(Multiboss.class).getFocus();
        // Bubbles are hidden while a PrettySweet is the focus.
        final boolean winnerInProgress = focus != null && focus instanceof PrettySweet;
        
        BogusCore.egl.pushAttribs(104L);
        BogusCore.egl.modelviewMatrix().push();
        
        // draw game
        BogusCore.egl.modelviewMatrix().translatef(PHONE_X, PHONE_Y, 0);
        BogusCore.egl.modelviewMatrix().scalef(PHONE_W, PHONE_H, 1.f);
        
        // Without wifi, the frozen minigame is drawn through the hueshift shader with zero offset
        // and scale (1, 0.6, 0.9).
        if (!hadWifi) {
            ShaderProgram s = Multiboss.instance(Multiboss.class).hueshift;
            BogusCore.egl.useProgram(s);
            s.enableUniform3fv("offset", new float[] { 0f, 0f, 0f }, 0);
            s.enableUniform3fv("scale", new float[] { 1f, 0.6f, 0.9f }, 0);
        }
        
        // The minigame is not stepped without wifi, so it is drawn at factor 1, its current state.
        final float miniInterp = hadWifi ? Multiboss.interp : 1f;
        if (game != null) game.render(miniInterp, hadWifi);
        
        BogusCore.egl.modelviewMatrix().pop();
        BogusCore.egl.popAttribs();
        
        BogusCore.egl.modelviewMatrix().push();
        // The hearts row and the "no connection" banner are centered on x 432, half the phone
        // width.
        BogusCore.egl.modelviewMatrix().translatef(432, 320, 0);

        if (!hadWifi) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translatef(0, 124.5f, 0.f);
            BogusCore.egl.modelviewMatrix().scalef(128, 16, 1.f);
            BogusCore.egl.enableTexture2D(TextureLib.tex("no connection"), 0);
            BogusCore.egl.unitSquare.render();
            BogusCore.egl.modelviewMatrix().pop();
        }
        
        // Hearts show when the setting is on, or after Bogus has been hurt once.
        if (Multiboss.getSettings().showHealth.get() || Multiboss.instance(Multiboss.class).bogusHurt) {
            BogusCore.egl.modelviewMatrix().scalef(12, 12, 1.f);
            BogusCore.egl.modelviewMatrix().translatef(-9.8f, 0, 0.f);


            Tex heartTex = TextureLib.tex("heart");
            BogusCore.egl.enableTexture2D(heartTex, 0);
            boolean emptyHeart = false;
            ObjModel model = heart2;
            // All 8 slots are drawn, and the switch to empty slots happens once. With hearts = 5,
            // slots 0 to 4 use heart2 and subimage 0, and slots 5 to 7 use heart and subimage 1.
            // Slots sit 2.8 × 12 = 33.6 units apart, starting at -9.8 × 12 = -117.6.
            for (byte h = 0; h < HEARTS_MAX; h++) {
                if (!emptyHeart && h >= hearts) {
                    emptyHeart = true;
                    BogusCore.egl.enableTexture2D(heartTex, 1);
                    model = heart;
                }
                model.render();
                BogusCore.egl.modelviewMatrix().translatef(2.8f, 0, 0.f);
            }
        }
        BogusCore.egl.modelviewMatrix().pop();

        BogusCore.egl.modelviewMatrix().push();
        // The bubble column sits at y 406, shifted by up to 8 units with the arrow-key nudge.
        BogusCore.egl.modelviewMatrix().translated(CellEntity.lerp(xNudgePrev, xNudge, miniInterp) * 8, 406, 0.f);
        
        if (!winnerInProgress) {
            BogusCore.egl.pushAttribs(136L);
            ShaderProgram s = Multiboss.instance(Multiboss.class).screenSpaceSwizzle;
            BogusCore.egl.useProgram(s);

            // The 16:9 letterbox is packed as x, y, width and height; the two uniforms read the
            // same array at offsets 0 and 2.
            Rectangle r = Calc.computeLetterbox(BogusCore.panel.getWidth(), BogusCore.panel.getHeight(), 16f/9);
            float[] rect = new float[] { r.x, r.y, r.width, r.height };
            s.enableUniform2fv("screen_topleft", rect, 0);
            s.enableUniform2fv("screen_dimension", rect, 2);

            BogusCore.egl.enableTexture2D(1, messageScreenSwizzle, 0);

            // the newest message writes 1 into the stencil (GL_ALWAYS / GL_REPLACE),
            // older ones are only drawn where it is not covered (GL_NOTEQUAL / GL_KEEP)
            boolean first = true;
            BogusCore.egl.clearStencil(0);
            BogusCore.egl.setStencilTestEnabled(true);
            BogusCore.egl.setStencilFunc(519, 1, 0xff);
            BogusCore.egl.setStencilOp(7680, 7680, 7681);
            BogusCore.egl.setBlendMode(BlendMode.NORMAL);

            // Newest first: each render moves the shared matrix up by that bubble's height, so
            // older bubbles stack above, and only the first bubble writes the stencil.
            for (Message m : messages) {
                m.render(miniInterp);
                if (first) {
                    first = false;
                    BogusCore.egl.setStencilFunc(517, 1, 0xff);
                    BogusCore.egl.setStencilOp(7680, 7680, 7680);
                }
            }

            BogusCore.egl.popAttribs();
        }
        
        BogusCore.egl.modelviewMatrix().pop();

        GLFont uiFont = Multiboss.Font.UI.get();
        
        // The cone counter shows only while the ConeProjectile key is held.
        if (Multiboss.instance().hasKey(ConeProjectile.class)) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translatef(26, 26, 0.f);
            
            // draw the cone
            BogusCore.egl.modelviewMatrix().push();
            // (step % 90 + interp) / 45 × π runs over a full sine period every 90 steps, giving a
            // wobble of amplitude 0.1.
            BogusCore.egl.modelviewMatrix().rotatef(Calc.fastSin(((int)(Multiboss.instance().currentStep % 90) + Multiboss.interp) / 45f * (float)Math.PI) * 0.1f, 0, 0, -1.f);
            BogusCore.egl.modelviewMatrix().scalef(20, 20, 1.f);
            BogusCore.egl.enableTexture2D(TextureLib.tex("cone"), 0);
            BogusCore.egl.unitSquare.render();
            BogusCore.egl.modelviewMatrix().pop();
            
            // draw cone ammo count
            BogusCore.egl.modelviewMatrix().translatef(22, 0, 0.f);
            BogusCore.egl.modelviewMatrix().rotatef(0.025f, 0, 0, -1.f);
            uiFont.setColor(orange);
            // The text is drawn twice: first orange, then white shifted by (-2,-2) on top, so the
            // orange copy shows as an offset edge.
            for (byte b = 0; b < 2; b++) {
                uiFont.render(BogusCore.egl, "x" + cones, 0, 0, Compass.WEST);
                if (b == 0) {
                    uiFont.setColor(ColorF.WHITE);
                    BogusCore.egl.modelviewMatrix().translatef(-2, -2, 0.f);
                }
            }
            BogusCore.egl.modelviewMatrix().pop();
        }
        
        if (Multiboss.instance().hasKey(Prize.class)) {
            BogusCore.egl.modelviewMatrix().push();
            BogusCore.egl.modelviewMatrix().translatef(818, 6, 0.f);
            
            // draw display for prize
            BogusCore.egl.modelviewMatrix().push();
            // Same wobble using cosine, with an 80-step period and amplitude 0.05.
            BogusCore.egl.modelviewMatrix().rotatef(Calc.fastCos(((int)(Multiboss.instance().currentStep % 80) + Multiboss.interp) / 40f * (float)Math.PI) * 0.05f, 0, 0, -1.f);
            BogusCore.egl.modelviewMatrix().scalef(40, 40, 1.f);
            
            // Subimage 1 is drawn whole as the background. Subimage 0 is then cut to its bottom
            // fraction by shifting down by 1-prog and scaling height by prog, in both geometry and
            // texture coordinates. With prog 0.25, only the lowest quarter is filled.
            BogusCore.egl.enableTexture2D(TextureLib.tex("prize"), 1);
            BogusCore.egl.nwSquare.render();
            
            float prog = CellEntity.lerp(progPrev, this.prog, Multiboss.interp);
            BogusCore.egl.modelviewMatrix().translatef(0, 1f-prog, 0.f);
            BogusCore.egl.modelviewMatrix().scalef(1f, prog, 1.f);
            BogusCore.egl.textureMatrix().push();
                BogusCore.egl.textureMatrix().translatef(0, 1f-prog, 0.f);
                BogusCore.egl.textureMatrix().scalef(1f, prog, 1.f);
                BogusCore.egl.enableTexture2D(TextureLib.tex("prize"), 0);
                BogusCore.egl.nwSquare.render();
            BogusCore.egl.textureMatrix().pop();
            BogusCore.egl.modelviewMatrix().pop();
            
            // draw prize counter
            BogusCore.egl.modelviewMatrix().translatef(-4, 20, 0.f);
            BogusCore.egl.modelviewMatrix().rotatef(-0.025f, 0, 0, -1.f);
            uiFont.setColor(pink);
            for (byte b = 0; b < 2; b++) {
                // Shows collected over required, for example "3/5".
                uiFont.render(BogusCore.egl, Multiboss.instance().getCounterValue(Prize.class) + "/" + Multiboss.getSettings().prizesToWin.get(), 0, 0, Compass.EAST);
                if (b == 0) {
                    uiFont.setColor(ColorF.WHITE);
                    BogusCore.egl.modelviewMatrix().translatef(-2, -2, 0.f);
                }
            }
            BogusCore.egl.modelviewMatrix().pop();
        }
        
        MatrixStack mv = BogusCore.egl.modelviewMatrix();
        
        // One scratch vector is shared by all flying icons in this frame.
        V2F working = new V2F();
        final float interp = Multiboss.interp;
        
        for (Map.Entry<TexSupplier, LinkedList<TargetedPointNWSquare>> e : pointNWSquares.entrySet()) {
            Pair<Tex, Integer> p = e.getKey().get();
            BogusCore.egl.enableTexture2D(p.a, p.b);
            for (TargetedPointNWSquare tpc : e.getValue()) tpc.render(mv, working, interp);
        }
    }

    /**
     * The list holds a point 45 units above each Bogus, then a fixed point in SCENE rooms, then
     * the phone's point while it is visible.
     */
    public List<V2F> getLoverPositions() {
        List<V2F> list = new LinkedList<>();

        for (Bogus b : Multiboss.instance(Multiboss.class).boguses) list.add(b.getRenderPos().clone().add(0, -45));

        MultibossRoomSettings settings = Multiboss.getSettings();
        if (settings.roomType.get() == MultibossRoomSettings.RoomType.SCENE) list.add(new V2F(648, 243));
        if (this.isVisible()) list.add(new V2F(130, 424));

        return list;
    }
    
    /**
     * Moves an icon toward a fixed target. pos is kept as given rather than cloned, unlike prev,
     * which holds last step's copy for interpolation.
     */
    private static class TargetedPointNWSquare {
        final V2F pos;
        final V2F prev;
        final V2F target;
        final float speed;
        
        TargetedPointNWSquare(V2F pos, V2F target, float speed) {
            this.pos = pos;
            this.prev = pos.clone();
            this.target = target;
            this.speed = speed;
        }
        
        /**
         * Done only when pos equals the target exactly.
         */
        boolean step() {
            prev.set(pos);
            pos.accelerateTowards(target, speed);
            return pos.equals(target);
        }
        
        void render(MatrixStack mv, V2F working, float interp) {
            mv.push();
                CellEntity.lerp(prev, pos, interp, working);
                mv.translatef(working.p[0], working.p[1], 0.f);
                mv.scalef(CONE_POINT_SCALE, CONE_POINT_SCALE, 1.f);
                BogusCore.egl.nwSquare.render();
            mv.pop();
        }
    }
    
    /**
     * Icons are grouped by supplier identity, so each constant supplier gets one list, created on
     * first use.
     */
    public void addPointNWSquare(V2F pos, V2F target, float speed, TexSupplier ts) {
        LinkedList<TargetedPointNWSquare> ll = pointNWSquares.get(ts);
        if (ll == null) pointNWSquares.put(ts, ll = new LinkedList<>());
        
        ll.add(new TargetedPointNWSquare(pos, target, speed));
    }
    
    private interface TexSupplier extends Supplier<Pair<Tex, Integer>> {  }
    /**
     * sixtystage % 7.5 lies in [0, 7.5) for non-negative values, so the cast gives subimages 0 to
     * 7.
     */
    public static final TexSupplier CONE_TEX = () -> new Pair<>(TextureLib.tex("cone die"), (int)(Multiboss.instance().sixtystage % 7.5));
    public static final TexSupplier PRIZE_TEX = () -> new Pair<>(TextureLib.tex("prize die"), (Multiboss.instance().sixtystage % 16) / 2);
    
    /**
     * Nothing is nulled or cleared here, and startNewGame clears the lists right after calling
     * this.
     */
    @Override public void dispose(boolean isGLThread) {
        if (game != null) {
            game.dispose(isGLThread);
            System.out.println("just disposed: " + game);
        }
        
        for (Minimanager.Message m : messages) m.dispose(isGLThread);
        
        for (ConversationElement e : conversation) {
            if (e instanceof Disposable) ((Disposable) e).dispose(isGLThread);
        }
    }
    
    /**
     * Chat text is drawn at 2x, and bubble sizes are computed at the same scale.
     */
    private static float FONT_SCALE = 2f;

    private LinkedList<Message> messages;
    
    // conditions
    public final EventDispatcher<Minimanager, PrizeCollectedEvent> prizeEvents = new EventDispatcher<>(this);
    public final EventDispatcher<Minimanager, ConeAmountChangedEvent> coneEvents = new EventDispatcher<>(this);
    public final EventDispatcher<Minimanager, Boolean> wifiEvents = new EventDispatcher<>(this);
    
    public static class PrizeCollectedEvent {
        public final Prize prize;
        public final int total;
        public final int remaining;
        public PrizeCollectedEvent(Prize prize, int total, int remaining) {
            this.prize = prize;
            this.total = total;
            this.remaining = remaining;
        }
        /**
         * Also true when remaining has gone below zero.
         */
        public boolean won() { return remaining <= 0; }
    }
    
    /**
     * While this is nonzero, the arrow-key nudge of the bubbles eases back to 0.
     */
    public short cones;
    
    public static class ConeAmountChangedEvent {
        public final short diff;
        public final short total;
        private ConeAmountChangedEvent(short diff, short total) {
            this.diff = diff;
            this.total = total;
        }
        public boolean increase() { return diff > 0; }
        public boolean decrease() { return diff < 0; }
    }

    /**
     * Call order: attachToConversation only through setConversation, onFront once the element is
     * the head, conversationStep on each step while it is the head, and abortedDisplay if
     * setConversation drops it first.
     */
    interface ConversationElement {
        void onFront(); // called when this conversation element comes to front of the conversation
        void attachToConversation(Object conversation); // received parent conversation id before conversation steps are called
        /** Returns true if conversation should advance to next element. */
        boolean conversationStep();
        void abortedDisplay();
    }
    
    public static class Delay implements ConversationElement {
        private int time;
        public Delay(int time) { this.time = time; }
        /**
         * Takes time + 1 steps: Delay(2) returns false, false, then true, and Delay(0) finishes on
         * its first step.
         */
        @Override public boolean conversationStep() { return time-- <= 0; }
        @Override public void onFront() { }
        @Override public void abortedDisplay() { }
        @Override public void attachToConversation(Object conversation) { }
    }
    
    public static class Transmit extends Delay {
        public Transmit(int time) { super(time); }
        
        private boolean once = false;
        
        /**
         * The countdown starts only after wifi has been seen once; losing wifi later does not
         * pause it.
         */
        @Override public boolean conversationStep() {
            if (!once) once = ((Minimanager) Multiboss.instance().getIndividual(Minimanager.class)).hadWifi;
            if (!once) return false;
            else return super.conversationStep();
        }
    }
    
    public static class Action implements ConversationElement {
        private final Runnable runnable;
        public Action(Runnable runnable) { this.runnable = runnable; }
        private boolean runOnce = false;
        /**
         * Runs the action on its first step and advances at once.
         */
        @Override public boolean conversationStep() { assert !runOnce; runnable.run(); return runOnce = true; }
        @Override public void onFront() { }
        @Override public void abortedDisplay() { }
        @Override public void attachToConversation(Object conversation) { }
    }
    
    /**
     * A chat bubble. Its box is sized for the full goalText at creation, so it does not grow while
     * text is typed into it.
     */
    public static class Message implements ConversationElement, Disposable {
        final NineSlice slice;
        String text;
        final String goalText;
        final Speaker speaker;
        final float tailX, tailY;
        final float paddedHeight;
        /**
         * Looked up when the bubble is made, so the Minimanager must already exist.
         */
        private final Minimanager man = Multiboss.instance().getIndividual(Minimanager.class);
        private Object conversationId;
        
        public MessageState state;
        
        public Message(Speaker speaker, String text) {
            GLFont chatFont = Multiboss.Font.CHAT.get();
            slice = new NineSlice(BogusCore.egl, 12, chatFont.getStringWidth(text) * FONT_SCALE, chatFont.getStringHeight(text) * FONT_SCALE);
            
            this.text = "";
            goalText = text;
            
            float[] dim = slice.getPaddedDimensions();
            // Tail offsets are the speaker corner's dx and dy times the padded size. render moves
            // by their negative, so that corner sits at the speaker's x offset.
            tailX = dim[0] * speaker.origin.dx;
            tailY = dim[1] * speaker.origin.dy;
            paddedHeight = dim[1];
            
            this.speaker = speaker;
        }
        
        /**
         * scale grows from 0 to 1 as the bubble pops in, and pscale is last step's value.
         */
        float scale = 0, pscale = scale;
        
        /**
         * Counts 0 to 6; typing adds a word only when it is 0, so once every 7 steps.
         */
        byte sevenstage = 0;
        
        void step() {
            scrollPrev = scroll;
            
            MessageState prev = state;
            // The speaker rule runs first each step. A null result, such as the drummer without
            // wifi, leaves the bubble unchanged at scale 0.
            state = speaker.getState(state, man.hadWifi);
            if (state == null) return;
            // Any partly typed text is completed as soon as the state is COMPOSED.
            if (state == MessageState.COMPOSED) text = goalText;
            
            pscale = scale;
            if (scale < 1f) {
                // Grows until capped at 1. Talk clips play on growth steps only while COMPOSED,
                // which is the drummer and borgus case.
                scale = Math.min(1f, Calc.approachDiv(scale * 1.1f, 1f, 2));
                if (state == MessageState.COMPOSED) speaker.playTalkClip();
            }
            
            else {
                // Typing goes from the current length to the next whitespace, keeping it. For "hi
                // there": "" becomes "hi ", then "hi there" with the state set to COMPOSED; the
                // speaker rule then sends it or marks it FAILED.
                if (state == MessageState.COMPOSING) {
                    if (sevenstage == 0) {
                        final int maxLen = goalText.length();
                        speaker.playTalkClip();
                        int nextSpace = text.length();
                        if (nextSpace < maxLen) {;
                            while (nextSpace < maxLen && !Character.isWhitespace(goalText.charAt(nextSpace))) nextSpace++;
                            text = goalText.substring(0, Math.min(nextSpace + 1, maxLen));
                            if (nextSpace >= maxLen) state = MessageState.COMPOSED;
                        }

                        else {
                            // Reached at once for empty goal text.
                            state = MessageState.COMPOSED;
                        }
                    }

                    // Ticks only while composing at full scale.
                    sevenstage = (byte) (++sevenstage % 7);
                }
                if (state == MessageState.FAILED) state = MessageState.FAILED;
            }
        }
        
        private float scroll = 0f, scrollPrev = scroll;
        
        /** negative is going up, positive is going down */
        void scrollBy(float amount) { scroll = Math.min(0, scroll + amount); }
        
        /**
         * The scroll translation and the final upward move are left on the caller's matrix, on
         * purpose, so the next older bubble draws above this one. Scroll is blended with
         * Multiboss.interp rather than the argument.
         */
        void render(float interp) {
            BogusCore.egl.modelviewMatrix().translatef(0, CellEntity.lerp(scrollPrev, scroll, Multiboss.interp), 0f);
            
            final float s = CellEntity.lerp(pscale, scale, interp);
            BogusCore.egl.modelviewMatrix().push();
                BogusCore.egl.modelviewMatrix().translatef(speaker.xOffset, 0, 0.f);
                BogusCore.egl.modelviewMatrix().scalef(s, s, 1.f);
                BogusCore.egl.modelviewMatrix().translatef(-tailX, -tailY, 0.f);
                BogusCore.egl.enableTexture2D(TextureLib.tex("text message"), speaker.subimage);
                slice.model.render();
                // A failed bubble also shows a warning icon on a circle scaled to 8.
                if (state == MessageState.FAILED) {
                    BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().scalef(8f, 8f, 1f);
                    BogusCore.egl.enableTexture2D(TextureLib.tex("warning"), 0);
                    Multiboss.instance(Multiboss.class).poorCircle.render();
                    BogusCore.egl.modelviewMatrix().pop();
                }
                GLFont chatFont = Multiboss.Font.CHAT.get();
                chatFont.setColor(speaker.textColor);
                BogusCore.egl.modelviewMatrix().push();
                    BogusCore.egl.modelviewMatrix().translatef(slice.padding, slice.padding, 0.f);
                    BogusCore.egl.modelviewMatrix().scalef(FONT_SCALE, FONT_SCALE, 1.f);
                    chatFont.render(BogusCore.egl, text, 0, 0, Compass.NORTHWEST);
                BogusCore.egl.modelviewMatrix().pop();                
            BogusCore.egl.modelviewMatrix().pop();
            BogusCore.egl.modelviewMatrix().translatef(0f, paddedHeight * -s, 0f);
        }
        
        /**
         * The conversation advances once the bubble is SENT or FAILED.
         */
        @Override public boolean conversationStep() { if (state != MessageState.SENT && state != MessageState.FAILED) return false; else return true; }
        @Override public void dispose(boolean isGLThread) { slice.dispose(isGLThread); }
        private boolean added = false;
        /**
         * Reaching the front is what puts the bubble on screen.
         */
        @Override public void onFront() { man.message(this); }
        /**
         * A bubble never shown frees its own slice here; a shown one is freed by
         * Minimanager.dispose.
         */
        @Override public void abortedDisplay() { if (!added) slice.dispose(true); }
        
        @Override public void attachToConversation(Object conversation) { conversationId = conversation; }
    }
    
    /**
     * DIED hides the HUD. ALL_PRIZES starts a PrettySweet for the level file
     * "/levels/<nextLevel>.dat".
     */
    @Override public void onGameplayEvent(GameplayEvent e) {
        if (e == GameplayEvent.DIED) this.setVisible(false);
        if (e == GameplayEvent.ALL_PRIZES) {
            MultibossRoomSettings settings = Multiboss.getSettings();
            File nextLevel = Global.contentRelative("/levels/" + settings.nextLevel.get() + ".dat");
            new PrettySweet(list, this, nextLevel);
        }
    }

    public boolean hasCone() { if (cones > 0) return true; else return false; }

    /**
     * The event carries -1 and the total after the decrement.
     */
    public void useCone() {
        assert hasCone();
        cones--;
        coneEvents.dispatch(new ConeAmountChangedEvent((short) -1, cones));
    }

    /**
     * Plays the earn sound even for zero or negative amounts. The compound add narrows back to
     * short, so a total past 32767 wraps around.
     */
    public void earnCones(short amount) {
        Audio.play("cone earn", null, 0.5, null, 1);
        cones += amount;
        coneEvents.dispatch(new ConeAmountChangedEvent(amount, cones));
    }
}
