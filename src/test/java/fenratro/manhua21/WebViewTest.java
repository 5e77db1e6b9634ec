/*
 * Exercises the web view and chrome clients that each tab installs. The checks cover ad requests
 * being swapped or blocked, link routing, script injection on progress, full-screen video,
 * JavaScript alerts, and the tab bar reappearing when a page finishes. Tab 1's site scripts are
 * also run under Rhino against a small fake DOM, so their hiding and removal rules can be checked
 * without a browser. Most checks loop over all three tabs because each tab installs its own
 * clients.
 */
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
import org.mozilla.javascript.Scriptable;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewTest {

    /**
     * The shadow records whichever client the tab's fragment set on its web view.
     */
    private static WebViewClient client(UVaTabActivity activity, int position) {
        return shadowOf(webView(activity, position)).getWebViewClient();
    }

    private static WebChromeClient chrome(UVaTabActivity activity, int position) {
        return shadowOf(webView(activity, position)).getWebChromeClient();
    }

    /**
     * Closes the stream even on failure; readAllBytes reads to the end of the stream.
     */
    private static byte[] read(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void adImagesAreReplacedAdHostsBlockedOthersLoad() throws Exception {
        UVaTabActivity activity = start();
        // The expected bytes come straight from the asset the filter names, so the replacement
        // must serve that file unchanged.
        byte[] placeholder = read(activity.getAssets().open(AdFilterTool.placeholderImage));
        for (int position = 0; position < 3; position++) {
            WebView view = webView(activity, position);
            WebViewClient client = client(activity, position);
            // An address on the image list is answered with the placeholder as a PNG instead of
            // the original.
            WebResourceResponse replaced = client.shouldInterceptRequest(view, "http://img.example.com/AdImg/banner.jpg");
            assertEquals("image/png", replaced.getMimeType());
            assertArrayEquals(placeholder, read(replaced.getData()));
            // An address on the block list gets a response with no type and no data in place of
            // the real one, while null, as for the third address, lets the web view fetch
            // normally.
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
            // Each tab swallows its own redirect address, returning true so the web view does not
            // load it.
            assertTrue(client.shouldOverrideUrlLoading(view, redirect[position]));
            assertTrue(client.shouldOverrideUrlLoading(view, "alipays://platformapi/startapp"));
            assertTrue(client.shouldOverrideUrlLoading(view, "qingtingfm://app:open"));
            // None of the three swallowed addresses, the two app schemes included, launched
            // anything; getNextStartedActivity also removes what it returns, so the check below
            // sees only the next launch.
            assertNull(shadowOf(activity).getNextStartedActivity());
            // An ordinary https link returns false and stays inside the web view.
            assertFalse(client.shouldOverrideUrlLoading(view, "https://m.example.com/comic/2"));
            // This scheme is handed to the system as an ACTION_VIEW intent carrying the same URI.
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
            // Any progress update injects scripts through loadUrl, and the last one must start the
            // 300 ms timer on hideOther.
            chrome(activity, position).onProgressChanged(view, 50);
            assertEquals("javascript:setInterval(hideOther,300);", shadowOf(view).getLastLoadedUrl());
        }
    }

    // 最小的 DOM：按类名、标签名查找，remove() 从父节点移除
    private static final String DOM = "function El(cls,tag,kids){this.className=cls;this.tagName=tag;this.children=kids||[];this.style={};"
            + "for(var k=0;k<this.children.length;k++)this.children[k].parentNode=this;}"
            + "El.prototype.all=function(){var out=[];for(var k=0;k<this.children.length;k++)out=out.concat([this.children[k]],this.children[k].all());return out;};"
            + "El.prototype.getElementsByClassName=function(names){var want=names.trim().split(' ');"
            + "return this.all().filter(function(e){var has=e.className.split(' ');return want.every(function(w){return has.indexOf(w)>=0;});});};"
            + "El.prototype.getElementsByTagName=function(tag){return this.all().filter(function(e){return e.tagName==tag;});};"
            + "El.prototype.remove=function(){var kids=this.parentNode.children;kids.splice(kids.indexOf(this),1);};"
            + "function div(cls,kids){return new El(cls,'div',kids);}function li(kids){return new El('','li',kids);}"
            + "var document;function page(kids){document=new El('','html',kids);document.getElementById=function(){return null;};}";

    /** Tab 1's script for host, run once on the page that setup builds; returns what check reads afterwards. */
    private static String runSiteScript(UVaTabActivity activity, String host, String setup, String check) {
        ((KRQTJFragment) page(activity, 1)).httpurl = host;
        // The httpurl set just above decides which site's script tab 1 injects; this web view
        // records each injected script, minus its javascript: prefix, instead of loading it.
        List<String> scripts = new ArrayList<>();
        WebView recorder = new WebView(activity) {
            @Override
            public void loadUrl(String url) {
                scripts.add(url.substring("javascript:".length()));
            }
        };
        // A progress of 50 triggers the injection, as in the progress test.
        chrome(activity, 1).onProgressChanged(recorder, 50);
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Level -1 makes Rhino interpret the scripts instead of generating bytecode.
            cx.setOptimizationLevel(-1);
            Scriptable scope = cx.initStandardObjects();
            // The fake DOM and the page under test are built first, so document exists before any
            // site script runs.
            cx.evaluateString(scope, DOM + setup, "page", 1, null);
            for (String script : scripts) {
                // The setInterval script is skipped because Rhino's standard objects provide no
                // timers; hideOther is called once explicitly below instead.
                if (!script.startsWith("setInterval")) {
                    cx.evaluateString(scope, script, host, 1, null);
                }
            }
            cx.evaluateString(scope, "hideOther();", host, 1, null);
            // The check's value is turned into a string, so each case compares a single text such
            // as "1 true".
            return String.valueOf(cx.evaluateString(scope, check, "check", 1, null));
        } finally {
            // Every enter needs a matching exit on the same thread, even when a script throws.
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void siteScriptsPassOverMissingPartsAndRunToTheEnd() {
        // Each case builds only some of the elements a script looks for, and getElementById
        // returns null, so every rule must tolerate missing parts and still run to the end. In the
        // second case the locked episode is removed, leaving one child, the open one: "1 true".
        UVaTabActivity activity = start();
        // 只有一个禁用的翻页块
        assertEquals("none none", runSiteScript(activity, "m.kanman.com",
                "var turning=div('turning-block disabled'),ft=div('ft');page([turning,ft]);",
                "turning.style.display+' '+ft.style.display"));
        // 第一集没有锁的遮罩，第二集锁着
        assertEquals("1 true", runSiteScript(activity, "manhua.iqiyi.com",
                "var open=div('episodelist-container',[div('episodelist-image')]);"
                        + "var locked=div('episodelist-container',[div('episodelist-image',[div('episodelist-lock-mask',[div('taro-img episodelist-lock-icon')])])]);"
                        + "var list=div('taro-scroll taro-scroll-view__scroll-y columnepisode-body',[open,locked]);page([list]);",
                "list.children.length+' '+(list.children[0]==open)"));
        // 第一章免费，第二章 VIP
        assertEquals("1 true", runSiteScript(activity, "m.u17.com",
                "var free=li([]),vip=li([div('vipIco')]);var list=div('comic-list desc',[free,vip]);page([list]);",
                "list.children.length+' '+(list.children[0]==free)"));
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
            // One flag per custom-view callback, set when the client calls onCustomViewHidden on
            // it.
            boolean[] hidden = new boolean[2];
            // Entering full screen moves the video into the fragment's video container, shows that
            // container, hides the web view and switches to landscape.
            chrome.onShowCustomView(video, () -> hidden[0] = true);
            assertSame(videoView, video.getParent());
            assertEquals(View.VISIBLE, videoView.getVisibility());
            assertEquals(View.GONE, view.getVisibility());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
            // 已在全屏时，新的全屏请求立即结束
            chrome.onShowCustomView(new View(activity), () -> hidden[1] = true);
            // The refused request's callback fires at once, while the first video stays up.
            assertTrue(hidden[1]);
            assertFalse(hidden[0]);

            // Back leaves full screen first: the first callback fires, the video is detached, the
            // container is hidden, the web view is shown again and portrait is restored.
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
            // The receiver runs when the client confirms the result, so the flag shows the alert
            // was closed and the page is not left waiting.
            JsResult result = new JsResult(r -> confirmed[0] = true);
            // Returning true tells the web view the client handled the alert itself, here as a
            // toast with the message text.
            assertTrue(chrome(activity, position).onJsAlert(webView(activity, position), "http://m.example.com", "提示" + position, result));
            assertEquals("提示" + position, ShadowToast.getTextOfLatestToast());
            assertTrue(confirmed[0]);
        }
    }

    @Test
    public void aFinishedPageShowsTheTabBar() {
        UVaTabActivity activity = start();
        for (int position = 0; position < 3; position++) {
            // The tab bar is hidden first so the check proves onPageFinished makes it visible
            // again, rather than it simply staying visible from start.
            activity.tabLayout.setVisibility(View.GONE);
            client(activity, position).onPageFinished(webView(activity, position), "http://m.example.com");
            assertEquals(View.VISIBLE, activity.tabLayout.getVisibility());
        }
    }
}
