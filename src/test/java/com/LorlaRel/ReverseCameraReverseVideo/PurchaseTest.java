/*
 * Tests the purchase dialog and the flags that ReverseVideoApp keeps for ads, frames, watermark
 * and buy-all. BillingHelper.setOwnedForTest fixes which SKUs the store reports as owned, and the
 * @After step empties that set so no test sees another test's purchases. The dialog test checks
 * the button labels and that owned items are hidden. The tap test checks that a purchase that
 * never completes changes no flag. The inventory test checks that setupBilling overwrites every
 * flag from the owned set.
 */
package com.LorlaRel.ReverseCameraReverseVideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import com.LorlaRel.ReverseCameraReverseVideo.billing.BillingHelper;
import com.LorlaRel.ReverseCameraReverseVideo.component.PurchaseDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Purchases: the dialog over the billing stand-in, and the flags the inventory query stores. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Same order as the names and prices arrays in the dialog test, which index through this
     * array.
     */
    private static final int[] BUTTONS = {R.id.btnAdsfree, R.id.btnFrames, R.id.btnWatermark, R.id.btnBuyall};
    private final ReverseVideoApp app = (ReverseVideoApp) RuntimeEnvironment.getApplication();

    @After
    public void ownNothing() {
        // An empty varargs call means the store owns nothing.
        BillingHelper.setOwnedForTest();
    }

    /**
     * Shows the singleton dialog and takes the latest AlertDialog from the shadow, failing at once
     * if it did not open.
     */
    private static AlertDialog open(Activity activity) {
        PurchaseDialog.getInstance().show(activity);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void dialogSetsBillingUpFirstAndListsNamesWithBoldPricesHidingWhatIsOwned() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network, so opening the dialog has to toast the no-network message.
        shadowOf(cm).setActiveNetworkInfo(null);
        BillingHelper.setOwnedForTest(ReverseVideoApp.framesSku);
        app.setFrames(true);
        // With the inventory cleared, the non-null check after opening shows that the dialog sets
        // billing up itself, even without a network.
        app.inventory = null;
        AlertDialog dialog = open(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(app.getString(R.string.noNetworkAccess), ShadowToast.getTextOfLatestToast());
        assertNotNull(app.inventory);

        String[] names = {"Remove Ads", "Unlock Frames", "Remove Watermark", "Buy All"};
        String[] prices = {"$1.99", "$1.99", "$1.99", "$4.99"};
        for (int i = 0; i < BUTTONS.length; i++) {
            Button button = dialog.findViewById(BUTTONS[i]);
            Spanned text = (Spanned) button.getText();
            assertEquals(names[i] + "\n" + prices[i], text.toString());
            StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
            assertEquals(1, spans.length);
            assertEquals(Typeface.BOLD, spans[0].getStyle());
            // The bold span covers only the price, after the name and the newline. For "Remove
            // Ads" (10 characters) plus "\n$1.99", the span runs from 11 to the text length of 16.
            assertEquals(names[i].length() + 1, text.getSpanStart(spans[0]));
            assertEquals(text.length(), text.getSpanEnd(spans[0]));
            // Frames is owned, so only its button is GONE.
            assertEquals(BUTTONS[i] == R.id.btnFrames ? View.GONE : View.VISIBLE, button.getVisibility());
        }
        dialog.findViewById(R.id.ivClose).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void tappingAProductRunsTheUnpaidPurchaseClosesAndChangesNoFlag() {
        // Set beforehand to show that a purchase attempt that does not finish leaves an existing
        // flag as it was.
        app.setWatermarkFree(true);
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each tap closes the dialog, so it is reopened for every button.
        for (int id : BUTTONS) {
            AlertDialog dialog = open(activity);
            dialog.findViewById(id).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(app.isAdsFree() || app.isFramesUnlocked() || app.isBuyAllPurchased());
            assertTrue(app.isWatermarkRemoved());
        }
    }

    @Test
    public void inventoryQueryRewritesEveryFlagFromWhatTheStoreOwns() {
        BillingHelper.setOwnedForTest(ReverseVideoApp.watermarkSku);
        // setupBilling runs with a null argument. The flags are asserted right after the call, so
        // its inventory query takes effect before it returns.
        app.setupBilling(null);
        assertTrue(app.isWatermarkRemoved());
        assertFalse(app.isAdsFree() || app.isFramesUnlocked());

        // Owning buy-all alone turns on all three feature flags.
        BillingHelper.setOwnedForTest(ReverseVideoApp.buyAllSku);
        app.setupBilling(null);
        assertTrue(app.isAdsFree() && app.isFramesUnlocked() && app.isWatermarkRemoved());

        // With nothing owned, every flag that earlier queries set is cleared again, which shows
        // the query rewrites the flags rather than only setting them.
        BillingHelper.setOwnedForTest();
        app.setupBilling(null);
        assertFalse(app.isAdsFree() || app.isFramesUnlocked() || app.isWatermarkRemoved() || app.isBuyAllPurchased());
    }
}
