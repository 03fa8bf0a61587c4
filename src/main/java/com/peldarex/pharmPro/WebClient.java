/*
 * Keeps at most one progress dialog on screen while the WebView it is set on loads a page; the
 * dialog has an empty title and shows the page URL.
 */
package com.peldarex.pharmPro;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a spinner while a page loads and takes it away once the page has loaded.
 */
public class WebClient extends WebViewClient {
    protected Context context;
    protected ProgressDialog pd;

    public WebClient(Context c){
        context = c;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon){
        // A page that starts while the dialog is still up, such as a redirect, reuses it instead
        // of stacking a second dialog.
        if (pd == null || !pd.isShowing())
            pd = ProgressDialog.show(context, "", url, true);
    }

    @Override
    public void onPageFinished(WebView view, String url){
        if (pd != null && pd.isShowing())
            pd.dismiss();
    }
}
