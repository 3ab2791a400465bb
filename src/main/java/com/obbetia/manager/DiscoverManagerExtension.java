/*
 * Discovery interface given as a separate type; it adds no methods of its own.
 */
package com.obbetia.manager;

import com.obbetia.discover.DiscoverManagerInterface;

public interface DiscoverManagerExtension extends DiscoverManagerInterface {

}
