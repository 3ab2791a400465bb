package com.ixralin.obbetia.nankin.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * 模糊背景: draws the activity's window at a small scale, scales it back up (which blurs it),
 * darkens it and shows it on a target view; then runs the given action (e.g. showing a popup).
 */
public class BlurBehind {
    private static final int SCALE = 8;
    private static BlurBehind instance;

    public static synchronized BlurBehind getInstance() {
        if (instance == null) {
            instance = new BlurBehind();
        }
        return instance;
    }

    public void execute(Activity activity, Runnable runnable, View target) {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() / SCALE;
        int height = decor.getHeight() / SCALE;
        if (target != null && width > 0 && height > 0) {
            Bitmap small = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(small);
            canvas.scale(1f / SCALE, 1f / SCALE);
            decor.draw(canvas);
            canvas.drawColor(Color.argb(0x66, 0, 0, 0));
            Bitmap blurred = Bitmap.createScaledBitmap(small, decor.getWidth(), decor.getHeight(), true);
            small.recycle();
            target.setBackground(new BitmapDrawable(activity.getResources(), blurred));
            target.setVisibility(View.VISIBLE);
        }
        if (runnable != null) {
            runnable.run();
        }
    }
}
