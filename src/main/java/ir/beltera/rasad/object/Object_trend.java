package ir.beltera.rasad.object;

/**
 * One trend list entry; type 0 is a section title, 1 a hashtag row.
 */
public class Object_trend {
    public String hashtag;
    public int type;

    public Object_trend() {
    }
}
