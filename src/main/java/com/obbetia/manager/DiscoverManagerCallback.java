/*
 * Callback through which a DiscoverManagerExtension instance is passed to its receiver.
 */
package com.obbetia.manager;

public interface DiscoverManagerCallback {
    void onDiscoverManager(DiscoverManagerExtension ds);
}
