// Stand-in for SwipeListView (com.fortysevendeg.android.swipelistview): a ListView whose rows open to show the view behind.
package com.fortysevendeg.android.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row is a ViewGroup whose last child is the front view, laid over the back view. Opening a row
 * slides its front view aside so the back view shows.
 */
public class SwipeListView extends ListView {
	private final List<View> openedFronts = new ArrayList<View>();

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** With true, a long press on a row opens it. */
	public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
		setOnItemLongClickListener(!swipeOpenOnLongPress ? null : new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View row, int position, long id) {
				if (!(row instanceof ViewGroup) || ((ViewGroup) row).getChildCount() < 2) {
					return false;
				}
				ViewGroup group = (ViewGroup) row;
				// The library takes the front view from its swipeFrontView id and opens rows on a
				// swipe too; here only a long press opens one, moving the last child.
				View front = group.getChildAt(group.getChildCount() - 1);
				front.setTranslationX(-front.getWidth());
				openedFronts.add(front);
				return true;
			}
		});
	}

	/** Closes every opened row. */
	public void closeOpenedItems() {
		for (View front : openedFronts) {
			front.setTranslationX(0);
		}
		openedFronts.clear();
	}
}
