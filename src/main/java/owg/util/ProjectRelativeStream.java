package owg.util;
public class ProjectRelativeStream {}
