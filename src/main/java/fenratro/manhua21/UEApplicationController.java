/*
 * Registers itself for activity lifecycle callbacks at startup and records the most recently
 * resumed activity. Code with no activity at hand reaches the foreground one through the static
 * instance. It also holds the daily unlock count as a mutable static.
 */
package fenratro.manhua21;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/*应用：记住前台的Activity，供广告使用*/
public class UEApplicationController extends Application implements Application.ActivityLifecycleCallbacks {

    // 每天可解锁的次数，每日重置时恢复为此值
    public static int total_value = 1;

    private static UEApplicationController instance;
    private Activity mActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
    }

    /**
     * Null until the application's onCreate has run.
     */
    public static UEApplicationController getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return mActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check stops a late pause of an older activity from clearing the newer one;
        // between a pause and the next resume the getter returns null.
        if (mActivity == activity) {
            mActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
