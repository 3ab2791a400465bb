/*
 * Callbacks for the Wi-Fi connection outcome and for refreshed lists of scanned SSIDs.
 */
package com.obbetia.smartconfig;

import java.util.List;

public interface ConfigListener {
	void onConnectSuccess();
	void onConnectFailure();
	void onSsidListUpdate(List<String> ssidList);
}
