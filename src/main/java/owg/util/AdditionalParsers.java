package owg.util;
public class AdditionalParsers {}
