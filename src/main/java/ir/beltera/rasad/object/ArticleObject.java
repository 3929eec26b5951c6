/*
 * Plain holder for one article row; the fields are public and set directly by callers.
 */
package ir.beltera.rasad.object;

/**
 * One article row.
 */
public class ArticleObject {
    public int id;
    public String title;
    public String stitle;
    public String des;
    public String cdate;
    public String photo;

    public ArticleObject() {
    }
}
