package owg.waark.widgets; public class WFiller {}
