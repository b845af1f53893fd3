package com.zentalia.amazonmusic_library.presenter;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zentalia.amazonmusic_library.bean.AMTokenBean;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.bean.PrimeMusicCacheItem;
import com.zentalia.amazonmusic_library.utils.PrimeMusicCacheHelper;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.RetrofitServiceManager;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.zentalia.amazonmusic_library.view.INodeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads the Prime Music catalogue nodes for a page and hands them to its {@link INodeView}. An
 * answer names its result node ("result"); that node lists the ids of its items
 * ("navigationNodeDescriptions"), which are sub-nodes ("navigationNodeSummaries", opened through
 * their "path#label" description) or playable items ("playables").
 */
public class PrimeNodePresenter {

    /** The catalogue's root node. */
    private static final String ROOT_PATH = "widescreen_catalog/";
    /** The search node; the keywords follow. */
    private static final String SEARCH_PATH = "widescreen_search/?keywords=";

    /** GET of a catalogue path, relative to the music API host. */
    interface CatalogService {
        @GET
        Observable<ResponseBody> get(@Url String url);
    }

    private final Context context;
    private final INodeView view;

    public PrimeNodePresenter(Context context, INodeView view) {
        this.context = context;
        this.view = view;
    }

    /**
     * Checks that a Prime Music token is stored, then loads the root node. Without a token the
     * page shows its error view (there is no sign-in to renew it here).
     */
    public void refreshToken(boolean loadRoot) {
        AMTokenBean token = ToolUtils.ReadTokenInfoFromLocal(context);
        // A missing token, a null access token and an empty access token all count as no token.
        if (token == null || token.getAccess_token() == null || token.getAccess_token().length() == 0) {
            view.showErrorView();
            return;
        }
        if (loadRoot) {
            getNodeData("", "");
        }
    }

    /** Loads a node (the root for an empty path), or its next page when nextPage is given. */
    public void getNodeData(String path, String nextPage) {
        getNodeData(path, null, nextPage);
    }

    /**
     * Loads a node; with a navigation label only the items of the sub-node with that label are
     * listed (the "see more" pages).
     */
    public void getNodeData(String path, final String navigationLabel, String nextPage) {
        String url = path == null || path.length() == 0 ? ROOT_PATH : path;
        // A next-page value replaces the path entirely; it is the "next" text of the previous
        // answer.
        if (nextPage != null && nextPage.length() > 0) {
            url = nextPage;
        }
        load(url, navigationLabel);
    }

    /** Lists a node from the cached answer of its URL, loading it when nothing is cached. */
    public void getNodeDataByLocal(NodeInfo nodeInfo) {
        PrimeMusicCacheItem cached = new PrimeMusicCacheHelper().searchCacheItem(nodeInfo.getCurrentUrl());
        // An item without data counts as a miss; a hit is listed with no network call.
        if (cached.getLoaddata() == null) {
            load(nodeInfo.getCurrentUrl(), null);
            return;
        }
        // No navigation label is passed here, so the whole cached node is listed.
        show(nodeInfo.getCurrentUrl(), cached.getLoaddata(), null);
    }

    /** Searches the catalogue for the keywords. */
    public void getNodeDataBySearch(String keywords) {
        if (keywords == null || keywords.trim().length() == 0) {
            return;
        }
        // The keywords are trimmed and encoded, so "a b" is sent as "a%20b".
        load(SEARCH_PATH + Uri.encode(keywords.trim()), null);
    }

    private void load(final String url, final String navigationLabel) {
        // Every path after this ends in hideLoading, whether on success, a network failure or a
        // parse failure.
        view.showLoading();
        // "&" or "?" is chosen by whether the URL already has a query. With getExplicit returning
        // 0, "widescreen_catalog/" becomes "widescreen_catalog/?explicit=true".
        String query = url + (url.contains("?") ? "&" : "?") + "explicit=" + (ToolUtils.getExplicit(context) == 0);
        // The request runs on the io scheduler, and the answer is handled on the main thread
        // because it updates the view.
        RetrofitServiceManager.getInstance(context).create(CatalogService.class).get(query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ResponseBody>() {
                    @Override
                    public void accept(ResponseBody body) throws Exception {
                        String data = body.string();
                        PrimeMusicCacheItem item = new PrimeMusicCacheItem();
                        // The answer is cached under the URL without the explicit parameter. That
                        // is the same value NodeInfo.currentUrl holds and getNodeDataByLocal looks
                        // up.
                        item.setLoadurl(url);
                        item.setLoaddata(data);
                        item.setCacheTime("0");
                        item.setSaveTime("" + System.currentTimeMillis());
                        new PrimeMusicCacheHelper().addCacheItem(item);
                        show(url, data, navigationLabel);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable error) {
                        // A failed request caches nothing and leaves the error view showing.
                        view.hideLoading();
                        view.showErrorView();
                    }
                });
    }

    private void show(final String url, String data, String navigationLabel) {
        final List<NodeInfo> nodes = new ArrayList<NodeInfo>();
        String nextPage = "";
        NodeType listType = NodeType.ListNode;
        try {
            // Any JSON that cannot be read this way throws a RuntimeException, which the catch
            // below turns into the error view.
            JsonObject root = new JsonParser().parse(data).getAsJsonObject();
            JsonObject summaries = object(root, "navigationNodeSummaries");
            JsonObject descriptions = object(root, "navigationNodeDescriptions");
            JsonObject playables = object(root, "playables");
            // "result" names the key of this node's description. When it is missing, result is an
            // empty object and the list is empty.
            JsonObject result = object(descriptions, string(root, "result"));
            if (navigationLabel != null) {
                // A "see more" page lists the items of the sub-node carrying that label.
                for (Map.Entry<String, JsonElement> e : summaries.entrySet()) {
                    String description = string(e.getValue().getAsJsonObject(), "description");
                    // Matching is on the "#label" suffix and the first match wins. If that match's
                    // description is unknown, the node's own result is kept.
                    if (description.endsWith("#" + navigationLabel)) {
                        String descriptionId = string(e.getValue().getAsJsonObject(), "navigationNodeDescription");
                        if (descriptions.has(descriptionId)) {
                            result = object(descriptions, descriptionId);
                        }
                        break;
                    }
                }
            }
            // "next" is empty on the last page.
            nextPage = string(result, "next");
            boolean allPlayable = true;
            JsonElement items = result.get("itemDescriptions");
            if (items != null && items.isJsonArray()) {
                for (JsonElement id : items.getAsJsonArray()) {
                    String key = id.getAsString();
                    // Sub-nodes are checked before playables, and an id found in neither is
                    // skipped.
                    if (summaries.has(key)) {
                        nodes.add(node(summaries.get(key).getAsJsonObject(), url, false));
                        allPlayable = false;
                    } else if (playables.has(key)) {
                        nodes.add(node(playables.get(key).getAsJsonObject(), url, true));
                    }
                }
            }
            // A song list needs at least one item, all of them playable; an empty page stays a
            // ListNode.
            if (allPlayable && !nodes.isEmpty()) {
                listType = NodeType.SongList;
            }
        } catch (RuntimeException e) {
            view.hideLoading();
            view.showErrorView();
            return;
        }
        view.hideLoading();
        view.hideErrorView();
        // The more-pages flag is true only when "next" is not empty.
        view.setNodeData(nodes, listType, nextPage.length() > 0, nextPage);
    }

    /** A sub-node or a playable item; a sub-node's kind is the label of its description if known. */
    private static NodeInfo node(JsonObject o, String url, boolean playable) {
        NodeInfo node = new NodeInfo();
        node.setTitle(string(o, "title"));
        node.setSubtitle(string(o, "subtitle"));
        node.setImgUrl(string(o, "image"));
        node.setDescription(string(o, "description"));
        node.setExplanation(string(o, "explanation"));
        node.setCurrentUrl(url);
        node.setKeyWords(string(o, "keywords"));
        node.setTotlePage(string(o, "numItemsOfInterest"));
        node.setPlayableself(playable ? "true" : "false");
        // A missing "needsPurchase" counts as false.
        node.setNeedBuy(o.has("needsPurchase") && o.get("needsPurchase").getAsBoolean());
        NodeType type = playable ? NodeType.Songs : NodeType.ListNode;
        String description = node.getDescription();
        // For example, a sub-node described "a/b#SongList" gets NodeType.SongList.
        int mark = description.indexOf('#');
        if (!playable && mark >= 0) {
            try {
                // valueOf needs the exact constant name, so a label that matches none falls back
                // to ListNode.
                type = NodeType.valueOf(description.substring(mark + 1));
            } catch (IllegalArgumentException e) {
                type = NodeType.ListNode;
            }
        }
        node.setNodeType(type);
        return node;
    }

    private static JsonObject object(JsonObject o, String key) {
        // A null key, a missing key or a value that is not an object gives an empty object, so
        // later lookups find nothing instead of throwing.
        JsonElement e = key == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // A missing, null or non-primitive value gives an empty string, never null.
        return e != null && e.isJsonPrimitive() ? e.getAsString() : "";
    }
}
