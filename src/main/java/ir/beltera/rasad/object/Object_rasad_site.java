package ir.beltera.rasad.object;

/**
 * A news source (site); also used for subcategory-group rows, which fill only id and title.
 */
public class Object_rasad_site {
    public int id;
    public String title;
    public String link;
    public String title2;
    public String masol;
    public String location;
    public String tafakor;
    public String des;
    public String photo1;
    public String photo2;
    public String sardabir;
    public boolean itemChecked = false;
    public int mid;
    public int total;
    public int dayavr;

    public Object_rasad_site() {
    }
}
