/*
 * Builds a NativeViewPager from JSON through the activity, adds it to the content frame and lays
 * it out at 480×800. Tests then drive it through its setters, swipes, broadcasts and the engine
 * bridge. They check the pager's item count and current item, which dot holds the focused
 * drawable, and the callback scripts named after modelId vp. A shared fixture holds four pages:
 * three NativeTab models and, second, a page given by slidePageUrl.
 */
package com.peldelia.emp.client.core.nativemodel.mydefined.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.R;
import com.peldelia.emp.client.TestPages;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.mydefined.tab.NativeTab;
import com.peldelia.emp.client.manager.GlobalManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The paged view, made by the activity from JSON: three model pages and a url page.
 */
@RunWith(RobolectricTestRunner.class)
public class NativeViewPagerTest {
	private static final String PAGE = "{constructionInfo:{type:'mydefined',model:'NativeTab'}}";
	/**
	 * The url page sits at position 1, between model pages.
	 */
	private static final String PAGES = "pages:[" + PAGE + ",{slidePageUrl:'/page1.html'}," + PAGE + "," + PAGE + "]";

	private BaseActivity activity;
	private NativeViewPager vp;
	private MyViewPager pager;
	private ViewGroup dots;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
	}

	@After
	public void debugOff() {
		// The debug flag is static and shared, so it is reset whenever a test sets it.
		GlobalManager.isDebugMode = false;
	}

	private String script() {
		return TestPages.lastScript(activity);
	}

	private void render(String properties) {
		vp = (NativeViewPager) activity.createUIModel(JSONObject.parseObject(
				"{constructionInfo:{type:'mydefined',model:'NativeViewPager'},modelId:'vp'," + properties + "}"), null);
		vp.render();
		layout(vp.getNativeWidget());
	}

	private void layout(View root) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		pager = (MyViewPager) root.findViewById(R.id.viewPager);
		dots = (ViewGroup) root.findViewById(R.id.viewGroup);
	}

	private void assertFocusedDot(int index, int count) {
		assertEquals(count, dots.getChildCount());
		for (int i = 0; i < count; i++) {
			int dot = i == index ? R.drawable.page_focused : R.drawable.page_unfocused;
			// Drawables are compared through their constant state, since each lookup returns a new
			// instance.
			assertEquals(activity.getDrawable(dot).getConstantState(),
					dots.getChildAt(i).getBackground().getConstantState());
		}
	}

	private void swipeLeft() {
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 300, 0));
		// Drags left from 400 to 50 in 50-pixel moves, 10 ms apart; the idle afterwards lets the
		// pager settle on its new page.
		for (int x = 350; x >= 50; x -= 50) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, 300, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 50, 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pagesAndDotsFollowTheSelection() {
		render(PAGES);
		assertEquals(4, pager.getAdapter().getCount());
		assertFocusedDot(0, 4);
		assertEquals("if(window.vponLoadPage)vponLoadPage(0,\"/page1.html\")", script());
		// The url page makes the activity fetch its script path under /src with a .js ending.
		assertTrue(activity.getAllUrls().contains("/src/page1.js"));

		// addPage puts the model into an existing page's layout rather than adding a pager item.
		vp.addPage("{index:0,page:" + PAGE + "}");
		assertEquals(1, ((ViewPageLayout) pager.getChildAt(1)).getChildCount());

		vp.setSelectedIndex("2");
		assertEquals("2", vp.getSelectedIndex());
		assertFocusedDot(2, 4);
		// The change callback gets the old index, then the new one.
		assertEquals("if(window.vponChange)vponChange(0,2)", script());

		swipeLeft();
		assertEquals(3, pager.getCurrentItem());
		assertFocusedDot(3, 4);
		assertEquals("if(window.vponChange)vponChange(2,3)", script());
	}

	@Test
	public void loopingWrapsAndScrollLockStopsSwipes() {
		render(PAGES + ",enableLoop:'true',enableScroll:'false'");
		// Looping gives the adapter Integer.MAX_VALUE items; with scrolling disabled, the swipe
		// leaves the current item at 0.
		assertEquals(Integer.MAX_VALUE, pager.getAdapter().getCount());
		swipeLeft();
		assertEquals(0, pager.getCurrentItem());
		vp.setSelectedIndex("4");
		// Index 4 over four pages wraps to 0, and the dots follow.
		assertEquals("0", vp.getSelectedIndex());
		assertFocusedDot(0, 4);

		render("pages:[" + PAGE + "," + PAGE + "," + PAGE + "],enableLoop:'true'");
		// Moving past the ends and back reuses page views across positions. The third page's
		// widget must still be attached to the pager afterwards.
		for (int item : new int[] {1, 2, 3, 4, 3, 2}) {
			pager.setCurrentItem(item, false);
		}
		assertEquals(pager, vp.getChildren().get(2).getNativeWidget().getParent());

		render("pages:[" + PAGE + "," + PAGE + "],enableLoop:'true',selectedIndex:'1'");
		// With only two pages looping is not applied: the count stays 2 and selectedIndex is
		// honoured.
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void addAndRemoveRebuildPagerAndDots() {
		render(PAGES + ",tipVisible:'true'");
		vp.add(PAGE);
		assertEquals(5, pager.getAdapter().getCount());
		assertFocusedDot(0, 5);
		// Removing a page rebuilds the dots as well as the adapter.
		vp.remove("0");
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		vp.removeAll();
		assertEquals(0, pager.getAdapter().getCount());
		assertEquals(0, dots.getChildCount());
		assertTrue(vp.getChildren().isEmpty());
	}

	@Test
	public void loadFileHandsTheWrappedScriptToTheEngine() throws Exception {
		File script = new File(activity.getFilesDir(), "apps/demo/src/inc.js");
		script.getParentFile().mkdirs();
		Files.write(script.toPath(), "x();Emp.page.render()".getBytes());
		render(PAGES);
		vp.loadFile("{url:'/inc.html'}");
		// An include is wrapped in isInclude and an anonymous function. Its Emp.page.render() call
		// is dropped, leaving the extra semicolon, and Emp.page.setRender() is added after the
		// script's code.
		assertTrue(script(), script().startsWith("Emp.page.isInclude=true;new function (){"));
		assertTrue(script(), script().contains("$M=Emp;x();;Emp.page.setRender();window.Emp.page=Emp.page;"));

		vp.loadFile("{url:'/index.html'}");
		// Loading the index page instead sets document.title.
		assertTrue(script().contains("document.title = 'Demo';"));

		// Takes the object registered as empBridge and calls includeFile on it by reflection; that
		// path hands the engine the file's text as written, unwrapped.
		Object bridge = shadowOf(TestPages.engineView(activity)).getJavascriptInterface("empBridge");
		bridge.getClass().getMethod("includeFile", String.class).invoke(bridge, "/inc.html");
		assertEquals("x();Emp.page.render()", script());
	}

	@Test
	public void aPagerInATabMovesTheTabsSelectedItem() {
		NativeTab tab = (NativeTab) activity.createUIModel(JSONObject.parseObject(
				"{constructionInfo:{type:'mydefined',model:'NativeTab'},items:['a','b','c']}"), null);
		tab.render();
		// A pager tagged inTab and placed inside a NativeTab drives the tab's item selection.
		tab.add("{constructionInfo:{type:'mydefined',model:'NativeViewPager'},modelId:'vp',tag:'inTab',"
				+ "pages:[" + PAGE + "," + PAGE + "," + PAGE + "]}");
		vp = (NativeViewPager) tab.getChildren().get(0);
		layout(tab.getNativeWidget());
		ViewGroup items = (ViewGroup) ((ViewGroup) tab.getNativeWidget()).getChildAt(0);
		vp.setSelectedIndex("2");
		assertFalse(items.getChildAt(0).isSelected());
		assertTrue(items.getChildAt(2).isSelected());
	}

	@Test
	public void theDebugRefreshLoadsTheUrlPageAgain() {
		GlobalManager.isDebugMode = true;
		render(PAGES);
		// Clears the last script, so the check below proves the refresh sent a new load callback.
		activity.getJavascriptEngine().evaluate("");
		// The broadcast names the page script's path, which is how the url page using it is found
		// and loaded again.
		activity.sendBroadcast(new Intent("_refresh").putExtra("url", "/src/page1.js"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("if(window.vponLoadPage)vponLoadPage(0,\"/page1.html\")", script());
	}
}
