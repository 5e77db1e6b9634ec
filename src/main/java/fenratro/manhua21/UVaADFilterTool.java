package fenratro.manhua21;

import android.content.Context;

/*广告过滤：名单在res/values/adfilter.xml*/
public class UVaADFilterTool {

    // 替换广告图片用的占位图（assets/）
    public static String murl = "adreplace.png";

    /*需替换为占位图的广告图片地址*/
    public static boolean UVXhasAdtih(Context context, String url) {
        return UVlisted(context.getResources().getStringArray(R.array.adtih_urls), url);
    }

    /*需屏蔽的广告地址*/
    public static boolean UVhasAd(Context context, String url) {
        return UVlisted(context.getResources().getStringArray(R.array.ad_hosts), url);
    }

    private static boolean UVlisted(String[] list, String url) {
        for (String item : list) {
            if (url.contains(item)) {
                return true;
            }
        }
        return false;
    }
}
