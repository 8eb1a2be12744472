/*
 * Declares one callback, which receives a SwipeMenu instance.
 */
package com.allavel.view.swipemenulistview;

/**
 * SwipeMenu creator.
 * 
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);

}
