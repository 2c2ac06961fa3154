// 替身：uni-app 运行时（DCloud SDK / Weex）的 WXSDKInstance，只含本插件用到的成员。
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    /**
     * Only stores the context; the Weex instance's constructor also does its own setup.
     */
    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
