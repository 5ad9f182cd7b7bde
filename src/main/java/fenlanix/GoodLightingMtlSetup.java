package fenlanix;

public class GoodLightingMtlSetup
{
}
