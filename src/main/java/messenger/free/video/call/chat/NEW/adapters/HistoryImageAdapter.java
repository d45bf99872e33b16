/*
 * Shows the same kind of history list as HistoryModel rows, reduced to a circular profile picture
 * loaded by Glide. A row tap is reported to the listener together with the holder's current
 * position.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import messenger.free.video.call.chat.NEW.model.HistoryModel;
import messenger.free.video.call.chat.R;

public class HistoryImageAdapter extends RecyclerView.Adapter<HistoryImageAdapter.ViewHolder> {
    /**
     * Holds Object elements; each one must be a HistoryModel, because binding casts to that type.
     */
    private List<Object> list;
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(HistoryModel historyModel, int position);
    }

    public HistoryImageAdapter(List<Object> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // final so that the row handler captures this model; each bind replaces the handler on a
        // recycled holder.
        final HistoryModel model = (HistoryModel) list.get(position);
        Glide.with(context).load(model.getProfileImage()).placeholder(R.drawable.placeholder).into(holder.profile_image);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when tapped, so it reflects any moves since binding; it is
                // NO_POSITION (-1) if the holder is being removed.
                listener.onClick(model, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CircleImageView profile_image;

        ViewHolder(View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.profile_image);
        }
    }
}
