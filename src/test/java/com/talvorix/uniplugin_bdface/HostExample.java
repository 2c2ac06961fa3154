/*
 * Lets a developer call any FaceModule method from the command line without the uni-app runtime:
 * newModule, also used by FaceModuleTest, builds a FaceModule whose WXSDKInstance wraps the given
 * Activity. run invokes every public method whose name equals the "method" property, passing the
 * JSON parsed from "params" (default {}) and a PrintCallback that prints each callback; without a
 * "method" property nothing is invoked.
 */
package com.talvorix.uniplugin_bdface;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

/**
 * 宿主示例：代替 uni-app 运行时调用插件。
 * mvn -q test -Dtest=HostExample -Dmethod=<base64ToFile|liveFace> -Dparams='<JSON>'
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /** 运行时交给插件的 JS 回调：打印每次回调的 JSON */
    static class PrintCallback implements JSCallback, UniJSCallback {
        @Override
        public void invokeAndKeepAlive(Object data) {
            System.out.println(JSON.toJSONString(data));
        }
    }

    /** 页面（Activity）上的 WXSDKInstance 与 FaceModule */
    static FaceModule newModule(Activity page) {
        FaceModule module = new FaceModule();
        module.mWXSDKInstance = new WXSDKInstance(page);
        return module;
    }

    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        FaceModule module = newModule(page);
        for (Method method : FaceModule.class.getMethods()) {
            if (method.getName().equals(System.getProperty("method"))) {
                // Overloads with the same name are all invoked; one whose parameters are not a
                // JSONObject plus a callback makes invoke throw IllegalArgumentException.
                method.invoke(module, JSON.parseObject(System.getProperty("params", "{}")), new PrintCallback());
            }
        }
    }
}
