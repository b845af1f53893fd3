/*
 * Data holder for one help-desk ticket field, filled by ZendeskApi.parseTicketField. Id, title and
 * the option list can be read back, while url, type and rawTitle are only written.
 */
package com.galsaza.action.feedback;

import java.util.List;

public class TicketField {
    private int id;
    private String title;
    private String rawTitle;
    private String url;
    private String type;
    private List<CustomFieldOption> customFieldOptions;

    public void setUrl(String url)
    {
        this.url = url;
    }


    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getTitle()
    {
        return title;
    }

    public void setRawTitle(String rawTitle)
    {
        this.rawTitle = rawTitle;
    }

    public void setCustomFieldOptions(List<CustomFieldOption> customFieldOptions)
    {
        this.customFieldOptions = customFieldOptions;
    }

    /**
     * This is null when the parser hit a JSON error before it finished the options, for example
     * when a single option lacks "raw_name". Otherwise it is the list the parser built, which may
     * be empty.
     */
    public List<CustomFieldOption> getCustomFieldOptions()
    {
        return customFieldOptions;
    }

}
