/*
 * Binds a list of MessageBean to chat rows in a RecyclerView. Each row's bubble sits at the end
 * for our own messages and at the start for the peer's. It is coloured either by the message's own
 * background value or by the matching bubble drawable. The adapter reads the list it was given
 * directly, so changes to that list show only after a notify call.
 */
package messenger.free.video.call.chat.pally.rtm;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.pally.rtm.model.MessageBean;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.ViewHolder> {
    private Context context;
    private List<MessageBean> list;

    public MessageAdapter(Context context, List<MessageBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MessageBean bean = list.get(position);
        holder.layout.setGravity(bean.isBeSelf() ? Gravity.END : Gravity.START);
        // A background of 0 counts as unset, because the int field defaults to 0; a fully
        // transparent colour value therefore cannot be chosen here and falls back to the drawable.
        if (bean.getBackground() != 0) {
            holder.message.setBackgroundColor(bean.getBackground());
        } else {
            holder.message.setBackgroundResource(bean.isBeSelf() ? R.drawable.row_bubble_self : R.drawable.row_bubble_other);
        }
        holder.message.setText(bean.getMessage());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the row's layout and text view, so findViewById runs once per created row rather than
     * on every bind.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layout;
        TextView message;

        ViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.layout);
            message = itemView.findViewById(R.id.message);
        }
    }
}
