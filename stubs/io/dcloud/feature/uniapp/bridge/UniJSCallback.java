// 替身：uni-app 运行时（DCloud SDK）的 JS 回调接口。
package io.dcloud.feature.uniapp.bridge;

public interface UniJSCallback {
    void invokeAndKeepAlive(Object data);
}
