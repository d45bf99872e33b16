/*
 * Lists past contacts from the history, binding each HistoryModel to a row with name, country,
 * love count and picture, and five actions sent to the listener: picture tap, delete, message,
 * report and friend request. The friend-request button is hidden for users whose id appears in the
 * friend list held by Session, which is queried on every bind. Each callback receives the model
 * and the holder's current adapter position, so the caller can remove or update that row.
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

import messenger.free.video.call.chat.NEW.model.HistoryModel;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.utils.Session;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {
    /**
     * Elements are stored as Object and cast during binding, so every one must be a HistoryModel.
     */
    private List<Object> list;
    private Context context;
    private onItemClickListener listener;
    /**
     * Created once in the constructor from the adapter's Context and reused on every bind.
     */
    private Session session;

    public interface onItemClickListener {
        void onClick(HistoryModel historyModel, int position);

        void onDelete(HistoryModel historyModel, int position);

        void onMessage(HistoryModel historyModel, int position);

        void onReport(HistoryModel historyModel, int position);

        void OnFriendRequest(HistoryModel historyModel, int position);
    }

    public HistoryAdapter(List<Object> list, Context context, onItemClickListener listener) {
        this.list = list;
        this.context = context;
        this.listener = listener;
        session = new Session(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // final so that the five click handlers capture this row's model; rebinding a recycled
        // holder replaces all of them.
        final HistoryModel model = (HistoryModel) list.get(position);
        holder.name.setText(model.getName());
        holder.country.setText(model.getCountry());
        holder.love.setText(context.getString(R.string.row_love, model.getLove()));
        Glide.with(context).load(model.getProfileImage()).placeholder(R.drawable.placeholder).into(holder.profile_image);
        // Friends can already be messaged for free, so only strangers get the request button.
        holder.add_friend.setVisibility(model.getId() != null && session.get_friendlist().contains(model.getId()) ? View.GONE : View.VISIBLE);
        // Only the picture opens the item through onClick; the row itself has no tap handler.
        holder.profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than at bind time, so it still
                // matches the list after an earlier row is deleted. It is NO_POSITION (-1) while
                // the holder is being removed, and the listener must check for that before
                // indexing.
                listener.onClick(model, holder.getAdapterPosition());
            }
        });
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDelete(model, holder.getAdapterPosition());
            }
        });
        holder.message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMessage(model, holder.getAdapterPosition());
            }
        });
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onReport(model, holder.getAdapterPosition());
            }
        });
        holder.add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnFriendRequest(model, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView profile_image;
        TextView name, country, love, delete, message, report, add_friend;

        ViewHolder(View itemView) {
            super(itemView);
            profile_image = itemView.findViewById(R.id.profile_image);
            name = itemView.findViewById(R.id.name);
            country = itemView.findViewById(R.id.country);
            love = itemView.findViewById(R.id.love);
            delete = itemView.findViewById(R.id.delete);
            message = itemView.findViewById(R.id.message);
            report = itemView.findViewById(R.id.report);
            add_friend = itemView.findViewById(R.id.add_friend);
        }
    }
}
