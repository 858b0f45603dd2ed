package app.data;

import java.util.ArrayList;

import app.model.Poi;

/** The venue's POI list once it is loaded (null before). */
public class PoiCache {
    public static ArrayList<Poi> allPois;
}
