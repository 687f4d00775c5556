/*
 * Checks how the main screen's tab bar, logo and back key steer between screens, driving a
 * logged-in MainActivity through AppDriver. The first test opens every tab and then leaves with
 * two back presses. The second test shows that back first pops a pushed screen, and that a second
 * press after the two-second window does not close the app.
 */
package ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ExpandableListView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import support.AppDriver;
import ui.fragments.DiaryFragment;
import ui.fragments.SettingsFragment;
import ui.fragments.SupportFragment;
import ui.fragments.body.BodyPartFragment;
import ui.fragments.products.ProductItemFragment;
import ui.fragments.products.ProductsFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNavigationTest {

    @Test
    public void tabsShowTheirScreensTheLogoGoesHomeAndBackTwiceLeaves() throws Exception {
        AppDriver.createAccount("tabs@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("tabs@example.com", "secret1");
        // Indexed by tab position, so screens[tab] is the fragment class that tab should show.
        Class<?>[] screens = {BodyPartFragment.class, DiaryFragment.class, ProductsFragment.class, SupportFragment.class, SettingsFragment.class};

        // Visits tab 0 last, so every step switches away from the tab shown before it.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            assertEquals(screens[tab], AppDriver.openTab(main, tab).getClass());
            // The chosen tab is marked by disabling its view in the tab bar.
            assertFalse("the chosen tab is marked", main.mLlTabBar.getChildAt(tab).isEnabled());
        }
        AppDriver.openTab(main, 3);
        // Leaves from tab 3, so the logo visibly brings back the body-part tab at position 0.
        main.mActionBarView.findViewById(R.id.imgLogo).performClick();
        assertTrue(AppDriver.topFragment(main) instanceof BodyPartFragment);
        assertFalse(main.mLlTabBar.getChildAt(0).isEnabled());
        // A first back press on a tab only warns with a toast and keeps the activity open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_agian_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backLeavesOnlyFromATabAndOnlyWithinTwoSeconds() throws Exception {
        AppDriver.createAccount("back@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("back@example.com", "secret1");
        ExpandableListView products = AppDriver.openTab(main, 2).getView().findViewById(R.id.elv_products);
        // Tapping the row at position 1 pushes a product screen above the products tab.
        shadowOf(products).performItemClick(1);
        assertTrue(AppDriver.topFragment(main) instanceof ProductItemFragment);

        main.onBackPressed();
        assertTrue(AppDriver.topFragment(main) instanceof ProductsFragment);
        // This back press is made on a tab, so it starts the exit window.
        main.onBackPressed();
        // 2100 ms is past the two-second window, so the next press counts as a new first press
        // rather than a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }
}
