/*
 * Drives the home screen of the signed-in app: Google sign-in, refreshing the balance, the 3x3
 * card game, the low-coin dialog and the special offers list. Each test signs in a new user
 * through AppTestBase.signedIn and then acts through the activity's click handlers. It checks both
 * the text on screen and the user record that appServer holds for fid. The card game tests read
 * the dealt board by reflection, so they can reveal cells by their value rather than their
 * position, which keeps the outcomes fixed.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.CardGame;

public class HomeTest extends AppTestBase {

    /** A3: signing in with Google logs in to the server with acc_type 2; a cancelled sign-in stays on login. */
    @Test
    public void googleSignInShowsHome() {
        // The nanoTime suffix gives each run a new Google id, so this account does not collide
        // with users made earlier.
        GoogleSignIn.setAccount(new GoogleSignInAccount("g-" + System.nanoTime(), "bo@mail.example", "Bo", Uri.parse("")));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.onClickLoginGoogle(null);
        // Robolectric does not run the sign-in screen. The test takes the intent the login screen
        // started for a result and answers it by hand, first with a cancel and then with success.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertEquals("Google login failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());

        login.onClickLoginGoogle(null);
        signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent());
        // The login screen only records the MainActivity intent, so the test builds that activity
        // itself from the same intent.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The profile name appears only after the server login answers, so the looper is idled
        // until the name shows.
        waitFor(() -> text(main, R.id.edittext_profile_name).equals("Name: Bo"));
        assertTrue(text(main, R.id.tv_invite_code).startsWith("Your invite code is AB"));
    }

    /** A5: the refresh icon spins and the balance is read again from the server. */
    @Test
    public void refreshReadsTheBalance() throws Exception {
        MainActivity main = signedIn("Cy").get();
        // The server balance is set before the click so that this first refresh already reads 250.
        appServer.user(fid).coin = 250;
        click(main, R.id.iv_refresh_coin);
        // This is checked right after the click, before any idling, so the spin must be attached
        // while the click is handled.
        assertNotNull(main.findViewById(R.id.iv_refresh_coin).getAnimation());
        setCoins(main, 250);
    }

    /**
     * Reads the board array the game holds, through the private fields MainActivity.gameHelper and
     * CardGame.board. reveal calls it again on each use, so after a new game it sees whatever
     * array the game holds then.
     */
    private static int[][] board(MainActivity main) throws Exception {
        Field game = MainActivity.class.getDeclaredField("gameHelper");
        game.setAccessible(true);
        Field board = CardGame.class.getDeclaredField("board");
        board.setAccessible(true);
        return (int[][]) board.get(game.get(main));
    }

    /** Reveals the cells holding these values, in this order. */
    private static void reveal(MainActivity main, int... values) throws Exception {
        // Cell views have the id 100 * x + y, so the cell at x 2, y 1 has the id 201. For each
        // value in turn the loop scans all nine cells and clicks every cell that holds it.
        int[][] board = board(main);
        for (int value : values) {
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 3; y++) {
                    if (board[x][y] == value) main.findViewById(100 * x + y).performClick();
                }
            }
        }
    }

    private void startGame(MainActivity main) {
        main.onClickGame(null);
        // onClickGame only shows a confirmation dialog; the game starts only when its positive
        // button is pressed.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A condition that is always true returns after a single idle, which runs the work the
        // click posted.
        waitFor(() -> true);
    }

    /** A6: with 100 coins or more the game opens, takes 100 coins and deals a 3x3 board; a win pays out. */
    @Test
    public void cardGameDealsAndPaysAWin() throws Exception {
        MainActivity main = signedIn("Di").get();
        setCoins(main, 300);
        startGame(main);
        assertTrue(shown(main, R.id.layout_game));
        assertEquals("200", text(main, R.id.tv_num));
        TableLayout board = (TableLayout) ((TableRow) main.findViewById(R.id.TableRow03)).getChildAt(0);
        assertEquals(3, board.getChildCount());
        assertEquals(3, ((TableRow) board.getChildAt(0)).getChildCount());
        waitFor(() -> appServer.user(fid).coin == 200);

        // coins (3, 4, 7), the star (6) and the mushroom (2): four times 100 and 200
        reveal(main, 3, 4, 7, 6, 2);
        assertEquals("You have won 600 coins!", text(main, R.id.tv_game_result));
        // The win is added on screen: 200 + 600 = 800.
        assertEquals("800", text(main, R.id.tv_num));
        waitFor(() -> appServer.user(fid).coin == 800);
        assertTrue(main.findViewById(R.id.btn_new_game).isEnabled());

        main.onClickNewGame(null);
        // A new game takes another 100 coins, so the server goes from 800 to 700.
        waitFor(() -> appServer.user(fid).coin == 700);
        assertEquals("", text(main, R.id.tv_game_result));
        // getIdentifier answers 0 for a missing resource, so this asserts that the raw sound named
        // smb_1up is bundled.
        assertTrue(main.getResources().getIdentifier("smb_1up", "raw", main.getPackageName()) != 0);
    }

    /** The game's rules: the bomb loses at once; two plain wins need the mushroom; only 3 or more count each. */
    @Test
    public void cardGameRules() throws Exception {
        MainActivity main = signedIn("Ed").get();
        setCoins(main, 500);
        startGame(main);
        // The bomb is the cell holding 1, and revealing it alone ends the game.
        reveal(main, 1);
        assertEquals("You have lost!", text(main, R.id.tv_game_result));
        // The new game button is enabled after a loss, just as after a win.
        assertTrue(((Button) main.findViewById(R.id.btn_new_game)).isEnabled());

        main.onClickNewGame(null);
        // Each new game costs 100 coins. Revealing 0, 5 and 8 first and then 2 and 3 wins 100.
        reveal(main, 0, 5, 8, 2, 3);
        assertEquals("You have won 100 coins!", text(main, R.id.tv_game_result));

        main.onClickNewGame(null);
        // The same first three cells followed by 3 and 4, without the 2, lose.
        reveal(main, 0, 5, 8, 3, 4);
        assertEquals("You have lost!", text(main, R.id.tv_game_result));

        main.onClickNewGame(null);
        // with three counted cells, the first two are cleared and the last one pays
        reveal(main, 0, 5, 3, 4, 6);
        assertEquals("You have won 200 coins!", text(main, R.id.tv_game_result));
        // 500 - 4 x 100 + 100 + 200
        waitFor(() -> appServer.user(fid).coin == 400);
    }

    /** A6: under 100 coins, a dialog offers the offer wall instead of the game. */
    @Test
    public void cardGameNeedsCoins() throws Exception {
        MainActivity main = signedIn("Flo").get();
        // Flo's balance is never set, so it stays under the 100 coins the game needs.
        main.onClickGame(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You do not enough coin number!", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pressing the dialog's positive button leads to the offer wall loading toast, and the
        // home layout stays shown.
        waitFor(() -> true);
        assertEquals("Please wait! Loading...", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main, R.id.layout_home));
    }

    /** A7: the special offers list shows the server's offers. */
    @Test
    public void specialOffersList() throws Exception {
        MainActivity main = signedIn("Gil").get();
        main.onClickSpecials(null);
        assertTrue(shown(main, R.id.layout_special_offers));
        ListView list = main.findViewById(R.id.lv_special_offers);
        // The offers arrive asynchronously, so the adapter is null until the server's answer is
        // bound.
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());
        // getView with a null convertView inflates a fresh row that can be inspected without
        // laying out the list.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.tv_offer_name);
        assertEquals("Install Word Quest", name.getText().toString());
        TextView coin = list.getAdapter().getView(2, null, list).findViewById(R.id.tv_offer_coin);
        // The expected texts come from the offers in stubs/data/offers.json that appServer was
        // started with.
        assertEquals("500", coin.getText().toString());
    }
}
