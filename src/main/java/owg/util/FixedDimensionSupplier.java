package owg.util;
public class FixedDimensionSupplier {}
