/*
 * A widget model that owns child models and places their native widgets in its viewGroup. creatUi
 * makes one vertical LinearLayout serve as both its own widget and that group. Children join
 * through add, which sets their parent; render then uses the parent's createLayoutParams and
 * viewGroup.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;

import java.util.ArrayList;

/**
 * 容器组件：子组件的原生控件放入 viewGroup，默认为纵向排列
 */
public abstract class BaseContainerUIModel extends BaseWidgetModel {
	private static final long serialVersionUID = 1L;

	private ArrayList<BaseWidgetModel> children = new ArrayList<BaseWidgetModel>();
	private transient ViewGroup viewGroup;

	public BaseContainerUIModel(BaseActivity context) {
		super(context);
	}

	@Override
	public void creatUi() {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		setNativeWidget(layout);
		setViewGroup(layout);
	}

	/**
	 * 按组件描述创建子组件，加入并渲染
	 */
	public void add(String param) {
		// The child is added before render, because render places it only once its parent is set.
		BaseWidgetModel bm = (BaseWidgetModel) context.createUIModel(JSONObject.parseObject(param), null);
		add(bm);
		bm.render();
	}

	public void add(BaseWidgetModel bm) {
		children.add(bm);
		bm.setParent(this);
	}

	public void remove(String index) {
		// index is a decimal position in children, e.g. "0" for the first child. A non-numeric
		// string or an out-of-range position throws.
		BaseWidgetModel bm = children.remove(Integer.parseInt(index));
		if (viewGroup != null) {
			viewGroup.removeView(bm.getNativeWidget());
		}
	}

	public void removeAll() {
		children.clear();
		if (viewGroup != null) {
			viewGroup.removeAllViews();
		}
	}

	public ArrayList<BaseWidgetModel> getChildren() {
		return children;
	}

	public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel bm) {
		// Children fill the width and wrap their height; subclasses override this for other
		// layouts.
		return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	public ViewGroup getViewGroup() {
		return viewGroup;
	}

	public void setViewGroup(ViewGroup viewGroup) {
		this.viewGroup = viewGroup;
	}
}
