/*
 * Holds three int values H, T and B, fixed at construction.
 */
package mini.joust;

public class BBox {
    final int H,T,B;
    public BBox (int h, int t, int b)
    {
        H = h;
        T = t;
        B = b;
    }
}
