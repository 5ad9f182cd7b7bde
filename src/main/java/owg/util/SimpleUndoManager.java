package owg.util;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Undo and redo of actions given as a pair of runnables. Logging a new action drops the redo
 * history; only the newest maxSize actions can be undone.
 */
public class SimpleUndoManager {
	private static class Entry {
		final Runnable undo, redo;
		final String message;

		Entry(Runnable undo, Runnable redo, String message) {
			this.undo = undo;
			this.redo = redo;
			this.message = message;
		}
	}

	private final boolean verbose;
	private final int maxSize;
	private final Runnable changeListener;
	private final Deque<Entry> undoStack = new ArrayDeque<>();
	private final Deque<Entry> redoStack = new ArrayDeque<>();

	/**
	 * @param verbose whether undo and redo print the message of the action
	 * @param maxSize the number of actions kept for undo
	 * @param changeListener run after every change of the history, or null
	 */
	public SimpleUndoManager(boolean verbose, int maxSize, Runnable changeListener) {
		this.verbose = verbose;
		this.maxSize = maxSize;
		this.changeListener = changeListener;
	}

	/** Records an action that has just been done. */
	public void logUndo(Runnable undo, Runnable redo, String message) {
		// push adds at the head, so removeLast drops the oldest actions. A maxSize of 0 keeps
		// nothing to undo.
		undoStack.push(new Entry(undo, redo, message));
		while (undoStack.size() > maxSize)
			undoStack.removeLast();
		// A new action makes the undone ones unreachable, so redo is emptied.
		redoStack.clear();
		changed();
	}

	public boolean canUndo() {
		return !undoStack.isEmpty();
	}

	public boolean canRedo() {
		return !redoStack.isEmpty();
	}

	/** Undoes the newest action and returns its message, or returns null if there is none. */
	public String undo() {
		Entry e = undoStack.poll();
		if (e == null)
			return null;
		// The entry is taken off the stack before running. If undo throws, the entry is in neither
		// stack.
		e.undo.run();
		redoStack.push(e);
		if (verbose)
			System.out.println("Undo: " + e.message);
		changed();
		return e.message;
	}

	/** Redoes the newest undone action and returns its message, or returns null if there is none. */
	public String redo() {
		Entry e = redoStack.poll();
		if (e == null)
			return null;
		e.redo.run();
		// The entry came off the undo stack, so putting it back cannot exceed maxSize.
		undoStack.push(e);
		if (verbose)
			System.out.println("Redo: " + e.message);
		changed();
		return e.message;
	}

	/** Forgets all actions. */
	public void clear() {
		undoStack.clear();
		redoStack.clear();
		changed();
	}

	private void changed() {
		if (changeListener != null)
			changeListener.run();
	}
}
