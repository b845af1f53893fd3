package com.galsaza.action.deezer;

import com.galsaza.model.deezer.DeezerEntry;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the catalogue service's JSON replies into DeezerEntry objects. The keys are the field
 * names of the model classes. A text field that the service sends as an array or an object (an
 * id such as ["deezer","track","42"]) keeps that value's JSON text, which DeezerAlbumInfo splits.
 */
public class DeezerJsonParser {

    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(String.class, new TypeAdapter<String>() {
                @Override
                public void write(JsonWriter out, String value) throws IOException {
                    out.value(value);
                }

                @Override
                public String read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    if (token == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    // An array or object is kept as compact JSON text, e.g.
                    // ["deezer","track","42"] stays that string instead of failing the String
                    // field.
                    if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.BEGIN_OBJECT) {
                        JsonElement element = JsonParser.parseReader(in);
                        return element.toString();
                    }
                    if (token == JsonToken.BOOLEAN) {
                        return Boolean.toString(in.nextBoolean());
                    }
                    // A number arrives as its text, e.g. 42 becomes "42".
                    return in.nextString();
                }
            })
            .create();

    /**
     * The entry that a reply describes; null for a null reply. A reply whose values do not fit
     * the model is reported as a JSONException, like a reply that is no JSON at all.
     */
    public static DeezerEntry parseItem(JSONObject json) throws JSONException {
        if (json == null) {
            return null;
        }
        try {
            // The reply is turned back into text and parsed again by Gson, whose field names must
            // equal the JSON keys.
            return gson.fromJson(json.toString(), DeezerEntry.class);
        } catch (JsonParseException e) {
            // Only the message is kept; the Gson exception itself is not attached as the cause.
            throw new JSONException(e.getMessage());
        }
    }
}
