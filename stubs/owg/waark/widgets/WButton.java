package owg.waark.widgets; public class WButton {}
