// 替身：uni-app 运行时（DCloud SDK / Weex）的 WXModule，只含本插件用到的成员。
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
