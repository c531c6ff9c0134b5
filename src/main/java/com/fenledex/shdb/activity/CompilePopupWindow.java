/*
 * Lets the user pick a region in three taps from the built-in table: province, then city, then
 * district. onCreate builds a bare list and calls showLevel, which fills the adapter from chosen.
 * Each onItemClick appends the tapped name to chosen. It then either lists the next level or, on
 * the third pick, stores the joined result and closes.
 */
package com.fenledex.shdb.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fenledex.shdb.interf.CongfigName;
import com.fenledex.shdb.util.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择地区：依次选省、市、区，结果以"省,市,区"存入 CITY_DATA 后关闭
 */
public class CompilePopupWindow extends Activity implements AdapterView.OnItemClickListener {
	/** 内置地区表，每项为"省,市,区" */
	private static final String[] REGIONS = { "北京市,北京市,东城区", "北京市,北京市,朝阳区",
			"北京市,北京市,海淀区", "上海市,上海市,黄浦区", "上海市,上海市,浦东新区",
			"广东省,广州市,天河区", "广东省,广州市,越秀区", "广东省,深圳市,福田区",
			"广东省,深圳市,南山区", "浙江省,杭州市,西湖区", "浙江省,杭州市,上城区" };
	/** 已选的省、市 */
	private final List<String> chosen = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ListView listView = new ListView(this);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		setContentView(listView);
		showLevel();
	}

	/**
	 * 列出已选部分之下的下一级地区
	 */
	private void showLevel() {
		// The trailing comma stops a name from matching a longer one that begins the same way:
		// with chosen = [广东省] the prefix is "广东省,". With nothing chosen, every region starts with
		// the prefix.
		String prefix = chosen.isEmpty() ? "" : TextUtils.join(",", chosen) + ",";
		adapter.clear();
		for (String region : REGIONS) {
			if (region.startsWith(prefix)) {
				// The field at index chosen.size() is the next level; with one pick, index 1 gives
				// the city. The getPosition check skips names already listed, since many regions
				// share a province or a city.
				String name = region.split(",")[chosen.size()];
				if (adapter.getPosition(name) < 0)
					adapter.add(name);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		chosen.add(adapter.getItem(position));
		if (chosen.size() == 3) {
			ConfigUtils.put(CongfigName.CITY_DATA, TextUtils.join(",", chosen));
			finish();
		} else {
			showLevel();
		}
	}
}
