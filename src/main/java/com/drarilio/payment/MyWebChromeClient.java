/*
 * A WebChromeClient subclass that adds nothing and keeps every default behavior.
 */
package com.drarilio.payment;

import android.webkit.WebChromeClient;

public class MyWebChromeClient extends WebChromeClient {
}
