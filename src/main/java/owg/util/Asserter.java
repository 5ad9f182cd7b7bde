package owg.util;
public class Asserter {}
