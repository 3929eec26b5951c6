package ir.beltera.rasad.object;

/**
 * The user's name and position from the setting row.
 */
public class UserInfo {
    public String name;
    public String semat;

    public UserInfo() {
    }
}
