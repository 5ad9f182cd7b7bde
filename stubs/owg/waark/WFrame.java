package owg.waark; public class WFrame {}
