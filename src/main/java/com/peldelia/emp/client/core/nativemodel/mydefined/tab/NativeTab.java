/*
 * A tab container. creatUi builds the vertical content layout, then a row of equally wide titles
 * from the items property. Selection is shown by background colour. Pages added later through add
 * are rendered into the same layout, so they appear under the title row.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.tab;

import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;

/**
 * 标签页容器：顶部一行标签项（属性 items 为标题数组），下方为每项对应的页面，选中的标签项高亮
 */
public class NativeTab extends BaseContainerUIModel {
	private static final long serialVersionUID = 1L;
	private static final int SELECTED_COLOR = Color.rgb(0x21, 0x96, 0xF3);
	private static final int NORMAL_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);

	private transient LinearLayout itemBar;

	public NativeTab(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		super.creatUi();
		LinearLayout content = (LinearLayout) getNativeWidget();
		itemBar = new LinearLayout(context);
		// items is read through getFinalProperty, so it may be a language key whose value is the
		// JSON array. An absent property gives no titles.
		JSONArray items = JSONArray.parseArray(getFinalProperty("items"));
		for (int i = 0; items != null && i < items.size(); i++) {
			TextView item = new TextView(context);
			item.setText(items.getString(i));
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.BLACK);
			// Width 0 with weight 1 gives each title an equal share of the row.
			itemBar.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			setItemSelected(i, i == 0);
		}
		content.addView(itemBar);
	}

	/**
	 * 将选中状态从标签项 oldIndex 移到 newIndex
	 */
	public void switchItem(int oldIndex, int newIndex) {
		setItemSelected(oldIndex, false);
		setItemSelected(newIndex, true);
	}

	private void setItemSelected(int index, boolean selected) {
		// Out-of-range indices are ignored, so switchItem(-1, 0) just selects the first item.
		if (index >= 0 && index < itemBar.getChildCount()) {
			itemBar.getChildAt(index).setSelected(selected);
			itemBar.getChildAt(index).setBackgroundColor(selected ? SELECTED_COLOR : NORMAL_COLOR);
		}
	}
}
