// Stand-in for SwipeMenuListView's SwipeMenuCreator (UI library not served by the registry, not rebuilt): fills the menu revealed by swiping a row.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
