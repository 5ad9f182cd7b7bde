package owg.util;
public class ComponentDimensionSupplier {}
