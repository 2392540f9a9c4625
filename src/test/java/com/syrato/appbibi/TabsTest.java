/*
 * Walks a signed-in MainActivity through its bottom navigation tabs and its prize screens. The
 * first test opens an inner screen in several tabs, switches away and back to show that each tab
 * keeps its own inner screen and its back-button state, then unwinds with back until the exit
 * dialog appears while the activity stays open. The other two tests pick prizes by view tag, set
 * the balance with setCoins and press Redeem. They then check either the balance on screen and on
 * the server after payout, or the dialog shown when the coins fall short.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class TabsTest extends AppTestBase {

    /** A4: the tabs switch, each keeps its inner screen, and back steps out; at the top, back asks to exit. */
    @Test
    public void tabsKeepTheirScreensAndBackStepsOut() throws Exception {
        MainActivity main = signedIn("Nia").get();
        BottomNavigationView tabs = main.findViewById(R.id.layout_navigator);
        // On the home tab at its top screen the back button is hidden; it appears once a tab has
        // an inner screen open and hides again when switching to a tab at its top.
        assertFalse(shown(main, R.id.btn_back));

        tabs.setSelectedItemId(R.id.navigation_offers);
        assertTrue(shown(main, R.id.layout_offers_list));
        main.onClickWannads(null);
        assertTrue(shown(main, R.id.layout_web_offer));
        assertTrue(shown(main, R.id.btn_back));

        tabs.setSelectedItemId(R.id.navigation_home);
        assertTrue(shown(main, R.id.layout_home));
        assertFalse(shown(main, R.id.btn_back));
        main.onClickInvite(null);
        main.onClickShowMyInvite(null);
        assertTrue(shown(main, R.id.my_invite_layout));

        // Returning to offers shows the web offer again, not the list, because the tab kept its
        // inner screen; the on-screen back button then leaves it and loads about:blank into the
        // WebView.
        tabs.setSelectedItemId(R.id.navigation_offers);
        assertTrue(shown(main, R.id.layout_web_offer));
        click(main, R.id.btn_back);
        assertTrue(shown(main, R.id.layout_offers_list));
        assertEquals("about:blank", shadowOf((WebView) main.findViewById(R.id.wv_offers)).getLastLoadedUrl());

        tabs.setSelectedItemId(R.id.navigation_home);
        // Home kept the invite screen opened earlier; two presses of the system back step out
        // through the invite list to the home layout.
        assertTrue(shown(main, R.id.my_invite_layout));
        main.onBackPressed();
        assertTrue(shown(main, R.id.layout_invite_list));
        main.onBackPressed();
        assertTrue(shown(main, R.id.layout_home));

        tabs.setSelectedItemId(R.id.navigation_mores);
        main.onClickShowAbout(null);
        assertTrue(shown(main, R.id.layout_about));
        tabs.setSelectedItemId(R.id.navigation_rewards);
        assertTrue(shown(main, R.id.layout_prize_choose));
        // The about screen of the more tab survives a visit to the rewards tab, and back then
        // returns to the more menu list.
        tabs.setSelectedItemId(R.id.navigation_mores);
        assertTrue(shown(main, R.id.layout_about));
        main.onBackPressed();
        assertTrue(shown(main, R.id.layout_more_menus_list));

        // With every visited tab at its top screen, back no longer steps out but raises the exit
        // dialog, and the activity must not finish on its own.
        main.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you want to exit?", shadowOf(exit).getTitle().toString());
        assertFalse(main.isFinishing());
    }

    /** A10: a prize shows its picture, name, price and description; Redeem pays out when the balance covers the price. */
    @Test
    public void redeemAPrize() throws Exception {
        MainActivity main = signedIn("Oz").get();
        ((BottomNavigationView) main.findViewById(R.id.layout_navigator)).setSelectedItemId(R.id.navigation_rewards);
        // Prizes are found by view tag inside the chooser layout, and the same tag is copied onto
        // the prize image of the redeem screen.
        main.findViewById(R.id.layout_prize_choose).findViewWithTag("p5").performClick();
        assertTrue(shown(main, R.id.layout_redeem));
        assertEquals("p5", main.findViewById(R.id.iv_prize).getTag());
        assertEquals("Paypal Cash 5$", text(main, R.id.tv_prize_name));
        assertEquals("Price: 4800 coins", text(main, R.id.tv_prize));
        assertEquals(main.getString(R.string.tv_prize_pp_ex), text(main, R.id.tv_description));

        main.paypalEmail = "oz@mail.example";
        setCoins(main, 5000);
        main.onClickRedeem(null);
        // Worked numbers: a balance of 5000 minus the price of 4800 leaves 200. The server record
        // must agree and gain exactly one history entry.
        waitFor(() -> text(main, R.id.tv_num).equals("200"));
        assertEquals(200, appServer.user(fid).coin);
        assertEquals(1, appServer.user(fid).history.length());
    }

    /** The price check of Redeem: the balance must reach the prize's price, else the offer wall is offered. */
    @Test
    public void redeemNeedsThePrice() throws Exception {
        MainActivity main = signedIn("Pia").get();
        main.paypalEmail = "pia@mail.example";
        main.findViewById(R.id.layout_prize_choose).findViewWithTag("g20").performClick();
        // A balance of 16999 does not reach the g20 prize's price, so Redeem shows the no-coins
        // dialog instead of paying out.
        setCoins(main, 16999);
        main.onClickRedeem(null);
        assertEquals("You do not coin to redeem!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        main.findViewById(R.id.layout_prize_choose).findViewWithTag("p2").performClick();
        // 2000 coins for the p2 prize ends at 0, so a balance exactly equal to the price is
        // enough.
        setCoins(main, 2000);
        main.onClickRedeem(null);
        waitFor(() -> text(main, R.id.tv_num).equals("0"));
    }
}
