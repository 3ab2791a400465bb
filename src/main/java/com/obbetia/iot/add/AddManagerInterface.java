package com.obbetia.iot.add;

import android.support.annotation.Keep;

import com.obbetia.core.AddListType;
import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;
import com.obbetia.core.WiFiPassword;

import java.util.List;

/**
 * IProduct功能增加的管理类。用于广播发现新设备、新设备联网以及添加设备到本地搜索不到的表。
 */
@Keep
public interface AddManagerInterface extends ListenerManagerInf<AddManagerListener> {
    /**
     * 离线添加一个可用设备，这个设备需要先联网
     *
     * @param device 设备对象
     * @return 设备添加成功返回true,否则返回false
     */
    @Keep
    boolean addAvailable(DeviceInf device);

    /**
     * 告诉联网过程将哪个设备ID视为正常设备（即局域网UDP可发现的设备）
     *
     * @param deviceUId 设备UID
     * @return 设备添加成功返回true，否则返回false
     */
    @Keep
    boolean addIgnore(String deviceUId);

    /**
     * 和#addIgnore类似，不过参数是列表
     *
     * @return 如果设备添加成功返回true，否则返回false
     * @see #addIgnore
     */
    @Keep
    boolean addIgnoreList(List<String> deviceUIds);

    /**
     * 清除不需要再联网的设备
     *
     * @return 清除成功返回true，否则返回false
     */
    @Keep
    boolean clearIgnoreList();

    /**
     * 获取不需要联网的列表
     *
     * @return 返回设备
     */
    @Keep
    List<String> getIgnoreList();

    /**
     * 获取联网的设备列表
     *
     * @param type 连网列表类型
     * @return 根据type返回不同的列表
     */
    @Keep
    List<DeviceInf> getDeviceList(AddListType type);

    /**
     * 设置手动联网时，用到的WiFi信息
     *
     * @param info WiFi信息
     */
    @Keep
    void setWiFiPassword(WiFiPassword info);

    /**
     * 配网，如果你是被动发现，手动联网调用该方法
     *
     * @param deviceInf 待联网设备，如果没有，联网将失败
     */
    @Keep
    void config(DeviceInf deviceInf);

    /**
     * 获取保存了密码的WiFi列表
     *
     * @return WiFi列表
     */
    @Keep
    List<WiFiPassword> getSavedWiFiList();

    /**
     * 刷新列表
     */
    @Keep
    void refresh();

    /**
     * 扫描到TV设备发出扫描二维码时
     *
     * @param result 扫描到的二维码对应的原始字符串
     * @return 如果是对应的码则处理，否则返回false
     */
    @Keep
    boolean requireAddScanCode(String result);

    /**
     * 是否需要自动接管联网，如果是则内部会被调用config
     *
     * @return 返回是否需要接管
     */
    @Keep
    boolean isAutoConfig();

    /**
     * 一次性将所有可添加的设备添加
     */
    @Keep
    void addAllAvailable();

    /**
     * 添加一个设备列表，该列表上的每一个设备将被单独发起添加操作。
     *
     * @param collector 添加结果收集器
     * @return 如果所有设备都被处理，返回true，否则返回false
     */
    @Keep
    boolean addAvailableList(ScanResultCollector collector);
}
