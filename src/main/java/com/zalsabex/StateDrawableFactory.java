/*
 * Provides one shared instance that builds press-and-focus StateListDrawables from two drawable
 * names, looked up in a given Resources and package. The context passed on the first getInstance
 * call is the one stored; later contexts are ignored.
 */
package com.zalsabex;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class StateDrawableFactory {
    private static StateDrawableFactory instance = null;
    private Context context = null;

    /**
     * 构造函数
     *
     * @param context
     */
    private StateDrawableFactory(Context context) {
        this.context = context;
    }

    /**
     * 获取 StateDrawableFactory 的唯一实例
     *
     * @param context
     * @return StateDrawableFactory
     */
    public static StateDrawableFactory getInstance(Context context) {
        if (StateDrawableFactory.instance == null) {
            StateDrawableFactory.instance = new StateDrawableFactory(context);
        }
        return StateDrawableFactory.instance;
    }

    /**
     * 根据资源文件中的图片的所在目录package,生成整个状态的StateDrawable
     *
     * @param resources    StateDrawable 所属的Resources实例.
     * @param packageName  StateDrawable 所在的包名称.
     * @param defaultState 默认状态的Drawable的名称.
     * @param pressState   按下状态的Drawable的名称.
     * @return StateListDrawable
     */
    public StateListDrawable createStateListDrawable(Resources resources, String packageName, String defaultState, String pressState) {
        Drawable defaultStateDrawable = null;
        Drawable pressStateDrawable = null;
        int id;
        // 根据资源文件中的图片的所在目录packageName,生成整个状态的StateDrawable
        id = resources.getIdentifier(defaultState, "drawable", packageName);
        // A name that is not found gives id 0 and leaves its drawable null, so the states mapped
        // to it draw nothing.
        if (0 != id) {
            defaultStateDrawable = resources.getDrawable(id);
        }

        id = resources.getIdentifier(pressState, "drawable", packageName);
        if (0 != id) {
            pressStateDrawable = resources.getDrawable(id);
        }

        // The first matching entry wins. An enabled, focused view therefore shows the default
        // image even while pressed, because this entry matches before the pressed one. The
        // focused-only entry applies only to a view that is not enabled.
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, defaultStateDrawable); // focused
        drawable.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressStateDrawable); // pressed
        drawable.addState(new int[]{android.R.attr.state_focused},
                pressStateDrawable); // focused
        drawable.addState(new int[]{android.R.attr.state_pressed},
                pressStateDrawable); // pressed
        drawable.addState(new int[]{android.R.attr.state_enabled},
                defaultStateDrawable); // enabled
        // 默认图
        drawable.addState(new int[]{}, defaultStateDrawable); // default
        return drawable;
    }

}
