package ir.beltera.rasad.object;

/**
 * One entry of the main menu; rowid and ordering place it in a MainMenuRowItem.
 */
public class MainMenuItem {
    public int id;
    public int typeid;
    public int rowid;
    public int ordering;
    public String title;
    public String imgpath;

    public MainMenuItem() {
    }
}
