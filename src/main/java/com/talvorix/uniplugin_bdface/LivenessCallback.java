/*
 * Carries the capture outcome code and any base64 images from the liveness screen.
 */
package com.talvorix.uniplugin_bdface;

import java.util.HashMap;

public interface LivenessCallback {

    void onResult(int code, HashMap<String,String> baseImageMap);
}
