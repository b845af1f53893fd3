/*
 * Sends the two requests behind the unicast interest tags: fetchTagList asks for a page of tags of
 * the given size and setTags submits the chosen tags. Both are GET requests to the same endpoint
 * through the inherited requestGet, differing only in the action parameter and one extra field,
 * and both carry the same fixed sfrom value. Tag lists are read by the inner TagListParser, while
 * the set reply goes through a plain BaseParser for Object.
 */
package com.baidu.duer.smartmate.unicast.data;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.duer.libcore.api.BaseParser;
import com.baidu.duer.libcore.api.EntryResponse;
import com.baidu.duer.libcore.api.Status;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.base.data.DuerBaseApi;
import com.baidu.duer.smartmate.unicast.bean.UnicastTagList;
import com.leon.json.JsonHelper;

import java.util.HashMap;
import java.util.Map;

public class UnicastApi extends DuerBaseApi {


    public void fetchTagList(Context context, int page_size, NetResultCallBack<UnicastTagList> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "show");
        params.put("sfrom", "cfcd208495d565ef66e7dff9f98764da");
        params.put("psize", String.valueOf(page_size));
        requestGet(context, "https://service.example/unicast/api/interestset", params, new TagListParser(), callback);
    }

    public void setTags(Context context, String tags, NetResultCallBack<Object> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("action", "set");
        params.put("sfrom", "cfcd208495d565ef66e7dff9f98764da");
        params.put("tags", tags);
        requestGet(context, "https://service.example/unicast/api/interestset", params, new BaseParser(Object.class),
                callback);
    }


    /**
     * Non-static inner class, so each instance is tied to an enclosing UnicastApi.
     */
    public class TagListParser extends BaseParser {
        @Override
        public Object parse(String data) {
            return parseTagList(data);
        }

        public TagListParser() {
            super(UnicastTagList.class);
        }

        /**
         * Returns null for empty data, for text that JsonHelper cannot parse (the exception is
         * swallowed), and when parsing yields null; otherwise the list is wrapped with a Status
         * built from its own status and msg fields.
         */
        public EntryResponse<UnicastTagList> parseTagList(String data) {
            EntryResponse<UnicastTagList> entry = null;
            if (!TextUtils.isEmpty(data)) {
                UnicastTagList unicastTagList;
                try {
                    JsonHelper jsonHelper = new JsonHelper();
                    unicastTagList = jsonHelper.fromJson(data, UnicastTagList.class);
                } catch (Exception e) {
                    return entry;
                }
                if (null != unicastTagList) {
                    entry = new EntryResponse<>();
                    entry.setData(unicastTagList);
                    Status status = new Status(unicastTagList.getStatus(), unicastTagList.getMsg());
                    entry.setStatus(status);
                    return entry;
                }
            }
            return entry;
        }
    }

}
