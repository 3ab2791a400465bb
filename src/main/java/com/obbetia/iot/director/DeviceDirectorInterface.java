/*
 * Contract met by DeviceDirector: get or create per-device state, report connection and online
 * status, and send whole states, field maps or query frames. Listener registration is inherited.
 */
package com.obbetia.iot.director;

import com.obbetia.core.DeviceInf;
import com.obbetia.core.ListenerManagerInf;
import com.obbetia.iot.state.DeviceState;

import java.util.Map;

public interface DeviceDirectorInterface extends ListenerManagerInf<DeviceDirectorListener> {
    DeviceState getDeviceStatus(String deviceUid);

    DeviceState getOrCreateStatus(DeviceInf device);

    boolean isOnline(String deviceUid);

    void connect(DeviceInf device);
    public boolean isConnected(String deviceUid);

    boolean send(DeviceInf device, DeviceState state);

    boolean query(DeviceInf device);

    boolean send(DeviceInf device, Map<String, Object> data);
}
