package owg.util;
public class ReflectionUtil {}
