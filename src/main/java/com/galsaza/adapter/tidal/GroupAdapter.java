/*
 * Flattens groups into one scrolling list in which each group takes one header row followed by its
 * shown entries. getCount, getItem and getView all turn an adapter position back into a group and
 * entry index through locate, which uses the same per-group row counts that shown gives. These
 * stay consistent only while groups and each group's mCurrList and mShowNum are left unchanged
 * between calls. A header tap goes to onShowAll; an entry tap goes to both listeners, and its more
 * button goes to onMoreClick.
 */
package com.galsaza.adapter.tidal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsaza.model.AlbumInfo;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.model.tidal.TidalWhatsNewMainItem;
import com.pure.discovr.R;
import com.utils.glide.GlideMgtUtil;

import config.ThemeColors;

import java.util.List;

/**
 * Sectioned list of an artist's (or the user's) Tidal content: per group a header row with the
 * group's title (mTrackType), then its first mShowNum entries of mCurrList (all when -1). The
 * listeners get the entry's index within its group.
 */
public class GroupAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int index, String title);
    }

    public interface ItemActionListener {
        void onItemClick(int index, String title);

        /** A tap on a group's header. */
        void onShowAll(int index, TidalWhatsNewMainItem item);

        /** A tap on an entry's more button. */
        void onMoreClick(int index, List<TiDalTracksBaseItem> list);
    }

    private Context context;
    /**
     * Null until setGroups; getCount returns 0 then, but getItem and getView need it set.
     */
    private List<TidalWhatsNewMainItem> groups;
    private ItemClickListener clickListener;
    private ItemActionListener actionListener;

    public GroupAdapter(Context context) {
        this.context = context;
    }

    public void setGroups(List<TidalWhatsNewMainItem> groups) {
        this.groups = groups;
    }

    public List<TidalWhatsNewMainItem> getGroups() {
        return groups;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemActionListener(ItemActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Any negative mShowNum shows the whole list; otherwise mShowNum is capped at the list size.
     * For example, mShowNum 4 gives 4 entries from a list of 10 and 2 from a list of 2, and 0
     * leaves the header alone.
     */
    private static int shown(TidalWhatsNewMainItem group) {
        int size = group.mCurrList.size();
        return group.mShowNum < 0 ? size : Math.min(group.mShowNum, size);
    }

    /** {group index, entry index}; entry index -1 for the header row. */
    private int[] locate(int position) {
        // Subtracts each group's row count (header plus shown entries) until the position falls
        // inside a group; the remainder minus one is the entry index, so a remainder of 0 is the
        // header. With groups showing 2 and 3 entries, position 4 skips the first group's 3 rows,
        // leaves 1 and yields {1, 0}.
        for (int g = 0; g < groups.size(); g++) {
            int rows = 1 + shown(groups.get(g));
            if (position < rows) {
                return new int[]{g, position - 1};
            }
            position -= rows;
        }
        return new int[]{-1, -1};
    }

    @Override
    public int getCount() {
        if (groups == null) {
            return 0;
        }
        int count = 0;
        for (TidalWhatsNewMainItem group : groups) {
            // One header row plus the shown entries per group, so two groups showing 2 and 3
            // entries give 3 + 4 = 7 rows.
            count += 1 + shown(group);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] at = locate(position);
        TidalWhatsNewMainItem group = groups.get(at[0]);
        return at[1] < 0 ? group : group.mCurrList.get(at[1]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Headers and entries share one layout, so a recycled view may come from either kind, and
        // each bind sets every visibility, colour and listener again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_tunein_mystation, null);
        }
        ImageView cover = (ImageView) convertView.findViewById(R.id.bar_cover);
        TextView title = (TextView) convertView.findViewById(R.id.bar_title);
        ImageView more = (ImageView) convertView.findViewById(R.id.vmore);
        final int[] at = locate(position);
        final TidalWhatsNewMainItem group = groups.get(at[0]);
        if (at[1] < 0) {
            title.setText(group.mTrackType);
            title.setTextColor(ThemeColors.secondaryTextColor);
            cover.setVisibility(View.GONE);
            more.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        actionListener.onShowAll(at[0], group);
                    }
                }
            });
            return convertView;
        }
        // Entries are read as Object: only an AlbumInfo supplies a title and a cover URL, and any
        // other type shows an empty title with a null image URL.
        Object entry = group.mCurrList.get(at[1]);
        String text = "";
        String image = null;
        if (entry instanceof AlbumInfo) {
            text = ((AlbumInfo) entry).title;
            image = ((AlbumInfo) entry).albumArtURI;
        }
        title.setText(text);
        title.setTextColor(ThemeColors.primaryTextColor);
        cover.setVisibility(View.VISIBLE);
        GlideMgtUtil.loadStringRes(context, cover, image, GlideMgtUtil.defConfig, null);
        more.setVisibility(View.VISIBLE);
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The double cast through List<?> changes only the list's static type and
                    // checks none of its elements; the unchecked-warning suppression on getView
                    // covers it.
                    actionListener.onMoreClick(at[1], (List<TiDalTracksBaseItem>) (List<?>) group.mCurrList);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Both listeners get the entry's index within its group and the group's title,
                    // with the click listener called first.
                    clickListener.onItemClick(at[1], group.mTrackType);
                }
                if (actionListener != null) {
                    actionListener.onItemClick(at[1], group.mTrackType);
                }
            }
        });
        return convertView;
    }
}
