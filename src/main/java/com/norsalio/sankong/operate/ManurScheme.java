/*
 * Callback that CalManurSchemeTask calls on the main thread with the finished scheme Bundle.
 */
package com.norsalio.sankong.operate;

import android.os.Bundle;

/***
 * 计算施肥方案完成后的接口，凡是调用上面的方法者，都需要实现此接口，才能获得绑定值
 *
 */
public interface ManurScheme {

	void getScheme(Bundle schemeBundle);

}
