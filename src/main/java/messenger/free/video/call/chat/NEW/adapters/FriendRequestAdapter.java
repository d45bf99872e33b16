/*
 * Lists incoming friend requests, binding each FriendRequestModel to a row with name, country and
 * a Glide-loaded picture, plus accept and decline buttons. Three listener callbacks keep the
 * actions apart: the accept button, the decline button, and a tap anywhere else on the row. The
 * adapter holds the caller's list and never changes it, so the caller removes an answered request
 * and notifies the adapter itself.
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
import messenger.free.video.call.chat.NEW.model.FriendRequestModel;
import messenger.free.video.call.chat.R;

public class FriendRequestAdapter extends RecyclerView.Adapter<FriendRequestAdapter.ViewHolder> {
    private List<FriendRequestModel> list;
    private Context context;
    private onItemClickListener listener;

    /**
     * Callbacks receive the model rather than a position, so a handler that removes a request has
     * to locate it in the list itself.
     */
    public interface onItemClickListener {
        void onAccept(FriendRequestModel item);

        void onDecline(FriendRequestModel item);

        void onClick(FriendRequestModel item);
    }

    public FriendRequestAdapter(List<FriendRequestModel> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_friend_request, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // final so that all three handlers below capture this row's request; rebinding a recycled
        // holder replaces all three handlers together.
        final FriendRequestModel model = list.get(position);
        holder.name.setText(model.getName());
        holder.country.setText(model.getCountry());
        Glide.with(context).load(model.getProfileImage()).placeholder(R.drawable.placeholder).into(holder.profile_image);
        holder.accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccept(model);
            }
        });
        holder.decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDecline(model);
            }
        });
        // The accept and decline views become clickable once their listeners are set, so taps on
        // them are consumed there and this handler fires only for the rest of the row.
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
        TextView name, country, accept, decline;

        ViewHolder(View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.profile_image);
            name = itemView.findViewById(R.id.name);
            country = itemView.findViewById(R.id.country);
            accept = itemView.findViewById(R.id.accept);
            decline = itemView.findViewById(R.id.decline);
        }
    }
}
