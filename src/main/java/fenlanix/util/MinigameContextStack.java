/*
 * Keeps a bounded stack of world and minigame pairs whose top entry is the active context. Each
 * push, and each pop that leaves an entry behind, re-applies the top pair: the minigame goes to
 * the caller's consumer, and Global.contentDirectory is recomputed from its world.
 */
package fenlanix.util;

import bogus.minigame.MinigameBase;

import java.util.Stack;
import java.util.function.Consumer;

import owg.util.data.Pair;

import world.Global;
import world.World;

public class MinigameContextStack<TMinigame extends MinigameBase> {

    private final Stack<Pair<World, TMinigame>> worldMinigameStack = new Stack<>();
    private final Consumer<TMinigame> applyMinigame;
    private final int maximumStackSize;

    public MinigameContextStack(Consumer<TMinigame> applyMinigame, int maximumStackSize)
    {
        this.applyMinigame = applyMinigame;
        this.maximumStackSize = maximumStackSize;
    }

    public void push(World world, TMinigame minigame)
    {
        // The check runs before pushing, so maximumStackSize is the most entries the stack can
        // hold; a maximum of 2 accepts two pushes and throws on the third.
        if (worldMinigameStack.size() >= maximumStackSize)
        {
            throw new RuntimeException("Cannot add item [" + world + ", " + minigame + "] to stack as it already contains " + worldMinigameStack.size() + " items which is already at or exceeds the maximum " + maximumStackSize);
        }

        worldMinigameStack.push(Pair.pair(world, minigame));
        apply(world, minigame);
    }

    public void pop()
    {
        // Stack.pop throws EmptyStackException on an empty stack; popping the last entry applies
        // nothing, so the previous context stays in effect.
        worldMinigameStack.pop();

        if (worldMinigameStack.isEmpty())
        {
            return;
        }

        Pair<World, TMinigame> worldMinigamePair = worldMinigameStack.peek();
        apply(worldMinigamePair.a, worldMinigamePair.b);
    }

    private void apply(World world, TMinigame minigame)
    {
        applyMinigame.accept(minigame);
        Global.contentDirectory = Global.computeContentDirectory(world);
    }
}
