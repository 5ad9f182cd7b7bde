/*
 * Collectible items, each pairing a display name, texture, value and pickup sound. Sprites are
 * loaded for every constant by sprites() and nulled by clearSprites(), so getScale and render only
 * work between those calls.
 */
package mini.island;

import fenlanix.deprecated.Sound;
import fenlanix.deprecated.Sprite;

public enum Item {
    DROPLET("draplit", "droplet", 2, "splash"),
    HEART("hart", "heart", 25, "heart"),
    FLOWER("flaur", "flower", 12, "flower"),
    CABBAGE("cabig", "cabbage", 3, "cabbage"),
    ONION("unyun", "onion", 2, "onion"),
    AVOCADO("avacada", "avocado", 5, "avocado"),
    FLY("fli", "fly", 1, "swat"),
    GLASSES("sunglasus", "glasses", 35, "sunglasses");

    public final String name;
    private final String textureName;
    private final String soundName;
    public final int value;
    public Sprite sprite;

    Item(String name, String textureName, int value, String soundName) {
        this.name = name;
        this.textureName = textureName;
        this.value = value;
        this.soundName = soundName;
        sprite = null;
    }

    /**
     * Returns the factor that fits the sprite's larger side into the given pixels; a 64 by 32
     * texture with scale 55 gives 55 / 64, about 0.86.
     */
    public final float getScale(float scale) {
        return scale / Math.max(sprite.texture.width, sprite.texture.height);
    }

    public void play() {
        if (soundName != null)
            Sound.playPitched(soundName);
    }

    /**
     * The frame comes from the shared animation clock modulo the sprite's frame count, so
     * multi-frame items cycle in step with everything else.
     */
    public void render(double x, double y, float xscale, float yscale, float angle) {
        sprite.render(Island.me.animation % sprite.length, x, y, xscale, yscale, angle);
    }

    public void render(double x, double y, float xscale, float yscale) {
        sprite.render(Island.me.animation % sprite.length, x, y, xscale, yscale, 0);
    }

    public void render(double x, double y, float scale) {
        sprite.render(Island.me.animation % sprite.length, x, y, scale, scale, 0);
    }

    public void render(double x, double y) {
        sprite.render(Island.me.animation % sprite.length, x, y);
    }

    public static void sprites() {
        for (Item i : values())
            i.sprite = new Sprite(i.textureName);
    }

    public static void clearSprites() {
        for (Item i : values())
            i.sprite = null;
    }
}
