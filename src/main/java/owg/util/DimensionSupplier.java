package owg.util;
public interface DimensionSupplier {}
