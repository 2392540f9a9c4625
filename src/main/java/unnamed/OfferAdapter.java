/*
 * Binds Offer records to special-offer rows. Each row's image view is passed to a UiHelper
 * together with the offer's image URL, and five text views get the offer's id, link, name,
 * description and coin. Rows are reused when the list supplies a convertView, and one UiHelper
 * serves every row for the adapter's lifetime.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrato.appbibi.R;

import java.util.ArrayList;

public class OfferAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Offer> offers;
    private UiHelper imageLoader;

    public OfferAdapter(Context context, ArrayList<Offer> offers) {
        this.context = context;
        this.imageLoader = new UiHelper();
        this.offers = offers;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.offers.size();
    }

    @Override
    public Object getItem(int position) {
        return this.offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        View view = convertView;
        // With no row to recycle, a new one is inflated without being attached to the parent, and
        // the list view attaches it.
        if (view == null) {
            view = inflater.inflate(R.layout.list_item_special_offers, viewGroup, false);
        }
        Offer offer = getOfferAt(position);
        imageLoader.loadImage((ImageView) view.findViewById(R.id.image_url), offer.imageUrl);
        ((TextView) view.findViewById(R.id.tv_offer_id)).setText(offer.id);
        ((TextView) view.findViewById(R.id.tv_offer_link)).setText(offer.link);
        ((TextView) view.findViewById(R.id.tv_offer_name)).setText(offer.name);
        ((TextView) view.findViewById(R.id.tv_offer_des)).setText(offer.description);
        ((TextView) view.findViewById(R.id.tv_offer_coin)).setText(offer.coin);
        return view;
    }

    /**
     * Casts the result of getItem. Like ArrayList.get, it throws IndexOutOfBoundsException for a
     * position outside the list.
     */
    public Offer getOfferAt(int position) {
        return (Offer) getItem(position);
    }

}
