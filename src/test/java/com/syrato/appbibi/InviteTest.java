/*
 * Tests the invite screen: submitting a friend's code, the Facebook, store and share intents that
 * carry the user's own code, picking contacts to email, and an invite code that arrives at
 * install. A local ContentProvider answers the app's contact queries with fixed rows. The shares
 * are read back from the chooser intents the activity records. Every test signs users in through
 * AppTestBase.signedIn, which reassigns fid on each call. Because of that, an inviter's uid must
 * be read from appServer before the next sign-in.
 */
package com.syrato.appbibi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.syrato.installreferrer.ReferrerReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

public class InviteTest extends AppTestBase {

    /** The contacts of the device: two with an email, one without. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.getPath().endsWith("/photo")) return new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
            if (uri.getPath().contains("emails")) {
                MatrixCursor emails = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA1});
                // The selection is matched only by its ending, so the query is expected to end
                // with "= " and the contact id.
                if (selection.endsWith("= 1")) emails.addRow(new Object[]{"kim@mail.example"});
                if (selection.endsWith("= 2")) emails.addRow(new Object[]{"lee.tara.quinn@bars-and-grills.example"});
                return emails;
            }
            MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID});
            contacts.addRow(new Object[]{"Kim", "1"});
            contacts.addRow(new Object[]{"Lee", "2"});
            contacts.addRow(new Object[]{"Max", "3"});
            return contacts;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Shares go through a chooser whose EXTRA_INTENT wraps the real share. Each call takes the
     * next recorded started activity, so each call consumes one share.
     */
    private static String sharedText(MainActivity main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A8: a friend's invite code is submitted once; the form then hides, and the inviter counts a friend. */
    @Test
    public void submitInviteCodeOnce() throws Exception {
        signedIn("Hal");
        // The uid must be read here, because the sign-in on the next line reassigns fid to Ivy.
        String inviter = appServer.user(fid).uid;
        MainActivity main = signedIn("Ivy").get();
        main.onClickInvite(null);
        main.onClickShowMyInvite(null);
        assertTrue(shown(main, R.id.my_invite_layout));
        ((EditText) main.findViewById(R.id.edittext_myinvite_code)).setText("AB" + inviter);
        main.onClickSubmitInvite(null);
        // The code is typed as "AB" followed by the uid, and the label shows it in that same form
        // once the server accepts it.
        waitFor(() -> text(main, R.id.my_invite_text_invite).equals("Invited: AB" + inviter));
        assertEquals(View.GONE, main.findViewById(R.id.edittext_myinvite_code).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_invite_btn_Submit).getVisibility());
        // The server stores the bare uid, without the "AB" prefix.
        assertEquals(inviter, appServer.user(fid).invited);

        main.onClickSubmitInvite(null);
        // The second submit is turned away with a toast, so the code is stored only once.
        waitFor(() -> "You have already submitted an invite code".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A8: the Facebook page, the store page (or the link where no store app answers), and the shares carry the invite code. */
    @Test
    public void invitePagesAndShares() throws Exception {
        MainActivity main = signedIn("Jo").get();
        String uid = appServer.user(fid).uid;
        main.onClickInviteFacebookFriends(null);
        assertEquals(main.getString(R.string.str_url_fb), shadowOf(main).getNextStartedActivity().getDataString());

        main.onClickGoRating(null);
        // Robolectric does not check by default whether an intent has a handler, so the market
        // link is recorded as started.
        assertEquals("market://details?id=com.syrato.appbibi", shadowOf(main).getNextStartedActivity().getDataString());
        // With the check on, an intent that nothing resolves cannot start. Only the web link gets
        // a resolve entry, so the second rating click must fall back to ref_link1.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(main.getString(R.string.ref_link1)));
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(web, new android.content.pm.ResolveInfo());
        main.onClickGoRating(null);
        assertEquals(main.getString(R.string.ref_link1), shadowOf(main).getNextStartedActivity().getDataString());
        // The check is turned off again so that the share intents below start without registered
        // handlers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        main.onClickShareFacebook(null);
        // The Facebook and Twitter shares end with the bare uid as referrer, while the other
        // invite ends with the "AB" form of the code.
        assertTrue(sharedText(main).endsWith("&referrer=" + uid));
        main.onClickShareTwitter(null);
        assertTrue(sharedText(main).endsWith("&referrer=" + uid));
        main.onClickSendOtherInvite(null);
        assertTrue(sharedText(main).endsWith("my invite code: AB" + uid));
    }

    /** A8: contacts with an email are listed once the permission is given, a long address left of its toggle; select all, also the rows off screen, then one email to the checked ones. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void inviteContactsByEmail() throws Exception {
        // The provider is registered before the activity exists, so every contacts query the app
        // makes reaches the Contacts class.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        MainActivity main = signedIn("Kai").get();
        main.onClickInvite(null);
        main.onClickShowEmails(null);
        ListView list = main.findViewById(R.id.lv_invite_via);
        // Without the READ_CONTACTS permission the list gets no adapter.
        assertEquals(null, list.getAdapter());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The permission result is delivered by hand, with request code 0 and a grant result of 0,
        // which is PackageManager.PERMISSION_GRANTED.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{0});
        // Two rows: Kim and Lee have addresses, and Max, who has none, is left out.
        assertEquals(2, list.getAdapter().getCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out the list by hand creates its row views and gives them positions
        // to compare.
        list.layout(0, 0, 360, 800);

        View row = list.getChildAt(1);
        // Row 1 is Lee's, whose address is the long one, so this checks that the address text ends
        // before its toggle begins.
        assertTrue(row.findViewById(R.id.tv_invite_email).getRight() <= row.findViewById(R.id.checkbox_email_book).getLeft());

        int rowHeight = list.getChildAt(0).getHeight();
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(rowHeight, View.MeasureSpec.EXACTLY));
        // After a layout only one row high, just Kim's row has a view, so select all must also
        // mark Lee's row, which has no view.
        list.layout(0, 0, 360, rowHeight);
        assertEquals(1, list.getChildCount());
        main.onClickSelectAllEmail(null);
        Button selectAll = main.findViewById(R.id.btn_select_all);
        assertEquals("UnSelect All", selectAll.getText().toString());
        assertTrue(((ToggleButton) ((RelativeLayout) list.getChildAt(0)).findViewById(R.id.checkbox_email_book)).isChecked());

        main.onClickSendInviteEmail(null);
        Intent email = shadowOf(main).getNextStartedActivity();
        // The mailto address is Kim's, the first checked contact.
        assertEquals("mailto:kim@mail.example", email.getDataString());
        assertEquals(2, email.getStringArrayExtra(Intent.EXTRA_CC).length);

        main.onClickSelectAllEmail(null);
        assertEquals("Select All", selectAll.getText().toString());
        // A second click clears the selection and restores the button label.
        assertFalse(((ToggleButton) ((RelativeLayout) list.getChildAt(0)).findViewById(R.id.checkbox_email_book)).isChecked());
    }

    /** A13: a referrer received at install is kept, announced, and sent as "invited" at the next login. */
    @Test
    public void installReferrerInvitesAtLogin() throws Exception {
        signedIn("Lu");
        String inviter = appServer.user(fid).uid;
        // The install broadcast carries the code in the "AB" form, as a store referrer would.
        Intent install = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "AB" + inviter);
        boolean[] announced = new boolean[1];
        android.support.v4.content.LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
                new android.content.BroadcastReceiver() {
                    @Override
                    public void onReceive(android.content.Context context, Intent intent) {
                        announced[0] = true;
                    }
                }, new android.content.IntentFilter("ACTION_UPDATE_DATA"));
        // The receiver is called directly instead of through a broadcast, and its announcement is
        // observed through the local receiver on ACTION_UPDATE_DATA.
        new ReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(), install);
        waitFor(() -> announced[0]);

        MainActivity main = signedIn("Mo").get();
        // Mo never types a code, so the inviter set on the server can only come from the referrer
        // kept at install.
        assertEquals(inviter, appServer.user(fid).invited);
        assertEquals("Invited: AB" + inviter, text(main, R.id.my_invite_text_invite));
    }
}
