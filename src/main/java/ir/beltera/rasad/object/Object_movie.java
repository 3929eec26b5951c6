package ir.beltera.rasad.object;

/**
 * One box-office row (texts already in Persian digits); open and posX/posY keep the row's
 * expanded state and the last touch-down point.
 */
public class Object_movie {
    public String rank;
    public String title;
    public String hafte;
    public String salon;
    public String hprice;
    public String kprice;
    public boolean open;
    public float posX;
    public float posY;

    public Object_movie() {
    }
}
