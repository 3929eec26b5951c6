package ir.beltera.rasad.object;

import java.util.List;

import ir.beltera.rasad.adapter.CityAdapter;

/**
 * A province (children = its cities, adapter = the nested list's adapter) or a city (cid = its
 * province, lat/lon for the weather request).
 */
public class Object_City {
    public int id;
    public int cid;
    public String title;
    public String lat;
    public String lon;
    public boolean open;
    public List<Object_City> children;
    public CityAdapter<Object_City> adapter;

    public Object_City() {
    }
}
