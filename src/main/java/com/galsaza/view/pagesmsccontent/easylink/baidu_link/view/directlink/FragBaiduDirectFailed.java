/*
 * Shows the failure page of a direct link, with two text blocks and retry and exit buttons. The
 * first block is built from a localized template: XXXX becomes the phone's current Wi-Fi name,
 * YYYY the selected device network name, and the format slot takes the Wi-Fi settings label. The
 * names are colored with non-clickable spans, and the settings label becomes an underlined link
 * that opens the system Wi-Fi settings. Retry goes back to the device list or to the ready step,
 * depending on AppConfig.showDirectDeviceList, and the title-bar buttons do nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.directlink;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import com.galsaza.action.log.AppLog.AppLogger;
import com.galsaza.app.WAApplication;
import com.galsaza.utils.ByteStringUtils;
import com.galsaza.utils.WifiHelper;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectHelp_Android_O;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.AppConfig;
import config.ThemeColors;

/**
 * 百度直連-失敗
 */
public class FragBaiduDirectFailed extends FragDirectLinkBase {

    // Viewからの定義
    private TextView wifiHintText;
    private TextView failedHintText;
    private TextView helpText;
    private TextView retryButton;
    private TextView cancelButton;

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is cached, but views, listeners, styles and title are reapplied on
        // every onCreateView.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_baidu_direct_failed, null);
        }

        initViews();
        bindListeners();
        applyStyles();

        initPageView(rootView);
        showTitleBar(rootView, true);
        showRightButton(rootView, false);
        showLeftButton(rootView, false);
        setTitleText(rootView, SkinHelper.lookupString("adddevice_connection_failed").toUpperCase());

        return rootView;
    }

    public void initViews() {
        // Viewの参照を取得
        wifiHintText = (TextView) rootView.findViewById(R.id.vtxt1);
        failedHintText = (TextView) rootView.findViewById(R.id.vtxt2);
        helpText = (TextView) rootView.findViewById(R.id.vtxt_help);
        retryButton = (TextView) rootView.findViewById(R.id.tv_retry);
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);

        // 設定内容出力
        helpText.setText(SkinHelper.lookupString("adddevice_Help"));
        helpText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        helpText.getPaint().setAntiAlias(true);
        // The help link is set up and styled but stays invisible, so its click listener cannot be
        // reached from the screen.
        helpText.setVisibility(View.INVISIBLE);

        retryButton.setText(SkinHelper.lookupString("重试"));
        cancelButton.setText(SkinHelper.lookupString("退出连接"));

        // Overrides a title already set on the title bar, and onCreateView then replaces this
        // title with the uppercased connection-failed string.
        setTitleText(rootView, SkinHelper.lookupString("连接失败"));

        setupHintText();
    }

    private void setupHintText() {
        String productName ="";
        if(LinkDeviceAddActivity.selectedModel != null){
            // The selected model's ssid is stored as hex text, and this converts it to the
            // readable name; without a selected model, the name stays empty.
            productName = ByteStringUtils.hexToText(LinkDeviceAddActivity.selectedModel.ssid);
        }

        // 現在の接続先ルーターNW名を求める
        String routerName = WAApplication.trimQuotes(WifiHelper.getConnectionInfo().getSSID());
        // This particular SSID value is replaced with fallback text before it goes into the
        // sentence.
        if(routerName.equals("0x")) {
            routerName = "unkown";
        }

        // 文字のフラグメント保存
        String settingName = SkinHelper.lookupString("adddevice_Wi_Fi_Settings");

        // 初回テキスト作成
        // 以下のようなエントリを使用する
        // adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g なお、Wi-Fi Settingsはリンクとして使用
        String txtDesc1 = SkinHelper.lookupString("adddevice_1__Your_device_is_connected_to_wireless_network_XXXX_and_your_speaker_is_connected_to_YYYY__Please_g").replace("XXXX",routerName).replace("YYYY",productName);
        // String.format puts settingName into the template's format slot after XXXX and YYYY have
        // already been replaced.
        String strDesc1 = String.format(txtDesc1, settingName);

        // Span bounds come from searching the finished string. For example, a router name "Home"
        // found at index 40 gives the span 40 to 44.
        int startpos1 = strDesc1.indexOf(routerName);
        int endpos1 = startpos1 + routerName.length();

        int startpos2 = strDesc1.indexOf(productName);
        int endpos2 = startpos2 + productName.length();

        // lastIndexOf finds the final occurrence, so a name that appears twice gets both
        // occurrences highlighted; if it appears once, spans 2 and 3 cover the same range.
        int startpos3 = strDesc1.lastIndexOf(productName);
        int endpos3 = startpos3 + productName.length();

        // Wi-Fi Settingsの位置を取得する
        int settingpos1 = strDesc1.indexOf(settingName);
        int settingpos2 = settingpos1 + settingName.length();
        SpannableString ss = new SpannableString(strDesc1);

        // 1つ目の連結（ルーター名として使用：クリック不可能）
        ClickableSpan clickSpan1 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }

        };

        ss.setSpan(clickSpan1, startpos1, endpos1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 2つ目の連結（スピーカー名として使用：クリック不可能）
        ClickableSpan clickSpan2 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }

        };

        ss.setSpan(clickSpan2, startpos2, endpos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 3つ目の連結（スピーカー名として使用：クリック不可能）
        ClickableSpan clickSpan3 = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ThemeColors.highlightColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
            }

        };

        ss.setSpan(clickSpan3, startpos3, endpos3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // 4つ目の連結（Wi-Fi Settingとして使用：クリック可能・ライン挿入）
        if (settingpos1 > 0) {
            ClickableSpan clickSpan4 = new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(ThemeColors.highlightColor);
                    ds.setUnderlineText(true);
                }

                @Override
                public void onClick(View widget) {
                    Intent i = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(i);
                }

            };
            ss.setSpan(clickSpan4, settingpos1, settingpos2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        //　各タグ更新
        wifiHintText.setText(ss);
        // A transparent highlight stops the TextView from tinting a tapped link's background.
        wifiHintText.setHighlightColor(Color.TRANSPARENT);
        // LinkMovementMethod is what makes the TextView send taps to the ClickableSpans, so the
        // Wi-Fi settings link would not react without it.
        wifiHintText.setMovementMethod(LinkMovementMethod.getInstance());

        String txtDesc2 = SkinHelper.lookupString("adddevice_2__Failed_to_setup_your_speaker__Please_retry_if_you_entered_the_password_incorrectly__Check_help_fo");
        failedHintText.setText(txtDesc2);

    }

    public void bindListeners() {
        // ヘルプタップ時に呼び出し
        helpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IPアドレス出力
                AppLogger.info("DIRECT-LINK", "ip:" + WAApplication.instance.tempDevice.IP);

                // ヘルプ画面を開く
                FragDirectHelp_Android_O h = new FragDirectHelp_Android_O();
                ((LinkDeviceAddActivity) getActivity()).replaceFragment(h, true);
            }
        });

        // リトライボタンタップ時に呼び出し
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    // デバイス一覧を使う設定の場合、一覧画面を出す
                    if(AppConfig.showDirectDeviceList) {
                        ((LinkDeviceAddActivity) getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_DEVICE_LIST);
                    } else {
                        // 準備画面に戻す
                        ((LinkDeviceAddActivity)getActivity()).showStep(LinkDeviceAddActivity.STEPLINK.LINK_BAIDU_DIRECT_READY);
                    }
                }
            }
        });

        // 退出ボタンタップ時に呼び出し
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // exitLink runs only while the fragment is still attached to an activity.
                if (getActivity() != null) {
                    exitLink();
                }
            }
        });
    }

    public void applyStyles() {
        applyColors();
    }

    // テーマを適用する
    private void applyColors() {
        wifiHintText.setTextColor(ThemeColors.primaryTextColor);
        failedHintText.setTextColor(ThemeColors.primaryTextColor);
        helpText.setTextColor(ThemeColors.highlightColor);

        retryButton.setTextColor(ThemeColors.buttonTextColor);
        // The button background is copied and tinted with a color list that switches between the
        // normal and pressed button colors.
        Drawable mutatedDrawable = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background));
        ColorStateList tintList = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        // GETした編集対象を着色して反映する
        Drawable tintedNormalDrawable = SkinHelper.tintDrawableWithList(mutatedDrawable, tintList);
        retryButton.setBackground(tintedNormalDrawable);

        cancelButton.setTextColor(ThemeColors.buttonTextColor);
        // The cancel button uses its own background drawable but the same pair of normal and
        // pressed colors as retry.
        Drawable mutatedDrawable2 = SkinHelper.mutateDrawable(WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2));
        ColorStateList tintList2 = SkinHelper.createPressedColorList(ThemeColors.buttonNormalColor, ThemeColors.buttonPressedColor);
        // GETした編集対象を着色して反映する
        Drawable tintedNormalDrawable2 = SkinHelper.tintDrawableWithList(mutatedDrawable2, tintList2);
        cancelButton.setBackground(tintedNormalDrawable2);

        setPageBackground(rootView,new ColorDrawable(ThemeColors.pageBackgroundColor));
        setTitleTextColor(rootView,ThemeColors.titleTextColor);
    }

    /**
     * 左ボタンが押された
     */
    @Override
    public void goBack(){
        // ボタン無効
    }

    /**
     * 右ボタンが押された
     */
    @Override
    public void goNext(){
        // ボタン無効
    }
}
