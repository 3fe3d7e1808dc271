/*
 * Builds one guarded JavaScript call from a function name and native values and hands it to the
 * activity's engine. A page that lacks the function sees nothing happen.
 */
package com.peldelia.emp.client.core.component;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.uitl.JsonUtil;

/**
 * Calls the page's JavaScript from native code.
 */
public class EventManager {

	/**
	 * Calls the page function of this name with the args as JSON values, if the page has it:
	 * callBack(ctx, "f", 1, "a") runs if(window.f)f(1,"a") in that activity's engine.
	 */
	public static void callBack(Context ctx, String name, Object... args) {
		StringBuilder script = new StringBuilder();
		script.append("if(window.").append(name).append(')').append(name).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				script.append(',');
			}
			// Each argument is JSON-encoded, so strings arrive quoted, maps and lists arrive as
			// object or array literals, and null arrives as null.
			script.append(JSON.toJSONString(args[i]));
		}
		script.append(')');
		((BaseActivity) ctx).getJavascriptEngine().evaluate(script.toString());
	}

	/**
	 * @return the arguments of a callback whose one argument is this object
	 */
	public static Object[] getArgs(JSONObject result) {
		return JsonUtil.dealCallBackData(result.toJSONString(), true).toArray();
	}
}
