// Stand-in for the Baidu DuerOS SmartMate SDK (not served): the music API of the account service.
package com.baidu.duer.smartmate.music.data;

import android.content.Context;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.music.bean.MusicTagList;

import com.baidu.duer.smartmate.base.data.DuerBaseApi;

/** Each call answers doError(ERROR_NOT_LOGIN): see DuerBaseApi. */
public class MusicApi extends DuerBaseApi {

    public void fetchTagList(Context context, int cuidType, NetResultCallBack<MusicTagList> callback) {
        answerNotLogin(callback);
    }

    public void setTags(Context context, String tags, NetResultCallBack<Object> callback) {
        answerNotLogin(callback);
    }
}
