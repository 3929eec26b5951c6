package ir.beltera.rasad.object;

/**
 * One row of the side drawer menu.
 */
public class MenuItem {
    public String title;

    public MenuItem() {
    }
}
