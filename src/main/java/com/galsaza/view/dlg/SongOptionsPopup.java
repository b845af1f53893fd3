/*
 * Popup listing song actions below a header row that shows one album's title, artist and artwork,
 * with a cancel row at the end. The ListView carries a fixed non-selectable header and the cancel
 * footer, so its adapter is wrapped in a HeaderViewListAdapter, which getAdapter unwraps to reach
 * the SongOptionAdapter. setAlbumInfo fills the header and starts an artwork load whose result
 * returns through the handler. setOptions keeps only visible options and feeds them to the
 * adapter. Item clicks are turned back into indexes in that filtered list before reaching the item
 * listener.
 */
package com.galsaza.view.dlg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.utils.glide.BitmapLoadingListener;
import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.action.log.AppLog;
import com.galsaza.adapter.SongOptionAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.SongOptionItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;
import config.ThemeColors;

import java.util.ArrayList;
import java.util.List;

public class SongOptionsPopup extends PopupWindow
{
    private Context context = null;
    private View contentView = null;
    private ImageView iconView = null;
    private TextView titleView = null;
    private TextView nameView = null;

    private ListView listView = null;
    private View cancelView = null;
    private TextView cancelTextView = null;
    
    /**
     * Public, so callers can read back the album list and the index last passed to setAlbumInfo.
     */
    public int selectedIndex;
    public List<AlbumInfo> albums;

    /**
     * Holds the last bitmap delivered by the image loader; written by the load callback and read
     * by the handler.
     */
    private Bitmap artwork = null;

    /**
     * Runs on the looper of the thread that created the popup, so the loaded bitmap is set on the
     * ImageView there. It falls back to defaultIconRes when no bitmap has arrived.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if(artwork != null) {
                AppLog.AppLogger.log("MUZO-UI", "iamge != null");
                iconView.setImageBitmap(artwork);
            } else {
                AppLog.AppLogger.log("MUZO-UI", "iamge == null");
                iconView.setImageResource(defaultIconRes);
            }
        }
    };
    /**
     * The placeholder image, chosen by album type in setAlbumInfo.
     */
    int defaultIconRes;

    public SongOptionsPopup(Context ctx)
    {
        super(ctx);

        this.context = ctx;

        this.contentView = LayoutInflater.from(ctx).inflate(R.layout.dlg_song_options, null);
        this.setContentView(contentView);

        // The views must exist before initListeners attaches the click handler to listView.
        initHeaderAndFooter();
        initListeners();

        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside touches do not close the popup; the cancel row or dismiss() does.
        this.setOutsideTouchable(false);
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(ThemeColors.contentBackgroundColor));

        setAnimationStyle(R.style.dlg_favorite_anim_style);
    }

    public void setCancelText(String str) {
        if(cancelTextView != null)
            cancelTextView.setText(str);
    }
    
    public void setAlbumInfo(List<AlbumInfo> albums, int index) {
        this.albums = albums;
        selectedIndex = index;
        // A null or empty list returns before touching the header; otherwise index is used as
        // given.
        if(this.albums == null || this.albums.size() == 0)
            return;
        titleView.setText(albums.get(index).title);
        nameView.setText(albums.get(index).artist);
        
        if(iconView != null) {
            // IHeartRadioAlbumInfo albums get their own placeholder and all others get the generic
            // one. Setting it at once replaces the previous album's image while the new artwork
            // loads.
            if(albums.get(index) instanceof IHeartRadioAlbumInfo) {
                defaultIconRes = R.drawable.iheart_artwork;
            } else {
                defaultIconRes = R.drawable.global_images;
            }
            iconView.setImageResource(defaultIconRes);
            // Requests a square bitmap, width_80 pixels on a side, with the memory cache allowed
            // and the source image cached on disk.
            int size = WAApplication.instance.getResources().getDimensionPixelSize(R.dimen.width_80);
            ImageLoadConfig.OverrideSize theSize = new ImageLoadConfig.OverrideSize(size, size);
            ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig).
                    setSkipMemoryCache(false).setAsBitmap(true).
                    setPlaceHolderResId(R.drawable.global_images).
                    setErrorResId(R.drawable.global_images).
                    setDiskCacheStrategy(ImageLoadConfig.DiskCache.SOURCE).
                    setSize(theSize).
                    build();
            
            GlideMgtUtil.loadBitmap(context, albums.get(index).albumArtURI, config, new BitmapLoadingListener() {
                @Override
                public void onSuccess(Bitmap image) {
                    // The bitmap is stored first, and then a message is posted so the handler sets
                    // it on its own thread.
                    artwork = image;
                    handler.sendEmptyMessage(0);
                }
                // A failed load changes nothing, so the placeholder stays.
                @Override
                public void onError() {
                    
                }
            });
        }
    }

    public void setOptions(List<SongOptionItem> options) {
        // Only items with bVisible set reach the adapter, so click indexes refer to this filtered
        // list. For example, with options A (hidden), B and C, the row for C is index 1.
        final List<SongOptionItem> items = new ArrayList<SongOptionItem>();
        for(SongOptionItem item : options) {
            if(item.bVisible)
                items.add(item);
        }
        
        updateAdapter(items);
    }

    private void initHeaderAndFooter() {
        listView = (ListView)contentView.findViewById(R.id.vlist);

        View header = LayoutInflater.from(context).inflate(R.layout.item_option_header_info, null);
        iconView = (ImageView)header.findViewById(R.id.vicon);
        titleView = (TextView)header.findViewById(R.id.vtitle);
        nameView = (TextView)header.findViewById(R.id.vname);
        titleView.setTextColor(ThemeColors.contentTextColor);
        header.setBackgroundColor(ThemeColors.contentBackgroundColor);
        header.setClickable(false);
        // Passing false makes the header unselectable, though it still occupies list position 0.
        listView.addHeaderView(header, null, false);

        cancelView = LayoutInflater.from(context).inflate(R.layout.item_cancel_layout, null);
        cancelTextView = (TextView)cancelView.findViewById(R.id.vtitle);
        cancelTextView.setText(SkinHelper.lookupString("content_Cancel"));
        cancelTextView.setEnabled(false);
        cancelTextView.setTextColor(ThemeColors.contentTextColor);
        cancelTextView.setBackgroundColor(ThemeColors.contentBackgroundColor);
        // Adding the header and footer before setAdapter makes the list wrap the adapter in a
        // HeaderViewListAdapter.
        listView.addFooterView(cancelView);
        listView.setAdapter(createAdapter());
    }

    OnCancelListener cancelListener = null;
    OnOptionItemClickListener itemListener = null;

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SongOptionAdapter adapter = getAdapter();

                if(adapter == null)
                    return;

                // The cancel row is recognised by view identity, and its listener runs before the
                // popup closes.
                if(view == cancelView) {
                    if(cancelListener != null)
                        cancelListener.onCancel();
                    SongOptionsPopup.this.dismiss();
                } else {
                    // position 0 is the header row
                    if(itemListener != null && position > 0)
                        itemListener.onItemClick(position - 1, adapter.getOptions());
                }
            }
        });

    }

    private SongOptionAdapter createAdapter() {
        SongOptionAdapter adapter = new SongOptionAdapter(context);
        return adapter;
    }

    /**
     * Unwraps the header/footer wrapper when present; returns null when listView is null.
     */
    private SongOptionAdapter getAdapter() {
        SongOptionAdapter adapter = null;
        if(listView != null) {
            if(listView.getAdapter() instanceof HeaderViewListAdapter) {
                adapter = (SongOptionAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
            }else {
                adapter = (SongOptionAdapter) listView.getAdapter();
            }
        }

        return adapter;
    }

    /**
     * Replaces the adapter's options and redraws the list; does nothing when there is no adapter.
     */
    private void updateAdapter(List<SongOptionItem> items) {
        SongOptionAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.setOptions(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void setCancelListener(final OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setItemListener(final OnOptionItemClickListener listener) {
        this.itemListener = listener;
    }

    public interface OnCancelListener {
        public void onCancel();
    }

    public interface OnOptionItemClickListener {
        /**
         * index is zero-based into items, with the header row already subtracted.
         */
        public void onItemClick(final int index, final List<SongOptionItem> items);
    }
}
