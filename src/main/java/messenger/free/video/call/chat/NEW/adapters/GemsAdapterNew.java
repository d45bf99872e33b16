/*
 * Renders the purchasable gem offers, one GemsModel per row with a gem count, a price label and a
 * Glide image, and reports a row tap to the listener with the chosen offer. The price label takes
 * one of two forms: an offer whose price field holds the marker is_ad_video is shown as a
 * watch-video offer, and any other offer shows currency and price joined by a space.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import messenger.free.video.call.chat.NEW.model.GemsModel;
import messenger.free.video.call.chat.R;

public class GemsAdapterNew extends RecyclerView.Adapter<GemsAdapterNew.ViewHolder> {
    private Context context;
    private List<GemsModel> list;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(GemsModel model);
    }

    public GemsAdapterNew(Context context, List<GemsModel> list, onItemClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gems, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GemsModel model = list.get(position);
        // offerGemsCount is a String and is passed as the format argument of row_coins.
        holder.coins.setText(context.getString(R.string.row_coins, model.getOfferGemsCount()));
        // The comparison ignores case, so IS_AD_VIDEO also selects the video label; offerPrice
        // must be non-null at this point.
        if (model.getOfferPrice().equalsIgnoreCase("is_ad_video")) {
            holder.price.setText(R.string.row_watch_video);
        } else {
            // For example, currency "USD" and price "4.99" give "USD 4.99"; the price is shown as
            // stored, with no number formatting.
            holder.price.setText(model.getCurrency() + " " + model.getOfferPrice());
        }
        Glide.with(context).load(model.getImage()).placeholder(R.drawable.placeholder).into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(model);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView coins, price;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            coins = itemView.findViewById(R.id.coins);
            price = itemView.findViewById(R.id.price);
        }
    }
}
