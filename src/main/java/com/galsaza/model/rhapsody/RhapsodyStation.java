package com.galsaza.model.rhapsody;

public class RhapsodyStation {
    public String stationId;
    public String name;
    public String id;
    public String artwork;
    public String stationName;
}
