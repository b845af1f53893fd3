/*
 * Gson deserializer for UnicastItem that accepts artist either as a list or as a single value. A
 * lone non-null, non-array artist is pulled out of the object, the rest is parsed by a plain Gson,
 * and the value is then set back as a one-element list.
 */
package com.baidu.duer.smartmate.unicast.data;

import com.baidu.duer.smartmate.unicast.bean.UnicastItem;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class UnicastItemDeserializer implements JsonDeserializer {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return deserializeItem(json, typeOfT, context);
    }

    public UnicastItem deserializeItem(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        UnicastItem itemby = null;
        if(null != json) {
            JsonObject itemObject = json.getAsJsonObject();
            List<String> artistList = null;
            // 单个artist字符串转换成列表
            if(itemObject.has("artist")) {
                JsonElement artist = itemObject.get("artist");
                if(!artist.isJsonArray() && !artist.isJsonNull()) {
                    String artistName = artist.getAsString();
                    artistList = new ArrayList<>();
                    artistList.add(artistName);
                    // Removing the field mutates the incoming tree, so the plain parse never sees
                    // a single value where setArtist takes a list; example: {"artist":"A"} ends up
                    // with artist [A].
                    itemObject.remove("artist");
                }
            }
            String jsonString = itemObject.toString();
            // A fresh Gson has no registered adapters, so this deserializer is not re-entered for
            // the item.
            Gson gson = new Gson();
            itemby = gson.fromJson(jsonString, UnicastItem.class);
            if (null != itemby && null != artistList) {
                itemby.setArtist(artistList);
            }
        }
        return itemby;
    }
}
