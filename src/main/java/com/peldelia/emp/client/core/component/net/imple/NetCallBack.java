/*
 * Lets a background request hand its NetResult back to a waiting caller.
 */
package com.peldelia.emp.client.core.component.net.imple;

/**
 * Gets the result of a background request on the main thread.
 */
public interface NetCallBack {
	void callBack(NetResult result);
}
