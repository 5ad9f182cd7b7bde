package owg.waark.widgets; public class WLabel {}
