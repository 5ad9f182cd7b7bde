package owg.waark; public class WFrameManager {}
