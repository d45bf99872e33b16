/*
 * Shows friend rows in a RecyclerView, each bound from a FriendModel with name, country, a love
 * count and a profile picture loaded by Glide, and passes a row tap to the listener. Two fields
 * start out pointing at the same list: list drives binding and item count, and friends receives
 * additions. updateList replaces only the displayed list, so after it is called addFriend no
 * longer changes what is shown. Neither method notifies the adapter, so the caller must trigger
 * the redraw.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;
import messenger.free.video.call.chat.NEW.model.FriendModel;
import messenger.free.video.call.chat.R;

public class FriendAdapter extends RecyclerView.Adapter<FriendAdapter.ViewHolder> {
    /**
     * Backing list read by onBindViewHolder and getItemCount; every element must be a FriendModel
     * or the cast during binding throws.
     */
    private List<Object> list;
    /**
     * Stays fixed to the constructor's list for the adapter's lifetime; addFriend appends here.
     */
    private final List<Object> friends;
    private Context context;
    private onItemClickListener listener;

    public interface onItemClickListener {
        void onClick(FriendModel item);
    }

    public FriendAdapter(List<Object> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.friends = list;
        this.context = context;
        this.listener = listener;
    }

    public void updateList(List<Object> list) {
        this.list = list;
    }

    public void addFriend(FriendModel model) {
        friends.add(model);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final FriendModel model = (FriendModel) list.get(position);
        holder.name.setText(model.getName());
        holder.country.setText(model.getCountry());
        // love is passed as the format argument of the row_love string resource.
        holder.love.setText(context.getString(R.string.row_love, model.getLove()));
        Glide.with(context).load(model.getProfileImage()).placeholder(R.drawable.placeholder).into(holder.profile_image);
        // Each bind sets a new handler that captures this row's model, so a recycled holder never
        // reports its previous item; the listener must be non-null.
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
        CircleImageView profile_image;
        TextView name, country, love;

        ViewHolder(View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.profile_image);
            name = itemView.findViewById(R.id.name);
            country = itemView.findViewById(R.id.country);
            love = itemView.findViewById(R.id.love);
        }
    }
}
