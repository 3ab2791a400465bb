/*
 * Shows one refrigerator's state and sends control commands for it. The device state lives in
 * model, which is refreshed on resume, on name changes and on each data push, and refresh() copies
 * it into the toggles, mode labels, fault banner, three temperature pagers and two animated number
 * displays. Every user action (toggle, page swipe, mode or lock tap) clones model into tempModel,
 * edits one or two fields, and hands the result to sendControlData. model itself is only replaced
 * by parsing incoming device data, so the screen changes once the device reports back, not at the
 * moment of the tap.
 */
package com.ixralin.obbetia.nankin.activity;

import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.adapter.TempPagerAdapter;
import com.ixralin.obbetia.nankin.base.LibNewActivity;
import com.ixralin.obbetia.nankin.entity.Refrigerator;
import com.ixralin.obbetia.nankin.entity.RefrigeratorModel;
import com.ixralin.obbetia.nankin.util.DisplayUtil;
import com.ixralin.obbetia.nankin.view.ToggleButton;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_refrigerator)
public class RefrigeratorActivity extends LibNewActivity
{
  @ViewInject(R.id.alert_bg)
  LinearLayout alertBg;
  @ViewInject(R.id.alert_button)
  ImageView alertButton;
  /**
   * Builds the query packet and the control packets, and parses raw device bytes back into a
   * Refrigerator; it is created in initView, so it must exist before onResume sends its first
   * query.
   */
  RefrigeratorModel bxConditioner;
  TempPagerAdapter changeAdapter;
  @ViewInject(R.id.change_img)
  ImageView changeImg;
  @ViewInject(R.id.change_layout)
  RelativeLayout changeLayout;
  @ViewInject(R.id.change_pager)
  ViewPager changePager;
  @ViewInject(R.id.change_toggle)
  ToggleButton changeToggle;
  /**
   * Set-point choices for the variable compartment, one pager page per value: 27 entries from -18
   * up to 8 in steps of 1.
   */
  int[] changeTemps = { -18, -17, -16, -15, -14, -13, -12, -11, -10, -9, -8, -7, -6, -5, -4, -3, -2, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8 };
  TempPagerAdapter coldAdapter;
  @ViewInject(R.id.cold_img)
  ImageView coldImg;
  @ViewInject(R.id.cold_layout)
  RelativeLayout coldLayout;
  @ViewInject(R.id.cold_pager)
  ViewPager coldPager;
  @ViewInject(R.id.cold_toggle)
  ToggleButton coldToggle;
  /**
   * Seven refrigerator set-points, 2 to 8; page index 0 is 2.
   */
  int[] coldTemps = { 2, 3, 4, 5, 6, 7, 8 };
  @ViewInject(R.id.fan_bg)
  ImageView fanBg;
  @ViewInject(R.id.fan_img)
  ImageView fanImg;
  @ViewInject(R.id.fan_layout)
  RelativeLayout fanLayout;
  @ViewInject(R.id.fan_text)
  TextView fanText;
  CalculateTimer fanTimer;
  @ViewInject(R.id.fan_unit_text)
  TextView fanUnitText;
  @ViewInject(R.id.frappe_text)
  TextView frappeText;
  @ViewInject(R.id.freeze_text)
  TextView freezeText;
  TempPagerAdapter freezerAdapter;
  @ViewInject(R.id.freezer_img)
  ImageView freezerImg;
  @ViewInject(R.id.freezer_layout)
  RelativeLayout freezerLayout;
  @ViewInject(R.id.freezer_pager)
  ViewPager freezerPager;
  /**
   * Eleven freezer set-points, -25 to -15; for example -20 is page 5.
   */
  int[] freezerTemps = { -25, -24, -23, -22, -21, -20, -19, -18, -17, -16, -15 };
  @ViewInject(R.id.frequency_conversion_bg)
  ImageView frequencyConversionBg;
  @ViewInject(R.id.frequency_conversion_img)
  ImageView frequencyConversionImg;
  @ViewInject(R.id.frequency_conversion_layout)
  RelativeLayout frequencyConversionLayout;
  @ViewInject(R.id.frequency_conversion_text)
  TextView frequencyConversionText;
  CalculateTimer frequencyConversionTimer;
  @ViewInject(R.id.frequency_conversion_unit_text)
  TextView frequencyConversionUnitText;
  @ViewInject(R.id.head_layout)
  RelativeLayout headLayout;
  @ViewInject(R.id.holiday_text)
  TextView holidayText;
  @ViewInject(R.id.intelligent_text)
  TextView intelligentText;
  @ViewInject(R.id.left_layout)
  FrameLayout leftLayout;
  @ViewInject(R.id.left_text)
  TextView leftText;
  @ViewInject(R.id.model_img)
  ImageView modelImg;
  @ViewInject(R.id.model_layout)
  LinearLayout modelLayout;
  String modelName;
  Refrigerator model;
  @ViewInject(R.id.right_text)
  TextView rightText;
  Refrigerator tempModel;
  @ViewInject(R.id.set_text)
  TextView setText;
  @ViewInject(R.id.speed_cold_layout)
  FrameLayout speedColdLayout;
  @ViewInject(R.id.speed_cold_text)
  TextView speedColdText;
  @ViewInject(R.id.title_text)
  TextView titleText;
  /**
   * Display values looked up by model.frequencyConversionGear, so a gear outside 0..7 would throw
   * an index error in refresh.
   */
  int[] frequencyConversion = { 0, 2400, 3000, 3600, 3900, 4200, 1350, 1950 };
  /**
   * Display values looked up by model.fanGear, valid for gears 0..3.
   */
  int[] fan = { 0, 1100, 1300, 1600 };
  /**
   * Fault text looked up by model.errCode; entry 0 is empty because code 0 hides the banner
   * instead of using this table.
   */
  String[] errInfo = { "", "RS 冷藏室传感器故障", "CS 变温室传感器故障",
          "FS 冷冻室传感器故障", "ES 环境温度传感器故障", "Fd 冷冻化霜传感器故障", "UC 通信故障或型号不匹配", "dR 门开报警", "FF 冷冻风机故障" };
  @ViewInject(R.id.abnormal_img)
  ImageView abnormalImg;
  @ViewInject(R.id.abnormal_layout)
  LinearLayout abnormalLayout;
  @ViewInject(R.id.abnormal_text)
  TextView abnormalText;
  @ViewInject(R.id.alert_img)
  ImageView alertImg;
  /**
   * One flag per pager: onPageSelected sends a temperature command only while its flag is true;
   * refresh clears it before repositioning the pager, and any scroll callback sets it again.
   */
  boolean isFirst1;
  boolean isFirst2;
  boolean isFirst3;

  public RefrigeratorActivity()
  {
    isFirst1 = true;
    isFirst2 = true;
    isFirst3 = true;
  }

  @Override
  public void initView() {
    super.initView();
    // The device state handed over from the previous screen; later device data is parsed on top of
    // it.
    model = (Refrigerator) getInActivitySerValue();
    modelName = getIntent().getStringExtra("modelName");
    // Builds a drawable name from the model name, for example "BCD-450WGI" becomes
    // "refrigerator_model_bcd_450wgi", and getResId resolves it against R.drawable.
    String imageName = "refrigerator_model_" + new StringBuilder().append(modelName.toLowerCase()).toString().replace("-", "_");
    modelImg.setImageResource(getResId(imageName, R.drawable.class));
    // The help overlay shows only on the app's first start, and the flag is cleared at once so
    // later visits skip it.
    if (getLibApplication().isFirstStart()) {
      alertBg.setVisibility(View.VISIBLE);
      getLibApplication().setIsFirstStart(false);
    }
    else {
      alertBg.setVisibility(View.GONE);
    }
    bxConditioner = new RefrigeratorModel();
    initPager();
  }

  protected void onResume() {
    super.onResume();
    // Asks the device for fresh data, then redraws right away from the state already held; the
    // reply arrives later through onDeviceDataChange.
    sendCmd(bxConditioner.query(), -1);
    refresh();
  }

  public void addEvent() {
    // Turning a compartment on or off also forces workModel to 1, so the device is also switched
    // into the mode set by the set_text button.
    coldToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged()
    {
      public void onToggle(boolean on) {
        try {
          // Works on a copy so that model keeps showing the last reported state until the device
          // answers.
          tempModel = ((Refrigerator)model.clone());
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        if (on) {
          tempModel.workModel = 1;
          tempModel.coldPower = 1;
          sendControlData(bxConditioner.packageData(tempModel), "正在打开冷藏室开关");
        }
        else {
          tempModel.workModel = 1;
          tempModel.coldPower = 0;
          sendControlData(bxConditioner.packageData(tempModel), "正在关闭冷藏室开关");
        }
      }
    });
    changeToggle.setOnToggleChanged(new ToggleButton.OnToggleChanged()
    {
      public void onToggle(boolean on) {
        try {
          tempModel = ((Refrigerator)model.clone());
        } catch (CloneNotSupportedException e) {
          e.printStackTrace();
        }
        if (on) {
          tempModel.workModel = 1;
          tempModel.changePower = 1;
          sendControlData(bxConditioner.packageData(tempModel), "正在打开变温室开关");
        }
        else {
          tempModel.workModel = 1;
          tempModel.changePower = 0;
          sendControlData(bxConditioner.packageData(tempModel), "正在关闭变温室开关");
        }
      }
    });
    // Touches on the wider compartment area are forwarded to the pager, so swipes outside the
    // pager's own bounds still scroll it.
    coldLayout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event) {
        return RefrigeratorActivity.this.coldPager.dispatchTouchEvent(event);
      }
    });
    coldPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageSelected(int position)
      {
        if (isFirst1) {
          coldAdapter.notify(position);
          try {
            tempModel = ((Refrigerator)model.clone());
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
          tempModel.workModel = 1;
          tempModel.coldPower = 1;
          // The adapter maps the page index back to a temperature, such as page 3 giving 5 for
          // coldTemps.
          tempModel.coldSetTemperature = coldAdapter.getItem(position);
          sendControlData(bxConditioner.packageData(tempModel), "正在设置冷藏室温度");
        }
      }

      // Redraws the surrounding layout while the page moves, because the margins let neighbouring
      // pages show outside the pager.
      public void onPageScrolled(int position, float positionOffs, int positionOffsetPixels)
      {
        isFirst1 = true;
        if (coldLayout != null) {
          coldLayout.invalidate();
        }
        // Highlights whichever page is nearer the centre: at position 3 with offset 0.6 page 4 is
        // marked, at offset 0.4 page 3 stays marked.
        if (positionOffs <= 0.5D) {
          coldAdapter.notify(position);
        }
        else if (positionOffs > 0.5D) {
          coldAdapter.notify(position + 1);
        }
      }

      public void onPageScrollStateChanged(int state)
      {
      }
    });
    changeLayout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event) {
        return RefrigeratorActivity.this.changePager.dispatchTouchEvent(event);
      }
    });
    changePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageSelected(int position) {
        if (isFirst2) {
          changeAdapter.notify(position);
          try {
            tempModel = ((Refrigerator)model.clone());
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
          tempModel.workModel = 1;
          tempModel.changePower = 1;
          tempModel.changeSetTemperature = changeAdapter.getItem(position);
          sendControlData(bxConditioner.packageData(tempModel), "正在设置变温室温度");
        }
      }

      public void onPageScrolled(int position, float positionOffs, int positionOffsetPixels)
      {
        isFirst2 = true;
        if (changeLayout != null) {
          changeLayout.invalidate();
        }
        if (positionOffs <= 0.5D) {
          changeAdapter.notify(position);
        }
        else if (positionOffs > 0.5D) {
          changeAdapter.notify(position + 1);
        }
      }

      public void onPageScrollStateChanged(int state)
      {
      }
    });
    freezerLayout.setOnTouchListener(new View.OnTouchListener()
    {
      public boolean onTouch(View v, MotionEvent event) {
        return RefrigeratorActivity.this.freezerPager.dispatchTouchEvent(event);
      }
    });
    freezerPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
    {
      public void onPageSelected(int position) {
        if (isFirst3) {
          freezerAdapter.notify(position);
          try {
            tempModel = ((Refrigerator)model.clone());
          } catch (CloneNotSupportedException e) {
            e.printStackTrace();
          }
          tempModel.workModel = 1;
          // Unlike the other two pagers, freezer changes leave every power flag as cloned.
          tempModel.freezerSetTemperature = freezerAdapter.getItem(position);
          sendControlData(bxConditioner.packageData(tempModel), "正在设置冷冻室温度");
        }
      }

      public void onPageScrolled(int position, float positionOffs, int positionOffsetPixels)
      {
        isFirst3 = true;
        if (freezerLayout != null) {
          freezerLayout.invalidate();
        }
        if (positionOffs <= 0.5D) {
          freezerAdapter.notify(position);
        }
        else if (positionOffs > 0.5D) {
          freezerAdapter.notify(position + 1);
        }
      }

      public void onPageScrollStateChanged(int state)
      {
      }
    });
  }

  @Event({ R.id.alert_button, R.id.left_layout, R.id.alert_bg, R.id.right_text, R.id.set_text, R.id.intelligent_text, R.id.freeze_text, R.id.holiday_text, R.id.speed_cold_text, R.id.frappe_text })
  private void onEventClick(View v) {
    // Cloned before the switch so every branch edits a fresh copy; the alert and back cases ignore
    // it.
    try {
      tempModel = ((Refrigerator)model.clone());
    } catch (CloneNotSupportedException e) {
      e.printStackTrace();
    }
    switch (v.getId()) {
    case R.id.alert_button:
      alertBg.setVisibility(View.GONE);
      return;
    case R.id.frappe_text:
      if (!frappeText.isSelected()) {
        tempModel.frappe = 1;
        sendControlData(bxConditioner.packageData(tempModel), "正在打开冰饮功能");
      }
      else {
        tempModel.frappe = 0;
        sendControlData(bxConditioner.packageData(tempModel), "正在关闭冰饮功能");
      }
      return;
    case R.id.set_text:
      // Each mode label is selected by refresh when it matches model.workModel, so tapping the
      // mode already in effect sends nothing.
      if (!setText.isSelected()) {
        tempModel.workModel = 1;
        sendControlData(bxConditioner.packageData(tempModel), "正在切换设定模式");
      }
      return;
    case R.id.speed_cold_text:
      if (!speedColdText.isSelected()) {
        tempModel.workModel = 5;
        sendControlData(bxConditioner.packageData(tempModel), "正在切换速冷模式");
      }
      return;
    case R.id.intelligent_text:
      if (!intelligentText.isSelected()) {
        tempModel.workModel = 2;
        sendControlData(bxConditioner.packageData(tempModel), "正在切换智能模式");
      }
      return;
    case R.id.freeze_text:
      if (!freezeText.isSelected()) {
        tempModel.workModel = 3;
        sendControlData(bxConditioner.packageData(tempModel), "正在切换速冻模式");
      }
      return;
    case R.id.holiday_text:
      if (!holidayText.isSelected()) {
        tempModel.workModel = 4;
        sendControlData(bxConditioner.packageData(tempModel), "正在切换假日模式");
      }
      return;
    case R.id.right_text:
      // Flips the lock from the last reported value instead of the label's selection, so repeated
      // taps before a reply send the same request.
      if (model.childLock == 1) {
        tempModel.childLock = 0;
        sendControlData(bxConditioner.packageData(tempModel), "正在关闭童锁");
      }
      else {
        tempModel.childLock = 1;
        sendControlData(bxConditioner.packageData(tempModel), "正在打开童锁");
      }
      break;
    case R.id.left_layout:
      finish();
    }
  }

  public void isNetWorkConnected(boolean isConn) {
    if (!isConn)
      showMsg(R.string.check_network);
  }

  protected void onDeviceOnlineChange(boolean isOnline)
  {
  }

  protected void onDeviceNameChange() {
    refresh();
  }

  protected void onDeviceDataChange(boolean isQueryData, byte[] data) {
    // Pushed data is parsed into model; a query flag instead triggers a new query. Both paths then
    // redraw.
    if (!isQueryData)
      model = this.bxConditioner.getModel(data, model);
    else
      sendCmd(bxConditioner.query(), -1);
    refresh();
  }

  private void initPager()
  {
    setColdPager();
    setChangePager();
    setFreezerPager();
  }

  private void setColdPager() {
    coldAdapter = new TempPagerAdapter(this, getLayoutInflater(), coldTemps);
    // Keeps every page alive offscreen, so the adapter can mark any page without it being rebuilt.
    coldPager.setOffscreenPageLimit(coldTemps.length);
    // Converts dp to pixels for the gap between pages; the refrigerator pager uses 45 dp and the
    // other two 35 dp.
    coldPager.setPageMargin(DisplayUtil.Dip2Px(this, 45.0F));
    coldPager.setAdapter(coldAdapter);
  }

  private void setChangePager() {
    changeAdapter = new TempPagerAdapter(this, getLayoutInflater(), changeTemps);
    changePager.setOffscreenPageLimit(changeTemps.length);
    changePager.setPageMargin(DisplayUtil.Dip2Px(this, 35.0F));
    changePager.setAdapter(changeAdapter);
  }

  private void setFreezerPager() {
    freezerAdapter = new TempPagerAdapter(this, getLayoutInflater(), freezerTemps);
    freezerPager.setOffscreenPageLimit(freezerTemps.length);
    freezerPager.setPageMargin(DisplayUtil.Dip2Px(this, 35.0F));
    freezerPager.setAdapter(freezerAdapter);
  }

  private void refresh() {
    if (device != null) {
      String deviceName = device.getDeviceName();
      // Falls back to the model name from the intent when the device still carries a default name:
      // "AC_sky" plus the lower-cased UID from its seventh character, or one of two fixed names.
      if ((deviceName.equals("AC_sky" + device.getDeviceUID().toLowerCase().substring(6, device.getDeviceUID().length()))) || (deviceName.equals("AC_BCD-450WGI")) || (deviceName.equals("AC_BCD-301WPI")))
      {
        deviceName = modelName;
      }
      titleText.setText(deviceName);
    }

    // This layout always hides the variable compartment and moves the refrigerator toggle and the
    // freezer block into its space, whatever model.changePower says.
    speedColdLayout.setVisibility(View.VISIBLE);
    changeToggle.setVisibility(View.GONE);
    changeLayout.setVisibility(View.GONE);
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)coldToggle.getLayoutParams();
    params.setMargins(0, DisplayUtil.Dip2Px(this, 70.0F), DisplayUtil.Dip2Px(this, 30.0F), 0);
    coldToggle.setLayoutParams(params);
    params = (RelativeLayout.LayoutParams)freezerLayout.getLayoutParams();
    params.setMargins(DisplayUtil.Dip2Px(this, 30.0F), DisplayUtil.Dip2Px(this, 130.0F), DisplayUtil.Dip2Px(this, 30.0F), 0);
    freezerLayout.setLayoutParams(params);

    // The lock label is selected when childLock is anything but 1.
    if (model.childLock == 1)
      rightText.setSelected(false);
    else {
      rightText.setSelected(true);
    }

    setText.setSelected(false);
    intelligentText.setSelected(false);
    freezeText.setSelected(false);
    holidayText.setSelected(false);
    speedColdText.setSelected(false);
    // All five labels are cleared first so at most one is selected; a workModel outside 1..5
    // leaves none selected.
    if (model.workModel == 1) {
      setText.setSelected(true);
    } else if (model.workModel == 2) {
      intelligentText.setSelected(true);
    } else if (model.workModel == 3) {
      freezeText.setSelected(true);
    } else if (model.workModel == 4) {
      holidayText.setSelected(true);
    } else if (model.workModel == 5) {
      speedColdText.setSelected(true);
    }

    if (model.frappe == 1)
      frappeText.setSelected(true);
    else {
      frappeText.setSelected(false);
    }

    if (model.errCode == 0)
      abnormalLayout.setVisibility(View.GONE);
    else {
      try {
        // An errCode outside the table throws ArrayIndexOutOfBoundsException, which is caught to
        // show the raw code instead, for example errCode 12.
        abnormalText.setText("故障代码: " + errInfo[model.errCode]);
      } catch (Exception e) {
        e.printStackTrace();
        abnormalText.setText("未知故障 [" + model.errCode + "]");
      }
      abnormalLayout.setVisibility(View.VISIBLE);
    }
    if (model.coldPower == 1)
      coldToggle.setToggleOn();
    else {
      coldToggle.setToggleOff();
    }

    if (model.changePower == 1)
      changeToggle.setToggleOn();
    else {
      changeToggle.setToggleOff();
    }

    if (isFirst1) {
      isFirst1 = false;
    }
    // getPos falls back to page 0 for an unknown value, so an out-of-range set-point shows the
    // lowest choice.
    int pos = getPos(model.coldSetTemperature, coldTemps);
    coldAdapter.notify(pos);
    coldPager.setCurrentItem(pos, false);

    if (isFirst2) {
      isFirst2 = false;
    }
    pos = getPos(model.changeSetTemperature, changeTemps);
    changeAdapter.notify(pos);
    changePager.setCurrentItem(pos, false);

    if (isFirst3) {
      isFirst3 = false;
    }
    pos = getPos(model.freezerSetTemperature, freezerTemps);
    freezerAdapter.notify(pos);
    freezerPager.setCurrentItem(pos, false);

    // Cancels any running step animation so two timers never write the same TextView.
    if (frequencyConversionTimer != null) {
      frequencyConversionTimer.cancel();
    }
    // Gears 0, 6 and 7 set the number directly; the others animate from the value now on screen to
    // the gear's value.
    if ((model.frequencyConversionGear == 6) || (model.frequencyConversionGear == 7))
      frequencyConversionText.setText(new StringBuilder().append("").append(frequencyConversion[model.frequencyConversionGear]).toString());
    else if (model.frequencyConversionGear == 0)
      frequencyConversionText.setText(new StringBuilder().append("").append(frequencyConversion[model.frequencyConversionGear]).toString());
    else {
      // The start value is read back from the TextView, so it must already hold a plain integer;
      // parseInt would throw on anything else.
      changeFrequencyConversion(Integer.parseInt(frequencyConversionText.getText().toString()), frequencyConversion[model.frequencyConversionGear]);
    }
    if (fanTimer != null) {
      fanTimer.cancel();
    }
    // Gear 0 jumps straight to its value; other gears animate from the number now shown.
    if (model.fanGear == 0)
      fanText.setText(new StringBuilder().append("").append(fan[model.fanGear]).toString());
    else
      changeFan(Integer.parseInt(fanText.getText().toString()), fan[model.fanGear]);
  }

  private int getPos(int number, int[] temp)
  {
    // Scans the whole array, keeping the last matching index, and returns 0 when there is no
    // match; for example 5 in coldTemps gives 3.
    int pos = 0;
    for (int i = 0; i < temp.length; i++) {
      if (number == temp[i])
        pos = i;
    }
    return pos;
  }

  private void changeFrequencyConversion(int oldVal, int newVal) {
    // The check is on the displayed number, not the gear: when it is 0, 6 or 7 the new value is
    // written at once instead of animated.
    if ((oldVal == 0) || (oldVal == 6) || (oldVal == 7)) {
      frequencyConversionText.setText(new StringBuilder().append("").append(newVal).toString());
    } else {
      // Steps 20 per 100 ms tick, so 2400 to 3000 takes 30 ticks, about three seconds.
      frequencyConversionTimer = new CalculateTimer(oldVal, newVal, 20, frequencyConversionText);
      frequencyConversionTimer.start();
    }
  }

  private void changeFan(int oldVal, int newVal) {
    if (oldVal == 0) {
      fanText.setText(new StringBuilder().append("").append(newVal).toString());
    } else {
      // Steps 10 per tick, so 1100 to 1600 takes 50 ticks, about five seconds.
      fanTimer = new CalculateTimer(oldVal, newVal, 10, fanText);
      fanTimer.start();
    }
  }

  protected void onDestroy() {
    super.onDestroy();
    // Each timer restarts itself until it reaches its target, so it has to be cancelled here or it
    // keeps writing to the views of a finished activity.
    if (frequencyConversionTimer != null) {
      frequencyConversionTimer.cancel();
    }
    if (fanTimer != null)
      fanTimer.cancel();
  }

  // Steps the shown value towards the target every 100 ms by restarting itself on finish
  public class CalculateTimer extends CountDownTimer {
    int oldVal;
    int newVal;
    int speed;
    TextView text;
    boolean add;

    public CalculateTimer(int oldVal, int newVal, int speed, TextView text) {
      // A single 100 ms interval with no ticks inside it; all the work happens in onFinish.
      super(100L, 100L);
      this.oldVal = oldVal;
      this.newVal = newVal;
      this.speed = speed;
      this.text = text;
      // Fixes the direction once; an equal start and target counts as downward and settles on the
      // target after one tick.
      add = (newVal > oldVal);
    }

    public void onFinish() {
      if (add) {
        // Overshoot is clamped to the target, for example 3000 + 20 past 3010 becomes 3010, and
        // the timer then stops restarting.
        oldVal += speed;
        if (oldVal >= newVal)
          oldVal = newVal;
        else {
          // Restarting from onFinish chains the 100 ms intervals until the target is reached.
          start();
        }
        text.setText(oldVal + "");
      } else {
        // Mirrors the upward branch: subtracts one step per tick and stops at the target, never
        // below it.
        oldVal -= speed;
        if (oldVal <= newVal)
          oldVal = newVal;
        else {
          start();
        }
        text.setText(oldVal + "");
      }
    }

    public void onTick(long millisUntilFinished)
    {
    }
  }
}
