/*
 * Shows a list of page views in a swipeable ViewPager, with a row of dot indicators for the
 * selected page. creatUi must run first because it creates pageLayouts; render then creates list,
 * reads the properties, builds pages through setPages and add, and builds the dots (init) and the
 * adapter (initPage). A page given as JSON either renders a widget at once or becomes a
 * ViewPageLayout placeholder for a URL. loadPage later registers that placeholder in urlPages and
 * fires an "onLoadPage" callback, and addPage puts a rendered widget into it. Page changes update
 * the dots and selectedIndex, then fire "onChange" and, inside a tab, switch the tab item.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.nativemodel.BaseContainerUIModel;
import com.peldelia.emp.client.core.nativemodel.BaseWidgetModel;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.GlobalManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Log4j;
import com.peldelia.emp.client.uitl.ResourceUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 此组件为系统原生viewpager 左右滑动组件，包括tab 页面视图， 构造器中需要一个context上下文参数
 *
 */
public class NativeViewPager extends BaseContainerUIModel implements ViewPager.OnPageChangeListener {
    private static final long serialVersionUID = 1L;

    public NativeViewPager(BaseActivity context) {
        super(context);
    }

    // 是否无限循环 默认为false
    private boolean enableLoop = false;
    // 是否显示圆点，默认为true
    private boolean tipVisible = true;
    // 指示符对应的style布局
    private LinearLayout linearLayout;
    // 根据url地址获取组件
    private HashMap<String, ViewPageLayout> pageLayouts;
    // 默认没有圆点图片对应的坐标
    RelativeLayout.LayoutParams layoutParams = null;

    // 滑动选中控件
    private MyViewPager viewPager = null;
    // 所有页面集合
    private ArrayList<View> list = null;
    // 页面中URL界面存储
    private ArrayList<ViewPageLayout> urlPages = new ArrayList<ViewPageLayout>();
    // 控制指示符的集合
    private ArrayList<View> imageList = null;
    /**
     * Holds only the last dot created by init, because each loop pass overwrites it; the full set
     * of dots is in imageList.
     */
    private ImageView imageView = null;
    // 圆点指示符
    private ViewGroup group = null;
    // 选中的index
    private int selectedIndex = 0;
    // 旧的选中index，用于切换tab
    private int oldSelectedIndex = 0;
    // 默认圆点图片
    private String tipImage = "";
    // 选中圆点那个
    private String tipSelectedImage = "";
    /**
     * Replaced by a new adapter on every initPage call.
     */
    private MyPagerAdapter adapter = null;
    // 是否渲染
    private boolean isRender = false;
    // 是否动，是否左右滑动
    private boolean enableScroll = true;

    /**
     * 初始化圆点指示符
     */
    @SuppressLint("NewApi")
    private void init() {
        // Old dots are removed first, so init can run again after add, remove or setTipPosition
        // without duplicating them. When tips are hidden, the group is just left empty.
        group.removeAllViews();
        // 如果图标控制为可见，则插入
        if (this.isTipVisible()) {
            // 如果有位置设置，则圆点有位置
            if (null != layoutParams) {
                group.setLayoutParams(layoutParams);
            }

            imageList = new ArrayList<View>();
            // Builds one dot per entry of list, so list must already exist; render creates it.
            for (int i = 0; i < list.size(); i++) {
                imageView = new ImageView(context);
                LinearLayout.LayoutParams imageDivParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // LayoutParams margins are in pixels, so this is 5 px on each side, not dip.
                imageDivParams.setMargins(5, 0, 5, 0);
                imageView.setLayoutParams(imageDivParams);

                imageList.add(imageView);// 将需要处理的控件对象加入集合，方便之后处理
                // The dot whose position equals selectedIndex gets the selected image; every other
                // dot gets the normal one.
                this.setImageBackground(imageView, i, selectedIndex);
                group.addView(imageView);
            }
        }
    }

    /**
     * 初始化页面
     */
    private void initPage() {
        // 当页面个数为1或2时，不能循环滚动
        if (list.size() < 3) {
            // With one or two pages the adapter gets false, so enableLoop has no effect. For
            // example, enableLoop=true with 2 pages still gives a non-looping adapter.
            adapter = new MyPagerAdapter(this, list, false);
        } else {
            adapter = new MyPagerAdapter(this, list, this.enableLoop);
        }
        // A fresh adapter is installed and the page listener registered again on each rebuild.
        viewPager.setAdapter(adapter);
        viewPager.setNv(this);
        viewPager.setEnableScroll(enableScroll);
        viewPager.setOnPageChangeListener(this);

        // 设置当前选中的滑屏序号
        Log4j.debug("viewpager", "选中页面：" + selectedIndex);
        // false jumps straight to the page with no scroll animation.
        viewPager.setCurrentItem(selectedIndex, false);
    }

    /**
     * 设置图标显示
     *
     * @param selectedIndex 选中的序号
     */
    private void setImageBackground(int selectedIndex) {
        // Needs imageList, which exists only after init has run with tips visible; onPageSelected
        // calls this only when tipVisible is true.
        for (int i = 0; i < imageList.size(); i++) {
            setImageBackground(imageList.get(i), i, selectedIndex);
        }
    }

    /**
     * 设置图标
     *
     * @param view 指示符控件
     * @param position 指示符序号
     * @param selectedPosition 选中的序号
     */
    private void setImageBackground(View view, int position, int selectedPosition) {
        // A null or empty custom image falls back to the drawables "page_focused" and
        // "page_unfocused"; otherwise the image is set through the image cache.
        if (position == selectedPosition) {// 如果处理到当前选定，则改变显示特效
            if (null == tipSelectedImage || "".equals(tipSelectedImage)) {
                view.setBackgroundResource(ResourceUtil.getDrawableId(context, "page_focused"));
            } else {
                ImageUtil.getIImageCache().setViewsBackGround(view, tipSelectedImage);
            }
        } else {// 显示其他效果
            if (null == tipImage || "".equals(tipImage)) {
                view.setBackgroundResource(ResourceUtil.getDrawableId(context, "page_unfocused"));
            } else {
                ImageUtil.getIImageCache().setViewsBackGround(view, tipImage);
            }
        }
    }

    /**
     * 添加页面，含slidePageUrl时按URL地址添加页面，否则直接创建组件
     */
    @Override
    public void add(String param) {
        if (Tools.isStrEmpty(param)) {
            return;
        }
        JSONObject json;
        try {
            json = JSONObject.parseObject(param);
            // The presence of slidePageUrl chooses between rendering a widget now and adding a URL
            // placeholder to load later.
            String url = json.getString("slidePageUrl");
            // 如果此页面不含URL地址，则直接添加至组件中
            if (null == url) {
                // The widget becomes a child of this container and is rendered right away, and
                // then its native view is appended as the next page.
                BaseWidgetModel bm = (BaseWidgetModel) context.createUIModel(json, null);
                this.add(bm);
                bm.render();
                View nativeView = bm.getNativeWidget();
                list.add(nativeView);
            } else {
                // The same key, "/src" plus the converted file name, goes into pageLayouts and the
                // context's URL list. The refresh broadcast looks pages up by this string.
                ViewPageLayout pageLayout = new ViewPageLayout(context, url);
                list.add(pageLayout);
                String fileName = ResourceManager.convertHtmlFileName(url);
                String path = "/src" + fileName;
                pageLayouts.put(path, pageLayout);
                // 添加slidePage维护范围
                context.getAllUrls().add(path);
            }
            // 如果已经渲染完毕，则刷新
            if (isRender) {
                initPage();
                init();
                viewPager.getAdapter().notifyDataSetChanged();
            }
        } catch (JSONException e) {
            // Malformed JSON is printed and skipped, so no page is added.
            e.printStackTrace();
        }
    }

    /**
     * 添加页面Url界面 当且仅当点击特定界面时调用
     */
    public void addPage(String param) {
        if (Tools.isStrEmpty(param)) {
            return;
        }
        JSONObject json;
        try {
            json = JSONObject.parseObject(param);
            // index is a position in urlPages, the order in which URL pages were loaded, not a
            // position in list. Example: with pages 0 (widget), 1 (URL A) and 2 (URL B), if B was
            // loaded first then B is index 0. fastjson gives 0 when the key is absent.
            int index = json.getIntValue("index");
            BaseWidgetModel bm = (BaseWidgetModel) context.createUIModel(json.getJSONObject("page"), null);
            this.add(bm);
            bm.render();
            View nativeView = bm.getNativeWidget();
            // An index outside urlPages throws IndexOutOfBoundsException, which the JSONException
            // handler does not catch.
            urlPages.get(index).addView(nativeView);
            viewPager.getAdapter().notifyDataSetChanged();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void creatUi() {
        super.creatUi();
        // 基础界面
        setNativeWidget(LayoutInflater.from(context).inflate(ResourceUtil.getLayoutId(context, "viewpager"), null));
        // Must exist before any URL page is added through add.
        pageLayouts = new HashMap<String, ViewPageLayout>();
        // 注册广播
        if (GlobalManager.isDebugMode || GlobalManager.isJSDebugEnable) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("_refresh");
            MyBroadcastReceiver receiver = new MyBroadcastReceiver();
            context.getReceiverList().add(receiver);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 获取ViewpagerLayoutParams参数
     *
     * @return LayoutParams
     */
    @Override
    public ViewGroup.LayoutParams createLayoutParams(BaseWidgetModel bm) {
        // Makes linearLayout the group for children; it is only assigned through setLinearLayout.
        setViewGroup(getLinearLayout());
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    public LinearLayout getLinearLayout() {
        return linearLayout;
    }

    /**
     * 获取当前选中坐标
     *
     * @return 当前选中序号的字符串形式
     */
    public String getSelectedIndex() {
        // Returned as a string, for example "2".
        return selectedIndex + "";
    }

    public boolean isTipVisible() {
        return tipVisible;
    }

    /**
     * Wraps the page script in JavaScript that runs it as a nested page, then evaluates it. A
     * local copy of Emp keeps the nested Emp.page separate from window.Emp.page. includeFile swaps
     * window.Emp.page while including, so included files attach to this page. goTo first pushes
     * this page's modelId onto Emp.SlidePageId.
     */
    public void loadFile(String param) {
        if (Tools.isStrEmpty(param)) {
            return;
        }
        try {
            JSONObject json = JSONObject.parseObject(param);
            String url = json.getString("url");
            String path = ResourceManager.convertHtmlFileName(ResourceManager.getResourcePathFromSrc(url));
            // 如果从assets目录中读取，则进行路径转换
            if (!FileUtil.isFileExist(path))
                path = ResourceManager.convertToAssetPath(path);
            StringBuffer sb = new StringBuffer();
            sb.append("Emp.page.isInclude=true;");
            sb.append("new function (){");
            sb.append("var Emp ={};");
            sb.append("for(var a in window.Emp) Emp[a] = window.Emp[a];");// Emp.page.include中window的覆盖问题，通过备份一份指向源window
            sb.append("Emp.page = new Emp.Page({");
            sb.append("\tlayout : 'VBox',");
            sb.append("\twidth : Emp.ViewSize.FillParent,");
            sb.append("\theight : Emp.ViewSize.FillParent,");
            sb.append("\thasNav : false,");
            sb.append("\ttag : 'page'");
            sb.append("}); ");
            // include标签初始化
            sb.append("Emp.includeFile = function(filePath) {");
            sb.append("var temp = window.Emp.page;");
            sb.append("window.Emp.page= Emp.page;");
            sb.append("empBridge.includeFile(filePath);");
            sb.append("window.Emp.page=temp;");
            sb.append("};");
            sb.append("Emp.page.isRender=true;");
            sb.append("Emp.page.goTo=function(url, params, isInTab, isDestroySelf){");
            sb.append("\twindow.Emp.SlidePageId.push(Emp.page.modelId);");
            sb.append("\twindow.Emp.page.goTo(url, params, isInTab, isDestroySelf);");
            sb.append("};");
            // form标签初始化
            sb.append("Emp.Form = Emp.extend(Emp.Component, {");
            sb.append("\tinit : function(params) {");
            sb.append("\tEmp.Form.superclass.init.call(this, params);");
            sb.append("\tthis.content.constructionInfo = {");
            sb.append("\t\ttype : 'baseui',");
            sb.append("\t\tmodel : 'NativeForm'");
            sb.append("\t};");
            sb.append("\tthis.ajax = null;");
            sb.append("\tthis.action = null;");
            sb.append("},");
            sb.append("setAction : function(action) {");
            sb.append("\tthis.action = action;");
            sb.append("},");
            sb.append("submit : function(success, failure) {");
            sb.append("\tEmp.formKeyValue.length=0;");
            sb.append("\tEmp.page.getKeyValueByName();");
            sb.append("\tthis.ajax = new Emp.Ajax();");
            sb.append("\tthis.ajax.addParams(util.jsonToString(Emp.formKeyValue));");
            sb.append("\tthis.ajax.setAction(this.action);");
            sb.append("\tthis.ajax.submit(success, failure);");
            sb.append("}");
            sb.append("});");
            // 添加Emp标记
            sb.append("$M=Emp;");
            // $M修改完毕
            String script = new String(FileUtil.read(path));
            // The script's own "Emp.page.render()" calls become "Emp.page.setRender()" inside the
            // wrapper; the page is then published to window.Emp.page and isInclude is reset.
            sb.append(script.replace("Emp.page.render()", ";Emp.page.setRender();"));
            sb.append("window.Emp.page=Emp.page;");
            sb.append("Emp.page.isRender=true;");
            sb.append("Emp.page.isInclude=false;");
            sb.append("}();");
            context.getJavascriptEngine().evaluate(sb.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loadPage(ViewPageLayout layout) {
        // The loaded flag makes loadPage act only once for each layout; refreshPage is the way to
        // fire the callback again.
        if (layout == null || layout.isLoaded()) {
            return;
        }
        // The new urlPages index (size minus one) is passed to "onLoadPage"; that is the index
        // addPage expects later.
        urlPages.add(layout);
        layout.setLoaded(true);
        String fileName = ResourceManager.convertHtmlFileName(layout.file);
        String path = "/src" + fileName;
        // The parent URL is set before the callback, so anything the callback creates sees this
        // page's path.
        context.setParentUrl(path);
        EventManager.callBack(getContext(), getModelId() + "onLoadPage", urlPages.size() - 1, layout.getFile());
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Reduces the adapter position modulo the page count, so looping positions map back to
        // page indexes. ViewPager reports the leftmost visible page here, so this records the page
        // being left.
        if (list.size() != 0) {
            // 用于寻找出离开的是哪一个page
            oldSelectedIndex = position % list.size();
        }
    }

    @Override
    public void onPageSelected(int position) {
        if (list.size() != 0) {
            if (tipVisible) {
                setImageBackground(position % list.size());
            }
            // 切换到选中的page
            selectedIndex = position % list.size();
            Log4j.debug("viewPager", "当前选中index:" + position % list.size());
            // If old and new are equal, the page was entered from the right. Old is then moved to
            // the next index, wrapping around. Example with 3 pages: swiping back from 2 to 1
            // reports position 1, so old becomes 2. Going from 0 to 2 in loop mode, old becomes
            // (2+1)%3=0.
            if (oldSelectedIndex == position % list.size()) {
                oldSelectedIndex++;
                oldSelectedIndex = oldSelectedIndex % list.size();
            }
            // A tag of "inTab" assumes the parent is a NativeTab; any other parent makes the cast
            // fail.
            if ("inTab".equals(getTag())) {
                NativeTab nt = (NativeTab) this.getParent();
                nt.switchItem(oldSelectedIndex, selectedIndex);
            }
            // Mirrors the selected page into a script global before the onChange callback is
            // fired.
            getContext().getJavascriptEngine().evaluate("Emp.SlidePageSelectedIndex=" + (position % list.size()));
            EventManager.callBack(getContext(), getModelId() + "onChange", oldSelectedIndex, (position % list.size()));
        }
    }

    public void preLoad(int index) {
        // Indexes out of range, and pages that are not URL placeholders, are ignored.
        if (index < list.size() && index >= 0) {
            View view = list.get(index);
            if (view instanceof ViewPageLayout) {
                loadPage((ViewPageLayout) view);
            }
        }
    }

    public void refreshPage(ViewPageLayout layout) {
        // A layout that was never loaded is loaded now. A loaded one fires onLoadPage again with
        // its existing urlPages index. A null layout gives -1, and loadPage then returns at once.
        int index = urlPages.indexOf(layout);
        if (index == -1) {
            loadPage(layout);
        } else {
            String fileName = ResourceManager.convertHtmlFileName(layout.file);
            String path = "/src" + fileName;
            context.setParentUrl(path);
            EventManager.callBack(getContext(), getModelId() + "onLoadPage", index, layout.getFile());
        }
    }

    @Override
    public void remove(String i) {
        // The string is parsed as a position, and list.remove(int) removes by index. Text that is
        // not a number throws NumberFormatException.
        list.remove(Integer.parseInt(i));
        initPage();
        init();
    }

    @Override
    public void removeAll() {
        Log4j.debug("viewpager", "清空所有page!");
        // Clears both the child widgets and the page list; the rebuild then gives an empty adapter
        // and no dots.
        super.getChildren().clear();
        list.clear();
        initPage();
        init();
    }

    @Override
    public void render() {
        // The order matters. list must exist before setPages, and the flags are read before the
        // pages. Tip images are read after the pages but before init, so the dots use them.
        // isRender becomes true only after the first build.
        super.render();
        group = this.getNativeWidget().findViewById(ResourceUtil.getId(context, "viewGroup"));
        viewPager = this.getNativeWidget().findViewById(ResourceUtil.getId(context, "viewPager"));
        // 设置viewpager缓存页数
        viewPager.setOffscreenPageLimit(1);
        list = new ArrayList<View>();
        this.setEnableScroll(this.getFinalProperty("enableScroll"));
        this.setEnableLoop(this.getFinalProperty("enableLoop"));
        // Before render this only stores the value; no dots are rebuilt.
        this.setTipVisible(this.getFinalProperty("tipVisible"));

        String top_ = this.getFinalProperty("tipTop");
        String left_ = this.getFinalProperty("tipLeft");
        // Positioning runs if either property is present; setTipPosition handles whichever is
        // missing.
        if (top_ != null || left_ != null) {
            this.setTipPosition(left_, top_);
        }
        this.setPages(this.getFinalProperty("pages"));
        this.tipImage = this.getFinalProperty("tipImage");
        this.tipSelectedImage = this.getFinalProperty("tipSelectedImage");
        if (isTipVisible()) {
            init();
        }
        initPage();
        isRender = true;
        // Called after isRender is true, so it goes to viewPager.setCurrentItem, and selectedIndex
        // is then updated through onPageSelected.
        this.setSelectedIndex(this.getFinalProperty("selectedIndex"));
    }

    /**
     * 是否可以无限循环播放
     *
     * @param value true，则无限循环
     */
    public void setEnableLoop(String value) {
        if (Tools.isStrEmpty(value))
            return;
        // An empty value keeps the current setting. Otherwise only "true", in any case, gives
        // true; any other text gives false.
        enableLoop = Boolean.parseBoolean(value);
    }

    /**
     * 设置是否可以左右滑动。默认为 true。
     *
     * @param value true，则可以左右滑动
     */
    public void setEnableScroll(String value) {
        if (Tools.isStrEmpty(value))
            return;
        enableScroll = Boolean.parseBoolean(value);
    }

    public void setLinearLayout(LinearLayout linearLayout) {
        this.linearLayout = linearLayout;
    }

    /**
     * 添加页面内容
     *
     * @param param JSONArray[uititem...]
     */
    public void setPages(String param) {
        if (Tools.isStrEmpty(param)) {
            return;
        }
        // Only the view list is cleared; child widgets, urlPages and pageLayouts are kept.
        list.clear();
        try {
            JSONArray array = JSONArray.parseArray(param);
            Log4j.debug("viewpage", "下传page个数为：" + array.size());
            for (int i = 0; i < array.size(); i++) {
                // Each element is turned back into a JSON string and parsed again by add.
                this.add(array.get(i).toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置指定序列的窗口为主视图， 更改后页面结构会刷新
     *
     * @param value 页面序号
     */
    public void setSelectedIndex(String value) {
        if (Tools.isStrEmpty(value))
            return;
        // 没有渲染的时候设置selectedIndex，相当于改变初始容器当前页
        if (!isRender) {
            this.selectedIndex = Integer.parseInt(value);
        } else {
            viewPager.setCurrentItem(Integer.parseInt(value), false);
        }
    }

    /**
     * 设置圆点位置，left ,top 利用top和left参数设置控制圆点的位置,如果两者都为null或者空，则位置为底部居中显示
     *
     * @param left 左边距
     * @param top 上边距
     */
    public void setTipPosition(String left, String top) {
        // A new set of params is built on each call, replacing any earlier position.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (null == left || "".equals(left)) {
            // Without a left value the dots are centred horizontally; without a top value they sit
            // 30 dip from the top. Values are converted from dip to pixels.
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else {
            layoutParams.leftMargin = Tools.dip2px(context, left);
        }
        if (null == top || "".equals(top)) {
            layoutParams.topMargin = Tools.dip2px(context, "30");
        } else {
            layoutParams.topMargin = Tools.dip2px(context, top);
        }
        // 两个属性有一个不为空就重新渲染
        initPage();
        init();
    }

    /**
     * 是否显示页面指示符号
     *
     * @param value true，则显示
     */
    public void setTipVisible(String value) {
        if (Tools.isStrEmpty(value))
            return;

        // After render, the dots are rebuilt only if the value changes; init empties the group
        // when the tips are hidden.
        if (isRender) {
            if (tipVisible != Boolean.parseBoolean(value)) {
                tipVisible = Boolean.parseBoolean(value);
                init();
            }
        }
        tipVisible = Boolean.parseBoolean(value);
    }

    /**
     * Reloads the page whose key matches the broadcast's "url" extra; keys have the "/src" form
     * built in add.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url"); // 要刷新的URL
            if (Log.isDebug())
                Log.d("refresh", "在viewpager 中收到刷新通知,要刷新url为：" + url);
            ViewPageLayout layout = pageLayouts.get(url);
            // An unknown URL gives a null layout, which refreshPage ends up ignoring.
            refreshPage(layout);
        }
    }
}
