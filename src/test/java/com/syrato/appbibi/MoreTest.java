/*
 * Covers the More tab: the profile and PayPal address, help, messages, credit history, about,
 * logout, rank thresholds and a login error. Most steps call the activity's click handlers. Each
 * result is awaited through waitFor, because the server calls answer on later looper turns. The
 * history part first redeems a prize on the Rewards tab, so that the credit history has an entry
 * to show.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AuthManager;
import unnamed.UiHelper;

public class MoreTest extends AppTestBase {

    /** A11: profile, PayPal address, help, messages, credit history and about. */
    @Test
    public void moreScreens() throws Exception {
        MainActivity main = signedIn("Quinn").get();
        BottomNavigationView tabs = main.findViewById(R.id.layout_navigator);
        // Switching the bottom tab to More first shows the screens that the handlers below open.
        tabs.setSelectedItemId(R.id.navigation_mores);
        main.onClickShowProfile(null);
        assertTrue(shown(main, R.id.layout_profile));
        assertEquals("Rank: Bronze", text(main, R.id.edittext_profile_rank));
        ((EditText) main.findViewById(R.id.edittext_paypal)).setText("quinn@pay.example");
        main.onClickSaveProfile(null);
        // The first wait checks that the server stored the address, and the second that the
        // activity's own copy caught up.
        waitFor(() -> "quinn@pay.example".equals(appServer.user(fid).paypal));
        waitFor(() -> main.paypalEmail.equals("quinn@pay.example"));

        main.onClickBack(null);
        main.onClickHelp(null);
        assertEquals(main.getString(R.string.link_help), shadowOf((WebView) main.findViewById(R.id.wv_help)).getLastLoadedUrl());

        main.onClickBack(null);
        main.onClickShowMessage(null);
        ListView messages = main.findViewById(R.id.lv_messages);
        // A count of 0 with a bound adapter means the empty message list has loaded, not that
        // loading is still pending.
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 0);
        ((EditText) main.findViewById(R.id.edittext_chatbox)).setText("Where is my payout?");
        main.onClickSendMessage(null);
        waitFor(() -> messages.getAdapter().getCount() == 1);
        TextView content = messages.getAdapter().getView(0, null, messages).findViewById(R.id.tv_message_content);
        assertEquals("Where is my payout?", content.getText().toString());
        // A successful send clears the chat box.
        assertEquals("", text(main, R.id.edittext_chatbox));

        setCoins(main, 3000);
        tabs.setSelectedItemId(R.id.navigation_rewards);
        main.findViewById(R.id.layout_prize_choose).findViewWithTag("p2").performClick();
        main.onClickRedeem(null);
        // Prize p2 takes 3000 down to 1000, so it costs 2000, which is the "-2000" entry the
        // history shows below.
        waitFor(() -> text(main, R.id.tv_num).equals("1000"));
        tabs.setSelectedItemId(R.id.navigation_mores);
        main.onClickBack(null);
        main.onClickShowHistory(null);
        assertTrue(shown(main, R.id.layout_credit_history));
        ListView history = main.findViewById(R.id.lv_credit_history);
        waitFor(() -> history.getAdapter() != null && history.getAdapter().getCount() == 1);
        TextView coin = history.getAdapter().getView(0, null, history).findViewById(R.id.tv_coin);
        assertEquals("-2000", coin.getText().toString());

        main.onClickBack(null);
        main.onClickShowAbout(null);
        assertTrue(shown(main, R.id.layout_about));
    }

    /** A11: messages from a year back, on today's and yesterday's date, show their day, year and padded minutes. */
    @Test
    public void oldMessagesShowTheirDate() throws Exception {
        MainActivity main = signedIn("Tara").get();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.YEAR, -1);
        // Setting the hour to 8 and the minute to 5 makes the format show the hour unpadded and
        // the minutes padded, as "8:05".
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 5);
        String[] expected = new String[2];
        for (int i = 0; i < 2; i++) {
            // The server takes the date in seconds, hence the division of the millisecond time by
            // 1000.
            appServer.user(fid).messages.put(new JSONObject().put("content", "Old " + i).put("date", day.getTimeInMillis() / 1000).put("sent", "0"));
            expected[i] = new SimpleDateFormat("MMM dd/yyyy, H:mm", Locale.US).format(day.getTime());
            // The second message is one day earlier, so both dates a year back are checked.
            day.add(Calendar.DATE, -1);
        }
        ((BottomNavigationView) main.findViewById(R.id.layout_navigator)).setSelectedItemId(R.id.navigation_mores);
        main.onClickShowMessage(null);
        ListView messages = main.findViewById(R.id.lv_messages);
        waitFor(() -> messages.getAdapter() != null && messages.getAdapter().getCount() == 2);
        for (int i = 0; i < 2; i++) {
            TextView date = messages.getAdapter().getView(i, null, messages).findViewById(R.id.tv_message_date);
            assertEquals(expected[i], date.getText().toString());
        }
    }

    /** A11: logout confirms, signs out of Facebook and Google, and goes back to LoginActivity. */
    @Test
    public void logout() throws Exception {
        MainActivity main = signedIn("Rey").get();
        main.onClickLogout(null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation runs asynchronously, so the test waits until the activity finishes.
        waitFor(() -> main.isFinishing());
        assertNull(AccessToken.getCurrentAccessToken());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout, AuthManager.logIn answers false.
        assertEquals(false, AuthManager.getInstance().logIn());
    }

    /** The rank from the number of friends: under 5 bronze, under 20 silver, else gold, with its bonus. */
    @Test
    public void rankThresholds() throws Exception {
        MainActivity main = signedIn("Sam").get();
        UiHelper helper = new UiHelper(main);
        // The counts are the two sides of each threshold: 4 and 5 around 5, and 19 and 20 around
        // 20.
        int[] friends = {4, 5, 19, 20};
        String[] ranks = {"Bronze", "Silver", "Silver", "Gold"};
        String[] bonus = {"0%", "5%", "5%", "10%"};
        for (int i = 0; i < friends.length; i++) {
            helper.showRankInfo(friends[i], main);
            // The view with the id tv_silver shows the rank name for every rank, not only for
            // silver.
            assertEquals(ranks[i], text(main, R.id.tv_silver));
            assertEquals("Rank: " + ranks[i], text(main, R.id.edittext_profile_rank));
            assertEquals("Bonus: " + bonus[i], text(main, R.id.edittext_profile_bonus));
        }
    }

    /** The server's error answer at login is shown to the person. */
    @Test
    public void loginErrorIsShown() throws Exception {
        // An account with an empty id is set and logged in directly, before MainActivity is built.
        AuthManager.getInstance().setAccount(new org.json.JSONObject().put("id", "").put("name", "Nobody"));
        AuthManager.getInstance().logIn();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The expected toast is the server's error text for this login, shown unchanged.
        waitFor(() -> "Login failed: no account id".equals(ShadowToast.getTextOfLatestToast()));
    }
}
