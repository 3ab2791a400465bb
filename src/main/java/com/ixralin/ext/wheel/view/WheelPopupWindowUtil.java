/*
 * Builds bottom-anchored popup menus for washer settings and reports the user's choice through
 * PopupCallBack. Each show method inflates its own layout into mMenuView and fills it from a
 * two-row String array. Row 0 holds the labels. Row 1 holds a status code per item: "-1" hides the
 * item, "0" shows it disabled, and any other value enables it. The model's current values set the
 * initial selection. Every show method then calls setMenuContentView, which configures the window
 * and hands the actual show to BlurBehind. The isShowing flag is shared by all show methods and
 * the overridden dismiss, so a show call made while a popup is up is ignored until dismiss clears
 * it.
 */
package com.ixralin.ext.wheel.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixralin.ext.wheel.view.adapters.ArrayWheelAdapter;
import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.WasherOptionAdapter;
import com.ixralin.obbetia.nankin.adapter.WasherProgramAdapter;
import com.ixralin.obbetia.nankin.entity.BaseAppliance;
import com.ixralin.obbetia.nankin.entity.PulsatorWasher;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIM;
import com.ixralin.obbetia.nankin.entity.RollingWasherDD;
import com.ixralin.obbetia.nankin.util.BlurBehind;

/**
 * 滚轮弹出框工具类
 * 
 * 选择有效数据后回调WheelPopupWindowUtil.PopupCallBack
 * 
 */
public class WheelPopupWindowUtil extends PopupWindow {

    /**
     * Root of the most recently inflated popup layout. Each show method replaces it, and
     * setMenuContentView, its touch listener and dismiss all read it.
     */
    private View mMenuView;

    /**
     * Kept as an Activity rather than a plain Context because setMenuContentView needs
     * getWindow().getDecorView() as the anchor, and both it and dismiss look up R.id.blur_bg in
     * the activity's own layout.
     */
    private Activity context;
    private LayoutInflater inflater;

    /**
     * Own guard flag, separate from PopupWindow.isShowing(). It is set at the start of each show
     * method, before the window is really displayed, and cleared only in dismiss.
     */
    private boolean isShowing = false;


    public WheelPopupWindowUtil(Activity context) {
        super(context);
        this.context = context;
        // Cached so each show method can inflate its layout without a null parent; the window gets
        // its size later in setMenuContentView.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 附加功能
     * 
     * @param title 标题
     * @param model	设备
     * @param array 附加功能项及其状态
     * @param callBack 回调
     */
    public void showWasherAttach(
            String title,
            final BaseAppliance model,
            final String[][] array,
            final PopupCallBack<String[]> callBack) {
        // A request made while another popup is up is dropped: nothing is shown and the callback
        // is never called.
        if (isShowing) return;
        isShowing = true;

        mMenuView = inflater.inflate(R.layout.popup_wheel_washer_attach, null);
        TextView titleText = (TextView) mMenuView.findViewById(R.id.title_text);
        final TextView preWashText = (TextView) mMenuView.findViewById(R.id.pre_wash_text);
        final TextView soakText = (TextView) mMenuView.findViewById(R.id.soak_text);
        final TextView wrinkleText = (TextView) mMenuView.findViewById(R.id.wrinkle_text);
        final TextView memoryText = (TextView) mMenuView.findViewById(R.id.memory_text);

        titleText.setText(title);
        // Three labels hide the fourth slot. Any other length takes the else branch, which reads
        // four labels, so array[0] must then have at least four entries.
        if (array[0].length == 3) {
            preWashText.setText(array[0][0]);
            soakText.setText(array[0][1]);
            wrinkleText.setText(array[0][2]);
            memoryText.setVisibility(View.GONE);
        } else {
            preWashText.setText(array[0][0]);
            soakText.setText(array[0][1]);
            wrinkleText.setText(array[0][2]);
            memoryText.setText(array[0][3]);
        }
        // Each slot follows the same rule: enabled only when its status is neither "0" nor "-1".
        // Only then does it get a selected state and a click listener.
        if (!array[1][0].equals("0") && !(array[1][0].equals("-1"))) {
            preWashText.setEnabled(true);
            // Selected state mirrors the model. For RollingWasherCIM a preWash of 2 counts as on;
            // for RollingWasherDD the boolean is used. Any other BaseAppliance subclass leaves the
            // selected state untouched.
            if (model instanceof RollingWasherCIM) {
                if (((RollingWasherCIM) model).preWash == 2) {
                    preWashText.setSelected(true);
                } else {
                    preWashText.setSelected(false);
                }
            } else if (model instanceof RollingWasherDD) {
                if (((RollingWasherDD) model).preWash) {
                    preWashText.setSelected(true);
                } else {
                    preWashText.setSelected(false);
                }
            }
            // The click sends index 0 with {new value, progress message}. CIM toggles between "2"
            // and "1", while DD toggles between "1" and "0". Example: a CIM with preWash 2 sends
            // {"1", "正在关闭预洗功能"}. The callback runs before dismiss, and a model of another type
            // sends nothing but still closes the popup.
            preWashText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (model instanceof RollingWasherCIM) {
                            if (((RollingWasherCIM) model).preWash == 2) {
                                callBack.onPositiveButton(0, new String[] {"1", "正在关闭预洗功能"});
                            } else {
                                callBack.onPositiveButton(0, new String[] {"2", "正在打开预洗功能"});
                            }
                        } else if (model instanceof RollingWasherDD) {
                            if (((RollingWasherDD) model).preWash) {
                                callBack.onPositiveButton(0, new String[] {"0", "正在关闭预洗功能"});
                            } else {
                                callBack.onPositiveButton(0, new String[] {"1", "正在打开预洗功能"});
                            }
                        }
                    }
                    dismiss();
                }
            });
        } else {
            preWashText.setEnabled(false);
            // Status "0" leaves the slot visible but disabled; "-1" also removes it from the
            // layout.
            if (array[1][0].equals("-1"))
                preWashText.setVisibility(View.GONE);
        }
        // Soak follows the pre-wash pattern with index 1. For CIM it reads immersionStatus == 2;
        // for DD it reads the immersionMode boolean.
        if (!array[1][1].equals("0") && !(array[1][1].equals("-1"))) {
            soakText.setEnabled(true);
            if (model instanceof RollingWasherCIM) {
                if (((RollingWasherCIM) model).immersionStatus == 2) {
                    soakText.setSelected(true);
                } else {
                    soakText.setSelected(false);
                }
            } else if (model instanceof RollingWasherDD) {
                if (((RollingWasherDD) model).immersionMode) {
                    soakText.setSelected(true);
                } else {
                    soakText.setSelected(false);
                }
            }
            soakText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (model instanceof RollingWasherCIM) {
                            if (((RollingWasherCIM) model).immersionStatus == 2) {
                                callBack.onPositiveButton(1, new String[] {"1", "正在关闭浸泡功能"});
                            } else {
                                callBack.onPositiveButton(1, new String[] {"2", "正在打开浸泡功能"});
                            }
                        } else if (model instanceof RollingWasherDD) {
                            if (((RollingWasherDD) model).immersionMode) {
                                callBack.onPositiveButton(1, new String[] {"0", "正在关闭浸泡功能"});
                            } else {
                                callBack.onPositiveButton(1, new String[] {"1", "正在打开浸泡功能"});
                            }
                        }
                    }
                    dismiss();
                }
            });
        } else {
            soakText.setEnabled(false);
            if (array[1][1].equals("-1"))
                soakText.setVisibility(View.GONE);
        }
        if (!array[1][2].equals("0") && !(array[1][2].equals("-1"))) {
            wrinkleText.setEnabled(true);
            // The meaning of the third slot depends on its label text, compared against the
            // literals "防皱" and "烘干". A label matching neither gets no selected state set, and its
            // click only dismisses.
            if (wrinkleText.getText().toString().equals("防皱")) {
                if (model instanceof RollingWasherCIM) {
                    if (((RollingWasherCIM) model).wrinkleStatus == 2) {
                        wrinkleText.setSelected(true);
                    } else {
                        wrinkleText.setSelected(false);
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (((RollingWasherDD) model).wrinkleMode) {
                        wrinkleText.setSelected(true);
                    } else {
                        wrinkleText.setSelected(false);
                    }
                }
            } else if (wrinkleText.getText().toString().equals("烘干")) {
                if (model instanceof RollingWasherCIM) {
                    // Drying counts as on when dryParameter is greater than 1 for CIM, and when it
                    // is nonzero for DD.
                    if (((RollingWasherCIM) model).dryParameter > 1) {
                        wrinkleText.setSelected(true);
                    } else {
                        wrinkleText.setSelected(false);
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (((RollingWasherDD) model).dryParameter != 0) {
                        wrinkleText.setSelected(true);
                    } else {
                        wrinkleText.setSelected(false);
                    }
                }
            }
            wrinkleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the pre-wash and soak slots, this listener dismisses before invoking
                    // the callback.
                    dismiss();
                    if (callBack != null) {
                        if (wrinkleText.getText().toString().equals("防皱")) {
                            if (model instanceof RollingWasherCIM) {
                                if (((RollingWasherCIM) model).wrinkleStatus == 2) {
                                    callBack.onPositiveButton(2, new String[] {"1", "正在关闭防皱功能"});
                                } else {
                                    callBack.onPositiveButton(2, new String[] {"2", "正在打开防皱功能"});
                                }
                            } else if (model instanceof RollingWasherDD) {
                                if (((RollingWasherDD) model).wrinkleMode) {
                                    callBack.onPositiveButton(2, new String[] {"0", "正在关闭防皱功能"});
                                } else {
                                    callBack.onPositiveButton(2, new String[] {"1", "正在打开防皱功能"});
                                }
                            }
                        } else if (wrinkleText.getText().toString().equals("烘干")) {
                            // The drying label reports index 3 with {"1", "1"} whatever the
                            // current state is. This is the same index and payload the fourth slot
                            // sends.
                            callBack.onPositiveButton(3, new String[] {"1", "1"});
                        }
                    }
                }
            });
        } else {
            wrinkleText.setEnabled(false);
            if (array[1][2].equals("-1"))
                wrinkleText.setVisibility(View.GONE);
        }
        // Only checked when exactly four labels were given. With three labels array[1][3] is never
        // read.
        if (array[0].length == 4) {
            if (!array[1][3].equals("0") && !(array[1][3].equals("-1"))) {
                memoryText.setEnabled(true);
                if (model instanceof RollingWasherCIM) {
                    // The fourth slot's selected state comes from the same drying fields as the
                    // "烘干" label, with the same thresholds.
                    if (((RollingWasherCIM) model).dryParameter > 1) {
                        memoryText.setSelected(true);
                    } else {
                        memoryText.setSelected(false);
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (((RollingWasherDD) model).dryParameter != 0) {
                        memoryText.setSelected(true);
                    } else {
                        memoryText.setSelected(false);
                    }
                }
                memoryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        if (callBack != null) {
                            callBack.onPositiveButton(3, new String[] {"1", "1"});
                        }
                    }
                });
            } else {
                memoryText.setEnabled(false);
                if (array[1][3].equals("-1"))
                    memoryText.setVisibility(View.GONE);
            }
        }

        // The window is configured and shown only after every slot's state and listener are in
        // place.
        setMenuContentView();
    }

    /**
     * 波轮洗衣机：附加功能：风干、自洁、留水
     * 
     * @param title 标题
     * @param model	设备
     * @param array 附加功能项及其状态
     * @param callBack 回调
     */
    public void showPulsatorWasherFunction(
            String title,
            final PulsatorWasher model,
            final String[][] array,
            final PopupCallBack<String[]> callBack) {
        // Reuses the attach layout but fills only three slots and always hides the fourth. Row 0
        // and row 1 therefore need at least three entries each.
        if (isShowing) return;
        isShowing = true;

        mMenuView = inflater.inflate(R.layout.popup_wheel_washer_attach, null);
        TextView titleText = (TextView) mMenuView.findViewById(R.id.title_text);
        final TextView preWashText = (TextView) mMenuView.findViewById(R.id.pre_wash_text);
        final TextView soakText = (TextView) mMenuView.findViewById(R.id.soak_text);
        final TextView wrinkleText = (TextView) mMenuView.findViewById(R.id.wrinkle_text);
        final TextView memoryText = (TextView) mMenuView.findViewById(R.id.memory_text);

        titleText.setText(title);
        preWashText.setText(array[0][0]);
        soakText.setText(array[0][1]);
        wrinkleText.setText(array[0][2]);
        memoryText.setVisibility(View.GONE);
        if (!array[1][0].equals("0") && !(array[1][0].equals("-1"))) {
            preWashText.setEnabled(true);
            // First slot tracks model.windDry. A click sends index 15 with "1" to turn it off or
            // "2" to turn it on.
            if (model.windDry) {
                preWashText.setSelected(true);
            } else {
                preWashText.setSelected(false);
            }
            preWashText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (model.windDry) {
                            callBack.onPositiveButton(15, new String[] {"1", "正在关闭风干功能"});
                        } else {
                            callBack.onPositiveButton(15, new String[] {"2", "正在打开风干功能"});
                        }
                    }
                    dismiss();
                }
            });
        } else {
            preWashText.setEnabled(false);
            if (array[1][0].equals("-1"))
                preWashText.setVisibility(View.GONE);
        }
        if (!array[1][1].equals("0") && !(array[1][1].equals("-1"))) {
            soakText.setEnabled(true);
            // Second slot tracks model.leaveWater and sends index 17 with the same "1"/"2" toggle
            // values.
            if (model.leaveWater) {
                soakText.setSelected(true);
            } else {
                soakText.setSelected(false);
            }
            soakText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (model.leaveWater) {
                            callBack.onPositiveButton(17, new String[] {"1", "正在关闭留水功能"});
                        } else {
                            callBack.onPositiveButton(17, new String[] {"2", "正在打开留水功能"});
                        }
                    }
                    dismiss();
                }
            });
        } else {
            soakText.setEnabled(false);
            if (array[1][1].equals("-1"))
                soakText.setVisibility(View.GONE);
        }
        if (!array[1][2].equals("0") && !(array[1][2].equals("-1"))) {
            wrinkleText.setEnabled(true);
            // Third slot counts as on only when washMode equals 8. A click sends index 18 and uses
            // the same toggle values.
            if (model.washMode == 8) {
                wrinkleText.setSelected(true);
            } else {
                wrinkleText.setSelected(false);
            }
            wrinkleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callBack != null) {
                        if (model.washMode == 8) {
                            callBack.onPositiveButton(18, new String[] {"1", "正在关闭自洁功能"});
                        } else {
                            callBack.onPositiveButton(18, new String[] {"2", "正在打开自洁功能"});
                        }
                    }
                    dismiss();
                }
            });
        } else {
            wrinkleText.setEnabled(false);
            if (array[1][2].equals("-1"))
                wrinkleText.setVisibility(View.GONE);
        }

        setMenuContentView();
    }

    /**
     * 波轮洗衣机：定制洗护程序：浸泡、洗涤、漂洗、脱水
     * 
     * @param title 标题
     * @param model	设备
     * @param array 程序项及其状态
     * @param callBack 回调
     */
    public void showPulsatorWasherProcess(
            String title,
            final PulsatorWasher model,
            final String[][] array,
            final PopupCallBack<PulsatorWasher> callBack) {
        if (isShowing) return;
        isShowing = true;

        // Each value list ends with "取消", which the confirm listener maps to 0. The lists are
        // final because that listener turns wheel positions back into values by indexing into
        // them.
        final String[] immersionTimes = {"10", "20", "30", "40", "取消"};
        final String[] washTimes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15",
                "16", "17", "18", "19", "20", "21", "22", "23", "24", "25", "取消"};
        final String[] rinseCounts = {"1", "2", "3", "取消"};
        final String[] dryTimes = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "取消"};
        final String[] unselectable = {"不可选"};

        mMenuView = inflater.inflate(R.layout.popup_wheel_washer_process, null);
        TextView titleText = (TextView) mMenuView.findViewById(R.id.title_text);
        TextView sureText = (TextView) mMenuView.findViewById(R.id.sure_text);
        final TextView soakText = (TextView) mMenuView.findViewById(R.id.soak_text);
        final TextView washText = (TextView) mMenuView.findViewById(R.id.wash_text);
        final TextView rinseText = (TextView) mMenuView.findViewById(R.id.rinse_text);
        final TextView dehydrationText = (TextView) mMenuView.findViewById(R.id.dehydration_text);

        final WheelView wheelView01 = (WheelView) mMenuView.findViewById(R.id.wheelView01);
        final WheelView wheelView02 = (WheelView) mMenuView.findViewById(R.id.wheelView02);
        final WheelView wheelView03 = (WheelView) mMenuView.findViewById(R.id.wheelView03);
        final WheelView wheelView04 = (WheelView) mMenuView.findViewById(R.id.wheelView04);

        titleText.setText(title);
        soakText.setText(array[0][0]);
        washText.setText(array[0][1]);
        rinseText.setText(array[0][2]);
        dehydrationText.setText(array[0][3]);
        
        // 没有可设置的项时隐藏确定按钮
        if ((array[1][0].equals("-1") || array[1][0].equals("0"))
                && (array[1][1].equals("-1") || array[1][1].equals("0"))
                && (array[1][2].equals("-1") || array[1][2].equals("0"))
                && (array[1][3].equals("-1") || array[1][3].equals("0"))) {
            // With the confirm button gone the callback cannot fire. The popup can then only be
            // closed by a touch above the wheels or by dismiss.
            sureText.setVisibility(View.GONE);
        }

        // A soak wheel that cannot be set has three cases. "-1" with a positive immersionTime
        // shows a one-item wheel labelled "15". "-1" with a zero or negative immersionTime hides
        // the wheel. "0" shows a single "不可选" item.
        if (array[1][0].equals("-1") || array[1][0].equals("0")) {
            soakText.setEnabled(false);
            if (array[1][0].equals("-1")) {
                if (model.immersionTime <= 0) {
                    wheelView01.setVisibility(View.GONE);
                } else {
                    wheelView01.setVisibility(View.VISIBLE);
                    ArrayWheelAdapter<String> numericWheelAdapter01 = new ArrayWheelAdapter<String>(context, new String[] {"15"});
                    numericWheelAdapter01.setTextSize(16);
                    wheelView01.setViewAdapter(numericWheelAdapter01);
                    wheelView01.setCyclic(false);
                    wheelView01.setVisibleItems(5);
                }
            } else {
                wheelView01.setVisibility(View.VISIBLE);
                ArrayWheelAdapter<String> numericWheelAdapter01 = new ArrayWheelAdapter<String>(context, unselectable);
                numericWheelAdapter01.setTextSize(16);
                wheelView01.setViewAdapter(numericWheelAdapter01);
                wheelView01.setCyclic(false);
                wheelView01.setVisibleItems(5);
            }
        } else {
            soakText.setEnabled(true);
            wheelView01.setVisibility(View.VISIBLE);
            ArrayWheelAdapter<String> immersionTimeAdapter = new ArrayWheelAdapter<String>(context, immersionTimes);
            immersionTimeAdapter.setTextSize(16);
            wheelView01.setViewAdapter(immersionTimeAdapter);
            wheelView01.setCyclic(false);
            wheelView01.setVisibleItems(5);
            // Zero means no soak, so the wheel starts on "取消" at the last index. Any other value
            // is matched as text: an immersionTime of 30 lands on "30" at index 2. A value not in
            // the list leaves setCurrentItem uncalled.
            if (model.immersionTime == 0) {
                soakText.setSelected(false);
                wheelView01.setCurrentItem(immersionTimes.length - 1);
            } else {
               soakText.setSelected(true);
               for (int i = 0; i < immersionTimes.length; i++) {
                   if (immersionTimes[i].equals("" + model.immersionTime)) {
                          wheelView01.setCurrentItem(i);
                   }
               }
            }
        }
        
        // For wash, rinse and dehydration, "-1" always hides the wheel and "0" shows a single
        // "不可选" item. No model value is consulted in either case.
        if (array[1][1].equals("-1") || array[1][1].equals("0")) {
            washText.setEnabled(false);
            if (array[1][1].equals("-1")) {
                wheelView02.setVisibility(View.GONE);
            } else {
                wheelView02.setVisibility(View.VISIBLE);
                ArrayWheelAdapter<String> numericWheelAdapter02 = new ArrayWheelAdapter<String>(context, unselectable);
                numericWheelAdapter02.setTextSize(16);
                wheelView02.setViewAdapter(numericWheelAdapter02);
                wheelView02.setCyclic(false);
                wheelView02.setVisibleItems(5);
            }
        } else {
            washText.setEnabled(true);
            wheelView02.setVisibility(View.VISIBLE);
            ArrayWheelAdapter<String> washTimeAdapter = new ArrayWheelAdapter<String>(context, washTimes);
            washTimeAdapter.setTextSize(16);
            wheelView02.setViewAdapter(washTimeAdapter);
            wheelView02.setCyclic(false);
            wheelView02.setVisibleItems(5);
            // Example: a washTime of 0 puts the wheel on index 25, "取消"; a washTime of 3 matches
            // "3" at index 2.
            if (model.washTime == 0) {
                washText.setSelected(false);
                wheelView02.setCurrentItem(washTimes.length - 1);
            } else {
               washText.setSelected(true);
               for (int i = 0; i < washTimes.length; i++) {
                   if (washTimes[i].equals("" + model.washTime)) {
                          wheelView02.setCurrentItem(i);
                   }
               }
            }
        }
        
        if (array[1][2].equals("-1") || array[1][2].equals("0")) {
            rinseText.setEnabled(false);
            if (array[1][2].equals("-1")) {
                wheelView03.setVisibility(View.GONE);
            } else {
                wheelView03.setVisibility(View.VISIBLE);
                ArrayWheelAdapter<String> numericWheelAdapter03 = new ArrayWheelAdapter<String>(context, unselectable);
                numericWheelAdapter03.setTextSize(16);
                wheelView03.setViewAdapter(numericWheelAdapter03);
                wheelView03.setCyclic(false);
                wheelView03.setVisibleItems(5);
            }
        } else {
            rinseText.setEnabled(true);
            wheelView03.setVisibility(View.VISIBLE);
            ArrayWheelAdapter<String> rinseCountAdapter = new ArrayWheelAdapter<String>(context, rinseCounts);
            rinseCountAdapter.setTextSize(16);
            wheelView03.setViewAdapter(rinseCountAdapter);
            wheelView03.setCyclic(false);
            wheelView03.setVisibleItems(5);
            // A rinseCount of 0 selects "取消" at index 3; a rinseCount of 2 selects index 1.
            if (model.rinseCount == 0) {
                rinseText.setSelected(false);
                wheelView03.setCurrentItem(rinseCounts.length - 1);
            } else {
               rinseText.setSelected(true);
               for (int i = 0; i < rinseCounts.length; i++) {
                   if (rinseCounts[i].equals("" + model.rinseCount)) {
                          wheelView03.setCurrentItem(i);
                   }
               }
            }
        }
        
        if (array[1][3].equals("-1") || array[1][3].equals("0")) {
            dehydrationText.setEnabled(false);
            if (array[1][3].equals("-1")) {
                wheelView04.setVisibility(View.GONE);
            } else {
                wheelView04.setVisibility(View.VISIBLE);
                ArrayWheelAdapter<String> numericWheelAdapter04 = new ArrayWheelAdapter<String>(context, unselectable);
                numericWheelAdapter04.setTextSize(16);
                wheelView04.setViewAdapter(numericWheelAdapter04);
                wheelView04.setCyclic(false);
                wheelView04.setVisibleItems(5);
            }
        } else {
            dehydrationText.setEnabled(true);
            wheelView04.setVisibility(View.VISIBLE);
            ArrayWheelAdapter<String> dryTimeAdapter = new ArrayWheelAdapter<String>(context, dryTimes);
            dryTimeAdapter.setTextSize(16);
            wheelView04.setViewAdapter(dryTimeAdapter);
            wheelView04.setCyclic(false);
            wheelView04.setVisibleItems(5);
            // A dryTime of 0 selects "取消" at index 9; a dryTime of 9 selects index 8.
            if (model.dryTime == 0) {
                dehydrationText.setSelected(false);
                wheelView04.setCurrentItem(dryTimes.length - 1);
            } else {
               dehydrationText.setSelected(true);
               for (int i = 0; i < dryTimes.length; i++) {
                   if (dryTimes[i].equals("" + model.dryTime)) {
                          wheelView04.setCurrentItem(i);
                   }
               }
            }
        }

        // Writes the wheel positions back into the same model object that was passed in, then
        // hands it to the callback with index 0. If callBack is null, no field is written and the
        // popup just closes.
        View.OnClickListener confirmListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    // The soak check tests the status as well as visibility. With status "-1" and
                    // a positive immersionTime the wheel is visible but holds the one-item
                    // adapter, and only enabled soak wheels use immersionTimes.
                    if (wheelView01.getVisibility() == View.VISIBLE && !array[1][0].equals("-1")
                            && !array[1][0].equals("0")) {
                        String immesionTime = immersionTimes[wheelView01.getCurrentItem()];
                        if (!immesionTime.equals("不可选")) {
                            if (immesionTime.equals("取消")) {
                                model.immersionTime = 0;
                            } else {
                                model.immersionTime = Integer.parseInt(immesionTime);
                            }
                        }
                    }
                    // Status "-1" already hides this wheel, so the visibility test excludes it.
                    // Status "0" shows the "不可选" adapter, so it is excluded explicitly.
                    if (wheelView02.getVisibility() == View.VISIBLE && !array[1][1].equals("0")) {
                        String washTime = washTimes[wheelView02.getCurrentItem()];
                        if (!washTime.equals("不可选")) {
                            // Example: the wheel on index 25 reads "取消" and stores 0; index 4
                            // reads "5" and stores 5.
                            if (washTime.equals("取消")) {
                                model.washTime = 0;
                            } else {
                                model.washTime = Integer.parseInt(washTime);
                            }
                        }
                    }
                    if (wheelView03.getVisibility() == View.VISIBLE && !array[1][2].equals("0")) {
                        String rinseCount = rinseCounts[wheelView03.getCurrentItem()];
                        if (!rinseCount.equals("不可选")) {
                            if (rinseCount.equals("取消")) {
                                model.rinseCount = 0;
                            } else {
                                model.rinseCount = Integer.parseInt(rinseCount);
                            }
                        }
                    }
                    if (wheelView04.getVisibility() == View.VISIBLE && !array[1][3].equals("0")) {
                        String dryTime = dryTimes[wheelView04.getCurrentItem()];
                        if (!dryTime.equals("不可选")) {
                            if (dryTime.equals("取消")) {
                                model.dryTime = 0;
                            } else {
                                model.dryTime = Integer.parseInt(dryTime);
                            }
                        }
                    }
                    // The callback receives the same model object, now updated. Fields of disabled
                    // or hidden items keep their earlier values.
                    callBack.onPositiveButton(0, model);
                }
                dismiss();
            }
        };

        sureText.setOnClickListener(confirmListener);

        setMenuContentView();
    }

    /***
     * 二级菜单滚轮功能
     * 
     * @param title 标题
     * @param defaultValue 当前值
     * @param array 程序列表
     * @param adapter 传入不同滚轮滚轮样式
     * @param callBack 内部处理下不同model时的不同参数
     *        选择一个item后产生的页面回调函数
     */
    public void showGridData(
            String title,
            String defaultValue,
            final String[][] array,
            final BaseAdapter adapter,
            final PopupCallBack<String> callBack) {
        // Row 1 of array must be at least as long as the grid the adapter produces, because the
        // click handler indexes it by the tapped position.
        if (isShowing) return;
        isShowing = true;

        // -1 means no item is highlighted. This holds when defaultValue is null or empty, or when
        // no label matches it.
        int defaultShowIndex = -1;
        // Example: title "预约" with defaultValue "无预约" searches for "取消", so a "取消" entry at index
        // 3 becomes the highlighted item.
        if ("预约".equals(title) && "无预约".equals(defaultValue)) {
            defaultValue = "取消";
        }
        // Linear search; the first label equal to defaultValue wins.
        if (defaultValue != null && !defaultValue.equals("")) {
            for (int i = 0; i < array[0].length; i++) {
                if (array[0][i].equals(defaultValue)) {
                    defaultShowIndex = i;
                    break;
                }
            }
        }

        mMenuView = inflater.inflate(R.layout.popup_wheel_grid, null);
        TextView titleText = (TextView) mMenuView.findViewById(R.id.title_text);
        GridView gridView = (GridView) mMenuView.findViewById(R.id.gridView);

        titleText.setText(title);

        // A transparent selector leaves the highlight to the adapter's own setSelected state, so
        // the grid's default press drawable does not cover it.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setAdapter(adapter);
        if (adapter instanceof WasherProgramAdapter) {
            ((WasherProgramAdapter) adapter).setSelected(defaultShowIndex);
        } else if (adapter instanceof WasherOptionAdapter) {
            ((WasherOptionAdapter) adapter).setSelected(defaultShowIndex);
        }
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Items with status "0" ignore taps and leave the popup open.
                if (array[1][position].equals("0")) return;
                if (adapter instanceof WasherProgramAdapter)
                {
                    // Re-tapping the program that is already highlighted does nothing and keeps
                    // the popup open.
                    if (((WasherProgramAdapter) adapter).getSelected() == position)
                        return;
                }
                else if (adapter instanceof WasherOptionAdapter)
                {
                  // Because && binds tighter than ||, this reads as (a single label equal to "强力")
                  // or (title "附加功能"). In either case a re-tap on the selected option still goes
                  // through; otherwise it is ignored.
                  if (array[0].length == 1 && array[0][position].equals("强力") || title.equals("附加功能"))
                      ;
                  else if (((WasherOptionAdapter) adapter).getSelected() == position)
                      return;
                }
                // The window closes before the callback runs. The callback gets the tapped
                // position and its label from row 0.
                dismiss();
                final String text = array[0][position];
                if (callBack != null) {
                    callBack.onPositiveButton(position, text);
                }
            }
        });

        setMenuContentView();
    }

    /**
     * Shared final step of every show method. It sizes the window to full width and content
     * height, makes it focusable so it takes key input, and uses a transparent background so only
     * the inflated layout is drawn.
     */
    private void setMenuContentView() {
        setContentView(mMenuView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.WheelAnimBottom);
        // The background drawable is fully transparent, so the layout's own views provide all
        // visible styling.
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Touches that end above the top edge of wheel_container close the popup. Example: with
        // the container's top at 400 px, an ACTION_UP at y = 120 dismisses it, while one at y =
        // 500 does not.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Once dismiss has cleared the flag, touches are no longer consumed here.
                if (!isShowing) return false;
                int height = mMenuView.findViewById(R.id.wheel_container).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Every touch is consumed while showing, so taps in the area above the wheels
                // never reach views beneath the layout root.
                return true;
            }
        });
        // The real showAtLocation call is passed as a Runnable to BlurBehind together with the
        // activity's blur_bg view, so BlurBehind decides when it runs.
        BlurBehind.getInstance().execute(context, new Runnable() {

            @Override
            public void run() {
                // Anchored to the activity's decor view at the bottom center, with no offset, so
                // the menu rises from the screen's bottom edge.
                showAtLocation(WheelPopupWindowUtil.this.context.getWindow().getDecorView(),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        } , context.findViewById(R.id.blur_bg));

    }

    /**
     * Only space, tab, carriage return and line feed count as blank. Example: " \t\n" returns true
     * and " a" returns false; other Unicode whitespace counts as content.
     */
    public static boolean isEmpty(String str) {
        if (str == null || "".equals(str)) return true;

        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears isShowing first so a new show call is accepted at once. It then fades out blur_bg
     * with window_alpha_out and hides that view when the fade ends. The popup itself is closed
     * right away by super.dismiss rather than after the fade.
     */
    @Override
    public void dismiss() {
        isShowing = false;
        try {
            Animation outAnim = AnimationUtils.loadAnimation(mMenuView.getContext(), R.anim.window_alpha_out);
            outAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationRepeat(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    // blur_bg must exist in the host activity's layout. This listener and the show
                    // path both look it up by id.
                    context.findViewById(R.id.blur_bg).setVisibility(View.GONE);
                }
            });
            context.findViewById(R.id.blur_bg).startAnimation(outAnim);
        } catch (Exception e) {
            super.dismiss();
        }

        super.dismiss();
    }


    /**
     * 获取弹出框后返回给传递数据的回调函数
     * 
     * @param <T>
     */
    public static abstract class PopupCallBack<T> {
        public void onButton(Object arg0, int arg1) {};

        public void onPositiveButton(int index, T str) {};

        public void onNegativeButton(Object arg0) {};
    }

}
