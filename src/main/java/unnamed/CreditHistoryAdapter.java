/*
 * Adapts a list of CreditHistory records to a list view: getCount and getItem read the backing
 * list directly, and getView inflates or reuses a row layout and fills four text views from the
 * record at that position. The list is stored by reference rather than copied, so the caller's
 * later changes to it show once the view is refreshed.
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

public class CreditHistoryAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<CreditHistory> credits;
    private LayoutInflater inflater;

    public CreditHistoryAdapter(Context context, ArrayList<CreditHistory> credits) {
        this.context = context;
        this.credits = credits;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.credits.size();
    }

    @Override
    public Object getItem(int position) {
        return this.credits.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift whenever items are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // Only a null convertView causes an inflation; a recycled row is reused, and all four
        // texts are overwritten, so no values from its previous record remain.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_credit_history, viewGroup, false);
        }
        CreditHistory creditHistory = getCreditAt(position);

        ((TextView) view.findViewById(R.id.tv_credit_name)).setText(creditHistory.name);
        ((TextView) view.findViewById(R.id.tv_credit_description)).setText(creditHistory.description);
        ((TextView) view.findViewById(R.id.tv_coin)).setText(creditHistory.coin);
        ((TextView) view.findViewById(R.id.tv_credit_date)).setText(creditHistory.date);
        return view;
    }

    public CreditHistory getCreditAt(int position) {
        return (CreditHistory) getItem(position);
    }
}
