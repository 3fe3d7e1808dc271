/*
 * Converts between JSON, XML, maps and bean objects. For XML to JSON, xml2JSON parses with jdom
 * while blanking external entities, and iterateElement folds each element into nested maps and
 * lists. For JSON to XML, convertToXml streams the JSON through an identity transform.
 * toMap(String) and forJsonArray call each other to turn fastjson values into plain maps and
 * lists. toJavaBean and toMap(Object) move values between such maps and a bean's declared set and
 * get methods. Most helpers log or swallow errors and return null, empty or default values instead
 * of throwing.
 */
package com.peldelia.emp.client.uitl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.debug.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import net.javacrumbs.json2xml.JsonXmlReader;
import org.apache.http.NameValuePair;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.json.JSONTokener;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public final class JsonUtil {
	private static final String CLASS_NAME = JsonUtil.class.getName();

	// 外部实体一律解析为空内容，防止解析xml时读取外部文件或地址
	private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
		public InputSource resolveEntity(String publicId, String systemId) {
			return new InputSource(new StringReader(""));
		}
	};

	public static String convertToXml(final String jsonString)
			throws Exception {
		return convertToXml(jsonString, new JsonXmlReader());
	}

	private static String convertToXml(final String jsonString,
			final JsonXmlReader reader) throws Exception {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// This is an identity transform: the JsonXmlReader inside the SAXSource turns the JSON
		// text into SAX events, and the transformer writes those events to output as XML.
		final Transformer transformer = TransformerFactory.newInstance()
				.newTransformer();
		final javax.xml.transform.Source source = new SAXSource(reader,
				new InputSource(new StringReader(jsonString)));
		final Result result = new StreamResult(output);
		transformer.transform(source, result);
		// The bytes are decoded with the platform default charset.
		return new String(output.toByteArray());
	}

	/**
	 * 处理callback的返回值，如果为true值，则将parseJson返回值加入param参数，否则直接包装加入param参数
	 * 
	 * @param parseJson
	 *            接口方法返回值
	 * @param shouldParseToParam
	 *            判断是否要转为json对象
	 * @return 执行结果的数组集合
	 */
	public static JSONArray dealCallBackData(String parseJson,
			boolean shouldParseToParam) {
		JSONObject resultParam = null;
		JSONArray resultArray = null;
		JSONArray back = new JSONArray();
		// 根据标志位，判断是将结果是否放入到param的result中：false情况直接将参数值作为主键值放入param中，true则处理成json对象,
		if (!shouldParseToParam) {
			// With the flag off, the string is added untouched even if it is valid JSON.
			back.add(parseJson);
		} else {
			try {
				resultParam = JSONObject.parseObject(parseJson);
			} catch (Throwable ex) {
				try {
					// Tried only after parseObject throws. If this also fails, the error is
					// dropped and the raw string is used.
					resultArray = JSONObject.parseArray(parseJson);
				} catch (Exception e) {
				}
			}
			// The result is always a one-element array holding, in order of preference, the parsed
			// object, the parsed array or the original string.
			if (resultParam != null) {
				back.add(resultParam);
			} else if (resultArray != null) {
				back.add(resultArray);
			} else {
				back.add(parseJson);
			}
		}
		return back;
	}

	private static List<Object> forJsonArray(JSONArray jsonArray,
			List<Object> list) {
		try {
			for (int i = 0, size = jsonArray.size(); i < size; i++) {
				Object object = jsonArray.get(i);
				// JSONObject elements are converted through toMap(String), nested arrays are
				// filled into new lists, and anything else is added as it is.
				if (object instanceof JSONObject) {
					list.add(toMap(object.toString()));
				} else if (object instanceof JSONArray) {
					List<Object> list2 = new ArrayList<Object>();
					list.add(forJsonArray((JSONArray) object, list2));
				} else {
					list.add(object);
				}
			}

		} catch (Exception e) {
			Log.e(CLASS_NAME, "json转换错误", e);
			// The caller's list may already hold elements added before the error. null is
			// returned, but toMap(String) ignores the return value and keeps that partly filled
			// list.
			list = null;
		}
		return list;

	}

	public static boolean getBoolean(JSONObject jsonObject, String key) {
		boolean r = false;
		try {
			// fastjson returns a Boolean, so a missing key or null value makes the unboxing throw.
			// That exception is caught and the result is false, which also happens for a null
			// jsonObject.
			r = jsonObject.getBoolean(key);
		} catch (Exception e) {
		}
		return r;
	}

	public static int getInt(JSONObject jsonObject, String key) {
		int r = 0;
		try {
			// As in getBoolean, a missing key, a null value or a failed conversion gives 0.
			r = jsonObject.getInteger(key);
		} catch (Exception e) {
		}
		return r;
	}

	public static String getJsonString(JSONObject jsonObject, String key) {
		String value = null;
		// Returns null both for a null object and for an absent key. Conversion errors are logged.
		if (jsonObject != null && jsonObject.containsKey(key)) {
			try {
				value = jsonObject.getString(key);
			} catch (Exception e) {
				Log.e(CLASS_NAME, "获取json值[" + key + "]错误", e);
			}
		}
		return value;
	}

	public static String getString(JSONObject jsonObject, String key) {
		String r = "";
		try {
			// Only a thrown exception, such as one from a null jsonObject, leaves "". An absent
			// key gets null from fastjson's getString.
			r = jsonObject.getString(key);
		} catch (Exception e) {
		}
		return r;
	}

	private static Map iterateElement(Element element) {
		List children = element.getChildren();
		Element recordEle = null;
		Map map = new HashMap();
		List list = null;
		for (int i = 0; i < children.size(); i++) {
			// A fresh list is made on each pass. It is kept only when a second element with the
			// same name turns an existing value into a list.
			list = new LinkedList();
			recordEle = (Element) children.get(i);
			// Elements with no trimmed text are treated as containers: they recurse if they have
			// children and are dropped if they have none. An element with text is stored as that
			// text, and its children are not read.
			if (recordEle.getTextTrim().equals("")) {
				if (recordEle.getChildren().size() != 0) {
					Map<String, Object> iterateElement = iterateElement(recordEle);
					if (map.containsKey(recordEle.getName())) {
						Object imap = map.get(recordEle.getName());
						if (imap instanceof Collection) {
							((Collection<Object>) imap).add(iterateElement);
							map.put(recordEle.getName(), imap);
						} else {
							// On the second occurrence of a name, the earlier value and the new
							// one form a list. For example, <b>1</b><b>2</b><b>3</b> becomes b ->
							// [1, 2, 3], with the third value appended by the Collection branch.
							list.add(imap);
							list.add(iterateElement);
							map.put(recordEle.getName(), list);
						}
					} else {
						map.put(recordEle.getName(), iterateElement);
					}
				}

			} else {

				if (map.containsKey(recordEle.getName())) {
					Object imap = map.get(recordEle.getName());
					if (imap instanceof Collection) {
						((Collection<Object>) imap).add(recordEle.getTextTrim());
						map.put(recordEle.getName(), imap);
					} else {
						list.add(imap);
						list.add(recordEle.getTextTrim());
						map.put(recordEle.getName(), list);
					}
				} else {
					map.put(recordEle.getName(), recordEle.getTextTrim());
				}
			}

		}
		return map;
	}

	/**
	 * 将key,values封装成json对象，再转换成xml文件
	 * 
	 * @param list
	 *            key-values list
	 * @param rootname
	 *            根元素名称
	 * @return 转换后文件
	 */
	public static String listNameValuePairToXml(List<NameValuePair> list,
			String rootname) {
		String result = null;
		// An empty list gives "", and a failed conversion leaves null.
		if (list.size() <= 0) {
			result = "";
		} else {
			JSONObject json = new JSONObject();

			for (NameValuePair nameValuePair : list) {
				// With duplicate names only the last value is kept, since put replaces the earlier
				// one.
				json.put(nameValuePair.getName(), nameValuePair.getValue());
			}
			JSONObject json2 = new JSONObject();
			// Wrapping under rootname gives the XML a single root element. For example, the pair
			// a=1 with root req becomes {"req":{"a":"1"}} before conversion.
			json2.put(rootname, json);
			try {
				result = JsonUtil.convertToXml(toOneLineString(json2));
				Log4j.debug(toOneLineString(json2) + "------xml----------",
						result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	public static JSONObject toJSON(Object bean) {
		// Every getter value arrives as a string, because toMap(Object) converts each one with
		// toString.
		return new JSONObject(toMap(bean));
	}

	// map -> jsb
	public static Object toJavaBean(Object javabean, Map<String, Object> data) {
		Method[] methods = javabean.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				// Setter names map to keys by dropping "set" and lowercasing the first character,
				// so setAppId reads data.get("appId"). Absent keys pass null. Any invoke failure,
				// such as a type mismatch, is ignored and that property keeps its value. Only
				// methods declared on the bean's own class are visited.
				if (method.getName().startsWith("set")) {
					String field = method.getName();
					field = field.substring(field.indexOf("set") + 3);
					field = field.toLowerCase().charAt(0) + field.substring(1);
					method.invoke(javabean, data.get(field));
				}
			} catch (Exception e) {
			}
		}
		return javabean;
	}
	
	//jsonString -> jsb

	public static void toJavaBean(Object javabean, String jsonString) throws JSONException {
		JSONObject data = JSONObject.parseObject(jsonString);
		// Nested objects and arrays become maps and lists, so setters that take those types
		// receive them directly.
		Map<String, Object> map = toMap(data.toString());
		toJavaBean(javabean, map);
	}
	
	public static Map<String, Object> toMap(Object bean) {
		Map<String, Object> data = new HashMap<String, Object>();
		Method[] methods = bean.getClass().getDeclaredMethods();
		for (Method method : methods) {
			try {
				// Only methods whose names start with "get" count, so AppConfig's
				// hasVerifyServerCertificate is skipped. A getter that needs arguments throws on
				// invoke; the stack trace is printed and that getter is skipped.
				if (method.getName().startsWith("get")) {
					String field = method.getName();
					field = field.substring(field.indexOf("get") + 3);
					field = field.toLowerCase().charAt(0) + field.substring(1);
					Object value = method.invoke(bean, (Object[]) null);
					// null becomes "" and any other value its toString. For example, getDebugTime
					// yields the key debugTime.
					data.put(field, value == null ? "" : value.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return data;
	}

	public static Map<String, Object> toMap(String jsonString) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			JSONObject jsonObject = JSONObject.parseObject(jsonString);
			for (String key : jsonObject.keySet()) {
				Object obj = jsonObject.get(key);
				if (obj instanceof JSONArray) {// 如果是json数组类型，则特殊处理
					List<Object> list = new ArrayList<Object>();
					// forJsonArray fills list in place, and its return value is not used here.
					forJsonArray((JSONArray) obj, list);
					map.put(key, list);
				} else if (obj instanceof JSONObject) {
					// Nested objects recurse through their string form.
					map.put(key, toMap(obj.toString()));
				} else {
					map.put(key, obj);
				}
			}

		} catch (JSONException e) {
			// On a parse failure the error is logged, and the empty or partly filled map is
			// returned.
			Log.e(CLASS_NAME, "json转换错误", e);
		}
		return map;
	}

	/**
	 * 删除多余空格和换行预览
	 * 
	 * @param jsonObj
	 *            待转化的json对象
	 * @return 压缩压缩后的字符串
	 */
	public static String toOneLineString(Object jsonObj) {
		String result = null;
		try {
			if (jsonObj instanceof String) {
				// Strings are re-parsed with org.json and written back out, which drops the
				// whitespace, so { "a" : 1 } becomes {"a":1}. Other objects use their own
				// toString.
				result = new JSONTokener((String) jsonObj).nextValue()
						.toString();
			} else {
				result = jsonObj.toString();
			}

		} catch (Exception e) {
			// Any failure is logged and null is returned.
			Log.e(CLASS_NAME, "压缩json字符串错误", e);
		}

		return result;
	}

	public static String xml2JSON(File xmlFile) {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			// Set before build, so entity references in the document resolve to empty content
			// instead of being loaded.
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc = builder.build(xmlFile);
			Element root = doc.getRootElement();
			// The root element's name becomes the only top-level key, and iterateElement builds
			// its content.
			json.put(root.getName(), iterateElement(root));
			result = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public static String xml2JSON(String xml) {
		JSONObject json = new JSONObject();
		String result = null;
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setEntityResolver(NO_EXTERNAL_ENTITIES);
			Document doc;
			// The text is turned into UTF-8 bytes because the parser reads from a byte stream.
			ByteArrayInputStream stream = new ByteArrayInputStream(xml.getBytes("utf-8"));      
			doc = builder.build(stream);
			Element root = doc.getRootElement();
			json.put(root.getName(), iterateElement(root));
			result = json.toString();

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String xmlToJson(String xml) {
		return xml2JSON(xml);
	}
}
