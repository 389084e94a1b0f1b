/*
 * A WebView that builds a context from a fresh default Configuration on API 21 and 22 and uses the
 * given context unchanged elsewhere; attrs pass through in both cases.
 */
package org.zalmezo.tassistant;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class CustomWebView extends WebView {

    public CustomWebView(Context context, AttributeSet attrs) {

        super(
                // API 21 and 22 get a context built from a default configuration
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP ||
                        Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1 ?
                        context.createConfigurationContext(new Configuration()) :
                        context, attrs);
    }

}
