/*
 * Supplies fixed strings through static methods that take no arguments and hold no state: three
 * site addresses and one flag value.
 */
package fenratro.manhua21.utils;

/*各标签页的站点地址（不带http://）与广告开关*/
public class Keys {

    // 第一页（漫画）
    public static String geteighturl() {
        // Unlike the other two addresses, this one includes a path after the host.
        return "manhua.iqiyi.com/comic/index";
    }

    // 第二页（推荐）
    public static String getniceurl() {
        return "m.kuaikanmanhua.com";
    }

    // 第三页（动漫）
    public static String gettenurl() {
        return "m.dongmanmanhua.cn";
    }

    // "1"：用穿山甲激励视频解锁
    public static String getcsjorgdtstatus() {
        return "1";
    }
}
