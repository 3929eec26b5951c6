package ir.beltera.rasad.object;

import org.json.JSONArray;

/**
 * A news or tag category with its selection state.
 */
public class Object_rasad_categories {
    public int id;
    public String title;
    public JSONArray imgpath;
    public boolean itemChecked = false;

    public Object_rasad_categories() {
    }
}
