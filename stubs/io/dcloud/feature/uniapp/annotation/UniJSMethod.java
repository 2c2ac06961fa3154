// 替身：uni-app 运行时（DCloud SDK）的 UniJSMethod 注解。
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Unlike the DCloud annotation, this one has no alias member and no method-only target.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface UniJSMethod {
    boolean uiThread() default true;
}
