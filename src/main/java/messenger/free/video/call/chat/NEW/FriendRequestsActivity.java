/*
 * Lists the user's pending friend requests and lets them accept a request, decline it, or open the
 * sender's profile. onCreate fetches requests with status Pending and binds friendRequestModelList
 * to a single-column RecyclerView. Accept and decline both post a new status for the request's id,
 * and a 200 reply triggers a fresh fetch, so rows change only through a server reply, not a local
 * removal. Every request names this activity as its Result, and getWebResponse routes the replies
 * by Utils.TYPE.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.FriendRequestAdapter;
import messenger.free.video.call.chat.NEW.model.FriendRequestModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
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

public class FriendRequestsActivity extends BaseActivity implements Result {
    private Session session;
    private TextView back;
    private RelativeLayout layout;
    private RecyclerView recycler_friend_request;
    private FriendRequestAdapter friendRequestAdapter;
    /**
     * Handed to the adapter at construction; afterwards it is only cleared and refilled in place,
     * each time followed by notifyDataSetChanged.
     */
    private List<FriendRequestModel> friendRequestModelList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_requests);
        session = new Session(this);
        layout = findViewById(R.id.layout);
        back = findViewById(R.id.back);
        recycler_friend_request = findViewById(R.id.recycler_friend_request);
        // This only starts the request; rows appear once getWebResponse handles the
        // GetFriendRequestList reply.
        getFriendRequestList();

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Each callback logs an analytics event under the same name with an "action" extra, then
        // acts. Accept and decline differ only in the status string they send.
        friendRequestAdapter = new FriendRequestAdapter(friendRequestModelList, FriendRequestsActivity.this, new FriendRequestAdapter.onItemClickListener() {
            @Override
            public void onAccept(FriendRequestModel friendRequestModel) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "Approved");
                AnalyticsManager.logEvent("Firend_requests", bundle);

                // getRequest_id holds the request entry's own _id, while getId holds the sender's
                // _id; only the request id goes into the update path.
                setFriendRequestStatus("Approved", friendRequestModel.getRequest_id());
            }

            @Override
            public void onDecline(FriendRequestModel friendRequestModel) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "Rejected");
                AnalyticsManager.logEvent("Firend_requests", bundle);

                setFriendRequestStatus("Rejected", friendRequestModel.getRequest_id());
            }

            @Override
            public void onClick(FriendRequestModel friendRequestModel) {
                Bundle bundle = new Bundle();
                bundle.putString("action", "Open Profile");
                AnalyticsManager.logEvent("Firend_requests", bundle);

                // The sender's fields from the parsed reply are passed as extras, with love passed
                // as the string read from the reply.
                Intent intent = new Intent(FriendRequestsActivity.this, ProfileOtherActivity.class);
                intent.putExtra("id", friendRequestModel.getId());
                intent.putExtra("name", friendRequestModel.getName());
                intent.putExtra("userName", friendRequestModel.getUsername());
                intent.putExtra("country", friendRequestModel.getCountry());
                intent.putExtra("love", friendRequestModel.getLove());
                intent.putExtra("profileImage", friendRequestModel.getProfileImage());
                startActivity(intent);
            }
        });

        // A grid with one column in vertical orientation lays rows out like a plain vertical list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(FriendRequestsActivity.this, 1, GridLayoutManager.VERTICAL, false);
        recycler_friend_request.setItemAnimator(new DefaultItemAnimator());
        recycler_friend_request.setLayoutManager(gridLayoutManager);
        recycler_friend_request.setAdapter(friendRequestAdapter);
    }

    /**
     * The query string limits the fetch to pending requests. A loading dialog covers the wait;
     * when offline, only a toast appears and the dialog is never shown.
     */
    private void getFriendRequestList() {
        try {
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(
                        FriendRequestsActivity.this, URI.www + "api/friends/requests?status=Pending",
                        Utils.TYPE.GetFriendRequestList,
                        FriendRequestsActivity.this, session.gettoken());
                Utils.showLoading(FriendRequestsActivity.this, getResources().getString(R.string.please_wait), false);
                request.execute();
            } else
                Toast.makeText(FriendRequestsActivity.this,
                        getResources()
                                .getString(
                                        R.string.no_internet),
                        Toast.LENGTH_LONG)
                        .show();
        } catch (Exception exception) {
            Utils.hideLoading();
            Toast.makeText(FriendRequestsActivity.this,
                    getResources().getString(
                            R.string.something_wrong),
                    Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            Log.e("Exception", exception.getMessage());
        }
    }

    /**
     * Posts {"status": status} to a path ending in the request id, e.g. "Approved" for id "r1"
     * goes to URI.www + "api/friends/update/request/r1". The dialog shown here is closed by the
     * RequestStatus reply, or by the catch if the request can't be built or started.
     */
    private void setFriendRequestStatus(String status, String requestId) {
        JSONObject body = new JSONObject();

        try {
            body.put("status", status);
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(
                        FriendRequestsActivity.this, URI.www + "api/friends/update/request/" + requestId,
                        body, Utils.TYPE.RequestStatus,
                        FriendRequestsActivity.this, session.gettoken());
                Utils.showLoading(FriendRequestsActivity.this, getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else
                Toast.makeText(FriendRequestsActivity.this,
                        getResources()
                                .getString(
                                        R.string.no_internet),
                        Toast.LENGTH_LONG)
                        .show();

        } catch (Exception exception) {
            Utils.hideLoading();
            Toast.makeText(FriendRequestsActivity.this,
                    getResources().getString(
                            R.string.something_wrong),
                    Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            Log.e("Exception", exception.getMessage());
        }
    }

    @Override
    public void getWebResponse(String data, Utils.TYPE type) {
        switch (type) {
            case GetFriendRequestList:
                try {
                    // The dialog is closed before parsing, so even a reply that fails to parse
                    // leaves no loading dialog up.
                    Utils.hideLoading();
                    friendRequestModelList.clear();
                    JSONObject reply = new JSONObject(data);
                    // 200 is matched exactly here, while the 401 check below is a substring match.
                    if (reply.getString("messageCode").equals("200")) {
                        JSONArray array = reply.getJSONArray("friendRequests");
                        for (int i = 0; i < array.length(); i++) {

                            FriendRequestModel friendRequestModel = new FriendRequestModel();
                            JSONObject object = array.getJSONObject(i);
                            // sender and receiver are read with getString and parsed again, so a
                            // nested object works through its JSON text. An entry missing either
                            // key throws and ends the loop.
                            JSONObject senderObject = new JSONObject(object.getString("sender"));
                            JSONObject receiverObject = new JSONObject(object.getString("receiver"));
                            // Neither location object is used later, so a missing one is null.
                            JSONObject locationSender = senderObject.optJSONObject("location");
                            JSONObject locationReceiver = receiverObject.optJSONObject("location");
                            JSONObject profileImageObject = new JSONObject(senderObject.getString("profileImage"));
                            // Entries whose sender is the signed-in user are skipped, so only
                            // requests from others are listed. For example, with session username
                            // "u1", a request sent by "u1" is left out and one sent by "u2" is
                            // listed. profileImage is parsed before this test, so skipped entries
                            // must have it too.
                            if (!senderObject.getString("userName").equals(session.getusername())) {

                                friendRequestModel.setName(senderObject.getString("name"));
                                friendRequestModel.setUsername(senderObject.getString("userName"));
                                friendRequestModel.setId(senderObject.getString("_id"));
                                friendRequestModel.setProfileImage(profileImageObject.getString("url"));
                                friendRequestModel.setCountry(senderObject.getString("country"));
                                friendRequestModel.setRequest_id(object.getString("_id"));
                                friendRequestModel.setLove(senderObject.getString("love"));
                                friendRequestModelList.add(friendRequestModel);
                            }

                        }
                        friendRequestAdapter.notifyDataSetChanged();
                    } else if (reply.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    // Rows parsed before a failure stay in the list, and this tells the adapter to
                    // draw them.
                    friendRequestAdapter.notifyDataSetChanged();
                    e.printStackTrace();
                }
                break;
            // Accept and decline share this handler; the reply's status tells them apart.
            case RequestStatus:
                try {
                    Utils.hideLoading();
                    JSONObject reply = new JSONObject(data);
                    if (reply.getString("messageCode").equals("200")) {
                        // The refresh starts before the toast, so its loading dialog shows while
                        // the message is up. Any reply status other than "Rejected" gets the
                        // accepted wording.
                        getFriendRequestList();
                        Toast.makeText(this, reply.getString("status").equals("Rejected") ? "Friend request declined." : "Added as Friend.", Toast.LENGTH_LONG).show();
                    } else if (reply.getString("messageCode").equals("301")) {
                        // 301 is the only other code given its own message here.
                        Toast.makeText(this, "Invalid request Id.", Toast.LENGTH_LONG).show();
                    } else if (reply.getString("messageCode").contains("401")) {
                        Toast.makeText(this, "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
