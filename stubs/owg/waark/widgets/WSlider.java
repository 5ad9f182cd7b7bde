package owg.waark.widgets; public class WSlider {}
