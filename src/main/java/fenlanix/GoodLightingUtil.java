package fenlanix;

public class GoodLightingUtil
{
}
