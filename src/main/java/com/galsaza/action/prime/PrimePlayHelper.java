/*
 * Drives Prime music playback and account actions on the selected device. amPlay turns a browsed
 * node into a queue source with a search URL, a page count and a start index, then expands the
 * playing panel and shows the footer. Login sends an escaped token to the device as a
 * setPrimeToken command and, on a response, swaps in the Prime index fragment with the footer
 * hidden; logout asks for confirmation first. showPrimeMsg and showBuyDialog turn JSON messages
 * into either a purchase screen or a dialog whose option posts a start event to the API host,
 * notifies the device and resumes play. State shared across methods lives in the application
 * singleton's selected device and player.
 */
package com.galsaza.action.prime;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeNeedBuyInfo;
import com.zentalia.amazonmusic_library.model.OnGetCheckListener;
import com.zentalia.amazonmusic_library.utils.Constants;
import com.zentalia.amazonmusic_library.utils.FragTabUtils;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.account.AMVipBuy;
import com.zentalia.amazonmusic_library.view.adapter.NodeItemAdapter;
import com.zentalia.amazonmusic_library.view.index.PrimeIndex;
import com.zalsabex.SkinHelper;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.PlayQueueHelper;
import com.galsaza.utils.async.EmptyResultCallback;
import com.galsaza.utils.async.HttpClient;
import com.galsaza.utils.async.HttpClient2;
import com.galsaza.utils.async.HttpResponse;
import com.galsaza.view.iotaccountcontrol.util.GsonUtil;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Declares no fields, so instances carry no state of their own; the methods work only through
 * their arguments and the application singleton.
 */
public class PrimePlayHelper {

    /**
     * Builds the source item and hands it to PlayQueueHelper. The SearchUrl form depends on the
     * node type, pageCount arrives as text, and the queue index is taken from pos within a block
     * of 100.
     */
    public void amPlay(FragmentActivity fragmentActivity, NodeInfo nodeInfo, boolean isRadio, int type, int currentpage, String pageCount,
                       int pos, String name) {
        SourceItemBase baseItem = new SourceItemBase();
        // Only a name of exactly "Songs" becomes "Songsother"; other names, including other
        // casings, are kept as they are. name must be non-null or equals throws.
        if (name.equals("Songs"))
            baseItem.Name = name + "other";
        else
            baseItem.Name = name;
        baseItem.Source = "Prime";
        Log.d("PrimePlayHelper", " amPlay self=" + nodeInfo.getPlayableself());
        Log.d("PrimePlayHelper", " keywords=" + nodeInfo.getKeyWords());
        // defaultstr is derived from the node's playable-self value. Only the final else branch
        // below uses it.
        String defaultstr = ToolUtils.GetUrlByDesc(nodeInfo.getPlayableself());
        // Catalog track search gets press type "0". If the type filter is absent, keywords, type
        // and a count of 50 are appended. If it is present, keywords are appended only when the
        // URL has none, so a URL that already carries them is not extended twice.
        if (nodeInfo.getNodeType() == NodeType.catalog_tracks_search) {
            baseItem.PressType = "0";
            if (!nodeInfo.getCurrentUrl().contains("&type=catalog_track")) {
                baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl() + Constants.KEYWORDS + "&type=catalog_track&count=50";
            } else {
                if (!nodeInfo.getCurrentUrl().contains("keywords"))
                    baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl() + Constants.KEYWORDS;
                else
                    baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl();
            }

        } else if (nodeInfo.getNodeType() == NodeType.library_tracks_search) {
            // Library search mirrors the catalog branch, with press type "1" and the library_track
            // filter. This check has no leading '&', so a URL containing "?type=library_track"
            // also counts as already filtered.
            baseItem.PressType = "1";
            if (!nodeInfo.getCurrentUrl().contains("type=library_track"))
                baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl() + Constants.KEYWORDS + "&type=library_track&count=50";
            else {
                if (!nodeInfo.getCurrentUrl().contains("keywords"))
                    baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl() + Constants.KEYWORDS;
                else
                    baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl();
            }
        } else if (nodeInfo.getNodeType() == NodeType.tracks_see_more || nodeInfo.getNodeType() == NodeType.SongList
                || nodeInfo.getNodeType() == NodeType.stations_seemore) {
            // See-more, song-list and station see-more nodes use their path unchanged, and no
            // PressType is assigned in this branch.
            baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl();
        } else {
            // Every other node type gets the descriptor added to the path, placed before any query
            // string.
            if (nodeInfo.getCurrentUrl().contains("?")) {
                // The playable descriptor goes in front of the query string
                StringBuffer sb = new StringBuffer("https://music-api.amazon.com/" + nodeInfo.getCurrentUrl());
                // Example: current URL "x/y?p=1" with descriptor "D" gives the host prefix plus
                // "x/yD?p=1". The prefix has no '?', so indexOf finds the first '?' in the node's
                // own URL.
                int offset = sb.indexOf("?");
                sb.insert(offset, defaultstr);
                baseItem.SearchUrl = new String(sb);
            } else {
                baseItem.SearchUrl = "https://music-api.amazon.com/" + nodeInfo.getCurrentUrl() + defaultstr;
            }


        }
        Log.d("PrimePlayHelper", " amPlay SearchUrl=" + baseItem.SearchUrl);
        Log.d("PrimePlayHelper", " currentpage=" + currentpage);
        Log.d("PrimePlayHelper", " pos=" + (pos + 1));
        baseItem.isRadio = false;
        baseItem.SrcParent = "";
        baseItem.CurrentPage = currentpage;
        int pageTotal;
        // A pageCount that fails to parse, such as "" or "12a", falls back to 1 total page. A null
        // pageCount also throws NumberFormatException and likewise becomes 1.
        try {
            pageTotal = Integer.parseInt(pageCount);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pageTotal = 1;
        }
        baseItem.TotalPages = pageTotal;
        // The queue index is 1-based within a block of 100: pos 0 gives 1 and pos 137 gives 38.
        // Every field of baseItem is set before this call, which hands it over.
        PlayQueueHelper.setSourceQueue(baseItem, ((pos % 100) + 1));
        FragMenuContentCT.setSlidingPanelExpanded(fragmentActivity, true);
        Log.d("PrimePlayHelper", " playtype=" + type);
        Log.d("PrimePlayHelper", "  baseItem.Name=" + baseItem.Name);

        // type 1 selects player mode 2 and type 0 selects mode 0. Any other type leaves the
        // current mode untouched.
        if (type == 1) {
            WAApplication.instance.getPlayer().setPlayMode(2);
        } else if (type == 0) {
            WAApplication.instance.getPlayer().setPlayMode(0);
        }

        // Passing false shows the footer mini bar again once playback has been queued.
        hideMiniBar(false);
    }

    /**
     * Delegates to a static call on the content fragment class, so the footer state is not tied to
     * this helper instance.
     */
    public void hideMiniBar(boolean isHide) {
        FragMenuContentCT.setFooterHidden(isHide);
    }

    /**
     * Does nothing when no device is selected. framid and uuid are captured for the success
     * callback, which builds the Prime index fragment from them.
     */
    public void gotoLogin(final FragmentActivity fragmentActivity, final int framid, String tokenInfo, final String uuid) {
        Log.d("PrimePlayHelper", "gotoLogin result=" + "000");
        DeviceItem deviceItem = WAApplication.instance.selectedDevice;
        Log.d("PrimePlayHelper", "gotoLogin deviceItem=" + deviceItem);
        if (deviceItem != null) {
            Log.d("PrimePlayHelper", "gotoLogin tokeninfo received");
            // '+' must be escaped to survive in the command URL
            String trim = tokenInfo.replace("+", "%2B");
            Log.d("PrimePlayHelper", "gotoLogin tokeninfo escaped");
            // Example: a token "ab+c" is sent as "ab%2Bc"; other characters pass through
            // unchanged.
            primeLogin(deviceItem, trim, new EmptyResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    HttpResponse httpResponse = (HttpResponse) result;
                    // The body is logged but not inspected. Any non-null response replaces the
                    // fragment in framid with a new PrimeIndex and then hides the footer.
                    if (httpResponse != null) {
                        Log.d("PrimePlayHelper", "gotoLogin onSuccess: " + httpResponse.body);
                        PrimeIndex primeIndex = new PrimeIndex();
                        primeIndex.setFramid(framid);
                        primeIndex.setDeviceuuid(uuid);
                        FragTabUtils.replaceFrag(fragmentActivity, framid, primeIndex, false);
                        PrimePlayHelper.this.hideMiniBar(true);
                    }

                }

                @Override
                public void onFailure(Exception e) {
                    // On failure the error is only logged and the current fragment stays in place.
                    Log.d("PrimePlayHelper", "gotoLogin result  e=" + e);
                }
            });
        }
    }

    /**
     * Sends a GET to the device's command endpoint through the client bound to that device. The
     * result arrives later through callback, so the caller returns before login completes.
     */
    private void primeLogin(DeviceItem item, String tokeninfo, EmptyResultCallback callback) {
        HttpClient hc = HttpClient.getClient(item);
        String url = setLoginUrl(item, tokeninfo);
        // This log line prints only the command name, not the token.
        Log.d("PrimePlayHelper", "url=" + HttpClient.getCommandUrl(item) + "setPrimeToken");
        hc.get(url, callback);
    }

    private String setLoginUrl(DeviceItem item, String tokeninfo) {
        // The token is concatenated directly after "setPrimeToken:", which is why gotoLogin
        // escapes '+' before calling.
        return HttpClient.getCommandUrl(item) + "setPrimeToken:" + tokeninfo;
    }

    /**
     * Only the dialog's option button goes on to logout; the cancel handler is empty, so
     * cancelling just closes the dialog.
     */
    public void gotoLogout(final FragmentActivity fragmentActivity, final int framid) {
        PrimeRequestAction.showmessageDialog(fragmentActivity, SkinHelper.lookupString("prime_logout"),
                SkinHelper.lookupString("prime_are_you_sure_want_to_quit"),
                SkinHelper.lookupString("prime_explicit_cancle"),
                SkinHelper.lookupString("prime_logout"),
                new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onCancle() {

                    }

                    @Override
                    public void onOption() {
                        onLogout(fragmentActivity, framid);
                    }
                });
    }

    private void onLogout(final FragmentActivity fragmentActivity, final int framid) {

        // After a successful logout the login screen is opened. An exception while opening it is
        // caught and printed, and a logout failure is ignored.
        PrimeRequestAction.getUserLogout("Prime", new PrimeRequestAction.IPrimeLogoutCallback() {
            @Override
            public void onSuccess() {
                try {
                    ToolUtils.gotoLogin(fragmentActivity);

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * The time is formatted as ISO-8601 in UTC with a literal 'Z'.
     */
    public static String getNowTime() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        // Without the UTC zone the formatter would use the device's zone, and the literal 'Z'
        // would label a local time as UTC.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date nowDate = new Date(System.currentTimeMillis());
        return sdf.format(nowDate);
    }

    /**
     * Removes every "PRIMEMUSIC" marker, then dispatches on substrings: "BuyAccount" opens the
     * purchase screen and "otherDevice" shows a dialog. Any other message is ignored. msgInfo must
     * be non-null.
     */
    public static void showPrimeMsg(final FragmentActivity fragmentActivity, String msgInfo) {
        Log.d("Prime", fragmentActivity + "   fragmentActivity");
        String s = msgInfo.replace("PRIMEMUSIC", "");
        Log.d("Prime", s + "   222");
        if (s.contains("BuyAccount")) {
            try {
                // Parse, null and index errors in each branch are caught and printed, so a
                // malformed message shows nothing to the user.
                final PrimeEventBean primeEventBean = GsonUtil.fromJson(s, PrimeEventBean.class);
                if (primeEventBean != null) {
                    if (primeEventBean.getResult() != null) {
                        PrimeEventBean.ResultBean.ErrorReport0Bean errorReport0Bean = primeEventBean.getResult().getError_report_0();
                        // Two options are required, since get(1) must succeed, but only the first
                        // option's URI is passed on as buyUrl.
                        if (errorReport0Bean != null && errorReport0Bean.getOptions().get(0) != null && errorReport0Bean.getOptions().get(1) != null) {
                            String broef = errorReport0Bean.getOptions().get(0).getUri();
                            Intent buyIntent = new Intent(fragmentActivity, AMVipBuy.class);
                            buyIntent.putExtra("buyUrl", broef);
                            fragmentActivity.startActivity(buyIntent);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (s.contains("otherDevice")) {
            try {
                final PrimeOtherDeviceBean primeOtherDeviceBean = GsonUtil.fromJson(s, PrimeOtherDeviceBean.class);
                if (primeOtherDeviceBean != null) {
                    if (primeOtherDeviceBean.getResult() != null && primeOtherDeviceBean.getResult().getGeneralErrorReports() != null) {
                        final PrimeOtherDeviceBean.ResultBean.GeneralErrorReportsBeanX.GeneralErrorReportsBean errorReport0Bean = primeOtherDeviceBean.getResult().getGeneralErrorReports().getGeneralErrorReports();
                        if (errorReport0Bean != null) {
                            // The start-event body is built when the dialog is prepared, not when
                            // the option is tapped, so wallClockTime records the time the dialog
                            // was shown.
                            final String body = String.format("{\"event\": \"start\", \"isDirectedPlay\": true, \"reason\": \"userSelectTrack\", \"trackPosition\": 0, \"wallClockTime\": \"%s\"}", getNowTime());
                            if (errorReport0Bean.getOptions() != null && errorReport0Bean.getOptions().get(0) != null && errorReport0Bean.getOptions().get(1) != null) {
                                // Option 1's label goes in the third argument and option 0's label
                                // in the fourth. gotoLogout uses these same slots for its cancel
                                // and confirm labels, and onOption below acts on option 0.
                                PrimeRequestAction.showmessageDialog(fragmentActivity, errorReport0Bean.getBrief(),
                                        errorReport0Bean.getExplanation(),
                                        errorReport0Bean.getOptions().get(1).getLabel(),
                                        errorReport0Bean.getOptions().get(0).getLabel(),
                                        new PrimeRequestAction.OnPrimeMessagClickListener() {
                                            @Override
                                            public void onCancle() {

                                            }

                                            @Override
                                            public void onOption() {
                                                try {
                                                    // The action URL is the message's request URL with
                                                    // option 0's URI appended. If either value is null,
                                                    // nothing is sent.
                                                    if (primeOtherDeviceBean.getRequestURL() != null) {
                                                        String requestURL = primeOtherDeviceBean.getRequestURL();
                                                        if (errorReport0Bean.getOptions().get(0).getUri() != null) {
                                                            String uri = errorReport0Bean.getOptions().get(0).getUri();
                                                            requestURL = requestURL + uri;
                                                            rePlay(fragmentActivity, requestURL, body);
                                                        }
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();

                                                }
                                            }
                                        });
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text without '{' is shown as a toast. Anything else is parsed as buy-info JSON, and a null
     * parse result or missing reports show nothing.
     */
    public void showBuyDialog(final FragmentActivity fragmentActivity, String msg) {
        if (!msg.contains("{")) {
            WAApplication.instance.showToast(fragmentActivity, true, msg);
        } else {
            PrimeNeedBuyInfo primeEventBean = GsonUtil.fromJson(msg, PrimeNeedBuyInfo.class);
            Log.d("Primebuy", "primeEventBean=" + primeEventBean);
            if (primeEventBean != null) {
                PrimeNeedBuyInfo.GeneralErrorReportsBean generalErrorReports = primeEventBean.getGeneralErrorReports();
                Log.d("Primebuy", "generalErrorReports=" + generalErrorReports);
                if (generalErrorReports != null) {
                    // Reports are tried in the order obj0, upsell banner, error report, and the
                    // first non-null one is used.
                    PrimeNeedBuyInfo.GeneralErrorReportsBean.Obj0Bean errorReport0Bean = generalErrorReports.get_obj0();
                    Log.d("Primebuy", "errorReport0Bean=" + errorReport0Bean);
                    if (errorReport0Bean == null)
                        errorReport0Bean = generalErrorReports.getUpsell_banner();
                    if (errorReport0Bean == null)
                        errorReport0Bean = generalErrorReports.getError_report();
                    if (errorReport0Bean != null) {
                        // With at least one option, option 0's URI opens the purchase screen and
                        // the current back-stack entry is popped, so returning does not land on
                        // the page that asked for purchase. With no options, the explanation is
                        // toasted if present.
                        if (errorReport0Bean.getOptions() != null && errorReport0Bean.getOptions().size() >= 1) {
                            if (errorReport0Bean.getOptions().size() > 1) {
                                String broef0 = errorReport0Bean.getOptions().get(1).getLabel();
                                String broef = errorReport0Bean.getOptions().get(0).getLabel();

                            }
                            String uri = errorReport0Bean.getOptions().get(0).getUri();
                            Intent buyIntent = new Intent(fragmentActivity, AMVipBuy.class);
                            buyIntent.putExtra("buyUrl", uri);
                            fragmentActivity.startActivity(buyIntent);
                            fragmentActivity.getSupportFragmentManager().popBackStack();
                        } else
                        if(errorReport0Bean.getExplanation() != null){
                            WAApplication.instance.showToast(fragmentActivity, true, errorReport0Bean.getExplanation());
                        }
                    }
                }
            }
        }
    }

    /**
     * Accepts only https URLs whose host matches the API host in either case and which have no
     * user-info part. A malformed string makes URI.create throw, and rePlay's catch absorbs that.
     */
    private static boolean isPrimeApiUrl(String url) {
        URI target = URI.create(url);
        return "https".equalsIgnoreCase(target.getScheme())
                && "music-api.amazon.com".equalsIgnoreCase(target.getHost())
                && target.getRawUserInfo() == null;
    }

    /**
     * Posts body with a bearer token read from local storage. On a non-null response it asks the
     * selected device to take over playback and, once the device confirms, starts the player.
     */
    private static void rePlay(final FragmentActivity fragmentActivity, final String url, String body) {
        try {
            // The URL is built from message content, so it is checked before the token is
            // attached. A rejected URL is logged and nothing is sent.
            if (!isPrimeApiUrl(url)) {
                Log.d("Prime", " otherDevice  url rejected=" + url);
                return;
            }
            HttpClient httpClient = HttpClient2.getInstance();
            List<HttpClient.Param> rparams = new ArrayList<>();
            AMTokenBean amInfo = ToolUtils.ReadTokenInfoFromLocal(fragmentActivity);
            // Only the token's presence is logged, never its value.
            Log.d("Prime", " otherDevice  Authorization present=" + (amInfo.getAccess_token() != null));
            rparams.add(new HttpClient.Param("Authorization", "Bearer" + " " + amInfo.getAccess_token()));
            httpClient.postBody(url, new HttpClient.ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    HttpResponse httpResponse = (HttpResponse) result;
                    if (httpResponse != null) {
                        String sresult = httpResponse.body;
                        // The device call does not depend on the response body, which is only
                        // logged afterwards.
                        PrimeRequestAction.setSendMoreDeviceUrl(WAApplication.instance.selectedDevice, new EmptyResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                super.onSuccess(result);
                                Log.d("Prime", " setSendMoreDeviceUrl  result=" + "发送成功");
                                WAApplication.instance.getPlayer().play();
                            }

                            @Override
                            public void onFailure(Exception e) {
                                super.onFailure(e);
                                Log.d("Prime", " setSendMoreDeviceUrl  result=" + "发送失败");
                            }
                        });
                        Log.d("Prime", " otherDevice  result=" + sresult);

                    }
                }

                @Override
                public void onFailure(Exception e) {
                    Log.d("Prime", " otherDevice  e=" + e);
                }
            }, rparams, body);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public entry point that sends the setting with no list adapter to refresh.
     */
    public void setExplicit(Context context, int explicit) {
        setExplicitCommand(context, explicit, null);
    }

    /**
     * The device is updated first. Only on success is the adapter refreshed and the local explicit
     * value written, so on failure the local value stays as it was and the error is only logged.
     */
    private void setExplicitCommand(final Context context, final int explicit, final NodeItemAdapter adapter) {
        PrimeRequestAction.setMusicExplicit(WAApplication.instance.selectedDevice, explicit, new EmptyResultCallback() {
            @Override
            public void onSuccess(Object result) {
                Log.d("Prime", " setExplicit=" + "设置成功  " + "explicit=" + explicit);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                ToolUtils.setLocalExplicit(context, explicit);
            }

            @Override
            public void onFailure(Exception e) {
                Log.d("Prime", " otherDevice=" + "设置失败  " + "e=" + e.getMessage());
            }
        });
    }

    /**
     * Shows an informational dialog with no cancel label. Both handlers are empty, so neither
     * button changes any setting.
     */
    public void showCloseExplicit(FragmentActivity fragmentActivity, final NodeItemAdapter adapter) {
        PrimeRequestAction.showmessageDialog(fragmentActivity, SkinHelper.lookupString("prime_explicit_tip_title"),
                SkinHelper.lookupString("prime_explicit_tip_msg"),
                null,
                SkinHelper.lookupString("prime_explicit_tip_btn"),
                new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onCancle() {

                    }

                    @Override
                    public void onOption() {
                    }
                });
    }

    /**
     * On the option button, the explicit command is started and the listener is told at once,
     * without waiting for the device's reply. Cancel only forwards to the listener, and
     * onGetCheckListener must be non-null for either path.
     */
    public void showDialog(final FragmentActivity fragmentActivity, String title, String msg, String leftbtn, String rightbtn, final int explicit, final OnGetCheckListener onGetCheckListener) {
        PrimeRequestAction.showmessageDialog(fragmentActivity, title,
                msg,
                leftbtn,
                rightbtn,
                new PrimeRequestAction.OnPrimeMessagClickListener() {
                    @Override
                    public void onCancle() {
                        onGetCheckListener.onCancle();
                    }

                    @Override
                    public void onOption() {
                        setExplicitCommand(fragmentActivity, explicit, null);
                        onGetCheckListener.onOption();
                    }
                });
    }

    /**
     * Inside the paged music activity it goes back to the left page instead of closing. Any other
     * activity is finished.
     */
    public void indexBack(FragmentActivity fragmentActivity) {
        if (fragmentActivity instanceof MusicContentPagersActivity) {
            MusicContentPagersActivity musicContentPagersActivity = (MusicContentPagersActivity) fragmentActivity;
            musicContentPagersActivity.showLeftPage(true);
        } else {
            fragmentActivity.finish();
        }
    }
}
