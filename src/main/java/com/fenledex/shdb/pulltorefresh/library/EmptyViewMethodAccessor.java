package com.fenledex.shdb.pulltorefresh.library;

import android.view.View;

/**
 * Allows an AdapterView to have a more generic method to 'setEmptyView'. Should
 * only be needed when an AdapterView sub-class does has not implemented a way
 * to set it's empty view.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * @param newEmptyView - Empty View to be used
	 */
	void setEmptyView(View newEmptyView);

	/**
	 * @param newEmptyView - Empty View to be used
	 */
	void setEmptyViewInternal(View newEmptyView);

}
