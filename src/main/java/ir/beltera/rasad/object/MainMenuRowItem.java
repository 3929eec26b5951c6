package ir.beltera.rasad.object;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of the main menu; type picks the row layout, items holds its entries.
 */
public class MainMenuRowItem {
    public int id;
    public int type;
    public List<MainMenuItem> items = new ArrayList<MainMenuItem>();

    public MainMenuRowItem() {
    }
}
