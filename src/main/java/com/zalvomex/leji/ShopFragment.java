package com.zalvomex.leji;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalvomex.leji.utils.OnlineUtils;

/**
 * The shop tab: the shop's web page, with links followed inside the same view.
 */
public class ShopFragment extends Fragment {

    public static final String URL_OF_SHOP = OnlineUtils.URL_OF_HOST + "shop";

    private WebView mWebView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.shop_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(URL_OF_SHOP);
        return rootView;
    }

    /**
     * Called by HomeActivity on the Back key: goes back in the page history, and closes the
     * screen when there is none.
     */
    public void back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            getActivity().finish();
        }
    }
}
