package com.zalvomex.leji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class ShopFragmentTest extends AppTestCase {

    private static void back(HomeActivity activity) {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    private static HomeActivity launchAtShopPage2() throws Exception {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.shop_webview);
        waitUntil(() -> web.isShown());
        assertEquals(backendUrl("shop"), shadowOf(web).getLastLoadedUrl());
        // The page shows, then the user follows its link to the second page inside the same view.
        shadowOf(web).pushEntryToHistory(backendUrl("shop"));
        shadowOf(web).pushEntryToHistory(backendUrl("shop/2"));
        return activity;
    }

    /** The shop page from the backend; Back walks its history, then closes the app. */
    @Test
    public void shopShowsBackendPageAndBackWalksHistoryThenCloses() throws Exception {
        HomeActivity activity = launchAtShopPage2();
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.shop_webview));

        back(activity);
        assertEquals(1, web.getGoBackInvocations());
        assertEquals(backendUrl("shop"), ((WebView) activity.findViewById(R.id.shop_webview)).getUrl());
        assertFalse(activity.isFinishing());

        back(activity);
        assertTrue(activity.isFinishing());
    }

    /** Back goes to the shop's history only while the Shop tab is shown; on another tab it closes. */
    @Test
    public void backOnAnotherTabClosesWithoutTouchingShopHistory() throws Exception {
        HomeActivity activity = launchAtShopPage2();
        activity.findViewById(R.id.home_tab_device_layout).performClick();
        back(activity);
        assertTrue(activity.isFinishing());
        assertEquals(0, shadowOf((WebView) activity.findViewById(R.id.shop_webview)).getGoBackInvocations());
    }
}
