/*
 * Lists chat messages, choosing a received or a sent row layout for each message from its sent
 * flag and filling its content and date text views. A fresh row is inflated on every getView call
 * because convertView is ignored, so a recycled row built from the other layout is never reused.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syrato.appbibi.R;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Message> messages;

    public MessageAdapter(Context context, ArrayList<Message> messages) {
        this.context = context;
        this.messages = messages;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.messages.size();
    }

    @Override
    public Object getItem(int position) {
        return this.messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        Message message = getMessageAt(position);
        View view;
        // Both layouts must contain tv_message_content and tv_message_date, because the lookups
        // below cast and use them without a null check.
        if (!message.sent) {
            view = inflater.inflate(R.layout.item_message_received, viewGroup, false);
        } else {
            view = inflater.inflate(R.layout.item_message_sent, viewGroup, false);
        }
        ((TextView) view.findViewById(R.id.tv_message_content)).setText(message.content);
        ((TextView) view.findViewById(R.id.tv_message_date)).setText(message.date);
        return view;
    }

    public Message getMessageAt(int position) {
        return (Message) getItem(position);
    }
}
