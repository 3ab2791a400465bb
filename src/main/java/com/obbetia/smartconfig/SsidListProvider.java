/*
 * Interface extending ConfigController with one method that returns SSID strings, given a refresh
 * flag.
 */
package com.obbetia.smartconfig;

import java.util.List;

public interface SsidListProvider extends ConfigController{
	List<String> listSsids(boolean forceRefresh);
}
