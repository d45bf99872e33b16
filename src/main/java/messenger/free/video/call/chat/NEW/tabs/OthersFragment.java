package messenger.free.video.call.chat.NEW.tabs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.old.database.AppDatabase;
import messenger.free.video.call.chat.old.database.AppModelInitialiser;
import messenger.free.video.call.chat.old.database.SocialAppInitialiser;
import messenger.free.video.call.chat.old.models.AppModel;
import messenger.free.video.call.chat.old.models.SocialApp;

/**
 * Others tab: the apps and web sites seeded into the app database. A tap opens the app (or its
 * store page when it is not installed) or the site.
 */
public class OthersFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_others, container, false);
        ListView others_list = rootView.findViewById(R.id.others_list);

        AppDatabase db = AppDatabase.getAppDatabase(getContext());
        final List<AppModel> apps = AppModelInitialiser.getAllApps(db);
        final List<SocialApp> sites = SocialAppInitialiser.getAllApps(db);
        List<String> names = new ArrayList<>();
        for (AppModel app : apps) {
            names.add(app.getName());
        }
        for (SocialApp site : sites) {
            names.add(site.getName());
        }
        others_list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, names));
        others_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position < apps.size()) {
                    openApp(apps.get(position).getPackageName());
                } else {
                    open(new Intent(Intent.ACTION_VIEW, Uri.parse(sites.get(position - apps.size()).getUrl())));
                }
            }
        });
        return rootView;
    }

    private void openApp(String packageName) {
        Intent launch = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
        open(launch != null ? launch : new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }

    private void open(Intent intent) {
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
