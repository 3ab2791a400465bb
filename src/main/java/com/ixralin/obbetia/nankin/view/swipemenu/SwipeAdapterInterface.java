/*
 * Lets an adapter report which swipe layout resource id each list position uses.
 */
package com.ixralin.obbetia.nankin.view.swipemenu;

public interface SwipeAdapterInterface {
    public int getSwipeLayoutResourceId(int position);
}
