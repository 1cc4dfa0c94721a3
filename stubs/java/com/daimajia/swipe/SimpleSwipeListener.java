// Stand-in for the swipe-row library: a SwipeLayout.SwipeListener whose methods do nothing,
// for callers that override only some of them.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }
}
