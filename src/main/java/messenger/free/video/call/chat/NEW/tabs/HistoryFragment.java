/*
 * Shows the signed-in user's past matches as a paged, single-row horizontal list of cards, paired
 * with a strip of thumbnails. From each card the user can open a profile, send a message, add a
 * friend, report the match or remove it. When the view is created, a logged-out session gets only
 * a login prompt. Otherwise readHistoryData fills the lists from the local cache, and getHistory
 * then refreshes them from the server; getHistory also runs on every resume. Each network action
 * builds a GET_TOKEN or POST_TOKEN request with this fragment as the Result callback, and
 * getWebResponse acts on the reply according to the Utils.TYPE passed in. Adapter callbacks store
 * the chosen match in fields that later popups and reply handlers read, so those fields must be
 * set before the request that uses them is sent.
 */
package messenger.free.video.call.chat.NEW.tabs;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import messenger.free.video.call.chat.NEW.AddFriendsActivity;
import messenger.free.video.call.chat.NEW.GemsActivity;
import messenger.free.video.call.chat.NEW.MessageViewActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherActivity;
import messenger.free.video.call.chat.NEW.ProfileOtherUnknownActivity;
import messenger.free.video.call.chat.NEW.SettingActivity;
import messenger.free.video.call.chat.NEW.SignUpProfileNew;
import messenger.free.video.call.chat.NEW.adapters.HistoryAdapter;
import messenger.free.video.call.chat.NEW.adapters.HistoryImageAdapter;
import messenger.free.video.call.chat.NEW.model.HistoryModel;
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

/**
 * Implements Result so the fragment can pass itself to every request it makes. Every reply,
 * whatever its kind, arrives in the one getWebResponse method on this instance.
 */
public class HistoryFragment extends Fragment implements Result {
    /**
     * Backing list shared by historyAdapter and historyImageAdapter, so positions in the cards and
     * the thumbnails always match. Any clear or add must be followed by notifyDataSetChanged on
     * both adapters. In this class it only ever holds HistoryModel objects, even though it is
     * typed as Object.
     */
    private List<Object> historyModelList = new ArrayList<>();
    private HistoryAdapter historyAdapter;
    private RecyclerView recycler_history;
    private RecyclerView recycler_history_images;
    private HistoryImageAdapter historyImageAdapter;
    private RelativeLayout layout;
    private RelativeLayout layout_harrasment, layout_nudity, layout_empty;
    /**
     * These popup views are looked up again each time a popup is built. close and coins are shared
     * by the use-gems popup and the purchase popup, so they point at whichever of the two was
     * built last.
     */
    private TextView add_friend, settings, cancle, use, purchase, close, yes, no, coins;
    private PopupWindow popup_report, popup_use_gems, popup_purchase_gems, popup_delete_history;
    /**
     * Created in onViewCreated. onResume reads it, which relies on onViewCreated having run first,
     * as it does in the fragment lifecycle.
     */
    private Session session;
    /**
     * The window's decor root, dimmed while any popup is open. It is set only on the logged-in
     * path. That is also the only path that wires the adapter callbacks leading to the popups.
     */
    private ViewGroup root;

    private String id = "demo", name = "demo", profileImage = "demo";
    private String userName = "";
    /**
     * Match record id saved by onReport. After a successful report it is used to delete that
     * match.
     */
    private String historyId = "";
    /**
     * Details of the other user from the last message or friend-request tap. The CheckGems reply
     * reads them to open the chat. If the user taps another card before that reply arrives, the
     * chat opens for the newer card.
     */
    private String history_id, history_name, history_profile, history_love, history_country;
    /**
     * Filled by ButterKnife.bind in onViewCreated; both fields are null until that call.
     */
    @BindView(R.id.loginLayout)
    RelativeLayout loginLayout;
    @BindView(R.id.loginTextView)
    TextView loginTextView;

    /**
     * Local store for matches. GetHistory writes each parsed match into it, and readHistoryData
     * reads the rows back when the screen starts.
     */
    DatabaseHelper databaseHelper;
    /**
     * Stays null if the default instance cannot be obtained, and its one use checks for null
     * first.
     */
    private CleverTapAPI cleverTap = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    /**
     * Binds views, logs the page visit, then branches on the session. Logged-in users get both
     * lists wired and loaded; everyone else gets the login prompt. Cached rows are shown before
     * the network request, so the page has content while the request is in flight.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before loginLayout or loginTextView are touched further down.
        ButterKnife.bind(this, view);
        databaseHelper=new DatabaseHelper(getContext());

        try {
            // If getDefaultInstance throws, or there is no activity, the exception is printed and
            // cleverTap stays null. The event below is then skipped.
            cleverTap = CleverTapAPI.getDefaultInstance(Objects.requireNonNull(getActivity()).getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cleverTap !=null) {
            cleverTap.pushEvent("History Page");
        }


        session = new Session(getContext());
        layout = view.findViewById(R.id.layout);
        if (session.getIsLoggedIn()) {
            layout.setVisibility(View.VISIBLE);
            loginLayout.setVisibility(View.GONE);
            add_friend = view.findViewById(R.id.add_friend);
            settings = view.findViewById(R.id.settings);
            layout_empty = view.findViewById(R.id.layout_empty);
            recycler_history = view.findViewById(R.id.recycler_history);
            recycler_history_images = view.findViewById(R.id.recycler_history_images);
            root = (ViewGroup) Objects.requireNonNull(getActivity()).getWindow().getDecorView().getRootView();

            add_friend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("screen", "History");
                    AnalyticsManager.logEvent("add_friend_clicked", bundle);
                    // Adding friends needs a completed profile. Otherwise the user is sent to
                    // finish sign-up, carrying their session username and gender.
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
            settings.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SettingActivity.class);
                    startActivity(intent);
                }
            });

            // Both the card tap and the message tap decide friendship the same way: they check
            // whether the session's friend list contains the match's user id.
            historyAdapter = new HistoryAdapter(historyModelList, getActivity(), new HistoryAdapter.onItemClickListener() {
                @Override
                public void onClick(HistoryModel historyModel, int position) {
                    id = historyModel.getId();
                    name = historyModel.getName();
                    profileImage = historyModel.getProfileImage();
                    // Scrolls the row to the tapped card before another screen is opened.
                    recycler_history.smoothScrollToPosition(position);
                    // A friend gets the full profile screen, with every field passed in. Anyone
                    // else gets the other profile screen, which is given only the id.
                    if (session.get_friendlist().contains(historyModel.getId())) {
                        Intent intent = new Intent(getActivity(), ProfileOtherActivity.class);
                        intent.putExtra("id", historyModel.getId());
                        intent.putExtra("name", historyModel.getName());
                        intent.putExtra("userName", historyModel.getUserName());
                        intent.putExtra("country", historyModel.getCountry());
                        intent.putExtra("love", historyModel.getLove());
                        intent.putExtra("profileImage", historyModel.getProfileImage());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), ProfileOtherUnknownActivity.class);
                        intent.putExtra("id", historyModel.getId());
                        startActivity(intent);
                    }
                }

                @Override
                public void onDelete(HistoryModel historyModel, int position) {
                    // Passes the match record id, not the user id, because the delete endpoint
                    // puts the match id in its path.
                    delete_history_popup(historyModel.getHistory_id());
                }

                @Override
                public void onMessage(HistoryModel historyModel, int position) {
                    // These fields must be filled before use_gems_popup runs. Once the gems are
                    // spent, the CheckGems reply reads them to open the chat with this user.
                    history_id = historyModel.getId();
                    history_name = historyModel.getName();
                    history_profile = historyModel.getProfileImage();
                    history_love = historyModel.getLove();
                    history_country = historyModel.getCountry();

                    // A friend's chat opens at once with no charge. A non-friend first goes
                    // through the prompt to spend coins.
                    if (session.get_friendlist().contains(historyModel.getId())) {
                        Intent intent = new Intent(getActivity(), MessageViewActivity.class);
                        intent.putExtra("id", history_id);
                        intent.putExtra("name", history_name);
                        intent.putExtra("profileImage", history_profile);
                        intent.putExtra("country", history_country);
                        intent.putExtra("love", history_love);
                        startActivity(intent);
                    } else {
                        use_gems_popup();
                    }
                }

                @Override
                public void onReport(HistoryModel historyModel, int position) {
                    // Saved so that a successful report can also remove this match. The report
                    // itself is filed against the user id.
                    historyId = historyModel.getHistory_id();
                    report_popup(historyModel.getId());
                }

                @Override
                public void OnFriendRequest(HistoryModel historyModel, int position) {
                    // Besides the username sent in the request, this also refreshes the history_*
                    // fields, which only the CheckGems reply reads.
                    userName = historyModel.getUserName();
                    history_id = historyModel.getId();
                    history_name = historyModel.getName();
                    history_profile = historyModel.getProfileImage();
                    history_love = historyModel.getLove();
                    history_country = historyModel.getCountry();

                    Log.e("Username", userName);
                    addUsername(userName);

                }
            });
            // A span count of 1 with horizontal orientation gives a single row. The
            // PagerSnapHelper below makes a fling stop on one whole card at a time.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
            recycler_history.setNestedScrollingEnabled(false);
            recycler_history.setItemAnimator(new DefaultItemAnimator());
            recycler_history.setLayoutManager(layoutManager);
            recycler_history.setAdapter(historyAdapter);


            SnapHelper snapHelper = new PagerSnapHelper();
            snapHelper.attachToRecyclerView(recycler_history);

            // When a drag or fling comes to rest, the thumbnail strip scrolls to the card now
            // showing, keeping the two lists in step. The thumbnail click listener drives the
            // opposite direction.
            recycler_history.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        int position = getCurrentItem();
                        recycler_history_images.smoothScrollToPosition(position);
                    }
                }

            });
            historyImageAdapter = new HistoryImageAdapter(historyModelList, getActivity(), new HistoryImageAdapter.onItemClickListener() {
                @Override
                public void onClick(HistoryModel historyModel, int position) {
                    // Tapping a thumbnail pages the main row to that card. When that scroll
                    // settles, the listener above scrolls the strip to the same position.
                    recycler_history.smoothScrollToPosition(position);
                }
            });
            // readHistoryData fills the list from the cache straight away, and getHistory replaces
            // it when the server answers. The image adapter is attached just below. It still shows
            // the filled list, because a RecyclerView reads the adapter's current data when the
            // adapter is set.
            readHistoryData();
            getHistory();

            GridLayoutManager imageLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
            recycler_history_images.setNestedScrollingEnabled(false);
            recycler_history_images.setItemAnimator(new DefaultItemAnimator());
            recycler_history_images.setLayoutManager(imageLayoutManager);
            recycler_history_images.setAdapter(historyImageAdapter);

        } else {
            // On this logged-out branch nothing else is set up, so root, both adapters and both
            // lists stay null.
            layout.setVisibility(View.GONE);
            loginLayout.setVisibility(View.VISIBLE);
            loginTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Signs the user out and closes the host activity, leaving this screen.
                    Utils.signOut(getActivity());
                    Objects.requireNonNull(getActivity()).finish();
                }
            });
        }
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the cast holds for the manager set in
     * onViewCreated. After a paging snap, the first visible position is taken as the current card.
     * It is RecyclerView.NO_POSITION (-1) when no item is visible.
     */
    private int getCurrentItem(){

        return ((LinearLayoutManager)Objects.requireNonNull(recycler_history.getLayoutManager()))
                .findFirstVisibleItemPosition();
    }


    /**
     * Builds a new report popup on every call, with both options unchecked. The two rows act as a
     * single choice: tapping a row checks its button and clears the other. After Report is tapped
     * the popup stays open. It is closed by Cancel, or by the ReportUser reply when the server
     * answers with success.
     */
    private void report_popup(String user_id) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.popup_report, null, false);
        layout_harrasment = popupLayout.findViewById(R.id.layout_harrasment);
        layout_nudity = popupLayout.findViewById(R.id.layout_nudity);
        cancle = popupLayout.findViewById(R.id.cancle);
        RadioButton harassRb = popupLayout.findViewById(R.id.harassRb);
        RadioButton nudityRb = popupLayout.findViewById(R.id.nudityRb);
        TextView report = popupLayout.findViewById(R.id.report);
        harassRb.setChecked(false);
        nudityRb.setChecked(false);
        // The last argument makes the popup focusable, so it receives key input such as back while
        // it is shown.
        popup_report = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_report.setTouchable(true);
        popup_report.setFocusable(true);

        // The dim is applied before the popup shows and removed only by the dismiss listener.
        // Every way of closing the popup must therefore go through dismiss.
        Utils.applyDim(root, 0.70f);
        popup_report.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        layout_harrasment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                harassRb.setChecked(true);
                nudityRb.setChecked(false);
            }
        });
        layout_nudity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                harassRb.setChecked(false);
                nudityRb.setChecked(true);

            }
        });

        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_report.dismiss();
            }
        });

        report.setOnClickListener(view -> {
            // With no option chosen, a toast asks for one and nothing is sent. Harassment is
            // tested first; otherwise the checked option must be nudity.
            if (harassRb.isChecked() || nudityRb.isChecked()) {
                if (harassRb.isChecked()) {
                    report_user(user_id, "HARASSMENT");
                } else {
                    report_user(user_id, "NUDITY");
                }
            } else {
                Toast.makeText(getActivity(), "Please select an option to report",Toast.LENGTH_LONG).show();
            }
        });

        popup_report.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Asks before coins are spent on messaging a non-friend. The shown cost and the amount later
     * debited both come from session.getCoinsForSendingMessageToUnknownUser. The try covers
     * building and showing the popup; if either fails, the exception is printed and no popup
     * appears.
     */
    private void use_gems_popup() {
        try {
            LayoutInflater inflater = (LayoutInflater) getActivity().getBaseContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupLayout = inflater.inflate(R.layout.popup_use_gems, null, false);
            popup_use_gems = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup_use_gems.setTouchable(true);
            popup_use_gems.setFocusable(true);
            popup_use_gems.setOutsideTouchable(false);
            close = popupLayout.findViewById(R.id.close);
            use = popupLayout.findViewById(R.id.use);
            coins = popupLayout.findViewById(R.id.coins);
            coins.setText("Sending a message to pal requires " + session.getCoinsForSendingMessageToUnknownUser() + " Pally coins.");

            Utils.applyDim(root, 0.70f);
            popup_use_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    Utils.clearDim(root);
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup_use_gems.dismiss();
                }
            });

            use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popup_use_gems.dismiss();
                    // Closes the prompt first, then sends the debit. The cost string is parsed as
                    // a decimal int; for example, "10" becomes a request for 10 gems.
                    check_gems(Integer.parseInt(session.getCoinsForSendingMessageToUnknownUser()));
                }
            });

            popup_use_gems.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown when the CheckGems reply says the user has too few coins. Purchase opens GemsActivity
     * and closes the popup; Close only closes it.
     */
    private void purchase_gems_popup() {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.popup_purchase_gems, null, false);
        popup_purchase_gems = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_purchase_gems.setTouchable(true);
        popup_purchase_gems.setFocusable(true);
        popup_purchase_gems.setOutsideTouchable(false);
        close = popupLayout.findViewById(R.id.close);
        purchase = popupLayout.findViewById(R.id.purchase);
        coins = popupLayout.findViewById(R.id.coins);
        coins.setText("You don't have sufficient coins.");

        Utils.applyDim(root, 0.70f);
        popup_purchase_gems.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_purchase_gems.dismiss();
            }
        });
        purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GemsActivity.class);
                startActivity(intent);
                // GemsActivity is started before dismiss, so the dim clears while the new screen
                // opens.
                popup_purchase_gems.dismiss();
            }
        });

        popup_purchase_gems.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);

    }

    /**
     * Asks the user to confirm removal of a match. Only Yes calls deleteHistory, with the match
     * record id captured by this call. The popup is dismissed before the request goes out, so the
     * dim clears before the loading dialog appears.
     */
    private void delete_history_popup(String history_id) {
        LayoutInflater inflater = (LayoutInflater) Objects.requireNonNull(getActivity()).getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupLayout = inflater.inflate(R.layout.popup_delete_history, null, false);
        popup_delete_history = new PopupWindow(popupLayout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup_delete_history.setTouchable(true);
        popup_delete_history.setFocusable(true);
        popup_delete_history.setOutsideTouchable(false);
        yes = popupLayout.findViewById(R.id.yes);
        no = popupLayout.findViewById(R.id.no);

        Utils.applyDim(root, 0.70f);
        popup_delete_history.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Utils.clearDim(root);
            }
        });

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_delete_history.dismiss();
                deleteHistory(history_id);
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup_delete_history.dismiss();
            }
        });
        popup_delete_history.showAtLocation(popupLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Refreshes the history on every resume, for example after returning from a profile or chat
     * screen. On the first show this comes after the request onViewCreated already made. The login
     * check keeps logged-out sessions, whose lists were never set up, away from getHistory.
     */
    @Override
    public void onResume() {
        Log.e("History", "Resumed");

        if (session.getIsLoggedIn()) {
            getHistory();
        }
        super.onResume();
    }


    /**
     * Sends the matches request. Unlike the POST requests, it shows no loading dialog. When
     * offline, a toast is shown and the cached list stays as it is.
     */
    private void getHistory() {
        try {
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                // The path is appended to URI.www, and the session token is passed along with the
                // request.
                new GET_TOKEN(getContext(), URI.www + "api/matches", Utils.TYPE.GetHistory, this, session.gettoken()).execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }


    /**
     * Posts an empty JSON body; the match id travels in the URL path. The loading dialog shown
     * here is hidden by the DeleteHistory branch of getWebResponse, or by the catch if building
     * the request throws.
     */
    private void deleteHistory(String history_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(getContext(), URI.www + "api/matches/remove-match/" + history_id, jsonObject, Utils.TYPE.DeleteHistory, this, session.gettoken());
                Utils.showLoading(getContext(), getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The body holds the reported user id, the reason chosen in the popup and a fixed comment, for
     * example {"user":id,"type":"NUDITY","comments":"Report"}. The loading dialog is hidden by the
     * ReportUser branch of getWebResponse, or by the catch.
     */
    private void report_user(String id, String reportType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user", id);
            jsonObject.put("type", reportType);
            jsonObject.put("comments", "Report");
            Log.e("Report", String.valueOf(jsonObject));
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(getContext(), URI.www + "api/users/report", jsonObject, Utils.TYPE.ReportUser, this, session.gettoken());
                Utils.showLoading(getContext(), getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts a debit of the given number of gems, labelled with the chosen user's name and image
     * from the history_* fields, so onMessage must have filled them first. The reply decides
     * whether the chat opens or the purchase popup is shown.
     */
    private void check_gems(int gems) {
        JSONObject jsonObject = new JSONObject();
        try {
            // gems is the amount to take, and debit true marks the entry as a spend rather than a
            // credit.
            jsonObject.put("gems", gems);
            jsonObject.put("debit", true);
            jsonObject.put("category", "Redeemed");
            jsonObject.put("description", "Message: " + history_name);
            jsonObject.put("image", history_profile);
            Log.e("Object", String.valueOf(jsonObject));
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(getContext(), URI.www + "api/gems-history/",
                        jsonObject, Utils.TYPE.CheckGems, this, session.gettoken());
                Utils.showLoading(getContext(), getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends a friend request to the username placed in the URL path, with an empty body. The
     * AddFriend branch of getWebResponse reports the outcome in a toast and reloads the history.
     */
    private void addUsername(String friendUserName) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (NetworkUtils.getInstance(getContext()).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(getContext(), URI.www + "api/friends/add/" + friendUserName, jsonObject, Utils.TYPE.AddFriend, this, session.gettoken());
                Utils.showLoading(getContext(), getResources().getString(R.string.please_wait), false);
                post_token.execute();
            } else {
                Toast.makeText(getContext(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            Toast.makeText(getContext(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * The single callback for every request made by this fragment. Each branch parses the JSON
     * reply and reads messageCode. Most branches test success with equals("200") and match other
     * codes with contains. In every POST branch the loading dialog is hidden before parsing, so a
     * malformed reply, which is only printed, still clears it.
     */
    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch (type) {
            case GetHistory:
                try {
                    // The list is cleared before the reply is parsed. A parse failure below leaves
                    // it empty or partly filled, and it is redrawn after the catch.
                    historyModelList.clear();
                    JSONObject jsonObject = new JSONObject(result);
                    // Only a 200 reply updates the empty-state views; any other code leaves them
                    // as they were.
                    if (jsonObject.getString("messageCode").equals("200")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("userHistory");
                        // count is the number of matches the server sent, and it alone decides
                        // between the empty layout and the list.
                        int count = jsonArray.length();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HistoryModel historyModel = new HistoryModel();
                            JSONObject match = jsonArray.getJSONObject(i);
                            JSONObject userOne = new JSONObject(match.getString("userOne"));
                            JSONObject userTwo = new JSONObject(match.getString("userTwo"));
                            // Each match names two users, and the model is filled from whichever
                            // one is not the signed-in user. Both checks run. If neither name
                            // equals the session username, userTwo overwrites userOne; if both
                            // equal it, the model stays blank but is still added. For example,
                            // with userOne "self", userTwo "x" and session username "self", only
                            // the second block runs and the card shows x.
                            if (!userOne.getString("userName").equals(session.getusername())) {

                                historyModel.setName(userOne.getString("name"));
                                historyModel.setHistory_id(match.getString("_id"));
                                historyModel.setMatchedAt(match.getString("matchedAt"));
                                historyModel.setLove(userOne.getString("love"));
                                historyModel.setUserName(userOne.getString("userName"));
                                historyModel.setCountry(userOne.getString("country"));
                                historyModel.setId(userOne.getString("_id"));

                                try {
                                    // profileImage is read with getString and then parsed again,
                                    // which handles both a nested object and a string of JSON. If
                                    // that parse fails, the image URL and the cache row are
                                    // skipped, but the fields already set above stay.
                                    JSONObject userImage = new JSONObject(userOne.getString("profileImage"));
                                    historyModel.setProfileImage(userImage.getString("url"));
                                    // Writes one cache row per parsed match, for readHistoryData
                                    // to show the next time this screen starts. The arguments give
                                    // the name, match id, match time, love, username, image URL,
                                    // country and user id.
                                    databaseHelper.historyData(userOne.getString("name"), match.getString("_id"),
                                            match.getString("matchedAt"), userOne.getString("love"), userOne.getString("userName"),
                                            userImage.getString("url"), userOne.getString("country"), userOne.getString("_id"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (!userTwo.getString("userName").equals(session.getusername())) {

                                historyModel.setName(userTwo.getString("name"));
                                historyModel.setHistory_id(match.getString("_id"));
                                historyModel.setMatchedAt(match.getString("matchedAt"));
                                historyModel.setLove(userTwo.getString("love"));
                                historyModel.setUserName(userTwo.getString("userName"));
                                historyModel.setCountry(userTwo.getString("country"));
                                historyModel.setId(userTwo.getString("_id"));

                                try {
                                    JSONObject userImage = new JSONObject(userTwo.getString("profileImage"));
                                    historyModel.setProfileImage(userImage.getString("url"));
                                    databaseHelper.historyData(userTwo.getString("name"), match.getString("_id"),
                                            match.getString("matchedAt"), userTwo.getString("love"), userTwo.getString("userName"),
                                            userImage.getString("url"), userTwo.getString("country"), userTwo.getString("_id"));

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Added once for every match, whichever block filled it, so the list
                            // ends with count entries when parsing completes.
                            historyModelList.add(historyModel);
                        }
                        Log.e("history_count", String.valueOf(count));

                        // For example, an empty userHistory array gives count 0 and shows
                        // layout_empty; one or more matches hide it and show the list.
                        if (count < 1) {
                            layout_empty.setVisibility(View.VISIBLE);
                            recycler_history.setVisibility(View.GONE);
                        } else {
                            layout_empty.setVisibility(View.GONE);
                            recycler_history.setVisibility(View.VISIBLE);
                        }
                    }
                    else if(jsonObject.getString("messageCode").contains("401")){
                        // A 401 means the token is no longer accepted, so the logged-in flag is
                        // cleared and the user is signed out.
                        Toast.makeText(getActivity(),"Session Expired,Login again",Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This also runs after a 401, an unknown messageCode or a parse failure, so the
                // cleared list is shown empty or partly filled in those cases.
                historyImageAdapter.notifyDataSetChanged();
                historyAdapter.notifyDataSetChanged();
                break;
            // On success the list is reloaded from the server, not edited in place, so the cards
            // always mirror the server's current matches.
            case DeleteHistory:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {

                        Toast.makeText(getActivity(), "History Deleted.", Toast.LENGTH_SHORT).show();
                        getHistory();
                    }
                    else if(jsonObject.getString("messageCode").contains("401")){
                        Toast.makeText(getActivity(),"Session Expired,Login again",Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                    else {
                        // The Snackbar is anchored on layout, which both login branches of
                        // onViewCreated assign.
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A successful report closes the popup, then deletes the reported match using the
            // historyId saved in onReport; that delete in turn reloads the list. On any other code
            // the popup stays open for another try.
            case ReportUser:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        popup_report.dismiss();
                        Toast.makeText(getActivity(), "Reported Successfully.", Toast.LENGTH_SHORT).show();
                        deleteHistory(historyId);
                    }
                    else if(jsonObject.getString("messageCode").contains("401")){
                        Toast.makeText(getActivity(),"Session Expired,Login again",Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                    else {
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // A 200 means the gems were debited. The chat then opens with the other user's details
            // taken from the history_* fields. A code containing 302 means too few coins and leads
            // to the purchase popup.
            case CheckGems:
                try {
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("messageCode").equals("200")) {
                        Intent intent = new Intent(getActivity(), MessageViewActivity.class);
                        // is_history is set only on this paid path, not on the direct friend path
                        // in onMessage.
                        intent.putExtra("is_history", true);
                        intent.putExtra("id", history_id);
                        intent.putExtra("name", history_name);
                        intent.putExtra("profileImage", history_profile);
                        intent.putExtra("country", history_country);
                        intent.putExtra("love", history_love);
                        startActivity(intent);
                    }
                    else if (jsonObject.getString("messageCode").contains("302")) {
                        purchase_gems_popup();
                    }
                    else if(jsonObject.getString("messageCode").contains("401")){
                        Toast.makeText(getActivity(),"Session Expired,Login again",Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                    else {
                        Snackbar.make(layout, getResources().getString(R.string.something_wrong), Snackbar.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            // The history is reloaded before the reply is even parsed, so it refreshes whatever
            // the outcome.
            case AddFriend:
                try {
                    getHistory();
                    Utils.hideLoading();
                    JSONObject jsonObject = new JSONObject(result);
                    // The codes are checked in this order, and the first match wins: 301, 302,
                    // 200, 401, then the generic error toast.
                    if (jsonObject.getString("messageCode").contains("301")) {
                        Toast.makeText(getActivity(), "Invalid username", Toast.LENGTH_SHORT).show();

                    }
                    else if (jsonObject.getString("messageCode").contains("302")) {
                        Toast.makeText(getActivity(), "Friend request already sent.", Toast.LENGTH_SHORT).show();
                    } else if (jsonObject.getString("messageCode").contains("200")) {
                        Toast.makeText(getActivity(), "Your friend request has been sent.", Toast.LENGTH_SHORT).show();
                    }
                    else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.session_expired), Toast.LENGTH_SHORT).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(getActivity());
                    }
                    else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * Fills the lists from the local cache written by GetHistory. An empty cache leaves the list
     * untouched.
     */
    private void readHistoryData() {

            Cursor cursor = databaseHelper.getHistoryData();
            Log.e("Data Size", String.valueOf(cursor.getCount()));
            if (!(cursor.getCount() == 0)) {
                // Cleared before refilling, so cached rows replace the list's contents instead of
                // being appended to them.
                historyModelList.clear();
                if (cursor.moveToFirst()) {
                    do {
                        // These column names must match those written by
                        // databaseHelper.historyData, and each column is looked up again on every
                        // row.
                        String history_id = cursor.getString(cursor.getColumnIndex("history_id"));
                        String name = cursor.getString(cursor.getColumnIndex("name"));
                        String matchAt = cursor.getString(cursor.getColumnIndex("matchAt"));
                        String love = cursor.getString(cursor.getColumnIndex("love"));
                        String username = cursor.getString(cursor.getColumnIndex("username"));
                        String profileimage = cursor.getString(cursor.getColumnIndex("profileimage"));
                        String country = cursor.getString(cursor.getColumnIndex("country"));
                        String id = cursor.getString(cursor.getColumnIndex("id"));

                        HistoryModel historyModel = new HistoryModel();
                        historyModel.setHistory_id(history_id);
                        historyModel.setName(name);
                        historyModel.setMatchedAt(matchAt);
                        historyModel.setLove(love);
                        historyModel.setUserName(username);
                        historyModel.setProfileImage(profileimage);
                        historyModel.setCountry(country);
                        historyModel.setId(id);
                        historyModelList.add(historyModel);

                    } while (cursor.moveToNext());
                }
                // Both adapters share the list, so both are told to redraw.
                historyAdapter.notifyDataSetChanged();
                historyImageAdapter.notifyDataSetChanged();
            }
            // Reached whether the cache was empty or not, so the cursor is closed on both paths.
            cursor.close();
    }

    /**
     * Logs a navigation event every time the fragment starts, including returns from other
     * screens. This is separate from the page event pushed in onViewCreated.
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle bundle = new Bundle();
        bundle.putString("Navi_Click", "History");
        AnalyticsManager.logEvent("Home_Click_Navi", bundle);
    }
}
