/*
 * Shows the inherited entryList of speakers in a RecyclerView. When the user taps one, it records
 * the choice with applyEntry and moves LinkDeviceAddActivity to the LINK_BAIDU_DIRECT_READY step.
 * SpeakerAdapter binds each SpeakerInfo's product name and image through SkinHelper and passes
 * taps back through SpeakerSelectListener with the tapped position. If entryList is null or empty,
 * no adapter or layout manager is attached and the list stays empty. Back leaves the link flow
 * through exitLink.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.FragBaiduLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.model.SpeakerInfo;

import java.util.List;

/**
 * 百度直連-デバイス一覧
 */
public class FragBaiduDirectDeviceList extends FragBaiduLinkBase {

    // ログ出力用タグ
    private String logTag = "FragBaiduDirectDeviceList ";

    // Viewからの定義
    private RecyclerView recyclerView;
    /**
     * The adapter is created only when entryList has entries, so it stays null for an empty or
     * missing list.
     */
    private SpeakerAdapter adapter;

    // スピーカー選定リスナーを定義：スピーカー別配網画面へ
    SpeakerSelectListener itemClickListener = new SpeakerSelectListener() {
        // The position is the adapter index of the tapped row; applyEntry must store the selection
        // before the step changes, so the ready step sees the chosen speaker.
        @Override
        public void onSpeakerSelected(int position) {
            applyEntry(position);

            ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
        }
    };

    private interface SpeakerSelectListener {
        void onSpeakerSelected(int position);
    }

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Full setup runs only on the first creation. initViews then runs again on every call, the
        // first included, so the adapter is rebuilt from whatever entryList holds at that moment.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_device_list, null);
            initViews();
            initData();
            initListeners();
            initPageView(rootView);
        }
        initViews();
        return rootView;
    }

    public void initViews() {

        showLeftButton(rootView,false);
        showRightButton(rootView, true);
        setTitleText(rootView,SkinHelper.lookupString("adddevice_setup").toUpperCase());

        // 一覧表示
        recyclerView = (RecyclerView) rootView.findViewById(R.id.device_list);
        // Both the null check and the size check must pass before anything is attached to the
        // RecyclerView.
        if (entryList != null && entryList.size() > 0) {
            LinearLayoutManager mManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
            adapter = new SpeakerAdapter();
            adapter.setOnItemClickListener(itemClickListener);
            adapter.setSpeakers(entryList);
            recyclerView.setLayoutManager(mManager);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        }
    }

    /**
     * スピーカーレコードView生成用
     */
    private class SpeakerViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameText;
        private RelativeLayout backgroundLayout;

        public SpeakerViewHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.centre_img);
            nameText = (TextView) itemView.findViewById(R.id.txt_device);
            backgroundLayout = (RelativeLayout) itemView.findViewById(R.id.background);
        }
    }

    /**
     * スピーカー一覧用
     */
    private class SpeakerAdapter extends RecyclerView.Adapter {

        /**
         * Holds the list reference given to setSpeakers, which is entryList itself, not a copy
         * made here.
         */
        private List<SpeakerInfo> speakers;
        /**
         * May be null; taps are then ignored by the row click handler.
         */
        private SpeakerSelectListener clickListener;

        public void setOnItemClickListener(SpeakerSelectListener listener) {
            this.clickListener = listener;
        }

        public void setSpeakers(List<SpeakerInfo> list) {
            this.speakers = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.baidu_select_speaker_item, parent, false);
            return new SpeakerViewHolder(root);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // レコードがリストの大きさを越えれば処理しない
            if (position > speakers.size() - 1) return;

            // レコードにデータを作成
            final int currentPosition = position;
            SpeakerInfo speaker = speakers.get(position);
            // A null entry leaves the recycled row with whatever name, icon and listener it last
            // showed.
            if (speaker != null) {
                ((SpeakerViewHolder) holder).nameText.setText(SkinHelper.lookupString(speakers.get(position).productName).toUpperCase());
                ((SpeakerViewHolder) holder).iconView.setImageDrawable(SkinHelper.getDrawable(speakers.get(position).productImage));

                ((SpeakerViewHolder) holder).backgroundLayout.setBackground(SkinHelper.getDrawable("hivi_product_linkbackground"));


                // タップリスナー
                ((SpeakerViewHolder) holder).backgroundLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onSpeakerSelected(currentPosition);
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {return speakers == null ? 0 : speakers.size();}

    }

    public void initData() {
    }

    public void initListeners() {
    }

    @Override
    public void goBack() {
        super.goBack();
        // Runs the base back handling first, then leaves the whole link flow rather than returning
        // to an earlier step.
        exitLink();
    }

}
