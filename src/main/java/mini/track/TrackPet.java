/*
 * Runs a Pet simulation inside the track game and exposes its device screen as a texture. create
 * saves GL attributes and pushes the PET world context, then builds and initializes the pet and
 * renders its device into a framebuffer. It wraps that framebuffer in a texture and restores the
 * state, returning null if anything fails. Each step repeats the context switch, runs the device
 * logic, and on every 10th sixtystage value catches up the pet's status and re-renders the device.
 * getStatus reduces the pet's state to a single TrackPetStatus.
 */
package mini.track;

import bogus.core.BogusCore;
import bogus.settings.Settings;

import fenlanix.entity.FenlanixEntity;
import fenlanix.util.MinigameContextStack;
import fenlanix.util.tex.Texture;

import java.io.File;
import java.util.ArrayList;

import mini.owg.OwgMinigame;
import mini.pet.Device;
import mini.pet.Pet;

import owg.util.data.Pair;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Disposable;
import owg.util.opengl.FramebufferObject;
import owg.util.opengl.Tex;
import owg.util.opengl.TextureLib;

import world.Global;
import world.World;

public class TrackPet extends FenlanixEntity implements Disposable {
    private final Pet pet;
    private final Device device;
    public final Texture texture;
    private final MinigameContextStack<OwgMinigame> owgMinigameContextStack;

    private TrackPet(InstanceList instanceList, Pet pet, Device device, FramebufferObject fbo,
            MinigameContextStack<OwgMinigame> owgMinigameContextStack) {
        super(instanceList, 0);
        this.pet = pet;
        this.device = device;
        texture = Texture.create(fbo);
        this.owgMinigameContextStack = owgMinigameContextStack;

        setVisible(false); // Not rendered natively
    }

    public static TrackPet create(InstanceList instanceList, MinigameContextStack<OwgMinigame> owgMinigameContextStack) {
        BogusCore.egl.pushAttribs(-1L);
        BogusCore.egl.resetAttribs(-1L);
        // No pet exists yet, so null is pushed here; step pushes the real pet. The finally block
        // pops the context and attributes on success, failure or return.
        owgMinigameContextStack.push(World.PET, null);
        try {
            Pair<Pet, Device> petDevicePair = makePetDevice();
            Pet pet = petDevicePair.a;
            Device device = petDevicePair.b;

            FramebufferObject deviceFbo = device.renderToFbo(pet);
            return new TrackPet(instanceList, pet, device, deviceFbo, owgMinigameContextStack);
        }
        catch (Exception e) {
            System.err.println("Failed to create TrackPet");
            e.printStackTrace();
            // Errors are logged rather than thrown, so callers must handle a null result.
            return null;
        }
        finally {
            owgMinigameContextStack.pop();
            BogusCore.egl.popAttribs();
        }
    }

    private static Pair<Pet, Device> makePetDevice() {
        File spritesDir = Global.contentRelative("sprites");

        // Loads every texture in the content sprites directory, following the forcePOTS setting,
        // and registers them with Global before the Pet is constructed.
        ArrayList<Tex> petSprites = TextureLib.loadDir(spritesDir, Settings.settings.forcePOTS);
        Global.addContentSprites(petSprites);

        Pet pet = new Pet();
        pet.allowReplaceTextures = false;
        pet.init();

        pet.device.canPlayAudio = false;

        return Pair.pair(pet, pet.device);
    }

    public TrackPetStatus getStatus() {
        // Checks are ordered by priority: unnamed, dead, dying, sick, then hunger below 2. A dead
        // pet with no name therefore reports NOT_NAMED.
        if (pet.status.name == null) return TrackPetStatus.NOT_NAMED;
        if (pet.status.dead) return TrackPetStatus.DEAD;
        if (pet.status.dying) return TrackPetStatus.DYING;
        if (pet.status.sick) return TrackPetStatus.SICK;
        if (pet.status.getHunger() < 2) return TrackPetStatus.HUNGRY;
        return TrackPetStatus.OK;
    }

    @Override
    public void dispose(boolean onGLThread) {
        super.dispose(onGLThread);
        pet.dispose(onGLThread);
    }

    @Override
    public void beginStep() {

    }

    @Override
    public void step() {
        Track track = Track.track();

        BogusCore.egl.pushAttribs(-1L);
        BogusCore.egl.resetAttribs(-1L);
        owgMinigameContextStack.push(World.PET, pet);
        try {
            device.runDisplayableLogic();
            // Device logic runs every step, while the status catch-up and re-render happen only on
            // every 10th sixtystage value.
            if (track.sixtystage % 10 == 0) {
                pet.statusCatchUp();
                device.renderToFbo(pet);
            }
        }
        catch (Throwable throwable) {
            System.err.println("An error occurred while running the pet from the world map:");
            throwable.printStackTrace();
        }
        owgMinigameContextStack.pop();
        BogusCore.egl.popAttribs();
    }

    @Override
    public void render() {

    }
}
