/*
 * Fills a two-row GridView with washer setting cells, one cell per key of an ordered map, each
 * showing a title and a value label. getView branches first on the appliance type code (22 for the
 * front-loading CIM and DD models, 25 for the pulsator model) and then on the group key. It turns
 * raw model codes into labels through the string tables below. The model is shared by all cells
 * and can be swapped through notify, which redraws every cell. The map's sub-keys, never its
 * values, switch between rule variants.
 */
package com.ixralin.obbetia.nankin.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixralin.obbetia.nankin.R;
import com.ixralin.obbetia.nankin.base.BaseViewHolder;
import com.ixralin.obbetia.nankin.entity.BaseAppliance;
import com.ixralin.obbetia.nankin.entity.PulsatorWasher;
import com.ixralin.obbetia.nankin.entity.RollingWasherCIM;
import com.ixralin.obbetia.nankin.entity.RollingWasherDD;

import java.util.LinkedHashMap;

import org.xutils.view.annotation.ViewInject;

public class WasherFunctionAdapter extends BaseAdapter {
    /**
     * Number of grid rows. Each cell's height is the grid's current height divided by this value.
     */
    int ROW_NUMBER = 2;
    Context context;
    GridView gridView;
    BaseAppliance model;
    /**
     * Group keys such as "XA" or "XG", in insertion order, each mapped to a sub-map. This class
     * only tests which sub-keys exist (for example "XD01" or "XG05") and how many there are; it
     * never reads the sub-map values.
     */
    LinkedHashMap<String, LinkedHashMap<String, String>> list;

    public WasherFunctionAdapter(Context context, GridView gridView, BaseAppliance model, LinkedHashMap<String, LinkedHashMap<String, String>> list) {
        this.context = context;
        this.gridView = gridView;
        this.model = model;
        this.list = list;
    }

    @Override
    public int getCount() {
        // One cell per group key.
        return list.size();
    }

    @Override
    public String getItem(int i) {
        // Copies the ordered key set to an array on every call, so position i is the i-th inserted
        // key. An index outside 0..size-1 throws ArrayIndexOutOfBoundsException.
        return list.keySet().toArray()[i].toString();
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id; the keys themselves are not stable numeric ids.
        return i;
    }

    /**
     * Lookup tables indexed directly by raw model codes. In most tables index 0 is the not-set
     * label. Codes past the end of a table throw, and the try blocks in getView catch that and
     * show a fallback label.
     */
    String[] CIMOption = {"未设置", "省时", "标准", "强力"};
    String[] RollingTemperature = {"未设置", "冷水", "30℃", "40℃", "60℃", "96℃"};
    /**
     * The CIM model indexes this table with dryParameter - 1 and the DD model with dryParameter
     * directly. Both code 2 on CIM and code 1 on DD give " 标准烘干". Every entry starts with a space
     * so it can be appended after other feature words.
     */
    String[] RollingDry = {"", " 标准烘干", " 定时烘干", " 定时烘干", " 定时烘干", " 定时烘干", " 定时烘干", " 熨烫烘干", " 低温烘干", "", " 高温烘干"};
    String[] WasherAppointment = {"无预约", "1小时", "2小时", "3小时", "4小时", "5小时", "6小时", "7小时", "8小时", "9小时", "10小时", "11小时", "12小时", "13小时", "14小时", "15小时", "16小时", "17小时", "18小时", "19小时", "20小时", "21小时", "22小时", "23小时", "24小时"};
    String[] CIMProgram = {"未设置", "标准洗", "混合洗", "大件洗", "童衣洗", "羽绒服", "精细织物", "除螨", "漂洗+脱水", "单脱水", "筒清洁", "羊毛洗", "运动衣", "快洗42", "快洗15", "单烘干", "洗烘60"};
    String[] DDProgram = {"未设置", "除螨", "精细织物", "羽绒服", "童衣洗", "大件洗", "混合洗", "标准洗", "快洗15", "快洗42", "运动衣", "羊毛洗", "筒清洁", "单脱水", "漂洗+脱水", "节能洗", "单烘干", "洗烘60"};
    /**
     * Unlike the other tables, the not-set label sits at index 8, not 0.
     */
    String[] PulsatorProgram = {"标准", "浸泡", "羊毛", "经济", "内衣", "轻柔", "牛仔", "速洗", "未设置", "大物", "快速", "洁桶", "风干", "家纺"};
    String[] PulsatorProcess = {"未设置", "洗漂脱", "洗", "洗漂", "漂脱", "脱", "浸洗漂脱", "漂"};
    /**
     * DDRpm has 8 entries and CIMRpm has 7. The same speed code can therefore map to a different
     * label on each model.
     */
    String[] DDRpm = {"未设置", "免脱水", "400", "600", "800", "1000", "1200", "1400"};
    String[] CIMRpm = {"未设置", "免脱水", "400", "800", "1000", "1200", "1400"};
    String[] WaterLevel = {"未设置", "1档", "2档", "3档", "4档", "5档", "6档", "7档", "8档", "9档", "10档"};
    String[] WaterSpeed = {"弱", "中", "强"};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The key at this position chooses which setting the cell shows. It also chooses the view
        // id.
        String key = getItem(position);
        View view = null;
        ViewHolder holder = null;
        // Inflates a new cell only when the grid offers no recycled view. A recycled view already
        // carries its ViewHolder in its tag. Because views are reused, each branch must set every
        // property it relies on, including the text size.
        if (convertView == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_washer_function, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // rolling washers (CIM / DD)
        if (model.getType() == 22) {
            if (key.equals("XA")) {
                // Each key gives the cell a fixed view id, so cells for different settings are
                // told apart by id even though positions depend on map order.
                view.setId(R.id.program_layout);
                holder.titleText.setText("洗涤程序");
                if (model instanceof RollingWasherCIM) {
                    try {
                        // CIM program label from settingProgram. The small 14sp size is used for
                        // codes 6 ("精细织物") and 8 ("漂洗+脱水"), the two longer labels. All other codes
                        // use 20sp.
                        holder.valueText.setText(CIMProgram[getCIMModel().settingProgram]);
                        if (getCIMModel().settingProgram == 6 || getCIMModel().settingProgram == 8) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        } else {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        }
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        e.printStackTrace();
                    }
                } else if (model instanceof RollingWasherDD) {
                    try {
                        // DD reads its program from washMode with a different table order. The
                        // long labels "精细织物" and "漂洗+脱水" sit at 2 and 14, so those codes get 14sp.
                        holder.valueText.setText(DDProgram[getDDModel().washMode]);
                        if (getDDModel().washMode == 2 || getDDModel().washMode == 14) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        } else {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        }
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("XB")) {
                view.setId(R.id.option_layout);
                holder.titleText.setText("洗涤选项");
                if (model instanceof RollingWasherCIM) {
                    // Option is unavailable for CIM programs 8, 9 and 15, whose table labels are
                    // rinse+spin, spin only and dry only.
                    if (getCIMModel().settingProgram == 8 || getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                        holder.valueText.setText("不可用");
                    } else {
                        try {
                            holder.valueText.setText(CIMOption[getCIMModel().washOption]);
                        } catch (Exception e) {
                            holder.valueText.setText("未设置");
                            e.printStackTrace();
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    // DD uses the matching programs in its own order: 13 spin only, 14 rinse+spin,
                    // 16 dry only.
                    if (getDDModel().washMode == 13 || getDDModel().washMode == 14 || getDDModel().washMode == 16) {
                        holder.valueText.setText("不可用");
                    } else {
                        // DD keeps the option as three booleans instead of a code. The first true
                        // one, checked in this order, wins.
                        if (getDDModel().washingTimeSaving) {
                            holder.valueText.setText("省时");
                        } else if (getDDModel().washNormal) {
                            holder.valueText.setText("标准");
                        } else if (getDDModel().washStrong) {
                            holder.valueText.setText("强力");
                        } else {
                            holder.valueText.setText("未设置");
                        }
                    }
                }
            } else if (key.equals("XC")) {
                view.setId(R.id.temperature_layout);
                holder.titleText.setText("温度");
                if (model instanceof RollingWasherCIM) {
                    // Temperature is disabled for the same programs as the wash option, 8, 9 and
                    // 15 on CIM. It is read from a different field on each model but through the
                    // shared RollingTemperature table.
                    if (getCIMModel().settingProgram == 8 || getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                        holder.valueText.setText("不可用");
                    } else {
                        try {
                            holder.valueText.setText(RollingTemperature[getCIMModel().temperature]);
                        } catch (Exception e) {
                            holder.valueText.setText("未设置");
                            e.printStackTrace();
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (getDDModel().washMode == 13 || getDDModel().washMode == 14 || getDDModel().washMode == 16) {
                        holder.valueText.setText("不可用");
                    } else {
                        try {
                            holder.valueText.setText(RollingTemperature[getDDModel().heatTemperature]);
                        } catch (Exception e) {
                            holder.valueText.setText("未设置");
                            e.printStackTrace();
                        }
                    }
                }
            } else if (key.equals("XD")) {
                view.setId(R.id.count_layout);
                holder.titleText.setText("漂洗次数");
                // The sub-key "XD01" selects the rule set for disabling the rinse count. With it,
                // CIM blocks programs 9 and 15 and DD blocks 13 and 16. Without it, program 10 on
                // CIM and 12 on DD ("筒清洁" in each table) are blocked as well.
                if (list.get(key).containsKey("XD01")) {
                    if (model instanceof RollingWasherCIM) {
                        if (getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 15) {
                            holder.valueText.setText("不可用");
                        } else {
                            // A count of zero shows the not-set label. Any other count is printed
                            // as a number followed by "次", for example 3 gives "3次".
                            if (getCIMModel().allRinseCount == 0) {
                                holder.valueText.setText("未设置");
                            } else {
                                holder.valueText.setText(getCIMModel().allRinseCount + "次");
                            }
                        }
                    } else if (model instanceof RollingWasherDD) {
                        if (getDDModel().washMode == 13 || getDDModel().washMode == 16) {
                            holder.valueText.setText("不可用");
                        } else {
                            if (getDDModel().rinseCount == 0) {
                                holder.valueText.setText("未设置");
                            } else {
                                holder.valueText.setText(getDDModel().rinseCount + "次");
                            }
                        }
                    }
                } else {
                    if (model instanceof RollingWasherCIM) {
                        if (getCIMModel().settingProgram == 9 || getCIMModel().settingProgram == 10 || getCIMModel().settingProgram == 15) {
                            holder.valueText.setText("不可用");
                        } else {
                            if (getCIMModel().allRinseCount == 0) {
                                holder.valueText.setText("未设置");
                            } else {
                                holder.valueText.setText(getCIMModel().allRinseCount + "次");
                            }
                        }
                    } else if (model instanceof RollingWasherDD) {
                        if (getDDModel().washMode == 12 || getDDModel().washMode == 13 || getDDModel().washMode == 16) {
                            holder.valueText.setText("不可用");
                        } else {
                            if (getDDModel().rinseCount == 0) {
                                holder.valueText.setText("未设置");
                            } else {
                                holder.valueText.setText(getDDModel().rinseCount + "次");
                            }
                        }
                    }
                }
            } else if (key.equals("XE")) {
                view.setId(R.id.rpm_layout);
                holder.titleText.setText("转速");
                if (model instanceof RollingWasherCIM) {
                    try {
                        // When group "XG" holds sub-key "XG05", speed code 15 shows "取消". CIMRpm
                        // has only 7 entries, so code 15 throws here first. The catch block is
                        // where "取消" is actually set in that case.
                        holder.valueText.setText(CIMRpm[getCIMModel().dewateringSpeed]);
                        if (list.containsKey("XG") && list.get("XG").containsKey("XG05")) {
                            if (getCIMModel().dewateringSpeed == 15) {
                                holder.valueText.setText("取消");
                            }
                        }
                    } catch (Exception e) {
                        // Reached for any out-of-range CIM speed. With "XG05" present, only code
                        // 15 gets a label here; other codes leave the view's current text. Without
                        // "XG05", the not-set label is shown.
                        if (list.containsKey("XG") && list.get("XG").containsKey("XG05")) {
                            if (getCIMModel().dewateringSpeed == 15) {
                                holder.valueText.setText("取消");
                            }
                        } else {
                            holder.valueText.setText("未设置");
                        }
                        e.printStackTrace();
                    }
                } else if (model instanceof RollingWasherDD) {
                    try {
                        holder.valueText.setText(DDRpm[getDDModel().dewateringSpeed]);
                        if (list.containsKey("XG") && list.get("XG").containsKey("XG05")) {
                            // On DD, code 0 (the table's not-set entry) is shown as "取消" when
                            // "XG05" is present.
                            if (getDDModel().dewateringSpeed == 0) {
                                holder.valueText.setText("取消");
                            }
                        }
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("XF")) {
                view.setId(R.id.appointment_layout);
                holder.titleText.setText("预约");
                if (model instanceof RollingWasherCIM) {
                    // Appointment is blocked for the drum-clean program, 10 on CIM and 12 on DD.
                    // Otherwise appointHour indexes the table directly, where 0 means no
                    // appointment and N means N hours. A code past 24 falls back to no
                    // appointment.
                    if (getCIMModel().settingProgram == 10) {
                        holder.valueText.setText("不可用");
                    } else {
                        try {
                            holder.valueText.setText(WasherAppointment[getCIMModel().appointHour]);
                        } catch (Exception e) {
                            holder.valueText.setText("无预约");
                            e.printStackTrace();
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    if (getDDModel().washMode == 12) {
                        holder.valueText.setText("不可用");
                    } else {
                        try {
                            holder.valueText.setText(WasherAppointment[getDDModel().appointHour]);
                        } catch (Exception e) {
                            holder.valueText.setText("无预约");
                            e.printStackTrace();
                        }
                    }
                }
            } else if (key.equals("XG")) {
                view.setId(R.id.attach_layout);
                holder.titleText.setText("附加功能");
                if (model instanceof RollingWasherCIM) {
                    // Resets to 20sp first, because a recycled cell may still be at 14sp from
                    // earlier text.
                    holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // On CIM, value 2 means a feature is on, and dry codes from 2 upward add a dry
                    // mode. The text is only composed when at least one of these applies.
                    if (getCIMModel().preWash == 2 || getCIMModel().immersionStatus == 2 || getCIMModel().wrinkleStatus == 2 || getCIMModel().dryParameter >= 2) {
                        String text = "";
                        holder.valueText.setText("");
                        // Features are concatenated with a leading space each. Preset "预洗" has
                        // none. The single leading space left when prewash is off is stripped
                        // below. Example: prewash off, immersion on, dryParameter 2 gives " 浸泡
                        // 标准烘干", which becomes "浸泡 标准烘干".
                        if (getCIMModel().preWash == 2) {
                            text = "预洗";
                        }
                        if (getCIMModel().immersionStatus == 2) {
                            text = text + " 浸泡";
                        }
                        if (getCIMModel().wrinkleStatus == 2) {
                            text = text + " 防皱";
                        }
                        try {
                            // An out-of-range dry code is logged and adds nothing, so the other
                            // feature words still show.
                            text = text + RollingDry[getCIMModel().dryParameter - 1];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Checking for an empty string first keeps substring(0, 1) from throwing
                        // when no word was added.
                        if (!text.equals("") && text.substring(0, 1).equals(" ")) {
                            text = text.substring(1, text.length());
                        }
                        // Text longer than 3 characters, such as "预洗 浸泡" (5), drops to 14sp. A
                        // lone "预洗" stays at 20sp.
                        if (text.length() > 3) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                        holder.valueText.setText(text);
                    } else {
                        holder.valueText.setText("未设置");
                    }
                    // "XG05" again picks the rule set. With it, only program 10 blocks extra
                    // functions. Without it, programs 10, 15 and 16 do. The size is reset to 20sp
                    // because the composed text may have shrunk it.
                    if (list.get(key).containsKey("XG05")) {
                        if (getCIMModel().settingProgram == 10) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            holder.valueText.setText("不可用");
                        }
                    } else {
                        if (getCIMModel().settingProgram == 10 || getCIMModel().settingProgram == 15 || getCIMModel().settingProgram == 16) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            holder.valueText.setText("不可用");
                        }
                    }
                } else if (model instanceof RollingWasherDD) {
                    holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                    // DD stores prewash, immersion and anti-wrinkle as booleans. Any nonzero
                    // dryParameter counts as a dry mode and indexes RollingDry without the -1
                    // offset used for CIM.
                    if (getDDModel().preWash || getDDModel().immersionMode || getDDModel().wrinkleMode || getDDModel().dryParameter != 0) {
                        String text = "";
                        holder.valueText.setText("");
                        if (getDDModel().preWash) {
                            text = "预洗";
                        }
                        if (getDDModel().immersionMode) {
                            text = text + " 浸泡";
                        }
                        if (getDDModel().wrinkleMode) {
                            text = text + " 防皱";
                        }
                        try {
                            text = text + RollingDry[getDDModel().dryParameter];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (!text.equals("") && text.substring(0, 1).equals(" ")) {
                            text = text.substring(1, text.length());
                        }
                        if (text.length() > 3) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                        }
                        holder.valueText.setText(text);
                    } else {
                        holder.valueText.setText("未设置");
                    }
                    // DD mirror of the CIM rule: with "XG05" only program 12 is blocked, otherwise
                    // 12, 16 and 17.
                    if (list.get(key).containsKey("XG05")) {
                        if (getDDModel().washMode == 12) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            holder.valueText.setText("不可用");
                        }
                    } else {
                        if (getDDModel().washMode == 12 || getDDModel().washMode == 16 || getDDModel().washMode == 17) {
                            holder.valueText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                            holder.valueText.setText("不可用");
                        }
                    }
                }
            } else if (key.equals("XH")) {
                view.setId(R.id.sound_layout);
                holder.titleText.setText("声音");
                if (model instanceof RollingWasherCIM) {
                    // CIM silence codes: 0 shows not set, 1 on, 2 off. Other codes set no text in
                    // this branch.
                    if (getCIMModel().silence == 0) {
                        holder.valueText.setText("未设置");
                    } else if (getCIMModel().silence == 1) {
                        holder.valueText.setText("开");
                    } else if (getCIMModel().silence == 2) {
                        holder.valueText.setText("关");
                    }
                } else if (model instanceof RollingWasherDD) {
                    // DD keeps a single voiceOff flag, so its cell always shows on or off and
                    // never not set.
                    if (getDDModel().voiceOff) {
                        holder.valueText.setText("关");
                    } else {
                        holder.valueText.setText("开");
                    }
                }
            } else {
                // A key without a branch still gets a cell, showing the raw key and an
                // unknown-option label.
                holder.titleText.setText(key);
                holder.valueText.setText("未知选项");
            }
        // pulsator washer
        } else if (model.getType() == 25) {
            if (key.equals("XA")) {
                view.setId(R.id.program_layout);
                holder.titleText.setText("洗涤程序");
                try {
                    // The pulsator branches cast to PulsatorWasher on the strength of the type
                    // code alone, without an instanceof check.
                    holder.valueText.setText(PulsatorProgram[getPulsatorModel().washMode]);
                } catch (Exception e) {
                    holder.valueText.setText("未设置");
                    e.printStackTrace();
                }
            } else if (key.equals("XO")) {
                view.setId(R.id.process_layout);
                holder.titleText.setText("过程");
                // A process group with exactly one sub-key shows the washStep label from
                // PulsatorProcess. Any other sub-key count switches to listing the phases that
                // still have time or count remaining.
                if (list.get(key).size() == 1) {
                    try {
                        holder.valueText.setText(PulsatorProcess[getPulsatorModel().washStep]);
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        e.printStackTrace();
                    }
                } else {
                    // All four remainders at zero show the not-set label. Otherwise each nonzero
                    // remainder adds its phase word. Example: wash and spin pending gives "洗 脱"
                    // after the leading space is stripped.
                    if (getPulsatorModel().immersionLeftTime == 0 && getPulsatorModel().washLeftTime == 0 && getPulsatorModel().rinseLeftCount == 0 && getPulsatorModel().dryLeftTime == 0) {
                        holder.valueText.setText("未设置");
                    } else {
                        String text = "";
                        holder.valueText.setText("");
                        if (getPulsatorModel().immersionLeftTime != 0) {
                            text = "浸";
                        }
                        if (getPulsatorModel().washLeftTime != 0) {
                            text = text + " 洗";
                        }
                        if (getPulsatorModel().rinseLeftCount != 0) {
                            text = text + " 漂";
                        }
                        if (getPulsatorModel().dryLeftTime != 0) {
                            text = text + " 脱";
                        }
                        if (!text.equals("") && text.substring(0, 1).equals(" ")) {
                            text = text.substring(1, text.length());
                        }
                        holder.valueText.setText(text);
                    }
                }
            } else if (key.equals("XG")) {
                view.setId(R.id.function_layout);
                holder.titleText.setText("功能");
                // Wind-dry takes precedence over water retention, which takes precedence over
                // washMode 8.
                if (getPulsatorModel().windDry) {
                    holder.valueText.setText("风干");
                } else if (getPulsatorModel().leaveWater) {
                    holder.valueText.setText("留水");
                } else if (getPulsatorModel().washMode == 8) {
                    holder.valueText.setText("自洁");
                } else {
                    holder.valueText.setText("未设置");
                }
            } else if (key.equals("XP")) {
                view.setId(R.id.water_level_layout);
                holder.titleText.setText("水位");
                // Water level is unavailable only in single-sub-key process mode with washStep 5,
                // whose PulsatorProcess label is "脱" (spin).
                if (list.containsKey("XO") && list.get("XO").size() == 1 && getPulsatorModel().washStep == 5) {
                    holder.valueText.setText("不可用");
                } else {
                    try {
                        // Fuzzy weighing, or curProgress 2, shows the automatic label in place of
                        // a table lookup.
                        if (getPulsatorModel().fuzzyWeighing || getPulsatorModel().curProgress == 2) {
                            holder.valueText.setText("智能");
                        } else {
                            holder.valueText.setText(WaterLevel[getPulsatorModel().waterLevel]);
                        }
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        e.printStackTrace();
                    }
                }
            } else if (key.equals("XF")) {
                view.setId(R.id.appointment_layout);
                holder.titleText.setText("预约");
                try {
                    holder.valueText.setText(WasherAppointment[getPulsatorModel().appointTime]);
                } catch (Exception e) {
                    holder.valueText.setText("无预约");
                    e.printStackTrace();
                }
            } else if (key.equals("XQ")) {
                view.setId(R.id.flow_layout);
                holder.titleText.setText("水流");
                // Water flow is unavailable for wash modes 2 and 8. Otherwise waterSpeed 0..2 maps
                // to the three strength labels.
                if (getPulsatorModel().washMode == 2 || getPulsatorModel().washMode == 8) {
                    holder.valueText.setText("不可用");
                } else {
                    try {
                        holder.valueText.setText(WaterSpeed[getPulsatorModel().waterSpeed]);
                    } catch (Exception e) {
                        holder.valueText.setText("未设置");
                        e.printStackTrace();
                    }
                }
            } else {
                holder.titleText.setText(key);
                holder.valueText.setText("未知选项");
            }
        }
        // Height is recomputed on every call from the grid's current height. For example, a 600 px
        // grid gives 300 px cells. Width fills the column.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridView.getHeight() / ROW_NUMBER));
        return view;
    }

    /**
     * Holds the two text views of a cell. The fields are annotated for xUtils view injection
     * against the view passed to the base constructor, and nothing here assigns them directly.
     */
    final class ViewHolder extends BaseViewHolder {
        @ViewInject(R.id.title_text)
        TextView titleText;
        @ViewInject(R.id.value_text)
        TextView valueText;

        public ViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Replaces the shared model and redraws every cell. The key map stays the same, so the cell
     * count and order do not change.
     */
    public void notify(BaseAppliance model) {
        this.model = model;
        notifyDataSetChanged();
    }

    /**
     * Plain cast of the shared model. It throws ClassCastException if the model is a different
     * type, which is why the rolling branches check instanceof before calling these.
     */
    private RollingWasherCIM getCIMModel() {
        return (RollingWasherCIM) model;
    }

    private RollingWasherDD getDDModel() {
        return (RollingWasherDD) model;
    }

    private PulsatorWasher getPulsatorModel() {
        return (PulsatorWasher) model;
    }
}
