/*
 * Backs a RecyclerView list of NodeInfo rows whose row layout is supplied by a subclass through
 * getFramid(). Callers replace the contents with addTop or append with addLast. Neither method
 * calls a notify method, so rows on screen change only after one is called. onBindViewHolder fills
 * each row's icon, title and subtitle and picks its click handler. Titles containing "[Explicit]"
 * are checked against ToolUtils.getExplicit: a value of 0 leaves the row clickable as normal,
 * while any other value shows an overlay and sends clicks to ToolUtils.showCloseExplicit. Clicks
 * on unrestricted rows go to the listener set through setOnNodeItemClickListener, if there is one.
 */
package com.zentalia.amazonmusic_library.view.adapter;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentalia.amazonmusic_library.R;
import com.zentalia.amazonmusic_library.bean.NodeInfo;
import com.zentalia.amazonmusic_library.utils.NodeType;
import com.zentalia.amazonmusic_library.utils.ToolUtils;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;

import java.util.LinkedList;
import java.util.List;

public abstract class NodeItemAdapter extends RecyclerView.Adapter<NodeItemAdapter.MyViewHolder> {
    
    /**
     * Used to inflate rows, load images and read the explicit setting. It is also cast to
     * FragmentActivity when a restricted explicit row is tapped, so it must be one in that case.
     */
    private Context mContext;
    /**
     * Created once in the constructor and only changed in place by addTop and addLast. Entries are
     * copied in from the caller's list, and that list itself is not kept.
     */
    private LinkedList<NodeInfo> mNodeInfos;
    private ImageLoadConfig.Builder builder;
    /**
     * Built once in initGlideConfig and shared by every image load in onBindViewHolder.
     */
    private ImageLoadConfig config;

    /**
     * Optional. While it is null, taps on unrestricted rows do nothing.
     */
    private NodeItemClickListener nodeItemClickListener;

    /**
     * Clears and then copies every entry of the given list, so passing an empty list empties the
     * adapter. Passing null throws from addAll after the old entries are already cleared.
     */
    public void addTop(List<NodeInfo> mNodeInfos) {
        this.mNodeInfos.clear();
        this.mNodeInfos.addAll(mNodeInfos);
    }

    /**
     * Appends after the current entries and keeps their order, as when loading a further page.
     */
    public void addLast(List<NodeInfo> mNodeInfos) {
        this.mNodeInfos.addAll(mNodeInfos);
    }

    public NodeItemAdapter(Context context) {
        this.mContext   = context;
        mNodeInfos    = new LinkedList<>();
        // The list starts empty, so getItemCount returns 0 until addTop or addLast is called.
        initGlideConfig();
    }

    /**
     * 图片加载配置
     */
    private void initGlideConfig() {
        // Starts from GlideMgtUtil.defConfig and overrides it: memory cache on, load as bitmap,
        // the same drawable as both placeholder and error image, and the SOURCE disk cache
        // strategy.
        builder = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                setSkipMemoryCache(false).
                setAsBitmap(true).
                setPlaceHolderResId(R.drawable.prime_global_images).
                setErrorResId(R.drawable.prime_global_images).
                setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE);
        config = builder.build();
    }



    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the layout id returned by the subclass, with no parent passed.
        MyViewHolder holder = new MyViewHolder(LayoutInflater.from(mContext).inflate(getFramid(), null));
        return holder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The position indexes straight into the linked list, so get() walks the nodes up to that
        // position.
        final NodeInfo nodeInfo = mNodeInfos.get(position);
        // A node with an image URL loads it remotely. Without a URL, only the four song-related
        // node types show the static drawable, and every other type hides the icon. For example, a
        // Songs node with a null URL shows the drawable, while other types collapse the icon with
        // GONE.
        if (nodeInfo.getImgUrl() != null) {
            GlideMgtUtil.loadStringRes(mContext,
                    holder.item_onelevel_icon,
                    nodeInfo.getImgUrl(),
                    config,
                    null);
            holder.item_onelevel_icon.setVisibility(View.VISIBLE);
        } else {
            if (nodeInfo.getNodeType() == NodeType.SongList||nodeInfo.getNodeType() == NodeType.Songs
                    ||nodeInfo.getNodeType() == NodeType.SongSet||nodeInfo.getNodeType() == NodeType.SongStation) {
                holder.item_onelevel_icon.setVisibility(View.VISIBLE);
                holder.item_onelevel_icon.setImageResource(R.drawable.prime_global_images);
            } else {
                holder.item_onelevel_icon.setVisibility(View.GONE);
            }
        }
        // A null title becomes "", so neither setText nor the contains check below ever receives
        // null.
        final String title = nodeInfo.getTitle()==null?"": nodeInfo.getTitle();
        holder.item_onelevel_title.setText(title);
        // The subtitle is hidden when absent, so a recycled row does not keep the previous row's
        // subtitle.
        if (nodeInfo.getSubtitle() != null) {
            holder.item_node_subtitle.setText(nodeInfo.getSubtitle());
            holder.item_node_subtitle.setVisibility(View.VISIBLE);
        } else {
            holder.item_node_subtitle.setVisibility(View.GONE);
        }

        if(nodeInfo.isNeedBuy()) {
            holder.prime_unlimted_iv.setVisibility(View.GONE);
        } else {
            holder.prime_unlimted_iv.setVisibility(View.GONE);
        }
        // The match is literal and case-sensitive. Only titles containing exactly "[Explicit]"
        // consult the explicit setting.
        if (title.contains("[Explicit]")) {
            // Read again on every bind, so a changed setting shows on a row once that row is
            // rebound.
            int explicit = ToolUtils.getExplicit(mContext);
            Log.d("MYexplicit","explicit="+explicit);
            if (explicit == 0) {
                holder.prime_songs_zhezhao.setVisibility(View.GONE);
                // Each branch sets a new click listener, so a recycled holder never keeps the
                // previous row's handler.
                holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nodeItemClickListener != null) {
                            // The position is the one captured when this row was bound.
                            nodeItemClickListener.onClick(nodeInfo, position);
                        }
                    }
                });
            } else {
                holder.prime_songs_zhezhao.setVisibility(View.VISIBLE);
                holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes this adapter along with the activity cast of mContext.
                        ToolUtils.showCloseExplicit((FragmentActivity) mContext, NodeItemAdapter.this);
                    }
                });
            }
        } else {
            // Non-explicit rows always hide the overlay, undoing any overlay left from a recycled
            // explicit row.
            holder.prime_songs_zhezhao.setVisibility(View.GONE);
            holder.item_onelevel_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (nodeItemClickListener != null) {
                        nodeItemClickListener.onClick(nodeInfo, position);
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 if the list is null.
        return mNodeInfos == null ? 0 : mNodeInfos.size();
    }

    /**
     * Looks up a row's views once per inflated layout. The ids must exist in the layout from
     * getFramid(), or binding dereferences null fields.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {
        public ImageView item_onelevel_icon;
        public TextView item_onelevel_title;
        public TextView item_node_subtitle;
        public RelativeLayout item_onelevel_rl;
        public ImageView item_node_prev;
        public ImageView prime_unlimted_iv;
        public RelativeLayout prime_songs_zhezhao;

        public MyViewHolder(View view) {
            super(view);

            item_onelevel_icon = (ImageView) view.findViewById(R.id.item_node_icon);
            item_onelevel_title = (TextView) view.findViewById(R.id.item_node_title);
            item_node_subtitle = (TextView) view.findViewById(R.id.item_node_subtitle);
            item_onelevel_rl = (RelativeLayout) view.findViewById(R.id.item_node_rl);
            item_node_prev= (ImageView) view.findViewById(R.id.item_node_prev);
            prime_unlimted_iv = (ImageView) view.findViewById(R.id.prime_unlimted_iv);
            prime_songs_zhezhao = (RelativeLayout) view.findViewById(R.id.prime_songs_zhezhao);
        }
    }


    /**
     * Click handlers read this field at tap time, so replacing it also affects rows already bound.
     */
    public void setOnNodeItemClickListener(NodeItemClickListener nodeItemClickListener){
        this.nodeItemClickListener = nodeItemClickListener;
    }

    /**
     * Receives the bound node and its adapter position.
     */
    public interface NodeItemClickListener {
        void onClick(NodeInfo nodeInfo, int position);
    }

    /**获取布局id*/
    public abstract int getFramid();


}
