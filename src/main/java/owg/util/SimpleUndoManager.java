package owg.util;
public class SimpleUndoManager {}
