package owg.util;
public class DecimalFormat {}
