/*
 * Shows the signed-in user's friends and up to two pending friend requests, with search,
 * pull-to-refresh, and accept or decline on each request. onCreateView wires the views and both
 * adapters, and guests get only a login link. onResume first reloads cached friends from the local
 * database into the shared friend list, then sends two network requests. Their replies return
 * through getWebResponse, keyed by Utils.TYPE, which rebuilds the lists, caches rows in the
 * database, and updates the counts and the empty view. Accepting or declining posts a status, and
 * a successful reply reloads both lists. A reply code containing 401 signs the user out.
 */
package messenger.free.video.call.chat.NEW.tabs;

import android.annotation.SuppressLint;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import messenger.free.video.call.chat.NEW.AddFriendsActivity;
import messenger.free.video.call.chat.NEW.FriendRequestsActivity;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherUnknownActivity;
import messenger.free.video.call.chat.NEW.ProfileOwnActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.NEW.adapters.FriendAdapter;
import messenger.free.video.call.chat.NEW.adapters.FriendRequestAdapter;
import messenger.free.video.call.chat.NEW.model.FriendModel;
import messenger.free.video.call.chat.NEW.model.FriendRequestModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.DatabaseHelper;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class FriendsFragment extends Fragment implements Result {
    /**
     * The request section and the empty view are toggled from both network replies, so whichever
     * reply arrives last decides what stays visible.
     */
    private RelativeLayout layout_empty, layout_friend_request;
    private SearchView search;
    private ImageView profile_image;
    @SuppressLint("StaticFieldLeak")
    public static ViewPager viewPager;
    private AdLoader adLoader;
    private FriendAdapter friendAdapter;
    private TextView friend_count, friend_request_count, name, allFriendRequest;
    private FriendRequestAdapter friendRequestAdapter;
    private SwipeRefreshLayout layout_refresh;
    /**
     * Recomputed on each friend-list reply as the friend count divided by 4 with integer division,
     * so 10 friends gives 2 and 3 friends gives 0.
     */
    public int NUMBER_OF_ADS = 3;
    private Session session;
    @SuppressLint("StaticFieldLeak")
    private ViewGroup root;
    /**
     * Backing list of the request adapter. Each request-list reply clears it and refills it with
     * at most two entries.
     */
    private List<FriendRequestModel> friendRequestModelList = new ArrayList<>();
    /**
     * Typed as Object, but filter casts every entry to FriendModel, so it must hold only
     * FriendModel objects when a search runs. friendList fills it from the database, and each
     * friend-list reply clears it.
     */
    private List<Object> friendModelList = new ArrayList<>();
    /**
     * Ids of the friends in the last friend-list reply. They are stored in the session as the
     * list's toString form, e.g. "[a1, b2]".
     */
    private List<String> friendlist = new ArrayList<>();
    /**
     * Request count from the last request-list reply. The friend-list reply reads it to decide
     * whether to show the empty view, so its value depends on which reply came first.
     */
    private int frnd_reqst_count = 0;
    DatabaseHelper databaseHelper;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from a container are not applied to the root
        // view.
        View rootView = inflater.inflate(R.layout.fragment_friends, null);

        // Used below to attach the host activity's searchable configuration to the search view.
        @SuppressLint("CutPasteId") SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Kept for the popup, which dims this window root while it is shown.
        root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        search = rootView.findViewById(R.id.search);
        TextView settings = rootView.findViewById(R.id.settings);
        TextView add_friend = rootView.findViewById(R.id.add_friend);
        name = rootView.findViewById(R.id.name);
        friend_request_count = rootView.findViewById(R.id.friend_request_count);
        friend_count = rootView.findViewById(R.id.friend_count);
        allFriendRequest = rootView.findViewById(R.id.allFriendRequest);
        final RecyclerView recycler_friend_request = rootView.findViewById(R.id.recycler_friend_request);
        final RecyclerView recycler_friend = rootView.findViewById(R.id.recycler_friend);
        RelativeLayout layout = rootView.findViewById(R.id.layout);
        layout_empty = rootView.findViewById(R.id.layout_empty);
        layout_friend_request = rootView.findViewById(R.id.layout_friend_request);
        profile_image = rootView.findViewById(R.id.imageView);
        layout_refresh = rootView.findViewById(R.id.layout_refresh);
        // Hidden until a reply reports friends or requests.
        layout_friend_request.setVisibility(View.GONE);

        session = new Session(getContext());
        databaseHelper = new DatabaseHelper(getContext());
        // A guest gets the login link instead of the lists, and onResume sends nothing for a guest.
        if (!session.getIsLoggedIn()) {
            layout.setVisibility(View.GONE);
            rootView.findViewById(R.id.loginLayout).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.loginTextView).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The login link signs the guest out and then closes the host activity.
                    Utils.signOut(getActivity());
                    getActivity().finish();
                }
            });
            return rootView;
        }

        // Keeps the search field expanded rather than collapsed to an icon, and clears the default
        // plate background behind the text.
        search.setIconifiedByDefault(false);
        View searchPlate = search.findViewById(R.id.search_plate);
        searchPlate.setBackground(null);

        TextView searchText = search.findViewById(R.id.search_src_text);
        searchText.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.montserrat_medium));
        layout_refresh.setColorSchemeColors(getResources().getColor(R.color.green_dark));

        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search.onActionViewExpanded();
            }
        });

        search.setQueryHint(getResources().getString(R.string.search_friends));
        search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        // Submitting runs filter only for queries that are not blank after trimming. Clearing the
        // text puts the full friend list back into the adapter. Returning true from submit marks
        // the query as handled by this listener.
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                if (s.trim().length() >= 1) {
                    filter(s);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (s.length() == 0) {
                    friendAdapter.updateList(friendModelList);
                    friendAdapter.notifyDataSetChanged();
                }
                return false;
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        // Collapsing the search first means the new data is not mixed with a filtered view. The
        // spinner is stopped by the friend-list reply or by the offline branch of getFriendList.
        layout_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search.onActionViewCollapsed();
                getFriendRequestList();
                getFriendList();
            }
        });

        // The tap is logged first. A user whose profile is not completed goes to profile sign-up
        // with their username and gender instead of the add-friends screen.
        add_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle item = new Bundle();
                item.putString("screen", "Firends");
                AnalyticsManager.logEvent("add_friend_clicked", item);
                if (session.getIsCompleted()) {
                    Intent intent = new Intent(getActivity(), AddFriendsActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SignUpProfileNew.class);
                    intent.putExtra("user_id", session.getusername());
                    intent.putExtra("gender", session.getgender());
                    startActivity(intent);
                }
            }
        });
        // Tapping the name with an incomplete profile only shows a toast, whereas tapping the
        // image opens profile sign-up.
        name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getIsCompleted()) {
                    Intent intent = new Intent(getActivity(), ProfileOwnActivity.class);
                    startActivity(intent);
                } else {
                    Utils.showToast(getActivity(), "Not Completed");
                }
            }
        });
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (session.getIsCompleted()) {
                    Intent intent = new Intent(getActivity(), ProfileOwnActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SignUpProfileNew.class);
                    intent.putExtra("user_id", session.getusername());
                    intent.putExtra("gender", session.getgender());
                    startActivity(intent);
                }
            }
        });

        allFriendRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FriendRequestsActivity.class);
                startActivity(intent);
            }
        });
        // The name and image are drawn here and again in onResume, so changes made on other
        // screens show up when the user returns.
        name.setText(session.getname());
        try {
            Glide.with(getActivity()).load(session.getprofileimage()).into(profile_image);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The "all requests" link stays hidden unless a reply holds more than two requests.
        allFriendRequest.setVisibility(View.GONE);
        // Accept and decline send the status strings "Approved" and "Rejected" for the item's
        // request id. Tapping the row opens the sender's profile by user id.
        friendRequestAdapter = new FriendRequestAdapter(friendRequestModelList, getActivity(), new FriendRequestAdapter.onItemClickListener() {
            @Override
            public void onAccept(FriendRequestModel item) {
                setFriendRequestStatus("Approved", item.getRequest_id());
            }

            @Override
            public void onDecline(FriendRequestModel item) {
                setFriendRequestStatus("Rejected", item.getRequest_id());
            }

            @Override
            public void onClick(FriendRequestModel item) {
                Intent intent = new Intent(getActivity(), ProfileOtherUnknownActivity.class);
                intent.putExtra("id", item.getId());
                startActivity(intent);
            }
        });
        // One span in a vertical grid lays the items out as a single-column list.
        GridLayoutManager requestLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler_friend_request.setItemAnimator(new DefaultItemAnimator());
        recycler_friend_request.setLayoutManager(requestLayoutManager);
        recycler_friend_request.setAdapter(friendRequestAdapter);

        // A friend whose username is exactly "Pally" opens a message view marked with type
        // "admin". Any other friend opens their profile, carrying the fields shown on the card.
        friendAdapter = new FriendAdapter(friendModelList, getActivity(), new FriendAdapter.onItemClickListener() {
            @Override
            public void onClick(FriendModel item) {
                if (!item.getUsername().equals("Pally")) {
                    Bundle event = new Bundle();
                    event.putString("Friend clicked", "Profile of the friend");
                    AnalyticsManager.logEvent("Friends", event);
                    Log.e("TAG", "friendList: " + item.getLove());
                    Intent intent = new Intent(getActivity(), ProfileOtherActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("name", item.getName());
                    intent.putExtra("userName", item.getUsername());
                    intent.putExtra("country", item.getCountry());
                    intent.putExtra("love", item.getLove());
                    intent.putExtra("profileImage", item.getProfileImage());
                    startActivity(intent);
                } else {
                    Bundle event = new Bundle();
                    event.putString("Friend clicked", "Pally");
                    AnalyticsManager.logEvent("Friends", event);
                    Intent intent = new Intent(getActivity(), MessageViewActivity.class);
                    intent.putExtra("id", item.getId());
                    intent.putExtra("name", item.getName());
                    intent.putExtra("profileImage", item.getProfileImage());
                    intent.putExtra("type", "admin");
                    startActivity(intent);
                }
            }
        });

        GridLayoutManager friendLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.VERTICAL, false);
        recycler_friend.setItemAnimator(new DefaultItemAnimator());
        recycler_friend.setLayoutManager(friendLayoutManager);
        recycler_friend.setAdapter(friendAdapter);

        return rootView;
    }

    /**
     * Builds a new list and leaves friendModelList untouched, so clearing the query can restore
     * it. Matching ignores case: "an" matches both "Anna" and "Ivan".
     */
    void filter(String query) {
        List<Object> searchList = new ArrayList<>();
        for (int i = 0; i < friendModelList.size(); i++) {
            FriendModel friendModel = (FriendModel) friendModelList.get(i);
            // The match is a substring test against the lowercased name and query.
            if (friendModel.getName().toLowerCase().contains(query.toLowerCase())) {
                searchList.add(friendModel);
            }
        }

        friendAdapter.updateList(searchList);
        friendAdapter.notifyDataSetChanged();
    }

    /**
     * Cached friends are loaded from the database synchronously before the two network requests
     * are sent, so the list has data before the replies arrive. Guests get neither.
     */
    @Override
    public void onResume() {
        Log.e("Friends", "Resumed");
        name.setText(session.getname());
        name.setText(session.getname());
        try {
            Glide.with(getActivity()).load(session.getprofileimage()).into(profile_image);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (session.getIsLoggedIn()) {
            friendList();
            getFriendRequestList();
            getFriendList();
        }
        super.onResume();
    }

    /**
     * Dims the window root to 0.7 while the popup is shown and clears the dim on dismiss. Outside
     * touches do not close it. Skip dismisses it, while Update opens profile sign-up and leaves
     * the popup as it is.
     */
    public void profile_update_popup() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.popup_complete, null, false);
        final PopupWindow popup_complete = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_complete.setTouchable(true);
        popup_complete.setFocusable(true);
        popup_complete.setOutsideTouchable(false);
        root = (ViewGroup) getActivity().getWindow().getDecorView().getRootView();
        TextView skip = popupView.findViewById(R.id.skip);
        TextView update = popupView.findViewById(R.id.update);
        Utils.applyDim(root, 0.7f);
        popup_complete.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SignUpProfileNew.class);
                intent.putExtra("user_id", session.getusername());
                intent.putExtra("gender", session.getgender());
                startActivity(intent);
            }
        });
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_complete.dismiss();
            }
        });
        popup_complete.showAtLocation(popupView, Gravity.CENTER, 0, 0);
    }

    /**
     * Passes this fragment as the Result callback. The reply arrives in getWebResponse with type
     * GetFriendList, and the session token authorises the call.
     */
    private void getFriendList() {
        // With no connection the refresh stops with a toast, and the cached list stays on screen.
        if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
            GET_TOKEN request = new GET_TOKEN(getContext(), URI.www + "api/friends", Utils.TYPE.GetFriendList, this, session.gettoken());
            request.execute();
        } else {
            layout_refresh.setRefreshing(false);
            Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks only for requests with status Pending. The offline branch shows a toast but does not
     * stop the refresh spinner; getFriendList does that.
     */
    private void getFriendRequestList() {
        try {
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(getContext(), URI.www + "api/friends/requests?status=Pending", Utils.TYPE.GetFriendRequestList, this, session.gettoken());
                request.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (final Exception e) {
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts {"status": status} to the update URL ending in request_id. The loading dialog is shown
     * just before execute and hidden either in the RequestStatus reply or in the catch block.
     */
    private void setFriendRequestStatus(String status, String request_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                POST_TOKEN request = new POST_TOKEN(getContext(), URI.www + "api/friends/update/request/" + request_id, jsonObject, Utils.TYPE.RequestStatus, this, session.gettoken());
                Utils.showLoading(getContext(), getResources().getString(R.string.please_wait), false);
                request.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (final Exception e) {
            Utils.hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Dispatches on the request type passed in with the request. Each case parses messageCode as a
     * string, and a code not handled by a branch is ignored without a message.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch (type) {
            // Both 200 and 304 reload the request and friend lists, so the accepted or
            // already-added request drops off the screen. Code 301 only shows a toast.
            case RequestStatus:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        getFriendRequestList();
                        getFriendList();
                        Toast.makeText(getContext(), "Friend Request " + jsonObject.getString("status"), Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getString("messageCode").equals("301"))
                        Toast.makeText(getContext(), "Invalid request Id.", Toast.LENGTH_LONG).show();
                    else if (jsonObject.getString("messageCode").equals("304")) {
                        getFriendRequestList();
                        getFriendList();
                        Toast.makeText(getContext(), "Already added as Friend.", Toast.LENGTH_LONG).show();
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(getActivity(), "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
            case GetFriendList:
                try {
                    // Both lists are cleared and the spinner is stopped before parsing, so a parse
                    // failure leaves the lists empty but still ends the refresh.
                    friendModelList.clear();
                    friendlist.clear();
                    layout_refresh.setRefreshing(false);
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("friends");
                        NUMBER_OF_ADS = jsonArray.length() / 4;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            FriendModel model = new FriendModel();
                            JSONObject json = jsonArray.getJSONObject(i);
                            String url = "";
                            // This loop only logs each friend's keys and sets nothing on the
                            // model.
                            Iterator<String> keys = json.keys();
                            while (keys.hasNext()) {
                                String keyValue = keys.next();
                                Log.e("FRIENDS", "Keys are : " + keyValue);
                            }


                            // The name, userName, _id and love fields are required: getString
                            // throws if any is missing, and the outer catch then stops the whole
                            // rebuild.
                            model.setName(json.getString("name"));
                            model.setUsername(json.getString("userName"));
                            model.setId(json.getString("_id"));
                            model.setLove(json.getString("love"));
                            Log.e("TAG", "friendList:WEB " + model.getLove());

                            // profileImage is parsed from its string form, and url stays empty
                            // when it is absent. A missing country becomes a single space. A
                            // missing lastSeen throws inside this inner try, so that friend is
                            // still added without it.
                            try {
                                if (json.has("profileImage")) {
                                    JSONObject profileImage = new JSONObject(json.optString("profileImage"));
                                    model.setProfileImage(profileImage.optString("url"));
                                    url = profileImage.optString("url");
                                }
                                if (json.has("country")) {
                                    model.setCountry(json.getString("country"));
                                } else {
                                    model.setCountry(" ");
                                }
                                model.setLastSeen(json.getString("lastSeen"));

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            model.setName(json.getString("name"));
                            model.setUsername(json.getString("userName"));
                            model.setId(json.getString("_id"));
                            model.setLove(json.getString("love"));
                            // The friend's id goes into friendlist, and the model itself is handed
                            // to the adapter.
                            friendlist.add(json.getString("_id"));
                            friendAdapter.addFriend(model);

                            // Caches the friend row, passing _id twice and lastSeen through
                            // optString, so a missing value does not throw here.
                            databaseHelper.frienddetailsdata(json.getString("name"), json.getString("userName"), json.getString("_id"), url, model.getCountry(), json.getString("_id"), json.optString("lastSeen"), json.getString("love"));

                        }
                        int frnd_count = jsonArray.length();
                        friend_count.setText("(" + frnd_count + ")");
                        session.set_friendlist(friendlist.toString());
                        // The empty view appears only when both counts are zero. For example, 0
                        // friends with 3 pending requests keeps the request section visible.
                        if (frnd_count < 1 && frnd_reqst_count < 1) {
                            layout_friend_request.setVisibility(View.GONE);
                            layout_empty.setVisibility(View.VISIBLE);
                        } else {
                            layout_friend_request.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                        }
                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(getActivity(), "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                    // Runs for non-200 replies too, so the list cleared above is redrawn as empty.
                    friendAdapter.notifyDataSetChanged();
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;

            case GetFriendRequestList:
                try {
                    Log.e("friendRequests", "*********");
                    friendRequestModelList.clear();
                    // At most two requests are shown inline. shownCount drops to the array length when
                    // fewer arrive, so the loop never indexes past the end.
                    int shownCount = 2;
                    // Reset before parsing, so a failed or non-200 reply leaves the count at 0 for
                    // the next friend-list check.
                    frnd_reqst_count = 0;
                    Log.e("frnd_reqst_count", "*********");
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("friendRequests");
                        Log.e("jsonArray", "*********");
                        // An empty array does not hide the section here, so that choice is left to
                        // the friend-list reply.
                        if (jsonArray.length() != 0) {
                            layout_friend_request.setVisibility(View.VISIBLE);
                            layout_empty.setVisibility(View.GONE);
                            Log.e("layout_friend_request", "*********");
                        }
                        // With 5 requests the "all requests" link appears and shownCount stays 2.
                        // With 1 request, shownCount becomes 1.
                        if (jsonArray.length() > shownCount) {
                            allFriendRequest.setVisibility(View.VISIBLE);
                        } else {
                            shownCount = jsonArray.length();
                        }
                        for (int i = 0; i < shownCount; i++) {
                            FriendRequestModel model = new FriendRequestModel();
                            JSONObject json = jsonArray.getJSONObject(i);
                            // sender, receiver, location and profileImage are each parsed from
                            // their string form. If any of them is missing, the catch stops the
                            // loop and the requests after it are lost.
                            JSONObject sender = new JSONObject(json.getString("sender"));
                            JSONObject receiver = new JSONObject(json.getString("receiver"));
                            JSONObject senderLocation = new JSONObject(sender.getString("location"));
                            JSONObject senderLocationAgain = new JSONObject(sender.getString("location"));
                            JSONObject senderImage = new JSONObject(sender.getString("profileImage"));
                            // Requests sent by the current user are skipped, so fewer rows than
                            // shownCount can appear.
                            if (!sender.getString("userName").equals(session.getusername())) {

                                model.setName(sender.getString("name"));
                                model.setUsername(sender.getString("userName"));
                                model.setId(sender.getString("_id"));
                                model.setProfileImage(senderImage.getString("url"));
                                model.setCountry(sender.getString("country"));
                                model.setRequest_id(json.getString("_id"));
                                model.setLove(sender.getString("love"));

                                friendRequestModelList.add(model);
                                databaseHelper.friendRequestdata(sender.getString("name"),sender.getString("userName"),sender.getString("_id"),senderImage.getString("url"),sender.getString("country"),json.getString("_id"),sender.getString("love"));

                            }
                        }
                        // Counts the whole array, not only the rows shown: 5 pending requests show
                        // "(5)" above two rows.
                        frnd_reqst_count = jsonArray.length();
                        friend_request_count.setText("(" + frnd_reqst_count + ")");
                        friendRequestAdapter.notifyDataSetChanged();
                        Log.e("FriendRequest Api", "friendRequestData: "+friendRequestModelList);


                    } else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(getActivity(), "Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    /**
     * Rebuilds friendModelList from the cached friend table, reading each column by name. It does
     * not notify the adapter; the next friend-list reply does that.
     */
    private void friendList() {
        Cursor cursor = databaseHelper.getFriendData();
        Log.e("Data Size", String.valueOf(cursor.getCount()));
        // An empty table leaves the in-memory list untouched.
        if (cursor.getCount() != 0) {
            friendModelList.clear();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String id = cursor.getString(cursor.getColumnIndex("fid"));
                    String username = cursor.getString(cursor.getColumnIndex("username"));
                    String profile_image = cursor.getString(cursor.getColumnIndex("profileimage"));
                    String country = cursor.getString(cursor.getColumnIndex("country"));
                    String love = cursor.getString(cursor.getColumnIndex("love"));

                    Log.e("TAG", "friendList: " + love);

                    String lastSeen = cursor.getString(cursor.getColumnIndex("lastseen"));


                    FriendModel model = new FriendModel();

                    model.setName(name);
                    model.setUsername(username);
                    model.setId(id);
                    model.setProfileImage(profile_image);
                    model.setCountry(country);
                    model.setLove(love);
                    model.setLastSeen(lastSeen);
                    friendModelList.add(model);

                } while (cursor.moveToNext());

            }
        }
        cursor.close();
    }

    /**
     * Rebuilds friendRequestModelList from the cached request table in the same way as friendList,
     * including each row's request_id. An empty table leaves the list unchanged.
     */
    private void friendRequestData() {
        Cursor requestCursor = databaseHelper.getFriendRequestData();
        Log.e("Data Size", String.valueOf(requestCursor.getCount()));
        if (requestCursor.getCount() != 0) {
            friendRequestModelList.clear();
            if (requestCursor.moveToFirst()) {
                do {
                    String name = requestCursor.getString(requestCursor.getColumnIndex("name"));
                    String id = requestCursor.getString(requestCursor.getColumnIndex("fid"));
                    String username = requestCursor.getString(requestCursor.getColumnIndex("username"));
                    String profile_image = requestCursor.getString(requestCursor.getColumnIndex("profileimage"));
                    String country = requestCursor.getString(requestCursor.getColumnIndex("country"));
                    String love = requestCursor.getString(requestCursor.getColumnIndex("love"));
                    String request_id = requestCursor.getString(requestCursor.getColumnIndex("request_id"));


                    FriendRequestModel model = new FriendRequestModel();
                    model.setName(name);
                    model.setUsername(username);
                    model.setId(id);
                    model.setProfileImage(profile_image);
                    model.setCountry(country);
                    model.setRequest_id(request_id);
                    model.setLove(love);

                    friendRequestModelList.add(model);

                } while (requestCursor.moveToNext());

            }
            Log.e("FriendRequest Sql", "friendRequestData: "+friendRequestModelList);
        }
        requestCursor.close();
    }

    /**
     * Logs a navigation event every time the fragment starts, separately from the data loading in
     * onResume.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle item = new Bundle();
        item.putString("Navi_Click", "Friends");
        AnalyticsManager.logEvent("Home_Click_Navi", item);
    }

}
