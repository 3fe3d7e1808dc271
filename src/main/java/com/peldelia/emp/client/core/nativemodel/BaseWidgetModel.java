/*
 * A widget model's life runs in this order: the activity constructs it, setProperties stores the
 * page's JSON, creatUi builds nativeWidget, and render puts that widget into the parent container.
 * Properties stay JSON values that are read on demand. getFinalProperty swaps language keys for
 * the current app's values.
 */
package com.peldelia.emp.client.core.nativemodel;

import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.manager.AppManager;
import com.peldelia.emp.client.manager.ValuesManager;

import java.io.Serializable;

/**
 * 原生组件模型：页面脚本给出的属性，以及组件对应的原生控件
 */
public abstract class BaseWidgetModel implements Serializable {
	private static final long serialVersionUID = 1L;
	// 国际化属性值的前缀，如 "@language:title"
	private static final String LANGUAGE_PREFIX = "@language:";

	protected BaseActivity context;
	private JSONObject properties = new JSONObject();
	private String modelId;
	/**
	 * This field is not serialized; after deserialization it is null until creatUi runs again.
	 */
	private transient View nativeWidget;
	private BaseContainerUIModel parent;

	public BaseWidgetModel(BaseActivity context) {
		this.context = context;
	}

	/**
	 * 创建原生控件，属性已设置
	 */
	public abstract void creatUi();

	/**
	 * 将控件放入父容器
	 */
	public void render() {
		if (parent != null) {
			ViewGroup.LayoutParams params = parent.createLayoutParams(this);
			ViewGroup group = parent.getViewGroup();
			// With no view group, the parent places the widget itself, so only the layout params
			// are set. With no parent, render does nothing.
			if (group != null) {
				group.addView(nativeWidget, params);
			} else {
				nativeWidget.setLayoutParams(params);
			}
		}
	}

	public void setProperties(JSONObject properties) {
		this.properties = properties;
		this.modelId = properties.getString("modelId");
	}

	public String getProperty(String name) {
		return properties.getString(name);
	}

	/**
	 * 属性值，以 @language: 开头时取当前语言包中的值
	 */
	public String getFinalProperty(String name) {
		String value = getProperty(name);
		if (value != null && value.startsWith(LANGUAGE_PREFIX)) {
			// The whole value, prefix included, is the lookup key: "@language:title" is passed as
			// it is.
			return ValuesManager.getLanguageValue(AppManager.getCurrentAppId(), value);
		}
		return value;
	}

	public View getNativeWidget() {
		return nativeWidget;
	}

	public void setNativeWidget(View nativeWidget) {
		this.nativeWidget = nativeWidget;
	}

	public String getModelId() {
		return modelId;
	}

	public BaseActivity getContext() {
		return context;
	}

	public String getTag() {
		return getProperty("tag");
	}

	public BaseContainerUIModel getParent() {
		return parent;
	}

	/**
	 * This is package-private; add in BaseContainerUIModel sets it.
	 */
	void setParent(BaseContainerUIModel parent) {
		this.parent = parent;
	}
}
