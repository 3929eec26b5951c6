package ir.beltera.rasad.object;

/**
 * One league table row (texts already in Persian digits); open and posX/posY keep the row's
 * expanded state and the last touch-down point.
 */
public class Object_leag {
    public String rank;
    public String title;
    public String bazi;
    public String bord;
    public String bakht;
    public String tasavi;
    public String golezade;
    public String golekhorde;
    public String tafazol;
    public String emtiaz;
    public boolean open;
    public float posX;
    public float posY;

    public Object_leag() {
    }
}
