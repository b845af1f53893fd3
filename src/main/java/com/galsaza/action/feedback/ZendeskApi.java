/*
 * Reads the help desk's ticket-field definitions and posts new tickets over HTTP through
 * HttpClient2, with a JSON content type and an Authorization header. getTicketFields parses the
 * response body through parseTicketFields and parseTicketField into TicketField objects that hold
 * CustomFieldOption lists. It then reports either onLoaded or onError to a TicketFieldsCallback.
 * createTicket hands the caller's callback straight to the client and does no parsing. apiUrl is a
 * public mutable base address, read from a system property when the class loads.
 */
package com.galsaza.action.feedback;

import com.galsaza.action.log.AppLog;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZendeskApi {

    /** The help desk's API address; a setting (system property "feedback.helpdesk.url"). */
    public static String apiUrl = System.getProperty("feedback.helpdesk.url", "https://helpdesk.example/api/v2");

    /**
     * This is asynchronous, and the outcome arrives on the callback. A null callback is allowed:
     * failures are then only logged or printed, and parsed fields are dropped.
     */
    public static void getTicketFields(final TicketFieldsCallback callback) {
        List<HttpClient.Param> headers = new ArrayList<>();
        headers.add(new HttpClient.Param("Authorization", "Basic " + ""));
        headers.add(new HttpClient.Param("Content-Type", "application/json"));
        HttpClient2.getInstance().getWithHeaders(headers, apiUrl + "/ticket_fields.json", new EmptyResultCallback() {

            @Override
            public void onSuccess(Object result) {
                // A null result is routed to onFailure, so it is logged and reported through
                // callback.onError like a network error.
                if (result == null)
                {
                    onFailure(new Exception("err"));
                    return;
                }

                HttpResponse response = (HttpResponse)result;
                if (response == null)
                {
                    onFailure(new Exception("err"));
                    return;
                }

                List<TicketField> ticketFields;
                try {
                    JSONObject obj = new JSONObject(response.body);
                    ticketFields = parseTicketFields(obj);
                } catch (JSONException | IllegalStateException e) {
                    e.printStackTrace();
                    if (callback != null)
                        callback.onError(e);
                    return;
                }

                // ticketFields is null, not an empty list, when "ticket_fields" is an empty array,
                // so onLoaded must accept null.
                if (callback != null)
                    callback.onLoaded(ticketFields);

            }

            @Override
            public void onFailure(Exception error) {
                AppLog.AppLogger.log("APP-UI", "feedback FAILED-> " + error.getMessage());

                if (callback != null)
                    callback.onError(error);
            }
        });
    }

    /**
     * The ticketJson string is posted unchanged as the body to "/tickets.json". The callback
     * receives the client's result directly, with no logging or parsing here.
     */
    public static void createTicket(String ticketJson, EmptyResultCallback callback) {
        List<HttpClient.Param> headers = new ArrayList<>();
        headers.add(new HttpClient.Param("Authorization", "Basic " + ""));
        headers.add(new HttpClient.Param("Content-Type", "application/json"));
        HttpClient2.getInstance().postBody(apiUrl + "/tickets.json", callback, headers, ticketJson);
    }

    private static List<TicketField> parseTicketFields(JSONObject json)
    {
        // This stays null when the array has no entries, and that null reaches the caller.
        List<TicketField> ticketFieldList = null;
        try {
            JSONArray arr = json.getJSONArray("ticket_fields");
            if (arr != null && arr.length() > 0)
            {
                ticketFieldList = new ArrayList<>();
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject empObj = arr.getJSONObject(i);
                    // Entries without "title" are skipped. For example, three entries where one
                    // lacks a title give a list of two.
                    if (empObj.has("title"))
                    {
                        TicketField item = parseTicketField(empObj);
                        ticketFieldList.add(item);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The exception is rethrown unchecked so that the caller's catch turns it into
            // callback.onError.
            throw new IllegalStateException(e);
        }
        return ticketFieldList;
    }

    private static TicketField parseTicketField(JSONObject obj)
    {
        TicketField ticketField = new TicketField();
        // "id", "title" and "custom_field_options" are required, and their getters throw when the
        // key is absent. The JSONException is swallowed below, so the field comes back partly
        // filled. For example, with no "custom_field_options", id, url, type, title and rawTitle
        // are set but the options stay null.
        try {
            ticketField.setId(obj.getInt("id"));
            if (obj.has("url"))
                ticketField.setUrl(obj.getString("url"));
            if (obj.has("type"))
                ticketField.setType(obj.getString("type"));
            ticketField.setTitle(obj.getString("title"));
            if (obj.has("raw_title"))
                ticketField.setRawTitle(obj.getString("raw_title"));

            JSONArray arr = obj.getJSONArray("custom_field_options");
            List<CustomFieldOption> list = new ArrayList<>();
            if (arr != null && arr.length() > 0)
            {
                for (int i = 0; i < arr.length(); i++)
                {
                    JSONObject opt = arr.getJSONObject(i);
                    CustomFieldOption customFieldOption = new CustomFieldOption();
                    customFieldOption.setId(opt.getInt("id"));
                    customFieldOption.setName(opt.getString("name"));
                    customFieldOption.setRawName(opt.getString("raw_name"));
                    customFieldOption.setValue(opt.getString("value"));
                    list.add(customFieldOption);
                }
            }
            // This is reached only if every option parsed. One option missing "id", "name",
            // "raw_name" or "value" leaves the whole option list null.
            ticketField.setCustomFieldOptions(list);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ticketField;
    }

    public interface TicketFieldsCallback {
        void onLoaded(List<TicketField> ticketFieldList);
        void onError(Throwable t);
    }
}
