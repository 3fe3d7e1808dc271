/*
 * Tests JsonUtil's conversions among XML, JSON text, fastjson objects, name-value pairs, maps and
 * an AppConfig bean, running under Robolectric. Several expectations are exact strings, so key
 * order and whether a value is a string or a number both matter.
 */
package com.peldelia.emp.client.uitl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.manager.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The conversions.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	@Test
	public void xmlBecomesJsonWithRepeatedElementsAsLists() {
		// Repeated b and c siblings must come back as arrays, leaf text must stay a string ("1",
		// not 1), and the empty e must be dropped.
		String xml = "<r><b>1</b><b>2</b><b>3</b><c><d>x</d></c><c><d>y</d></c><e/></r>";
		JSONObject r = JSONObject.parseObject(JsonUtil.xmlToJson(xml)).getJSONObject("r");
		assertEquals(JSONArray.parseArray("[\"1\",\"2\",\"3\"]"), r.getJSONArray("b"));
		assertEquals("y", r.getJSONArray("c").getJSONObject(1).getString("d"));
		assertTrue(!r.containsKey("e"));
		assertEquals(JsonUtil.xml2JSON(xml), JsonUtil.xmlToJson(xml));
	}

	@Test
	public void pairsBecomeXmlUnderTheRoot() throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("a", "1"));
		String xml = JsonUtil.listNameValuePairToXml(pairs, "req");
		// Only the end is checked, so any text before the root element passes.
		assertTrue(xml, xml.endsWith("<req><a>1</a></req>"));
		assertEquals("", JsonUtil.listNameValuePairToXml(new ArrayList<NameValuePair>(), "req"));
		// A lone child becomes a plain object, not a one-element array, and its text stays the
		// string "1".
		assertEquals("{\"req\":{\"a\":\"1\"}}", JsonUtil.xmlToJson(xml));
	}

	@Test
	public void beansAndMapsConvertBothWays() {
		AppConfig config = new AppConfig();
		JsonUtil.toJavaBean(config, "{\"appId\":\"a1\",\"appName\":\"App\"}");
		assertEquals("a1", config.getAppId());
		assertEquals("App", JsonUtil.toMap(config).get("appName"));
		// icon is never set here, and it is expected as an empty string rather than absent or
		// null.
		assertEquals("", JsonUtil.toJSON(config).getString("icon"));
		assertEquals(2, ((List<?>) JsonUtil.toMap("{\"l\":[1,{\"x\":2}]}").get("l")).size());
	}

	@Test
	public void callBackDataIsParsedWhenAsked() {
		// With parsing on, object text gives a JSONObject, array text a JSONArray and other text
		// the string itself; with parsing off, the text is kept as it is.
		assertEquals(1, ((JSONObject) JsonUtil.dealCallBackData("{\"a\":1}", true).get(0)).getIntValue("a"));
		assertTrue(JsonUtil.dealCallBackData("[1]", true).get(0) instanceof JSONArray);
		assertEquals("text", JsonUtil.dealCallBackData("text", true).get(0));
		assertEquals("{\"a\":1}", JsonUtil.dealCallBackData("{\"a\":1}", false).get(0));
	}

	@Test
	public void jsonIsPrintedOnOneLine() {
		assertEquals("{\"a\":1}", JsonUtil.toOneLineString("{ \"a\" :\n 1 }"));
	}
}
