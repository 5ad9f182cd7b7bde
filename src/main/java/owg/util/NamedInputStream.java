package owg.util;
public interface NamedInputStream {}
