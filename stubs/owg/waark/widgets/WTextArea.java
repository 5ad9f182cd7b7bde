package owg.waark.widgets; public class WTextArea {}
