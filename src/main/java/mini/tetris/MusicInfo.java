/*
 * Track credits shown in the HUD banner. The shared serializer reads them as UTF-16BE and keeps
 * each field's empty-string default when a value is null.
 */
package mini.tetris;

import java.nio.charset.StandardCharsets;

import owg.shallowserializer.ShallowSerializer;

public class MusicInfo {
    public final static ShallowSerializer<MusicInfo> serializer = new ShallowSerializer<>(MusicInfo.class);
    static {
        serializer.setCharset(StandardCharsets.UTF_16BE);
        serializer.setNullBehaviour(ShallowSerializer.NullBehaviour.KEEP_DEFAULT_VALUE);
        serializer.setWarningPolicy(0);
    }
    public String label = "";
    public String url = "";
    public String album = "";
    public String artist = "";
    public String title = "";
}
