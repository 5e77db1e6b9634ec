/*
 * Starts the app the way the launcher does. It reads the launch intent from the package manager,
 * loads the activity class that intent names and runs it through Robolectric's setup. It then
 * prints the application class, each tab with a marker on the current one, and the address the
 * open tab's web view last loaded.
 */
package fenratro.manhua21;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command (mvn -B test -Dtest=StartApp), not part of the default test run:
 * launches the app's launcher activity from the manifest, as Android does, and prints its first screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("fenratro.manhua21");
        // asSubclass throws ClassCastException if the manifest's launcher is not a
        // FragmentActivity, and the cast below also requires it to be UVaTabActivity.
        Class<? extends FragmentActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(FragmentActivity.class);
        UVaTabActivity activity = (UVaTabActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== " + activity.getApplication().getClass().getSimpleName() + " started " + launcher.getSimpleName());
        for (int i = 0; i < activity.tabLayout.getTabCount(); i++) {
            System.out.println("tab " + i + ": " + activity.tabLayout.getTabAt(i).getText()
                    + (activity.viewPager.getCurrentItem() == i ? "  (open)" : ""));
        }
        int open = activity.viewPager.getCurrentItem();
        // getItem returns the activity's own fragment, so its view already exists after setup.
        WebView web = ((FragmentPagerAdapter) activity.viewPager.getAdapter()).getItem(open)
                .getView().findViewById(R.id.video_webview);
        System.out.println("open tab loaded: " + shadowOf(web).getLastLoadedUrl());
    }
}
