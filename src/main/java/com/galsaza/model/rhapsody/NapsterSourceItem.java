package com.galsaza.model.rhapsody;

public class NapsterSourceItem {
    public boolean Name;
    public String Source;
    public String loginUserName;
    public String SearchUrl;
    public boolean isRadio;
}
