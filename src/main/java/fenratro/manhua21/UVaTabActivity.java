/*
 * Shows three web pages in a ViewPager tied to a TabLayout, with titles from a string array. The
 * fragments are created once with the activity, and the adapter returns those same instances.
 * onKeyDown can therefore hand each key to whichever page is current, and a key the page leaves
 * unconsumed falls back to the activity's default handling.
 */
package fenratro.manhua21;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/*启动页：三个标签页，每页一个网页碎片*/
public class UVaTabActivity extends FragmentActivity {

    public TabLayout tabLayout;
    public ViewPager viewPager;

    /**
     * Held as fields so the adapter, the key routing and the tests' getItem calls all reach the
     * same objects.
     */
    private final UVaSubFragment subFragment = new UVaSubFragment();
    private final KRQTJFragment niceFragment = new KRQTJFragment();
    private final DongmanFragment tenFragment = new DongmanFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        tabLayout = findViewById(R.id.tabLayout);
        viewPager = findViewById(R.id.viewPager);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        // 旧行为：切换页面时碎片收到setUserVisibleHint
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Positions 1 and 2 pick the second and third fragment; every other position, 0
                // included, gets the first.
                switch (position) {
                    case 1:
                        return niceFragment;
                    case 2:
                        return tenFragment;
                    default:
                        return subFragment;
                }
            }

            @Override
            public int getCount() {
                // The page count follows the titles array, not the switch, so a fourth title would
                // land on the default branch.
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        // 三页常驻，直接点第三页时碎片已附着
        viewPager.setOffscreenPageLimit(2);
        // Tab labels are taken from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    /*返回键交给当前页的碎片*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled;
        switch (viewPager.getCurrentItem()) {
            case 1:
                handled = niceFragment.onKeyDown(keyCode, event);
                break;
            case 2:
                handled = tenFragment.onKeyDown(keyCode, event);
                break;
            default:
                handled = subFragment.onKeyDown(keyCode, event);
        }
        // When the page returns false, the activity's own onKeyDown receives the key.
        return handled || super.onKeyDown(keyCode, event);
    }
}
