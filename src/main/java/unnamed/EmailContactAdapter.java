/*
 * Shows EmailContact entries as checkable rows and writes each toggle back into that contact's
 * selected field, so getCheckedContacts can later collect the chosen ones from the same list.
 * getView stores the row position as the toggle button's tag, and the one shared listener reads
 * that tag to find which contact to update.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.syrato.appbibi.R;

import java.util.ArrayList;

public class EmailContactAdapter extends BaseAdapter {

    private ArrayList<EmailContact> contacts;
    private LayoutInflater inflater;

    public EmailContactAdapter(Context context, ArrayList<EmailContact> contacts) {
        this.contacts = contacts;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A single listener serves every row. It relies on getView having set the button's tag to an
     * Integer position before any check change; a missing tag would throw when it is unboxed.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            int position = (Integer) compoundButton.getTag();
            EmailContact contact = getContactAt(position);
            contact.selected = isChecked;
        }
    };

    @Override
    public int getCount() {
        return this.contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_email_contact, viewGroup, false);
        }
        EmailContact contact = getContactAt(position);

        ((ImageView) view.findViewById(R.id.iv_invite_via)).setImageBitmap(contact.photo);
        ((TextView) view.findViewById(R.id.tv_email_name)).setText(contact.name);
        ((TextView) view.findViewById(R.id.tv_invite_email)).setText(contact.email);
        ToggleButton btn = (ToggleButton) view.findViewById(R.id.checkbox_email_book);
        btn.setOnCheckedChangeListener(checkedListener);
        // The tag is updated to the new position before setChecked. When setChecked fires the
        // listener on a recycled row, it therefore writes this contact's own value back to it
        // rather than changing the previous row's contact.
        btn.setTag(position);
        btn.setChecked(contact.selected);
        return view;
    }

    private EmailContact getContactAt(int position) {
        return (EmailContact) getItem(position);
    }

    /**
     * Returns a new list of the contacts whose selected flag is true, in list order, or an empty
     * list when none are selected.
     */
    public ArrayList<EmailContact> getCheckedContacts() {
        ArrayList<EmailContact> selectedContacts = new ArrayList<>();
        for (EmailContact contact : this.contacts) {
            if (contact.selected) selectedContacts.add(contact);
        }
        return selectedContacts;
    }
}
