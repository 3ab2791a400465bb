/*
 * Runs BroadcastDemo's main and then ScanDemo's main, in that order, each with null arguments.
 */
package com.obbetia.discover.sky;

public class DiscoverDemo {

    public static void main(String[] args) throws Exception{
        BroadcastDemo.main(null);
        ScanDemo.main(null);
    }
}
