/*
 * Shows the user's in-app gem purchases: onCreate requests the history with the session token, and
 * getWebResponse turns each entry into a GemsHistoryModel, appends it to the list shared with
 * GemsHistoryAdapter and toggles the empty view. The header shows the gem total saved in Session,
 * and Back simply closes the screen.
 */
package messenger.free.video.call.chat.NEW;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.GemsHistoryAdapter;
import messenger.free.video.call.chat.NEW.model.GemsHistoryModel;
import messenger.free.video.call.chat.NEW.utils.AnalyticsManager;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the PurchaseHistory reply type is handled in getWebResponse.
 */
public class PurchaseHistoryActivity extends BaseActivity  implements Result {

    private GemsHistoryAdapter gemsHistoryAdapter;
    private Session session;
    private TextView back,coins_total;
    private RelativeLayout layout_empty;
    private RecyclerView recycler_gems_history;
    /**
     * The adapter is given this same list, so adding to it and calling notifyDataSetChanged
     * updates the screen; swapping in a new list would not.
     */
    private List<GemsHistoryModel> gemsHistoryModelList = new ArrayList<>();
    private ProgressBar progress_bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_history);
        AnalyticsManager.logEvent("PurchaseHistory Opened");

        session=new Session(this);
            // getWebResponse reads progress_bar and the adapter, which are assigned below, so the
            // reply must arrive after onCreate has returned.
            getPurchaseHistory();
        back=findViewById(R.id.back);
        coins_total=findViewById(R.id.coins_total);
        layout_empty=findViewById(R.id.layout_empty);
        progress_bar=findViewById(R.id.progress_bar);
        recycler_gems_history=findViewById(R.id.recycler_gems_history);
        gemsHistoryAdapter=new GemsHistoryAdapter(gemsHistoryModelList,PurchaseHistoryActivity.this);
        // A grid with one span laid out vertically behaves as a single-column list.
        GridLayoutManager mLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_gems_history.setItemAnimator(new DefaultItemAnimator());
        recycler_gems_history.setLayoutManager(mLayoutManager);
        recycler_gems_history.setAdapter(gemsHistoryAdapter);

        // The total comes from the gems saved in Session, not from the history reply.
        coins_total.setText(String.valueOf(session.getgems()));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * Asks only for in-app purchase entries, sending the saved token; offline, no request is made,
     * so getWebResponse never runs to hide the progress bar.
     */
    private void getPurchaseHistory(){
        try {
            if (NetworkUtils.getInstance(PurchaseHistoryActivity.this).isConnectedToInternet()) {
                GET_TOKEN get=new GET_TOKEN(PurchaseHistoryActivity.this, URI.www+"api/gems-history?isInAppPurchase=true", Utils.TYPE.PurchaseHistory,PurchaseHistoryActivity.this,session.gettoken());
                get.execute();
            } else {
                Toast.makeText(PurchaseHistoryActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }

        } catch(Exception e) {
            Utils.hideLoading();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }
    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        switch(type) {
            case PurchaseHistory:
                try{
                    // Hides the progress bar before parsing, so it goes away even when the reply
                    // cannot be read.
                    progress_bar.setVisibility(View.GONE);
                    JSONObject jsonObject=new JSONObject(result);
                    // debit, category, _id, gems, image and createdAt are required for every
                    // entry; a missing field throws, leaving earlier entries added but the adapter
                    // not notified and the empty view unchanged.
                    if(jsonObject.getString("messageCode").contains("200")){
                        JSONArray jsonArray=jsonObject.getJSONArray("gemsHistory");
                        for(int i=0;i<jsonArray.length();i++){
                            GemsHistoryModel gemsHistoryModel=new GemsHistoryModel();
                            JSONObject purchase=jsonArray.getJSONObject(i);
                            gemsHistoryModel.setDebit(purchase.getBoolean("debit"));
                            gemsHistoryModel.setCategory(purchase.getString("category"));
                            gemsHistoryModel.setId(purchase.getString("_id"));
                            gemsHistoryModel.setGems(purchase.getInt("gems"));
                            // The description is fixed to "Purchased" rather than read from the
                            // reply.
                            gemsHistoryModel.setDescription("Purchased");
                            gemsHistoryModel.setImage(purchase.getString("image"));
                            gemsHistoryModel.setCreatedAt(purchase.getString("createdAt"));
                            gemsHistoryModelList.add(gemsHistoryModel);
                        }
                        gemsHistoryAdapter.notifyDataSetChanged();
                        // An empty array shows the empty layout; any entry hides it.
                        if(jsonArray.length()==0){
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                        else{
                            layout_empty.setVisibility(View.GONE);
                        }

                    }
                    else if(jsonObject.getString("messageCode").contains("401")){
                        Toast.makeText(PurchaseHistoryActivity.this,"Session Expired,Login again",Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(PurchaseHistoryActivity.this);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;

        }
    }
}
