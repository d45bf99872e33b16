/*
 * Lists gem transactions, binding each GemsHistoryModel to a row with a description, a reformatted
 * timestamp, a signed gem amount and a Glide image. The rows are display-only and have no click
 * handling. formatDate turns the server timestamp into a readable local form and falls back to the
 * raw text when parsing fails.
 */
package messenger.free.video.call.chat.NEW.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import messenger.free.video.call.chat.NEW.model.GemsHistoryModel;
import messenger.free.video.call.chat.R;

public class GemsHistoryAdapter extends RecyclerView.Adapter<GemsHistoryAdapter.ViewHolder> {
    private List<GemsHistoryModel> list;
    private Context context;

    public GemsHistoryAdapter(List<GemsHistoryModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_gems_history, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GemsHistoryModel model = list.get(position);
        holder.description.setText(model.getDescription());
        holder.date.setText(formatDate(model.getCreatedAt()));
        // Sign and colour both follow isDebit: a debit of 50 shows "-50" in red, and a credit of
        // 50 shows "+50" in dark green.
        holder.gems.setText((model.isDebit() ? "-" : "+") + model.getGems());
        holder.gems.setTextColor(ContextCompat.getColor(context, model.isDebit() ? R.color.red : R.color.green_dark));
        Glide.with(context).load(model.getImage()).placeholder(R.drawable.placeholder).into(holder.image);
    }

    /**
     * Parses createdAt as UTC with a fixed US-locale pattern, then formats it in the device's
     * default locale and time zone as day, short month, year and 12-hour time. DateFormat.parse
     * reads from the start of the text and ignores anything trailing, so fractional seconds or a
     * zone suffix after the seconds do not cause a failure. Any exception, including one from
     * unparseable or null input, returns createdAt unchanged.
     */
    private String formatDate(String createdAt) {
        try {
            SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            server.setTimeZone(TimeZone.getTimeZone("UTC"));
            return new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.getDefault()).format(server.parse(createdAt));
        } catch (Exception e) {
            return createdAt;
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView description, date, gems;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            description = itemView.findViewById(R.id.description);
            date = itemView.findViewById(R.id.date);
            gems = itemView.findViewById(R.id.gems);
        }
    }
}
