/*
 * Reads the device contacts that have an email address, lists them in a ListView with a toggle per
 * row, lets the user check or uncheck them all at once, and opens a mail app addressed to the
 * checked ones with an invitation text and referral code. The contacts list is the shared state:
 * loadContacts fills it, the adapter is built over it, setAllChecked flips its flags, and
 * sendInviteEmail reads the selection back through the adapter. sendInviteEmail needs
 * displayContacts to have run first and found at least one contact, since only that path assigns
 * the adapter. toggleSelectAll, setAllChecked, sendInviteEmail and loadContacts catch any
 * exception and show its message as a toast.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.syrato.appbibi.R;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;

public class InviteViaEmail{
    private Context context;
    private Activity activity;
    /**
     * One list reused across loads; loadContacts clears it before refilling, so calling
     * displayContacts again does not duplicate entries.
     */
    private ArrayList<EmailContact> contacts = new ArrayList();
    private ListView listView;
    /**
     * Stays null until displayContacts finds at least one contact.
     */
    private EmailContactAdapter adapter;
    public InviteViaEmail(Context context, Activity activity){
        this.context =context;
        this.activity =activity;
        // Looked up on the activity, so the activity's layout with lv_invite_via must already be
        // set when this is constructed, or listView is null.
        listView =activity.findViewById(R.id.lv_invite_via);
    }
    /**
     * Loads on the calling thread, then either shows a toast for an empty result or binds a new
     * adapter.
     */
    public void displayContacts(){
      loadContacts();
        if(contacts.isEmpty()){
            Toast.makeText(context,"There are no any email addresses in your contact!",Toast.LENGTH_SHORT).show();
        }else {
            adapter=new EmailContactAdapter(activity,contacts);
            listView.setAdapter(adapter);
        }
    }
    /**
     * Which way to toggle is read from the button label, so the label is the only record of the
     * select-all state.
     */
    public void toggleSelectAll(){
        try{//get btnSelect_All button object
            Button button=activity.findViewById(R.id.btn_select_all);
            //check button text equals 'Select All' or not =>other is 'UnSelect All'
            if(button.getText().equals("Select All")){
                setAllChecked(button,true,"UnSelect All");
            }else {
                setAllChecked(button,false,"Select All");
            }
        }catch (Exception ex){
            Toast.makeText(context,ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * isCheck goes to both the contact flags and the visible row toggles; text becomes the new
     * label and the icon is picked by isCheck.
     */
    private void setAllChecked(Button button,boolean isCheck,String text){
        try{
            // Every contact's flag is set, so rows off screen show it once bound; getChildCount
            // covers only the rows currently attached to the list, whose toggles change here.
            for (EmailContact contact:contacts){
                contact.selected=isCheck;
            }
            for (int i=0;i<listView.getChildCount();i++){
                // Each row root is cast to RelativeLayout; a row of another type throws here and
                // ends in the toast below.
                RelativeLayout viewGroup=(RelativeLayout)listView.getChildAt(i);
                ToggleButton toggleButton=viewGroup.findViewById(R.id.checkbox_email_book);
                toggleButton.setChecked(isCheck);
            }
            button.setText(text);
            if(isCheck){
                setButtonIcon(context.getResources().getDrawable(R.mipmap.icon_check_blue),button);
            }else {
                setButtonIcon(context.getResources().getDrawable(R.mipmap.icon_checkbox_b),button);
            }
        }catch (Exception ex){
            Toast.makeText(context,ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Addresses come from adapter.getCheckedContacts, kept only if their selected flag is set.
     */
    public void sendInviteEmail(String referralCode){
        try {
            StringBuilder stringBuilder=new StringBuilder();
            for (EmailContact emailContact:adapter.getCheckedContacts()){
                if(emailContact.selected){
                    stringBuilder.append(emailContact.email);
                    stringBuilder.append(" ");
                }
            }
            // Addresses are joined with spaces and split back into an array; for a@x and b@y the
            // text is "a@x b@y " and split drops the trailing empty entry, giving two elements.
            String emailAddresses[]=stringBuilder.toString().split(" ");
            Intent emailIntent=new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"+emailAddresses[0]));//first selected address is the recipient, all selected go to CC
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.invite_name));
            // Body is caption, description and description4 in that order, with the given referral
            // code appended at the very end.
            emailIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.invite_caption)+activity.getString(R.string.invite_description)+activity.getString(R.string.invite_description4)+referralCode);
            emailIntent.putExtra(Intent.EXTRA_CC,emailAddresses);
            // Lets startActivity launch the mail app in its own task.
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(emailIntent);

        }catch (Exception e){
            Toast.makeText(context,e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs one email query per contact row, keeping a contact only if that query returns an
     * address.
     */
    private void loadContacts() {
        Cursor emails=null;String email="";
        try {
            ContentResolver cr = activity.getContentResolver();
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    null, null, null, null);

            contacts.clear();
            if (cur != null) {
                while (cur.moveToNext()) {
                    // Reset per contact so one without an email does not reuse the previous
                    // contact's address.
                    email="";
                    String name=cur.getString(cur.getColumnIndex(
                            ContactsContract.Contacts.DISPLAY_NAME));
                    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

                    // Filters email rows by CONTACT_ID, with the id concatenated into the
                    // selection string.
                    emails = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,ContactsContract.CommonDataKinds.Email.CONTACT_ID +" = "+ id, null, null);

                    // The photo is loaded before the email check, so it is also fetched for
                    // contacts that are then skipped.
                    Bitmap thumb = loadContactPhoto(id);
                    if (emails != null) {
                        // Only the first email row is used when a contact has several.
                        if (emails.moveToNext()) {
                            email = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA1));
                        }
                        emails.close();
                    }
                    if(!email.equals("")){
                        contacts.add(new EmailContact(thumb,name,email,false));
                    }
                }
                cur.close();
            }
        }catch (Exception ex){
            Toast.makeText(context,ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Queries the contact's photo sub-directory for the PHOTO blob and decodes it; returns null
     * when there is no cursor, no row or no blob. A non-numeric id makes Long.parseLong throw,
     * which reaches the catch in loadContacts.
     */
    private Bitmap loadContactPhoto(String contactId) {
        Uri uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(contactId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.context.getContentResolver().query(uri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            byte[] data = cursor.getBlob(0);
            if (data == null) {
                return null;
            }
            return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
        } finally {
            // Closes the cursor on every path once the query returned one, including the early
            // null returns.
            cursor.close();
        }
    }


    private void setButtonIcon(Drawable d,Button button){
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to 60 by 60
        // pixels first.
        d.setBounds(0,0,60,60);
        button.setCompoundDrawables(d,null,null,null);
    }
}
