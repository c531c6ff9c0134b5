/*
 * Drives the shipping-address screens end to end and checks the rows the server keeps after each
 * step. The first test logs in and opens the list. Its title button leads to the editor hosted by
 * CommonActivity, where the fields are filled, the region picker is walked through three levels
 * and the address is saved. The list is then reopened twice, to edit and then to delete its one
 * address. Each screen is built from the intent the previous click started. The second test checks
 * that the editor's checks fire in turn (name, phone, region), each as a dialog, and that the
 * server never receives an address.
 */
package com.fenledex.shdb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fenledex.shdb.R;
import com.fenledex.shdb.ServerTestBase;
import com.fenledex.shdb.global.CommonActivity;
import com.fenledex.shdb.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

/**
 * Shipping addresses (job 8): listed, added with a region from the picker, edited and deleted, against a
 * stand-in of their own.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressTest extends ServerTestBase {
	private static final String PHONE = "13800138000";

	@Test
	public void addressIsAddedWithItsRegionEditedAndDeleted() throws Exception {
		logIn(PHONE, "123456");
		ActivityController<MyAddressActivity> mine = Robolectric.buildActivity(MyAddressActivity.class).setup();
		ListView list = ((PullToRefreshListView) mine.get().findViewById(R.id.lv_my_address)).getRefreshableView();
		waitFor(() -> list.getAdapter() != null);
		mine.get().findViewById(R.id.title_right).performClick();

		ActivityController<CommonActivity> add = Robolectric.buildActivity(CommonActivity.class, started()).setup();
		type(add, R.id.et_compile_name, "张三");
		type(add, R.id.et_compile_phone, PHONE);
		type(add, R.id.et_compile_particular_address, "科技园1栋");
		add.get().findViewById(R.id.et_compile_address).performClick();
		CompilePopupWindow regions = Robolectric.buildActivity(CompilePopupWindow.class, started()).setup().get();
		// The picker's list has no id of its own, so it is taken as the first child of the
		// activity's content frame.
		ListView levels = (ListView) ((android.view.ViewGroup) regions.findViewById(android.R.id.content)).getChildAt(0);
		// Each click swaps the next level's names into the same ListView, so the inner loop
		// searches the refreshed rows; after the third level the picker finishes itself, which the
		// next line asserts.
		for (String name : new String[] { "广东省", "深圳市", "南山区" })
			for (int i = 0; i < levels.getCount(); i++)
				if (name.equals(levels.getItemAtPosition(i))) {
					levels.performItemClick(row(levels, i), i, i);
					break;
				}
		assertTrue(regions.isFinishing());
		// The region is read back only after the editor passes through pause and resume, and it is
		// shown joined without separators.
		add.pause().resume();
		assertEquals("广东省深圳市南山区", text(add.get().getWindow().getDecorView(), R.id.et_compile_address));
		add.get().findViewById(R.id.switchview).performClick();
		add.get().findViewById(R.id.bt_add_address).performClick();
		waitFor(add.get()::isFinishing);
		// The server keeps the region as three separate words, though the editor showed them
		// joined into one string.
		assertEquals(Collections.singletonList("1 张三 " + PHONE + " 广东省 深圳市 南山区 科技园1栋 1"), server.shop.addresses(PHONE));

		ActivityController<CommonActivity> edit = openAddress(mine, list);
		assertEquals("编辑收货地址", text(edit.get().getWindow().getDecorView(), R.id.title_middle));
		type(edit, R.id.et_compile_name, "张三丰");
		edit.get().findViewById(R.id.bt_add_address).performClick();
		waitFor(edit.get()::isFinishing);
		assertEquals(Arrays.asList("1 张三丰 " + PHONE + " 广东省 深圳市 南山区 科技园1栋 1"), server.shop.addresses(PHONE));

		ActivityController<CommonActivity> delete = openAddress(mine, list);
		delete.get().findViewById(R.id.title_right).performClick();
		waitFor(delete.get()::isFinishing);
		assertEquals(Collections.emptyList(), server.shop.addresses(PHONE));
	}

	@Test
	public void addressWithoutNameOrWithABadPhoneIsRefusedBeforeAnyRequest() throws Exception {
		logIn("13900139001", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonActivity.class)
				.putExtra(CommonActivity.FRAGMENT_NAME, CompileActivity.class.getName());
		ActivityController<CommonActivity> add = Robolectric.buildActivity(CommonActivity.class, intent).setup();
		View save = add.get().findViewById(R.id.bt_add_address);
		save.performClick();
		assertTrue(dialogShows("收货人姓名不能为空！"));
		type(add, R.id.et_compile_name, "李四");
		// Ten digits, one fewer than PHONE's eleven, so the phone check fails now that the name
		// check passes.
		type(add, R.id.et_compile_phone, "1390013900");
		save.performClick();
		assertTrue(dialogShows("收货人电话输入有误！"));
		type(add, R.id.et_compile_phone, "13900139001");
		save.performClick();
		assertTrue(dialogShows("地区输入不能为空"));
		// Idling gives any stray request time to reach the server before its address list is
		// checked to be empty.
		idleAwhile();
		assertEquals(Collections.emptyList(), server.shop.addresses("13900139001"));
	}

	/** Reloads My addresses (back on it) and opens its only address for editing. */
	private static ActivityController<CommonActivity> openAddress(ActivityController<MyAddressActivity> mine, ListView list) {
		// Pause, stop, restart and resume is the path back from the editor, and it makes the list
		// load again; the single address is expected at position 1 of three rows.
		mine.pause().stop().restart().resume();
		waitFor(() -> list.getCount() == 3 && text(row(list, 1), R.id.tv_address_name).length() > 0);
		assertEquals("广东省深圳市南山区", text(row(list, 1), R.id.tv_address));
		list.performItemClick(row(list, 1), 1, 1);
		return Robolectric.buildActivity(CommonActivity.class, started()).setup();
	}

	/**
	 * setText is called directly, with no key events.
	 */
	private static void type(ActivityController<CommonActivity> host, int id, String text) {
		((EditText) host.get().findViewById(id)).setText(text);
	}
}
