package ir.beltera.rasad.object;

/**
 * A news robot (site + subcategory pair); check is true when it is in the user's own robots.
 */
public class Object_Robot {
    public int rob_id;
    public int rob_sct_id;
    public int rob_sit_id;
    public int num;
    public int tnum;
    public String sit_title;
    public String sit_photo;
    public String sct_title;
    public String sct_photo;
    public boolean check;

    public Object_Robot() {
    }
}
