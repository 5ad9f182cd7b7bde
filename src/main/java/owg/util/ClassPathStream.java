package owg.util;
public class ClassPathStream {}
