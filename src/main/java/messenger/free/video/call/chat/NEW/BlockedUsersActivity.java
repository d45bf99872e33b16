/*
 * Shows the signed-in user's blocked users and lets them unblock one. onCreate starts a GET for
 * the list and wires a RecyclerView to blockedUserModelList, and tapping a row opens a confirm
 * popup whose Yes button sends an unblock POST. Both requests name this activity as their Result,
 * so their replies come back through getWebResponse tagged with a Utils.TYPE. getWebResponse fills
 * the list, toggles the empty image, or signs out on a 401. After a successful unblock the list is
 * cleared and fetched again, so rows change only through a fresh server reply rather than a local
 * removal.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.UserBlockedAdapter;
import messenger.free.video.call.chat.NEW.model.FriendModel;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockedUsersActivity extends BaseActivity implements Result {
    private TextView back;
    private ViewGroup root;
    private RelativeLayout layout;
    HashMap<String, Object> block_list = new HashMap<>();
    private Session session;
    private TextView yes, no;
    private PopupWindow popup_unblock;
    private RecyclerView recycler_blocked_users;
    private ProgressBar progress_bar;
    private ImageView image_users_empty;
    private UserBlockedAdapter userBlockedAdapter;
    /**
     * Handed to the adapter at construction; afterwards it is only cleared and refilled in place,
     * each time followed by notifyDataSetChanged.
     */
    private List<FriendModel> blockedUserModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked_users);
        // The window's root view is kept so the popup can dim the whole screen behind it and undim
        // it later.
        root = (ViewGroup) getWindow().getDecorView().getRootView();
        progress_bar = findViewById(R.id.progress_bar);
        session = new Session(this);
        back = findViewById(R.id.back);
        image_users_empty = findViewById(R.id.image_users_empty);
        recycler_blocked_users = findViewById(R.id.recycler_blocked_users);
        // This only starts the request; the reply arrives later in getWebResponse, which is also
        // where progress_bar gets hidden.
        getBlockedUserList();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // A row tap passes only that row's user id to the confirm popup; nothing is sent until Yes
        // is pressed.
        userBlockedAdapter = new UserBlockedAdapter(blockedUserModelList, BlockedUsersActivity.this, new UserBlockedAdapter.onItemClickListener() {
            @Override
            public void onClick(FriendModel blockedUser) {
                unblock_popup(blockedUser.getId());
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(BlockedUsersActivity.this);
        // Reverse layout puts the last entry of the list at the top, so rows appear in the
        // opposite order to the server's array.
        layoutManager.setReverseLayout(true);
        layoutManager.setStackFromEnd(true);

        recycler_blocked_users.setItemAnimator(new DefaultItemAnimator());
        recycler_blocked_users.setLayoutManager(layoutManager);
        recycler_blocked_users.setAdapter(userBlockedAdapter);
    }

    /**
     * Builds a fresh popup on every call and overwrites popup_unblock, yes and no, so they belong
     * to the popup shown last. The screen is dimmed to 0.7 before showing, and the dismiss
     * listener undims it. Both buttons dismiss, so either choice clears the dim. userId is
     * captured by the Yes handler and is sent only on that path.
     */
    public void unblock_popup(String userId) {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);

        View popupView = inflater.inflate(R.layout.popup_unblock,
                null, false);
        popup_unblock = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_unblock.setTouchable(true);
        popup_unblock.setFocusable(true);
        popup_unblock.setOutsideTouchable(false);
        yes = popupView.findViewById(R.id.yes);
        no = popupView.findViewById(R.id.no);
        Utils.applyDim(root, 0.7f);
        popup_unblock.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing first clears the dim before unblockUser puts up its loading dialog.
                popup_unblock.dismiss();
                unblockUser(userId);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_unblock.dismiss();
            }
        });
        popup_unblock.showAtLocation(popupView, Gravity.CENTER, 0,
                0);
    }

    /**
     * Sends a GET with the session token. No loading dialog is shown here; progress_bar, hidden by
     * the reply handler, is the only indicator. When offline, only a toast appears.
     */
    private void getBlockedUserList() {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(
                        BlockedUsersActivity.this, URI.www + "api/users/blocked",
                        Utils.TYPE.GetBlockedUserList,
                        BlockedUsersActivity.this, session.gettoken());
                request.execute();
            } else
                Toast.makeText(BlockedUsersActivity.this,
                        getResources()
                                .getString(
                                        R.string.no_internet),
                        Toast.LENGTH_LONG)
                        .show();
        } catch (Exception exception) {
            Toast.makeText(BlockedUsersActivity.this,
                    getResources().getString(
                            R.string.something_wrong),
                    Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            Log.e("Exception", exception.getMessage());
        }
    }

    /**
     * Posts an empty JSON body with the user id in the path, e.g. id "a1" gives URI.www +
     * "api/users/unblock/a1". The loading dialog shown here is closed by the UnblockUser branch of
     * getWebResponse, or by the catch if building or starting the request throws.
     */
    private void unblockUser(String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(BlockedUsersActivity.this, URI.www + "api/users/unblock/" + userId, jsonObject, Utils.TYPE.UnblockUser, BlockedUsersActivity.this, session.gettoken());
                Utils.showLoading(BlockedUsersActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(BlockedUsersActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception exception) {
            Utils.hideLoading();
            Toast.makeText(BlockedUsersActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            Log.e("Exception", exception.getMessage());
        }
    }

    @Override
    public void getWebResponse(String data, Utils.TYPE type) {

        // Each request tags its reply with the Utils.TYPE it was created with, and that tag picks
        // the branch here.
        switch (type) {

            case GetBlockedUserList:
                try {
                    progress_bar.setVisibility(View.GONE);
                    // The list is cleared before parsing. If parsing then fails, the catch
                    // notifies the adapter of what the list holds.
                    blockedUserModelList.clear();
                    JSONObject reply = new JSONObject(data);

                    // The code is matched as a substring, so "200" or "401" is found anywhere in
                    // messageCode; other codes take neither branch.
                    if (reply.getString("messageCode").contains("200")) {
                        JSONArray array = reply.getJSONArray("blocked");
                        for (int i = 0; i < array.length(); i++) {

                            FriendModel friendModel = new FriendModel();
                            JSONObject object = array.getJSONObject(i);
                            // profileImage is read with getString, which turns a nested object
                            // into its JSON text, and that text is parsed again. A missing key in
                            // any entry throws and ends the loop, but the entries parsed before it
                            // stay in the list.
                            JSONObject profileImageObject = new JSONObject(object.getString("profileImage"));

                            friendModel.setName(object.getString("name"));
                            friendModel.setId(object.getString("_id"));
                            friendModel.setProfileImage(profileImageObject.getString("url"));
                            friendModel.setCountry(object.getString("country"));
                            blockedUserModelList.add(friendModel);
                        }

                        // An empty array shows the empty-state image in place of the recycler, and
                        // a non-empty one reverses that. So the refresh after unblocking the last
                        // user switches the screen to the image.
                        if (array.length() == 0) {
                            image_users_empty.setVisibility(View.VISIBLE);
                            recycler_blocked_users.setVisibility(View.GONE);
                        } else {
                            image_users_empty.setVisibility(View.GONE);
                            recycler_blocked_users.setVisibility(View.VISIBLE);
                        }

                        userBlockedAdapter.notifyDataSetChanged();
                    } else if (reply.getString("messageCode").contains("401")) {
                        // The session is marked logged out before Utils.signOut runs, so the
                        // stored flag is already false during sign-out.
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    userBlockedAdapter.notifyDataSetChanged();
                    Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;
            case UnblockUser:
                try {
                    // The loading dialog from unblockUser is closed before parsing, so it closes
                    // even when the reply is not valid JSON.
                    Utils.hideLoading();
                    JSONObject reply = new JSONObject(data);
                    if (reply.getString("messageCode").contains("200")) {
                        // Only a done unblock clears the list; the refresh below refills it. Other
                        // replies leave the list as it is.
                        blockedUserModelList.clear();
                        userBlockedAdapter.notifyDataSetChanged();
                        Toast.makeText(this, "User unblocked", Toast.LENGTH_LONG).show();
                        // The refresh goes through getBlockedUserList. Its reply arrives later
                        // under GetBlockedUserList and rebuilds both the rows and the empty-state
                        // image.
                        getBlockedUserList();
                    } else if (reply.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
                break;

        }
    }
}
