/*
 * Checks the locking of tabs 1 and 2 end to end. Selecting a locked tab shows the unlock dialog;
 * confirming runs the reward and loads that tab's site, while cancelling returns to tab 0. Lock
 * state is read from shared preferences, with "1" meaning locked and "0" unlocked, and every fresh
 * start locks both tabs again. Without a network the reward gives way to a toast.
 */
package fenratro.manhua21;

import static fenratro.manhua21.UVaTabActivityTest.start;
import static fenratro.manhua21.UVaTabActivityTest.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fenratro.manhua21.utils.Keys;

@RunWith(RobolectricTestRunner.class)
public class LockedTabTest {

    /**
     * Indexed by tab position; slot 0 is null because tab 0 is never locked.
     */
    private static final String[] FLAG = {null, "mCirDialog", "mtenCirDialog"};
    private static final String[] ADDRESS = {null, Keys.getniceurl(), Keys.gettenurl()};

    /**
     * Reads the flag the app stores in that preference file; null if the key was never written.
     */
    private static String flag(int position) {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SamSarah", Context.MODE_PRIVATE)
                .getString(FLAG[position], null);
    }

    /**
     * Clearing recorded dialogs first means a null result proves this switch showed none; idling
     * runs the work the switch posted.
     */
    private static Dialog open(UVaTabActivity activity, int position) {
        ShadowDialog.reset();
        activity.viewPager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Idling after the click delivers the reward, which arrives as a message posted to the main
     * looper, before the assertions run.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void okWatchesTheAdThenTheTabUnlocksAndLoadsItsSite() {
        // Each round starts its own activity, which resets both flags to "1".
        for (int position = 1; position <= 2; position++) {
            UVaTabActivity activity = start();
            assertEquals("1", flag(position));
            Dialog dialog = open(activity, position);
            assertTrue(dialog instanceof CirformDialog);
            assertTrue(dialog.isShowing());
            assertTrue(((TextView) dialog.findViewById(R.id.tip)).getText().toString().contains("视频广告"));
            click(dialog, R.id.textview_ok);
            assertFalse(dialog.isShowing());
            assertEquals("0", flag(position));
            assertEquals("http://" + ADDRESS[position], shadowOf(webView(activity, position)).getLastLoadedUrl());
            // 已解锁：再次显示该页时不再弹框
            open(activity, 0);
            assertNull(open(activity, position));
        }
    }

    @Test
    public void cancelClosesTheDialogAndGoesBackToTabZero() {
        UVaTabActivity activity = start();
        // One activity serves both tabs, because cancel leaves the lock in place and returns to
        // tab 0 each time.
        for (int position = 1; position <= 2; position++) {
            Dialog dialog = open(activity, position);
            click(dialog, R.id.textView_canel);
            assertFalse(dialog.isShowing());
            assertEquals(0, activity.viewPager.getCurrentItem());
            assertEquals("1", flag(position));
            assertNull(shadowOf(webView(activity, position)).getLastLoadedUrl());
        }
    }

    @Test
    public void withoutNetworkTheRewardShowsTheToastInstead() {
        UVaTabActivity activity = start();
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity check report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        for (int position = 1; position <= 2; position++) {
            ShadowToast.reset();
            // With no network, confirming shows the toast and nothing is loaded on that tab.
            click(open(activity, position), R.id.textview_ok);
            assertEquals("网络不给力，检查下网络吧", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(webView(activity, position)).getLastLoadedUrl());
        }
    }

    @Test
    public void aNewStartLocksTheTabsAgain() {
        UVaTabActivity activity = start();
        for (int position = 1; position <= 2; position++) {
            click(open(activity, position), R.id.textview_ok);
            assertEquals("0", flag(position));
        }
        activity.finish();
        // The second start must relock both tabs even though the first run unlocked them, and
        // their web views stay empty.
        UVaTabActivity again = start();
        for (int position = 1; position <= 2; position++) {
            assertEquals("1", flag(position));
            assertNull(shadowOf(webView(again, position)).getLastLoadedUrl());
        }
        // 直接从第0页跳到第2页
        assertTrue(open(again, 2) instanceof CirformDialog);
    }
}
