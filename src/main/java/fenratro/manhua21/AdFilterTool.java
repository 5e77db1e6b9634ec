/*
 * Checks a URL against one of two string-array resources by substring match. A hit on the image
 * list means the picture is swapped for the asset placeholder, and a hit on the host list means
 * the request is blocked.
 */
package fenratro.manhua21;

import android.content.Context;

/*广告过滤：名单在res/values/adfilter.xml*/
public class AdFilterTool {

    // 替换广告图片用的占位图（assets/）
    public static String placeholderImage = "adreplace.png";

    /*需替换为占位图的广告图片地址*/
    public static boolean hasAdImage(Context context, String url) {
        return listed(context.getResources().getStringArray(R.array.adtih_urls), url);
    }

    /*需屏蔽的广告地址*/
    public static boolean hasAd(Context context, String url) {
        return listed(context.getResources().getStringArray(R.array.ad_hosts), url);
    }

    /**
     * Any entry found anywhere in the URL, host or path, counts; the first hit ends the scan, and
     * an empty list gives false.
     */
    private static boolean listed(String[] list, String url) {
        for (String item : list) {
            if (url.contains(item)) {
                return true;
            }
        }
        return false;
    }
}
