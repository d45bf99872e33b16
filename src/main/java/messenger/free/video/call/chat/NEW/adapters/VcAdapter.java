/*
 * Renders chat messages as bubbles, aligning and styling each VcModel by whether its sender
 * matches the id stored in Session. Your own messages sit on the end side with the self bubble,
 * and everyone else's sit on the start side with the other bubble. Each row also shows the model's
 * formatted time, and rows have no click handling.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import messenger.free.video.call.chat.NEW.model.VcModel;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.utils.Session;

public class VcAdapter extends RecyclerView.Adapter<VcAdapter.ViewHolder> {
    private List<VcModel> list;
    private Context context;
    private Session session;

    public VcAdapter(List<VcModel> list, Context context) {
        this.list = list;
        this.context = context;
        session = new Session(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_vc_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        VcModel model = list.get(position);
        // TextUtils.equals is null-safe and treats two nulls as equal, so a message with no sender
        // counts as your own when the session id is also null.
        boolean self = TextUtils.equals(session.getid(), model.getSender());
        // Gravity and background are set in both branches on every bind, because a recycled holder
        // keeps the values from its previous message.
        holder.layout.setGravity(self ? Gravity.END : Gravity.START);
        holder.message.setBackgroundResource(self ? R.drawable.row_bubble_self : R.drawable.row_bubble_other);
        holder.message.setText(model.getMessage());
        holder.time.setText(model.getFormattedMessageDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView message, time;

        ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            message = itemView.findViewById(R.id.message);
            time = itemView.findViewById(R.id.time);
        }
    }
}
