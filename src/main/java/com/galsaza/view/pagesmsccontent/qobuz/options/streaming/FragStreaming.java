/*
 * Shows four streaming-quality rows, lets the user pick one and saves the pick through
 * QobuzLocalStore. applyPullMode builds the rows from the stored quality and the current user's
 * credentials, and each row's position maps to a stored quality of 4 minus that position. A click
 * on an enabled row goes straight to the handler for the last two rows, but the first two rows
 * must pass two confirmation dialogs first. The handler then moves the check mark and saves. The
 * click listener, the dialogs and the handler all work on the items list that applyPullMode fills.
 */
package com.galsaza.view.pagesmsccontent.qobuz.options.streaming;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pulltorefresh.library.view.PTRListView;
import com.pulltorefresh.library.view.PullToRefreshBase;
import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.qobuz.QobuzLocalStore;
import com.galsaza.adapter.qobuz.StreamingAdapter;
import com.galsaza.app.WAApplication;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.QobuzStreamingItem;
import com.galsaza.view.dlg.ConfirmDialog;
import com.galsaza.view.pagesmsccontent.FragmentNavigator;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzBase;
import com.galsaza.view.pagesmsccontent.qobuz.QobuzDialogs;

import java.util.ArrayList;
import java.util.List;

public class FragStreaming extends FragQobuzBase {
    // message.what is the list position of the selected quality
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            for (int i = 0; i < items.size(); i++) {
                QobuzStreamingItem m = items.get(i);
                if (what == i) {
                    m.bChecked = true;
                    // Maps position to the stored code as 4 minus position: row 0 gives 4, row 1
                    // gives 3, row 2 gives 2 and row 3 gives 1. These are the same values
                    // applyPullMode compares against when it marks the checked row.
                    quality = 4 - what;
                    QobuzLocalStore.getInstance().saveStreamingQuality(quality);

                } else {
                    m.bChecked = false;
                }

                items.set(i, m);
            }
            // Passes the updated list to the adapter again and redraws, so the new check mark
            // appears on screen.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    };
    private TextView titleView = null;
    private Button backButton = null;
    private Button moreButton = null;
    private StreamingAdapter adapter = null;
    private List<QobuzStreamingItem> items = new ArrayList<QobuzStreamingItem>();
    /**
     * Stored quality code; this class writes only 1 to 4, where 4 is the first row.
     */
    int quality = 0;
    private QobuzGetUserInfoItem userInfo = null;
    private Resources resources;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only on the first call. Later calls return the cached
        // cview, so the rows are not built a second time.
        if (cview == null) {
            cview = inflater.inflate(
                    R.layout.frag_qobuz_streaming, null);
            initView();
            bindSlots();
            initUtils();
        }

        return cview;
    }

    public void initView() {
        resources = WAApplication.instance.getResources();
        titleView = (TextView) cview.findViewById(R.id.vtitle);
        backButton = (Button) cview.findViewById(R.id.vback);
        moreButton = (Button) cview.findViewById(R.id.vmore);
        listView = (PTRListView) cview.findViewById(R.id.vlist);
        // Only pulling from the end of the list is enabled.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getLoadingLayoutProxy().setLoadingTextColor(ColorStateList.valueOf(Color.WHITE));
        listView.getRefreshableView().setScrollingCacheEnabled(false);
        initPageView(cview);

        moreButton.setVisibility(View.INVISIBLE);
        moreButton.setBackgroundResource(R.drawable.select_icon_more);

        titleView.setText(SkinHelper.lookupString("qobuz_Streaming").toUpperCase());
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // userInfo must be loaded before applyPullMode runs, because that method reads it to
        // decide whether the Hi-Res rows are enabled.
        userInfo = QobuzLocalStore.getInstance().loadCurrentUserInfo();
        applyPullMode();

        // The adapter is created after applyPullMode, so it receives the already filled rows.
        adapter = new StreamingAdapter(getActivity());
        adapter.setItems(items);
        listView.setAdapter(adapter);
    }

    public void bindSlots() {
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentNavigator.goBack(getActivity());
            }
        });

        adapter.setOnItemClickListener(new StreamingAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                QobuzStreamingItem m = items.get(position);
                // Disabled rows ignore clicks. A Hi-Res row cannot be chosen unless the credential
                // flag enabled it in applyPullMode.
                if (m.enable) {
                    // the first two entries are Hi-Res and need confirmation first
                    if (position <= 1) {
                        showHiResWarning(position);
                    } else {
                        // The last two rows need no confirmation; the position goes straight to
                        // the handler as msg.what.
                        handler.sendEmptyMessage(position);
                    }
                }
            }

        });
    }

    /**
     * Reads the stored quality and appends four rows in a fixed order: 24/192 for code 4, 24/96
     * for 3, CD for 2 and MP3 for 1. A row is checked when its code equals the stored value, so a
     * stored value outside 1 to 4 leaves every row unchecked. It appends rather than replaces.
     */
    private void applyPullMode() {
        quality = QobuzLocalStore.getInstance().getStreamingQuality();

        QobuzStreamingItem m0 = new QobuzStreamingItem();
        if (quality == 4) {
            m0.bChecked = true;
        } else {
            m0.bChecked = false;
        }

        // A Hi-Res row is enabled only when user info, its credentialItem and
        // parameters_hires_purchases_streaming are all present and true. Missing user info
        // disables the row.
        if (userInfo != null && userInfo.credentialItem != null) {
            if (userInfo.credentialItem.parameters_hires_purchases_streaming) {
                m0.enable = true;
            } else {
                m0.enable = false;
            }
        } else {
            m0.enable = false;
        }

        m0.name = SkinHelper.lookupString("HiRes - 24 bits / up to 192 kHz");
        m0.icon_id = R.drawable.global_choice_an;
        items.add(m0);

        QobuzStreamingItem m1 = new QobuzStreamingItem();
        if (quality == 3) {
            m1.bChecked = true;
        } else {
            m1.bChecked = false;
        }

        if (userInfo != null && userInfo.credentialItem != null) {
            if (userInfo.credentialItem.parameters_hires_purchases_streaming) {
                m1.enable = true;
            } else {
                m1.enable = false;
            }
        } else {
            m1.enable = false;
        }

        m1.name = SkinHelper.lookupString("HiRes - 24 bits / up to 96 kHz");
        m1.icon_id = R.drawable.global_choice_an;
        items.add(m1);

        QobuzStreamingItem m2 = new QobuzStreamingItem();
        if (quality == 2) {
            m2.bChecked = true;
        } else {
            m2.bChecked = false;
        }
        // The CD row, like the MP3 row below, is always enabled whatever the credentials say.
        m2.enable = true;

        m2.name = SkinHelper.lookupString("CD - 16 bits / 44,1 kHz");
        m2.icon_id = R.drawable.global_choice_an;
        items.add(m2);


        QobuzStreamingItem m3 = new QobuzStreamingItem();
        if (quality == 1) {
            m3.bChecked = true;
        } else {
            m3.bChecked = false;
        }
        m3.enable = true;

        m3.name = SkinHelper.lookupString("MP3 - 320kbps");
        m3.icon_id = R.drawable.global_choice_an;
        items.add(m3);
    }

    /**
     * Here quality carries the list position, not the stored code. OK closes this dialog and opens
     * the mobile data warning. Cancel only closes it, leaving the selection and the stored value
     * unchanged.
     */
    private void showHiResWarning(final int quality) {
        QobuzDialogs.show(getActivity(), SkinHelper.lookupString("Important"),
                SkinHelper.lookupString("qobuz_The_Hi_Res_files_are_large_and_quickly_fill_your_storage_space__nFor_an_optimal_listening_experience"),
                SkinHelper.lookupString("qobuz_Cancel"),SkinHelper.lookupString("OK"), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickCancel() {
                        QobuzDialogs.dismiss();
                    }

                    @Override
                    public void clickOption() {
                        QobuzDialogs.dismiss();
                        showMobileDataWarning(quality);
                    }
                });
    }

    private void showMobileDataWarning(final int quality) {
        QobuzDialogs.show(getActivity(), SkinHelper.lookupString("Important"),
                SkinHelper.lookupString("qobuz_One_more_thing__Access_from_mobile_networks_to_large_Hi_Res_files_may_quickly_consume_your_data_plan"),
                SkinHelper.lookupString("qobuz_Cancel"), SkinHelper.lookupString("OK"), new ConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void clickCancel() {
                        QobuzDialogs.dismiss();
                    }

                    @Override
                    public void clickOption() {
                        // Only confirming both dialogs reaches the handler, which then applies and
                        // saves the Hi-Res selection.
                        handler.sendEmptyMessage(quality);
                        QobuzDialogs.dismiss();
                    }
                });
    }
}
