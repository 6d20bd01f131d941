/*
 * Lets a view say whether it can scroll a given amount on either axis.
 */
package com.google.android.apps.reader.widget;

interface ScrollableView {

    boolean isHorizontallyScrollable(int amount);

    boolean isVerticallyScrollable(int amount);

}
