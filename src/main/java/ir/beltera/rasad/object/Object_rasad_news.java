/*
 * Plain holder for one news item, with public fields that callers fill directly and the list and
 * detail screens read. Header rows reuse the same class, so the code that reads it checks type
 * first.
 */
package ir.beltera.rasad.object;

import org.json.JSONArray;

/**
 * One news row (or, with type true, a date header row holding only cdate and cdate2).
 */
public class Object_rasad_news {
    public int id;
    public String title;
    public String summary;
    public String link;
    public String cdate;
    public String cdate2;
    /**
     * When true, only the date fields are filled and the rest keep their defaults, null for text
     * and 0 for numbers.
     */
    public boolean type;
    public int lang;
    public int cid;
    public String body;
    public String site;
    public String groupname;
    public String alerttext;
    public String analiz;
    public String nokat;
    public String sehat;
    public String ahamiat_mohtava;
    public String arzesh;
    public String ahamiat_zamani;
    public int ntype;
    public int sid;
    public String s_imgpath;
    public String c_imgpath;
    public String s_imgpath2;
    public String video;
    public String attach;
    public String htmlbody;
    public String sit_link;
    public String nws_parameter;
    public int scg_id;
    public String scg_title;
    /**
     * Kept as the raw JSONArray, not parsed into a list, so each reader indexes it itself.
     */
    public JSONArray imgpath;
    public String photourl;
    public String Telegram_SmallImage;
    public String Telegram_LargImage;
    public String Telegram_XLargImage;
    public String Telegram_File;
    public String Telegram_File_Type;
    public String Telegram_Size;
    public int Telegram_w;
    public int Telegram_h;
    /**
     * The only long field; the other numbers here are int.
     */
    public long Telegram_Video_TapS;

    public Object_rasad_news() {
    }
}
