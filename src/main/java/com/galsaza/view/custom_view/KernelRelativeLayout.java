/*
 * Draws one colored dot per device, keyed by the device's uuid, and keeps each dot in the same
 * place across redraws. setDEVICES brings the map in line with a new list: it adds an unplaced
 * entry for each new uuid, drops entries whose uuid is no longer listed, and then requests a
 * redraw. onDraw gives each unplaced entry a random palette color and a spot from getPoint, marks
 * it drawn, and paints every entry at its stored center. getPoint uses the width and height that
 * onDraw stores, and avoids only dots already marked drawn.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.galsaza.model.DeviceItem;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class KernelRelativeLayout extends RelativeLayout {

    /**
     * A candidate center; getPoint hands back its one shared instance, lastPoint, so a caller must
     * copy the coordinates before calling it again.
     */
    class LayoutPoint {
        int pointX;
        int pointY;
    }
    /**
     * Per-device dot state: drawn stays false until onDraw has placed the dot, colorIndex indexes
     * colors, and the center is in view pixels.
     */
    class DeviceDot {
        boolean drawn;
        int colorIndex;
        int centerX;
        int centerY;
    }

    Context context;

    int height;
    int width;

    /**
     * Dot radius in pixels; getPoint rejects any spot within twice this distance of a placed dot.
     */
    int RADIUS = 15;
    Random rand = new Random();

    int countOfDevices = 0;

    /**
     * uuid to dot state; setDEVICES adds and removes keys, while onDraw and getPoint read and fill
     * in the values.
     */
    HashMap<String, DeviceDot> DEVICES = new HashMap<String, DeviceDot>();

    /**
     * Ten entries, so every colorIndex that rand.nextInt(10) can give (0 to 9) is valid.
     */
    int[] colors = { -808564, -7816740, -1928038, -1971278,
            -5334084, -4469527, -3416676, -9795936, -4276134,
            -1971278 };
    Paint mainPaint = new Paint();

    public KernelRelativeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
    }

    LayoutPoint lastPoint = new LayoutPoint();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Stored on each draw because getPoint centers its random spots on these fields.
        height = getHeight();
        width = getWidth();
        for (Map.Entry<String, DeviceDot> entry : DEVICES.entrySet()) {
            String key = entry.getKey();
            DeviceDot value = entry.getValue();
            // A new device is placed once, here; every later frame takes the else branch and
            // reuses the same center and color.
            if (!value.drawn) {
                value.drawn = true;
                value.colorIndex = rand.nextInt(10);
                // The coordinates are copied at once, because the next getPoint call overwrites
                // the shared lastPoint.
                LayoutPoint p = getPoint();
                value.centerX = p.pointX;
                value.centerY = p.pointY;

                mainPaint.setColor(colors[value.colorIndex]);
                canvas.drawCircle(value.centerX, value.centerY, RADIUS,
                        mainPaint);
                // Putting an existing key only replaces its value, which does not change the map's
                // structure, so the loop's iterator stays valid.
                DEVICES.put(key, value);
            } else {
                mainPaint.setColor(colors[value.colorIndex]);
                canvas.drawCircle(value.centerX, value.centerY, RADIUS,
                        mainPaint);
            }
        }
    }

    public void setDEVICES(List<DeviceItem> dEVICES) {
        // A null or empty list returns early and leaves the current dots untouched rather than
        // clearing them.
        if (dEVICES == null || dEVICES.size() == 0)
            return;
        List<String> temp = new ArrayList<String>();
        for (DeviceItem item : dEVICES) {
            temp.add(item.uuid);
            if (!DEVICES.containsKey(item.uuid)) {
                DeviceDot value = new DeviceDot();
                value.drawn = false;
                DEVICES.put(item.uuid, value);
            }
        }

        // Entries are removed through the iterator, because calling DEVICES.remove inside this
        // loop would end it with ConcurrentModificationException.
        Iterator<Map.Entry<String, DeviceDot>> it = DEVICES.entrySet().iterator();
        String key;
        try {
            while (it.hasNext()) {
                key = it.next().getKey();
                if (!temp.contains(key)) {
                    it.remove();
                }
            }
            invalidate();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }

    }

    // Picks a random spot inside the circle that does not overlap an already drawn dot; if none
    // turns up after as many tries as the circle's radius, the last spot tried is used
    private LayoutPoint getPoint() {
        // max is half of (width minus 80 px) and serves as both the try count and the exclusive
        // bound on distance from the center. For example, width 480 gives up to 200 tries at
        // distances 0 to 199. A width of 81 or less gives max ≤ 0, so the loop is skipped and the
        // view center is returned.
        int max = (width - 80) / 2;
        int pointx = width / 2;
        int pointy = height / 2;
        for (int attempt = 0; attempt < max; attempt++) {
        // A random angle and distance give a polar point around the view center, with sin used for
        // x and cos for y.
        double angle = rand.nextDouble() * 2 * Math.PI;
        int d = rand.nextInt(max);
        pointx = (int) (d * Math.sin(angle)) + width / 2;
        pointy = (int) (d * Math.cos(angle)) + height / 2;
        boolean yes = true;

        Iterator<Map.Entry<String, DeviceDot>> it = DEVICES.entrySet().iterator();
        String key;
        DeviceDot value;
        while (it.hasNext()) {
            Map.Entry<String, DeviceDot> entry = it.next();
            key = entry.getKey();
            value = entry.getValue();
            if (!value.drawn)
                continue;
            double distance = Math.sqrt((pointx - value.centerX)
                    * (pointx - value.centerX) + (pointy - value.centerY)
                    * (pointy - value.centerY));
            // Two 15 px dots overlap when their centers are under 30 px apart; a single conflict
            // rejects the candidate.
            if (distance < RADIUS * 2) {
                yes = false;
                break;
            }
        }
        if (yes) {
            lastPoint.pointX = pointx;
            lastPoint.pointY = pointy;
            return lastPoint;
        }
        }
        lastPoint.pointX = pointx;
        lastPoint.pointY = pointy;
        return lastPoint;
    }
}
