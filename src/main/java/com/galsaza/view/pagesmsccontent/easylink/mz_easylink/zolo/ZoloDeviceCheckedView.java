/*
 * A checkable list row that shows a device name, a device image and a check mark, and swaps the
 * images and text color with the checked state. Before the first setChecked call, the owner sets
 * the name, both device images, the check icon, the row position and a CheckedListener, because
 * setChecked uses them. Checking a row reports its position to the listener; unchecking reports
 * nothing.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pure.discovr.R;
import com.zalsabex.SkinHelper;
import config.ThemeColors;

public class ZoloDeviceCheckedView extends LinearLayout implements Checkable {
    private ImageView checkImg;
    private TextView txtView;
    private ImageView deviceImg;

    /**
     * Images shown when the row is checked, shown when it is unchecked, and used for the check
     * mark; all are supplied by the owner through the setters below.
     */
    private Drawable drawableDevicehighted;
    private Drawable drawableDevice;
    private Drawable drawableChecked;

    private boolean mChecked = false;
    private String strDevice;

    /**
     * Row index passed to the listener when the row becomes checked.
     */
    private int pos;

    private CheckedListener listener;

    public ZoloDeviceCheckedView(Context context) {
        super(context);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ZoloDeviceCheckedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.zolo_device_item, this);
        txtView = (TextView) view.findViewById(R.id.dev_name);
        deviceImg = (ImageView) view.findViewById(R.id.dev_img);
        checkImg = (ImageView) view.findViewById(R.id.check_img);
        // This default name is shown only until the first setChecked call replaces it with
        // strDevice.
        txtView.setText(SkinHelper.lookupString("devicelist_PRODUCT_DEVICE_NAME"));
    }

    @Override
    public void setChecked(boolean checked) {
        // Every call, checked or not, rewrites the name and the check icon. A checked row gets the
        // highlight color, the highlighted image and a visible check mark, then notifies the
        // listener with pos; for example, checking row 2 calls onItemChecked(2). An unchecked row
        // keeps the check mark's space by using INVISIBLE.
        mChecked = checked;
        txtView.setText(strDevice);
        checkImg.setImageDrawable(drawableChecked);
        if (checked) {
            txtView.setTextColor(ThemeColors.highlightColor);
            deviceImg.setImageDrawable(drawableDevicehighted);
            checkImg.setVisibility(View.VISIBLE);
            this.listener.onItemChecked(this.pos);
        } else {
            txtView.setTextColor(ThemeColors.normalTextColor);
            deviceImg.setImageDrawable(drawableDevice);
            checkImg.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        // Toggling goes through setChecked, so toggling to checked also fires the listener.
        setChecked(!mChecked);
    }

    /**
     * 设置正常状态下的图片
     *
     * @param drawableDevice
     */
    public void setDeviceNormalImg(Drawable drawableDevice) {
        this.drawableDevice = drawableDevice;
    }

    /**
     * 设置选中状态下的图片
     *
     * @param drawableDevicehighted
     */
    public void setDeviceCheckedImg(Drawable drawableDevicehighted) {
        this.drawableDevicehighted = drawableDevicehighted;
    }

    /**
     * 设置checkbox图标
     *
     * @param drawableChecked
     */
    public void setCheckedImg(Drawable drawableChecked) {
        this.drawableChecked = drawableChecked;
    }


    /**
     * 设置设备名称
     *
     * @param str
     */
    public void setDeviceName(String str) {
        this.strDevice = str;
    }


    public int getPos() {
        return this.pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setCheckedListener(CheckedListener l) {
        this.listener = l;
    }

    public interface CheckedListener {
        void onItemChecked(int pos);
    }

}
