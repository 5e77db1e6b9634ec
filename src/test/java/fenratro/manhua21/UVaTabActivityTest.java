/*
 * Drives UVaTabActivity under Robolectric. It covers tab titles and fragment order, tab 0 loading
 * its site at start while the locked tabs stay blank, and back-key handling on every page. Back
 * handling means going back in history, going back while a load error hides the page, reloading
 * the first entry from listed detail pages, and showing the quit dialog when there is no history.
 * Its static helpers are shared with the other test classes.
 */
package fenratro.manhua21;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import fenratro.manhua21.utils.Keys;

@RunWith(RobolectricTestRunner.class)
public class UVaTabActivityTest {

    /**
     * setup() takes the activity through create, start and resume, so the fragments' views exist
     * on return.
     */
    static UVaTabActivity start() {
        return Robolectric.buildActivity(UVaTabActivity.class).setup().get();
    }

    /**
     * This works only because getItem returns the activity's existing fragments rather than new
     * ones.
     */
    static Fragment page(UVaTabActivity activity, int position) {
        return ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(position);
    }

    /**
     * getView() is non-null at every position because the offscreen limit keeps all three pages
     * attached.
     */
    static WebView webView(UVaTabActivity activity, int position) {
        return page(activity, position).getView().findViewById(R.id.video_webview);
    }

    /**
     * Calls onKeyDown directly with a back key-down event, skipping key dispatch; the return value
     * says whether the key was consumed.
     */
    static boolean back(UVaTabActivity activity) {
        return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startShowsThreeTabsAndTabZeroLoadsItsSite() {
        UVaTabActivity activity = start();
        assertEquals(3, activity.tabLayout.getTabCount());
        assertEquals("漫画", activity.tabLayout.getTabAt(0).getText().toString());
        assertEquals("推荐", activity.tabLayout.getTabAt(1).getText().toString());
        assertEquals("动漫", activity.tabLayout.getTabAt(2).getText().toString());
        assertEquals(0, activity.viewPager.getCurrentItem());
        assertTrue(page(activity, 0) instanceof UVaSubFragment);
        assertTrue(page(activity, 1) instanceof KRQTJFragment);
        assertTrue(page(activity, 2) instanceof DongmanFragment);
        assertEquals("http://" + Keys.geteighturl(), shadowOf(webView(activity, 0)).getLastLoadedUrl());
        // 锁定的两页在解锁前不加载
        assertEquals(null, shadowOf(webView(activity, 1)).getLastLoadedUrl());
        assertEquals(null, shadowOf(webView(activity, 2)).getLastLoadedUrl());
    }

    @Test
    public void backWithHistoryGoesBackOnTheCurrentPage() {
        UVaTabActivity activity = start();
        // Two pushed entries give each page history to go back over, so back is consumed with
        // exactly one goBack.
        for (int position = 0; position < 3; position++) {
            activity.viewPager.setCurrentItem(position);
            ShadowWebView web = shadowOf(webView(activity, position));
            web.pushEntryToHistory("http://example.com/list");
            web.pushEntryToHistory("http://example.com/page");
            assertTrue(back(activity));
            assertEquals(1, web.getGoBackInvocations());
        }
    }

    @Test
    public void aLoadErrorHidesThePageButBackStillGoesBackAndTheNextLoadShowsIt() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            activity.viewPager.setCurrentItem(position);
            WebView view = webView(activity, position);
            ShadowWebView web = shadowOf(view);
            web.pushEntryToHistory("http://example.com/list");
            web.pushEntryToHistory("http://example.com/page");
            // A host-lookup failure on the current page hides the web view.
            web.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", "http://example.com/page");
            assertEquals(View.GONE, view.getVisibility());
            assertTrue(back(activity));
            assertEquals(1, web.getGoBackInvocations());
            // Starting the next load shows it again, so an error never leaves the page hidden for
            // good.
            web.getWebViewClient().onPageStarted(view, "http://example.com/list", null);
            assertEquals(View.VISIBLE, view.getVisibility());
        }
    }

    @Test
    public void backFromListedDetailPageReloadsTheFirstEntry() {
        UVaTabActivity activity = start();
        // The listed detail address for each position; tabs 1 and 2 share one.
        String[] detail = {"http://m.qingting.fm/vchannels/1", "http://x.example/msite/prd/detail.html", "http://x.example/msite/prd/detail.html"};
        for (int position = 0; position < 3; position++) {
            activity.viewPager.setCurrentItem(position);
            WebView view = webView(activity, position);
            ShadowWebView web = shadowOf(view);
            web.pushEntryToHistory("http://example.com/first");
            web.pushEntryToHistory(detail[position]);
            // With a listed detail page on top, back loads the first history entry directly
            // instead of calling goBack, and the history update for that load clears the rest of
            // the history.
            assertTrue(back(activity));
            assertEquals(0, web.getGoBackInvocations());
            assertEquals("http://example.com/first", web.getLastLoadedUrl());
            web.getWebViewClient().doUpdateVisitedHistory(view, "http://example.com/first", false);
            assertTrue(web.wasClearHistoryCalled());
        }
    }

    @Test
    public void backWithoutHistoryAsksToQuitAndCancelCloses() {
        UVaTabActivity activity = start();
        // With no pushed history, back is still consumed, a QuitDialog appears, and its cancel
        // button closes it.
        for (int position = 0; position < 3; position++) {
            activity.viewPager.setCurrentItem(position);
            ShadowDialog.reset();
            assertTrue(back(activity));
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog instanceof QuitDialog);
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.textView_canel).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
