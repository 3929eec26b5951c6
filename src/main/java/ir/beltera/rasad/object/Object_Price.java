package ir.beltera.rasad.object;

/**
 * One price row; type 0 unchanged, 1 up, 2 down.
 */
public class Object_Price {
    public String title;
    public String price;
    public int type;

    public Object_Price() {
    }
}
