// 替身：uni-app 运行时（DCloud SDK / Weex）的 JS 回调接口。
package com.taobao.weex.bridge;

/**
 * Weex's JSCallback also declares invoke(Object); this stub has only invokeAndKeepAlive.
 */
public interface JSCallback {
    void invokeAndKeepAlive(Object data);
}
