/*
 * Runs a shop visit and the item browser used inside it. enter() loads the location's dialogs and
 * plays the arrival scene, then builds four Shop screens and a category menu after the welcome
 * dialog. Each Shop pages through its inventory; confirming pushes it onto Menu.menuStack before
 * opening a purchase prompt, so every way out of the prompt pops back to the same Shop without a
 * reset. Leaving the categories plays a paid or unpaid farewell, then returns to idle.
 */
package mini.pet.displayable;

import audio.Audio;

import bogus.core.BogusCore;

import fenlanix.deprecated.Sprite;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;

import mini.pet.Device;
import mini.pet.Pet;
import mini.pet.SpriteProp;
import mini.pet.Status;
import mini.pet.displayable.menu.Confirm;
import mini.pet.displayable.menu.Menu;
import mini.pet.displayable.menu.Option;
import mini.pet.props.LocationProperties;
import mini.pet.props.Priced;
import mini.pet.scene.Conversation;
import mini.pet.scene.MalformedDialogException;
import mini.pet.scene.Scene;

import owg.util.euclidian.Compass;
import owg.util.euclidian.MatrixStack;
import owg.util.opengl.ColorF;
import owg.util.opengl.TextureLib;

public class Shop implements Displayable {

    private static final int WALLPAPER_PRICE = 400;

    /**
     * If any of the four dialog files fails to load or parse, the error is printed and the arrival
     * scene never starts.
     */
    public static void enter(final LocationProperties l) {
        final Pet p = Pet.instance(Pet.class);
        p.location = l;
        final Status s = p.status;
        final File ldir = l.getDir();
        try {
            final Conversation welcome = new Conversation(new File(ldir, "welcome.txt"));
            final Conversation broke = new Conversation(new File(ldir, "broke.txt"));
            final Conversation thanksUnpaid = new Conversation(new File(ldir, "thanks unpaid.txt"));
            final Conversation thanksPaid = new Conversation(new File(ldir, "thanks paid.txt"));
            l.setState("shop exterior");
            p.setFriend(mini.pet.Character.NONE);
            final Scene arrive = p.scenes.get("arrive");
            arrive.onEnd = () -> {
                // Shops are built when the arrival scene ends, so they read the status arrays and
                // location inventories as they are at that moment.
                final Shop meals = makeShop(s.meals, false, l.meals, p.meals, broke);
                final Shop snacks = makeShop(s.snacks, false, l.snacks, p.snacks, broke);
                final Shop items = makeShop(s.items, true, l.items, p.items, broke);
                final Shop walls = makeWallpaperShop(s.wallpapers, l.wallpapers, broke);
                l.setState("shop interior");
                p.setFriend(SpriteProp.make(l.name + "shopkeeper"));
                welcome.play(() -> {
                    final Menu categories = new Menu(
                        new Option("Meals",
                            TextureLib.tex("icon_meals"),
                            () -> meals.throwChange()),
                        new Option("Snax",
                            TextureLib.tex("icon_snacks"),
                            () -> snacks.throwChange()),
                        new Option("Toys",
                            TextureLib.tex("icon_chest"),
                            () -> items.throwChange()),
                        new Option("Wallpapers",
                            TextureLib.tex("icon_wallpaper"),
                            () -> walls.throwChange())) {
                        // Uses the paid farewell if at least one purchase succeeded in any of the
                        // four shops, then resets to idle.
                        @Override
                        public void cancel() {
                            Conversation c = thanksUnpaid;
                            if (meals.purchased || snacks.purchased || items.purchased || walls.purchased) {
                                c = thanksPaid;
                            }
                            c.play(() -> Menu.popToIdle().throwChange(),
                                false,
                                true);
                        }

                        @Override
                        public void display() {
                            super.display();
                            shopHud(p, BogusCore.egl.modelviewMatrix());
                        };
                    };
                    categories.hasScrollbar = false;
                    categories.throwChange();
                },
                    true,
                    false);
            };
            arrive.throwChange();
        } catch (final IOException e) {
            e.printStackTrace();
        } catch (final MalformedDialogException e) {
            e.printStackTrace();
        }
    }

    private static Shop makeWallpaperShop(final String[] target,
                                          final String[] wallpapers,
                                          final Conversation broke) {
        final int[] prices = new int[wallpapers.length];
        Arrays.fill(prices, WALLPAPER_PRICE);
        return new Shop(target, true, wallpapers, prices, broke);
    }

    /**
     * Builds a prices array parallel to inventory; every name must be a key in priceMap, otherwise
     * getPrice is called on null and throws.
     */
    private static Shop makeShop(final String[] target,
                                 final boolean warnAboutDuplicates,
                                 final String[] inventory,
                                 final HashMap<String, ? extends Priced> priceMap,
                                 final Conversation broke) {
        final int[] prices = new int[inventory.length];
        for (int i = 0; i < inventory.length; i++) {
            prices[i] = priceMap.get(inventory[i]).getPrice();
        }
        return new Shop(target, warnAboutDuplicates, inventory, prices, broke);
    }

    /**
     * Replaced by the array appendString returns after each purchase, so later owned checks
     * include the new item.
     */
    private String[] target;
    /**
     * When false, owned() always reports false, so these categories never show the owned marker.
     */
    private final boolean warnAboutDuplicates;
    /**
     * inventory and prices are parallel: prices[i] is the cost of inventory[i].
     */
    private final String[] inventory;
    private final int[] prices;
    private final Conversation broke;

    private Shop(final String[] target,
                 final boolean warnAboutDuplicates,
                 final String[] inventory,
                 final int[] prices,
                 final Conversation broke) {
        this.target = target;
        this.warnAboutDuplicates = warnAboutDuplicates;
        this.inventory = inventory;
        this.prices = prices;
        this.broke = broke;
    }

    /**
     * thanks counts the remaining frames of the Thanks! banner; purchased stays true once anything
     * is bought here.
     */
    private int selected = 0;
    private int thanks = 0;
    private boolean update = false;
    public boolean purchased = false;

    /**
     * Only the selection is cleared; returning with throwChange(false) skips this, so the player
     * lands on the item they were viewing.
     */
    @Override
    public void reset() {
        selected = 0;
    }

    private void removeThanks() {
        update = true;
        thanks = 0;
    }

    @Override
    public void attach() {
        update = true;
    }

    @Override
    public void forward() throws DisplayableChangedException {
        // Clamped rather than wrapping: with 3 items, forward at index 2 stays at min(3, 2) = 2.
        selected = Math.min(selected + 1, inventory.length - 1);
        removeThanks();
    }

    @Override
    public void backward() throws DisplayableChangedException {
        selected = Math.max(selected - 1, 0);
        removeThanks();
    }

    @Override
    public void cancel() throws DisplayableChangedException {
        Menu.menuStack.pop().throwChange(false);
    }

    private boolean owned(final String s) {
        if (warnAboutDuplicates &&
            Status.contains(target, s)) {
            return true;
        }
        return false;
    }

    @Override
    public void confirm() throws DisplayableChangedException {
        // The question reads "Buy <item>" then "for <price>B?", with an "(already owned)" line
        // only in categories that warn about duplicates.
        final String s = inventory[selected];
        final int p = prices[selected];
        String question = "Buy " + s + "\nfor " + p + "B?";
        if (owned(s)) {
            question += "\n" + "(already owned)";
        }
        final Menu confirm = Confirm.makeConfirm(1,
            question,
            s,
            1,
            () -> {
                // Money is rechecked when the player accepts, not when the prompt opens; on
                // success 30 frames of Thanks! start and the shop is popped back without reset.
                final Status stat = Pet.instance(Pet.class).status;
                if (stat.money >= p) {
                    thanks = 30;
                    Audio.play("purchase", null, 1, null, 1);
                    stat.money -= p;
                    target = Pet.instance(Pet.class).status.appendString(target, s);
                    purchased = true;
                    Menu.menuStack.pop().throwChange(false);
                } else {
                    // Too poor: the broke dialog plays, then the shop is popped back with its
                    // selection intact.
                    broke
                        .play(() -> Menu.menuStack.pop()
                            .throwChange(false),
                            false,
                            false);
                }
            },
            DisplayableChangedException.BACK,
            false);
        // Pushed so that the success, broke and BACK paths, which all pop Menu.menuStack, return
        // to this shop.
        Menu.menuStack.push(this);
        confirm.throwChange();
    }

    @Override
    public void logic() throws DisplayableChangedException {
        // Counts the banner down once per tick; the redraw is requested only on the tick it
        // reaches zero, e.g. 30 ticks after a purchase.
        if (thanks > 0) {
            thanks--;
            if (thanks == 0) {
                update = true;
            }
        }
    }

    @Override
    public boolean updateDisplay() {
        // Reports a pending redraw once and clears the flag, so the shop redraws only after
        // attach, navigation or banner expiry.
        if (update) {
            update = false;
            return true;
        }
        return false;
    }

    private final Sprite bad = new Sprite("bad");
    private final Sprite ownedMarker = new Sprite("owned marker",
        Compass.NORTHWEST);
    private final Sprite arrows = new Sprite("shop arrows", Compass.CENTER);
    private final Pet p = Pet.instance(Pet.class);

    /**
     * Draws the bottom HUD strip and the money counter at offset (6, 114) inside push/pop, so the
     * translation does not leak into later drawing.
     */
    private static void shopHud(Pet p,
                                MatrixStack mv) {
        BogusCore.egl.setColor(ColorF.WHITE);
        new Sprite("shophud", Compass.SOUTHWEST).render(0, 0, 128);
        p.font.setColor(p.getOutline().source);
        mv.push();
        mv.translatef(6, 114, 0);
        Device.borglars(mv, new Sprite("money", Compass.WEST), p);
        mv.pop();
    }

    @Override
    public void display() {
        final String s = inventory[selected];
        final MatrixStack mv = BogusCore.egl.modelviewMatrix();
        // Uses the current balance, so the price turns red and the bad marker appears whenever
        // money is below the price.
        final boolean afford = p.status.money >= prices[selected];
        BogusCore.egl.clearColor(ColorF.WHITE);
        new Sprite(s).render(0, 64, 64);
        Device.boxedInfo(p, mv, 0, 0, s, p.getOutline().source, ColorF.WHITE);
        Device.boxedInfo(p,
            mv,
            0,
            20,
            prices[selected] + "B",
            afford ? p.getOutline().source : ColorF.RED,
            ColorF.WHITE);
        if (thanks > 0) {
            Device.boxedInfo(p, mv, 90, 2, "Thanks!", ColorF.WHITE, p.getOutline().source);
        }
        if (owned(s)) {
            ownedMarker.render(0, 0, 11);
        }
        // Arrows appear only where navigation would move: left from index 1, right until the last
        // item.
        if (selected > 0) {
            arrows.render(0, 5, 92);
        }
        if (selected < inventory.length - 1) {
            arrows.render(1, 123, 92);
        }
        shopHud(p, mv);
        if (!afford) {
            bad.render(0, 14, 114);
        }
    }

}
