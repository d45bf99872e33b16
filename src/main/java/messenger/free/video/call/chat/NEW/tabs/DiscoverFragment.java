package messenger.free.video.call.chat.NEW.tabs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.MainActivity;
import messenger.free.video.call.chat.NEW.RandomCallActivity;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

/**
 * Discover tab: pick the match filters (location, gender), each with its coin cost, and start a
 * random call.
 */
public class DiscoverFragment extends Fragment implements MainActivity.FragmentRefreshListener {

    private Session session;
    private TextView location_name, global_cost, gender_cost;
    private RadioButton location_global, gender_male, gender_female;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_discover, container, false);
        session = new Session(getContext());
        location_name = rootView.findViewById(R.id.location_name);
        global_cost = rootView.findViewById(R.id.global_cost);
        gender_cost = rootView.findViewById(R.id.gender_cost);
        location_global = rootView.findViewById(R.id.location_global);
        gender_male = rootView.findViewById(R.id.gender_male);
        gender_female = rootView.findViewById(R.id.gender_female);
        TextView start = rootView.findViewById(R.id.start);

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).setFragmentRefreshListener(this);
        }

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startCall();
            }
        });
        return rootView;
    }

    private static int coins(String value) {
        try {
            return Integer.parseInt(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private void startCall() {
        if (!session.getIsLoggedIn()) {
            Utils.signOut(getActivity());
            return;
        }
        boolean global = location_global.isChecked();
        String genderValue = gender_male.isChecked() ? "Male" : gender_female.isChecked() ? "Female" : "Both";
        int cost = (global ? coins(session.getCoinsForRegionalFilter()) : 0)
                + (genderValue.equals("Both") ? 0 : coins(session.getCoinsForGenderFilter()));
        if (session.getgems() < cost) {
            Toast.makeText(getActivity(), getString(R.string.not_enough_coins), Toast.LENGTH_LONG).show();
            startActivity(new Intent(getActivity(), GemsActivity.class));
            return;
        }
        Intent intent = new Intent(getActivity(), RandomCallActivity.class);
        intent.putExtra("gender", genderValue);
        intent.putExtra("gender_value", genderValue);
        intent.putExtra("location", global ? "Global" : session.get_localCountry());
        intent.putExtra("location_value", global ? "Global" : "Regional");
        intent.putExtra("gems", String.valueOf(cost));
        startActivity(intent);
    }

    /**
     * Tells the user that a newer version is in the store; with force "true" the prompt cannot be
     * dismissed.
     */
    public void update_app(final Activity activity, String force) {
        final boolean forced = "true".equalsIgnoreCase(force);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.update_title)
                .setMessage(R.string.update_message)
                .setCancelable(!forced)
                .setPositiveButton(R.string.update_now, (dialog, which) -> {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + activity.getPackageName())));
                    if (forced) {
                        activity.finish();
                    }
                });
        if (!forced) {
            builder.setNegativeButton(R.string.update_later, null);
        }
        builder.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onRefresh() {
        if (location_name == null) {
            return;
        }
        location_name.setText(session.get_localCountry());
        global_cost.setText(getString(R.string.discover_coins_cost, coins(session.getCoinsForRegionalFilter())));
        gender_cost.setText(getString(R.string.discover_coins_cost, coins(session.getCoinsForGenderFilter())));
    }

    @Override
    public void onRefresh(String country, String locality) {
        if (location_name != null) {
            location_name.setText(country);
        }
    }
}
