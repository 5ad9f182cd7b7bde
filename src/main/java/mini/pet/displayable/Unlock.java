/*
 * Returns the shared "unlock" scene with its prop at index 2 replaced by the given text;
 * makeUnlockScene first records that text as a status key.
 */
package mini.pet.displayable;

import mini.pet.Pet;
import mini.pet.TextProp;
import mini.pet.scene.Scene;

public class Unlock {

    public static Scene makeUnlockScene(final Pet p, final String key) {
        p.status.addKey(key);
        return makeUnlockSceneNoKey(p, key);
    }

    public static Scene makeUnlockSceneNoKey(final Pet p, final String text) {
        final Scene s = p.scenes.get("unlock");
        s.replaceProp(2, new TextProp(text));
        return s;
    }

}
