/*
 * Shows the gift catalogue, each GiftModel as a row with its gem price and an image. The image is
 * either a looping Lottie animation or a still picture loaded by Glide, and both go into the same
 * LottieAnimationView. A row tap hands the gift to the listener.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;

import java.util.List;

import messenger.free.video.call.chat.NEW.model.GiftModel;
import messenger.free.video.call.chat.R;

public class GiftsAdapter extends RecyclerView.Adapter<GiftsAdapter.ViewHolder> {
    private List<GiftModel> list;
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(GiftModel model);
    }

    public GiftsAdapter(List<GiftModel> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gift, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final GiftModel model = list.get(position);
        // The gem value is turned into text with String.valueOf before it fills the row_coins
        // format.
        holder.gems.setText(context.getString(R.string.row_coins, String.valueOf(model.getGems())));
        // A recycled holder may still have a Glide request pending from an earlier still-image
        // row; clearing it first stops that load from landing on top of the animation or image
        // bound now.
        Glide.with(context).clear(holder.image);
        // Any image URL that contains ".json" anywhere is treated as a Lottie animation; every
        // other URL goes to Glide.
        if (model.getImage().contains(".json")) {
            holder.image.setAnimationFromUrl(model.getImage());
            // INFINITE repeat keeps the animation looping for as long as the row stays bound.
            holder.image.setRepeatCount(LottieDrawable.INFINITE);
            holder.image.playAnimation();
        } else {
            Glide.with(context).load(model.getImage()).placeholder(R.drawable.placeholder).into(holder.image);
        }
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
        LottieAnimationView image;
        TextView gems;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            gems = itemView.findViewById(R.id.gems);
        }
    }
}
