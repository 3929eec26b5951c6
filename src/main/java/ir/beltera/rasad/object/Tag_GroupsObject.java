package ir.beltera.rasad.object;

/**
 * A tag group with its main-group title; wgr_myfave 1 marks a favourite.
 */
public class Tag_GroupsObject {
    public int wgr_id;
    public int wgr_type;
    public int wgr_myfave;
    public String wgr_title;
    public String wgr_photo;
    public String wcm_title;

    public Tag_GroupsObject() {
    }
}
