/*
 * Wraps input so play can be recorded or replayed step by step. In recording mode queries go to
 * the live Input.INSTANCE, and beginStep appends an event for each change of normalized mouse
 * position and each button or key press and release, stamped with a step counter; write saves them
 * to a file. In playback mode the events are read from such a file, and beginStep applies those
 * whose stamp has been reached to a private IRState that answers all queries. beginStep must run
 * once per step before input is read, as the counter advances only there.
 */
package mini.bridge;

import bogus.userInput.AbstractInput;
import bogus.userInput.Input;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class InputRecorder extends AbstractInput {
    /**
     * Replay target holding per-key and per-button byte flags: bit 1 held, 2 pressed this step, 4
     * released this step.
     */
    private class IRState extends AbstractInput {
        byte[] keys = new byte[128];
        byte[] buttons = new byte[4];
        int mouseX = 0;
        int mouseY = 0;
        float normalizedMouseX = 0;
        float normalizedMouseY = 0;

        @Override
        public byte[] keys() {
            return keys;
        }

        @Override
        public byte[] buttons() {
            return buttons;
        }

        @Override
        public int getMouseX() {
            return mouseX;
        }

        @Override
        public int getMouseY() {
            return mouseY;
        }

        @Override
        public float getNormalizedMouseX() {
            return normalizedMouseX;
        }

        @Override
        public float getNormalizedMouseY() {
            return normalizedMouseY;
        }

        /**
         * Clears every bit but 1, so pressed and released last one step while held persists; e.g.
         * 3 becomes 1 and 4 becomes 0.
         */
        public void update() {
            for (int b=0; b<4; b++)
                buttons[b] &= 1;
            for (int k=0; k<128; k++)
                keys[k] &= 1;
        }
    }

    /**
     * Stored after the id and timestamp as an int key code then a boolean, true meaning pressed.
     */
    private class KEvt extends IREvt {
        static final byte ID = 0;
        final int keyCode;
        final boolean evt;

        public KEvt(long timestamp, int keyCode, boolean evt) {
            super(ID, timestamp);
            this.keyCode = keyCode;
            this.evt = evt;
        }

        @SuppressWarnings("InnerClassTooDeeplyNested")
        public KEvt(DataInputStream is) throws IOException {
            super(ID, is);
            keyCode = is.readInt();
            evt = is.readBoolean();
        }

        @Override
        public void apply(IRState target) {
            // A key release stores 4 and a press stores 3 (held plus pressed).
            if (!evt)
                target.keys[keyCode] = 4;
            else
                target.keys[keyCode] = 3;
        }

        @Override
        void dumpImpl(DataOutputStream os) throws IOException {
            os.writeInt(keyCode);
            os.writeBoolean(evt);
        }
    }

    private class MBEvt extends IREvt {
        static final byte ID = 1;
        final int button;
        final boolean evt;

        public MBEvt(long timestamp, int button, boolean evt) {
            super(ID, timestamp);
            this.button = button;
            this.evt = evt;
        }

        @SuppressWarnings("InnerClassTooDeeplyNested")
        public MBEvt(DataInputStream is) throws IOException {
            super(ID, is);
            button = is.readInt();
            evt = is.readBoolean();
        }

        @Override
        public void apply(IRState target) {
            if (!evt) {
                // A release keeps a press bit set earlier in the same step: a press then release
                // applied in one step turns 0 into 3, then into (3|4)&~1 = 6.
                target.buttons[button] |= 4;
                target.buttons[button] &= ~1;
            } else {
                target.buttons[button] |= 2;
                target.buttons[button] |= 1;
            }
        }

        @Override
        void dumpImpl(DataOutputStream os) throws IOException {
            os.writeInt(button);
            os.writeBoolean(evt);
        }
    }

    /**
     * Keeps both pixel and normalized coordinates, and apply copies all four at once.
     */
    private class MMEvt extends IREvt {
        static final byte ID = 2;
        final int mouseX;
        final int mouseY;
        final float normalizedMouseX;
        final float normalizedMouseY;

        public MMEvt(long timestamp, int mouseX, int mouseY, float normalizedMouseX, float normalizedMouseY) {
            super(ID, timestamp);
            this.mouseX = mouseX;
            this.mouseY = mouseY;
            this.normalizedMouseX = normalizedMouseX;
            this.normalizedMouseY = normalizedMouseY;
        }

        @SuppressWarnings("InnerClassTooDeeplyNested")
        public MMEvt(DataInputStream is) throws IOException {
            super(ID, is);
            mouseX = is.readInt();
            mouseY = is.readInt();
            normalizedMouseX = is.readFloat();
            normalizedMouseY = is.readFloat();
        }

        @Override
        public void apply(IRState target) {
            target.mouseX = mouseX;
            target.mouseY = mouseY;
            target.normalizedMouseX = normalizedMouseX;
            target.normalizedMouseY = normalizedMouseY;
        }

        @Override
        void dumpImpl(DataOutputStream os) throws IOException {
            os.writeInt(mouseX);
            os.writeInt(mouseY);
            os.writeFloat(normalizedMouseX);
            os.writeFloat(normalizedMouseY);
        }
    }

    /**
     * Record layout is one id byte, an 8-byte timestamp, then the subclass fields from dumpImpl;
     * the stream constructors read from the timestamp on, since readEvt has already consumed the
     * id to pick the subclass.
     */
    private abstract class IREvt {
        final byte cls_id;
        final long timestamp;

        public IREvt(byte cls_id, long timestamp) {
            this.cls_id = cls_id;
            this.timestamp = timestamp;
        }

        @SuppressWarnings("InnerClassTooDeeplyNested")
        public IREvt(byte cls_id, DataInputStream is) throws IOException {
            this.cls_id = cls_id;
            this.timestamp = is.readLong();
        }

        abstract void apply(IRState target);

        final void dump(DataOutputStream os) throws IOException {
            os.writeByte(cls_id);
            os.writeLong(timestamp);
            dumpImpl(os);
        }

        abstract void dumpImpl(DataOutputStream os) throws IOException;
    }

    private static final boolean UP = false;
    private static final boolean DOWN = true;

    private final ArrayList<IREvt> diffs;
    private final AbstractInput delegate;

    /**
     * time counts beginStep calls; playbackIndex is the first event not yet applied.
     */
    private long time = 0;
    private int playbackIndex = 0;

    private final boolean playbackMode;
    private final Runnable onComplete;

    /**
     * Starting at -1 makes the first recorded step log the mouse, unless the normalized position
     * is exactly -1, -1.
     */
    private float lastNMX = -1;
    private float lastNMY = -1;

    public InputRecorder(File src, Runnable onComplete) {
        diffs = readEvts(src);
        delegate = new IRState();
        playbackMode = true;
        this.onComplete = onComplete;
    }

    public InputRecorder() {
        diffs = new ArrayList<>();
        delegate = Input.INSTANCE;
        playbackMode = false;
        onComplete = null;
    }

    public void write(File dst) {
        writeEvts(dst, diffs);
    }

    /**
     * Written after the last event; readEvt returns null for it, which ends readEvts' loop. It
     * differs from the ids 0, 1 and 2.
     */
    private static final byte EOF = (byte) 0xFF;

    public void beginStep() {
        if (playbackMode) {
            ((IRState)delegate).update();

            while (playbackIndex < diffs.size()) {
                IREvt poll = diffs.get(playbackIndex);
                // Events are stored in timestamp order, so the loop stops at the first future one;
                // every event sharing a stamp is applied in this step.
                if (poll.timestamp <= time) {
                    poll.apply((IRState) delegate);
                    playbackIndex++;
                    // playbackIndex only grows, so onComplete runs at most once, in the step that
                    // applies the last event; an empty file never triggers it.
                    if (playbackIndex >= diffs.size()) {
                        System.out.println("Input playback complete");
                        if (onComplete != null)
                            onComplete.run();
                    }
                } else
                    break;
            }

        } else {
            // Only the normalized coordinates are compared; the event still stores the pixel
            // coordinates read now.
            if (delegate.getNormalizedMouseX() != lastNMX || delegate.getNormalizedMouseY() != lastNMY) {
                diffs.add(new MMEvt(time, delegate.getMouseX(), delegate.getMouseY(),
                        delegate.getNormalizedMouseX(), delegate.getNormalizedMouseY()));
                lastNMX = delegate.getNormalizedMouseX();
                lastNMY = delegate.getNormalizedMouseY();
            }
            for (int b=0; b<4; b++) {
                // Press and release are tested separately, so both can be logged in one step,
                // press first, and replay applies them in that order.
                if (delegate.checkFrameButton(b))
                    diffs.add(new MBEvt(time, b, DOWN));
                if (delegate.checkButtonReleased(b))
                    diffs.add(new MBEvt(time, b, UP));
            }

            for (int k=0; k<128; k++) {
                if (delegate.checkFrameKey(k))
                    diffs.add(new KEvt(time, k, DOWN));
                if (delegate.checkKeyReleased(k))
                    diffs.add(new KEvt(time, k, UP));
            }
        }
        // Both modes advance here, so an event recorded at count n is replayed by the beginStep
        // call made at that same count.
        time += 1;
    }

    private IREvt readEvt(DataInputStream is) throws IOException {
        byte id = is.readByte();
        if (id == KEvt.ID)
            return new KEvt(is);
        else if (id == MBEvt.ID)
            return new MBEvt(is);
        else if (id == MMEvt.ID)
            return new MMEvt(is);
        else if (id == EOF)
            return null;
        else
            throw new IOException("Unexpected ID: " + id);
    }

    /**
     * Reads until the EOF marker; a file cut short raises an IOException from DataInputStream,
     * which is rethrown as a RuntimeException, so the playback constructor fails.
     */
    private ArrayList<IREvt> readEvts(File f) {
        try (DataInputStream is = new DataInputStream(new FileInputStream(f))) {
            ArrayList<IREvt> events = new ArrayList<>();
            IREvt evt;
            while ((evt = readEvt(is)) != null)
                events.add(evt);
            return events;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void writeEvts(File f, ArrayList<IREvt> evts) {
        try (DataOutputStream os = new DataOutputStream(new FileOutputStream(f))) {
            for (IREvt evt : evts) {
                evt.dump(os);
            }
            os.writeByte(EOF);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public byte[] keys() {
        return delegate.keys();
    }

    @Override
    public byte[] buttons() {
        return delegate.buttons();
    }

    @Override
    public int getMouseX() {
        return delegate.getMouseX();
    }

    @Override
    public int getMouseY() {
        return delegate.getMouseY();
    }

    @Override
    public float getNormalizedMouseX() {
        return delegate.getNormalizedMouseX();
    }

    @Override
    public float getNormalizedMouseY() {
        return delegate.getNormalizedMouseY();
    }

}
