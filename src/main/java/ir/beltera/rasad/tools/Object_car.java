package ir.beltera.rasad.tools;

/**
 * One car price row (texts already in Persian digits); also the Gson target type of the
 * dataset's JSON text. open and posX/posY keep the row's expanded state and the last touch-down
 * point.
 */
public class Object_car {
    public String title;
    public String cotitle;
    public String nprice;
    public String bprice;
    public boolean open;
    public float posX;
    public float posY;

    public Object_car() {
    }
}
