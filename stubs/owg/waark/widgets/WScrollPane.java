package owg.waark.widgets; public class WScrollPane {}
