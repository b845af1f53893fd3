/*
 * Data holder for one option of a help-desk ticket field, filled from JSON by
 * ZendeskApi.parseTicketField. It has getters for id, name and value, while rawName is only
 * written.
 */
package com.galsaza.action.feedback;

public class CustomFieldOption {
    private int id;
    private String name;
    private String rawName;
    private String value;

    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void setRawName(String rawName)
    {
        this.rawName = rawName;
    }

    public void setValue(String value) { this.value = value; }

    public String getValue()
    {
        return value;
    }
}
