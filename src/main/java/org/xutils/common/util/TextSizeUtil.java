/*
 * Resizes views, their text, padding, sizes and margins to the current screen, measured against a
 * baseline design size in dp held in static fields. Each scale factor divides the real pixel width
 * or height by the baseline multiplied by the screen density. findLayoutView applies the smaller
 * factor to text, padding and positive width or height, then hands the larger factor to setMargin
 * for margins. The lookup overloads find a view by id or tag under a window's decor view or a
 * given view, then pass it to findLayoutView. Because the baseline fields are static and shared,
 * set them before scaling.
 */
package org.xutils.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextSizeUtil {
    /**
     * Baseline height in dp, shared by every caller, so setHeight changes the scale of all later
     * calls.
     */
    static float height = 640f;
    static float width = 360f;

    public static void setWidth(float newWidth) {
        width = newWidth;
    }

    public static void setHeight(float newHeight) {
        height = newHeight;
    }


    /**
     * The smaller factor keeps scaled content within whichever axis grew less.
     */
    public static float getMinScale(Context context) {
        return Math.min(TextSizeUtil.getScaleWidth(context), TextSizeUtil.getScaleHeight(context));
    }

    public static float getMaxScale(Context context) {
        return Math.max(TextSizeUtil.getScaleWidth(context), TextSizeUtil.getScaleHeight(context));
    }

    /**
     * Example: 1080 px wide at density 3 gives 1080 / (360 * 3) = 1.0, while 1080 px at density 2
     * gives 1.5.
     */
    public static float getScaleWidth(Context context) {
        return getmWidth(context) / (width * getmDensity(context));
    }

    public static float getScaleHeight(Context context) {
        return getmHeight(context) / (height * getmDensity(context));
    }

    public static int getmWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getmHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getmDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    /**
     * The decor view is the root of the whole window, so the search covers every view in it.
     */
    public static View findLayoutViewById(int id, Activity activity) {
        return findLayoutViewById(id, activity.getWindow().getDecorView());
    }

    public static View findLayoutViewById(int id, Dialog dialog) {
        return findLayoutViewById(id, dialog.getWindow().getDecorView());
    }

    public static View findLayoutViewById(int id, View view) {
        return findLayoutView(view.findViewById(id), view);
    }

    public static View findLayoutViewById(Object tag, Activity activity) {
        return findLayoutViewByTag(tag, activity.getWindow().getDecorView());
    }

    public static View findLayoutViewById(Object tag, Dialog dialog) {
        return findLayoutViewByTag(tag, dialog.getWindow().getDecorView());
    }

    public static View findLayoutViewByTag(Object tag, View view) {
        return findLayoutView(view.findViewWithTag(tag), view);
    }

    /**
     * 计算View大小
     *
     * @param view
     */
    public static View findLayoutView(View view, View parent) {
        Context context = parent.getContext();
        // Computed once from the parent's context and reused for padding and size below.
        float scale = getMinScale(context);

        // getTextSize returns pixels, so the scaled size is set back in pixel units so that
        // density is not applied twice.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustFontSize(context, ((TextView) view).getTextSize()));
        } else if (view instanceof Button) {
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, adjustFontSize(context, ((Button) view).getTextSize()));
        }

        // 设置 view 的 Padding
        view.setPadding((int) (view.getPaddingLeft() * scale),
                (int) (view.getPaddingTop() * scale),
                (int) (view.getPaddingRight() * scale),
                (int) (view.getPaddingBottom() * scale));
        // 设置 view 的 LayoutParams
        ViewGroup.LayoutParams para = view.getLayoutParams();

        // Only positive sizes are scaled, so MATCH_PARENT and WRAP_CONTENT, which are negative
        // constants, keep their meaning, and zero stays zero.
        if (para.height > 0) {
            para.height = (int) (para.height * scale);
        }
        if (para.width > 0) {
            para.width = (int) (para.width * scale);
        }

        // Setting the params again asks the view to lay itself out with the new size.
        view.setLayoutParams(para);

        // Margins use the larger factor, unlike padding, and the type code tells setMargin which
        // LayoutParams class to cast to.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            setMargin(view, 1, getMaxScale(context));
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            setMargin(view, 0, getMaxScale(context));
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setMargin(view, 2, getMaxScale(context));
        }

        return view;
    }


    /**
     * Pads single digits to two places: 5 gives "05", 12 gives "12", and -3 stays "-3".
     */
    public static String timeFormat(int value) {
        if (value < 10 && value >= 0) {
            return "0" + value;
        } else {
            return String.valueOf(value);
        }
    }


    /**
     * 按屏幕的最小缩放比例调整字体大小
     */
    public static float adjustFontSize(Context context, float size) {
        // Example: a 30 px font with a minimum scale of 1.5 becomes 45 px.
        return size * getMinScale(context);
    }

    /**
     * 设置 View 的 Margin
     *
     * @param view
     * @param type
     * @param scale
     */
    private static void setMargin(View view, int type, float scale) {
        ViewGroup.MarginLayoutParams margin = null;
        switch (type) {
            case 0: // LinearLayout
                margin = (LinearLayout.LayoutParams) view.getLayoutParams();
                break;
            case 1: // RelativeLayout
                margin = (RelativeLayout.LayoutParams) view.getLayoutParams();
                break;
            case 2: // FrameLayout
                margin = (FrameLayout.LayoutParams) view.getLayoutParams();
                break;
            default:
                break;
        }
        // The int casts truncate, so a 5 px margin at scale 1.5 becomes 7, not 8.
        margin.setMargins(
                (int) (margin.leftMargin * scale),
                (int) (margin.topMargin * scale),
                (int) (margin.rightMargin * scale),
                (int) (margin.bottomMargin * scale));
        view.setLayoutParams(margin);
    }

}
