package fenratro.manhua21;

import static fenratro.manhua21.UVaTabActivityTest.back;
import static fenratro.manhua21.UVaTabActivityTest.page;
import static fenratro.manhua21.UVaTabActivityTest.start;
import static fenratro.manhua21.UVaTabActivityTest.webView;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

    private static WebViewClient client(UVaTabActivity activity, int position) {
        return shadowOf(webView(activity, position)).getWebViewClient();
    }

    private static WebChromeClient chrome(UVaTabActivity activity, int position) {
        return shadowOf(webView(activity, position)).getWebChromeClient();
    }

    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void adImagesAreReplacedAdHostsBlockedOthersLoad() throws Exception {
        UVaTabActivity activity = start();
        byte[] placeholder = read(activity.getAssets().open(UVaADFilterTool.murl));
        for (int position = 0; position < 3; position++) {
            WebView view = webView(activity, position);
            WebViewClient client = client(activity, position);
            WebResourceResponse replaced = client.shouldInterceptRequest(view, "http://img.example.com/AdImg/banner.jpg");
            assertEquals("image/png", replaced.getMimeType());
            assertArrayEquals(placeholder, read(replaced.getData()));
            WebResourceResponse blocked = client.shouldInterceptRequest(view, "https://pos.baidu.com/s?id=1");
            assertNull(blocked.getMimeType());
            assertNull(blocked.getData());
            assertNull(client.shouldInterceptRequest(view, "https://m.example.com/comic/1.jpg"));
        }
    }

    @Test
    public void linksAreSwallowedOpenedOutsideOrKeptInTheWebView() {
        UVaTabActivity activity = start();
        String[] redirect = {"https://jcyjzx.com/wwxx/1207ywsb.html", "https://site-a.example/wwxx/1207ywsb.html",
                "https://redirect-a.example/wwxx/1207ywsb.html"};
        for (int position = 0; position < 3; position++) {
            WebView view = webView(activity, position);
            WebViewClient client = client(activity, position);
            assertTrue(client.shouldOverrideUrlLoading(view, redirect[position]));
            assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"));
            assertTrue(client.shouldOverrideUrlLoading(view, "qingtingfm://app:open"));
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertFalse(client.shouldOverrideUrlLoading(view, "https://m.example.com/comic/2"));
            assertTrue(client.shouldOverrideUrlLoading(view, "weixin://dl/business"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse("weixin://dl/business"), intent.getData());
        }
    }

    @Test
    public void progressInjectsTheSiteScript() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            WebView view = webView(activity, position);
            chrome(activity, position).onProgressChanged(view, 50);
            assertEquals("javascript:setInterval(hideOther,300);", shadowOf(view).getLastLoadedUrl());
        }
    }

    @Test
    public void videoGoesFullScreenAndBackUndoesIt() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            activity.viewPager.setCurrentItem(position);
            WebView view = webView(activity, position);
            View videoView = page(activity, position).getView().findViewById(R.id.video_view);
            WebChromeClient chrome = chrome(activity, position);
            assertNotNull(chrome.getDefaultVideoPoster());
            View video = new View(activity);
            boolean[] hidden = new boolean[2];
            chrome.onShowCustomView(video, () -> hidden[0] = true);
            assertSame(videoView, video.getParent());
            assertEquals(View.VISIBLE, videoView.getVisibility());
            assertEquals(View.GONE, view.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            // 已在全屏时，新的全屏请求立即结束
            chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
            assertTrue(hidden[1]);
            assertFalse(hidden[0]);

            assertTrue(back(activity));
            assertTrue(hidden[0]);
            assertNull(video.getParent());
            assertEquals(View.GONE, videoView.getVisibility());
            assertEquals(View.VISIBLE, view.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        }
    }

    @Test
    public void alertsShowAsToasts() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            boolean[] confirmed = new boolean[1];
            JsResult result = new JsResult(r -> confirmed[0] = true);
            assertTrue(chrome(activity, position).onJsAlert(webView(activity, position), "http://m.example.com", "提示" + position, result));
            assertEquals("提示" + position, ShadowToast.getTextOfLatestToast());
            assertTrue(confirmed[0]);
        }
    }

    @Test
    public void aFinishedPageShowsTheTabBar() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            activity.tabLayout.setVisibility(View.GONE);
            client(activity, position).onPageFinished(webView(activity, position), "http://m.example.com");
            assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        }
    }
}
