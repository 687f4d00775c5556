/*
 * Robolectric tests of the products tab, which is tab index 2 of the main activity. Each test
 * first creates and logs in an account through AppDriver. The first test walks the expandable list
 * in flat row order, with category headers and products mixed. It waits for a product image to
 * load asynchronously and checks its first pixel. It then opens a product and checks that Buy
 * starts a VIEW intent. The second test clears the user's country before opening the tab and
 * checks that the Buy button is hidden.
 */
package ui.fragments.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppDriver;
import ui.activities.MainActivity;
import utils.global.SilknApplication;

@RunWith(RobolectricTestRunner.class)
public class ProductsFragmentTest {

    @Test
    public void productsTabListsProductsByCategoryAndBuyNowOpensTheShop() throws Exception {
        AppDriver.createAccount("products@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("products@example.com", "secret1");
        // Rows are read by flat position, so header 0 is followed by its products at 1 and 2, and
        // header 3 by the product at 4.
        ExpandableListView list = AppDriver.openTab(main, 2).getView().findViewById(R.id.elv_products);

        assertEquals("Hair removal", texts(list, 0));
        assertEquals("Lumira Pro", texts(list, 1));
        assertEquals("Lumira Go", texts(list, 2));
        assertEquals("Body care", texts(list, 3));
        assertEquals("Velvet Balm", texts(list, 4));
        ImageView image = list.getChildAt(2).findViewById(R.id.img_productRow_image);
        // The drawable is replaced once loading finishes, so the pixel can only be read after it
        // has become a BitmapDrawable.
        AppDriver.waitUntil("the product image", () -> image.getDrawable() instanceof BitmapDrawable);
        // The expected colour is the file name's hash code masked to its low 24 bits, with the
        // alpha forced to opaque by OR-ing 0xFF000000. This ties the pixel to that one image name.
        assertEquals(0xFF000000 | ("lumira_go_small.png".hashCode() & 0xFFFFFF), ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0));
        // Flat position 2 is the "Lumira Go" row checked above.
        shadowOf(list).performItemClick(2);

        Fragment item = AppDriver.topFragment(main);
        assertTrue(item instanceof ProductItemFragment);
        assertEquals("Light hair removal", ((TextView) item.getView().findViewById(R.id.tv_productItem_title)).getText().toString());
        item.getView().findViewById(R.id.btnBuy).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        // The expected shop link is the web-service base URL with "/ws" swapped for "/buy/5". The
        // 5 is the value passed to createAccount.
        assertEquals(System.getProperty("silkn.wsBaseUrl").replace("/ws", "/buy/5"), shop.getDataString());
    }

    @Test
    public void buyNowIsHiddenWithoutALinkForTheUsersCountry() throws Exception {
        AppDriver.createAccount("nobuy@example.com", "secret1", 5);
        MainActivity main = AppDriver.logInToMain("nobuy@example.com", "secret1");
        // The country is cleared after login but before the tab and the product item are built, so
        // the item fragment sees a user with no country.
        SilknApplication.getInstance().getCurrentUser().setCountry(null);
        ExpandableListView list = AppDriver.openTab(main, 2).getView().findViewById(R.id.elv_products);

        shadowOf(list).performItemClick(2);

        assertEquals(View.GONE, AppDriver.topFragment(main).getView().findViewById(R.id.btnBuy).getVisibility());
    }

    /** The text of the list's row at the given position (a category header or a product). */
    private static String texts(ExpandableListView list, int position) {
        View row = list.getChildAt(position);
        // A row counts as a category header when it has a tvHeader view. Otherwise its
        // product-name view is read.
        TextView text = row.findViewById(R.id.tvHeader) != null ? row.findViewById(R.id.tvHeader) : row.findViewById(R.id.tv_productRow_name);
        return text.getText().toString();
    }
}
