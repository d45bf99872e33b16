/*
 * Displays images from InstagramModel items in a RecyclerView, each loaded by Glide with a
 * placeholder and centre-cropped, and passes the tapped item to the listener. The caller's list is
 * held by reference, so changes the caller makes appear only after it notifies the adapter.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import messenger.free.video.call.chat.NEW.model.InstagramModel;
import messenger.free.video.call.chat.R;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.ViewHolder> {
    private List<InstagramModel> list;
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(InstagramModel model);
    }

    public InstagramAdapter(List<InstagramModel> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_instagram, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final InstagramModel model = list.get(position);
        // centerCrop scales the image to fill the view and trims the overflow, so pictures of any
        // aspect ratio fill the cell without distortion.
        Glide.with(context).load(model.getImage()).placeholder(R.drawable.placeholder).centerCrop().into(holder.image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the model captured at bind time; each bind replaces the handler, so a
                // recycled holder reports its current item.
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

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }
}
