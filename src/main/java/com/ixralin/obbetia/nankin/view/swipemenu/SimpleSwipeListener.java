package com.ixralin.obbetia.nankin.view.swipemenu;

/**
 * Listener of a SwipeLayout; override the events wanted.
 */
public class SimpleSwipeListener {

    // 菜单已完全打开
    public void onOpen(SwipeLayout layout) {
    }

    // 菜单已完全关闭
    public void onClose(SwipeLayout layout) {
    }
}
