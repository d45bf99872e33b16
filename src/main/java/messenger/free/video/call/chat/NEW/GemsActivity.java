/*
 * Runs the coin shop screen. onCreate sets up the billing processor and the offer grid, then
 * fetches the offer list and the user's profile from the server; offers whose currency does not
 * match the session's local country are dropped. Tapping an offer remembers it in selectedOffer
 * and then either opens AdActivity for a result or starts a Play purchase for its product id.
 * Either success path posts a gems credit to the history endpoint, and a 200 reply triggers a
 * profile reload whose gems value updates both the session and the total shown. Every server reply
 * arrives in getWebResponse and is told apart by its request type.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.GemsAdapterNew;
import messenger.free.video.call.chat.NEW.model.GemsModel;
import messenger.free.video.call.chat.R;
import messenger.free.video.call.chat.WebResources.GET_TOKEN;
import messenger.free.video.call.chat.WebResources.NetworkUtils;
import messenger.free.video.call.chat.WebResources.POST_TOKEN;
import messenger.free.video.call.chat.WebResources.Result;
import messenger.free.video.call.chat.WebResources.URI;
import messenger.free.video.call.chat.WebResources.Utils;
import messenger.free.video.call.chat.utils.Session;

/**
 * Coin shop: the server's offers, bought through Play billing, or earned by watching an ad.
 */
public class GemsActivity extends BaseActivity implements Result, BillingProcessor.IBillingHandler {

    /**
     * Request code for AdActivity, matched in onActivityResult.
     */
    private static final int AD_REQUEST_CODE = 1;
    /** The currency each country is offered in, as RandomCallActivity pairs them. */
    private static final String[][] COUNTRY_CURRENCY = {{"india", "₹"}, {"united states", "$"}, {"united kingdom", "£"},
            {"germany", "€"}, {"mexico", "₱"}, {"thailand", "฿"}, {"pakistan", "Rp"}};
    private Session session;
    private BillingProcessor bp;
    private TextView coins_total;
    private GemsAdapterNew gemsAdapter;
    private final List<GemsModel> gemsModelList = new ArrayList<>();
    /**
     * The offer tapped last. Both the ad result and the purchase callback read its gem count from
     * here, so it is set before either flow starts.
     */
    private GemsModel selectedOffer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gems);
        session = new Session(this);
        // initialize connects to Play billing. Its callbacks arrive through this activity's
        // IBillingHandler methods.
        bp = BillingProcessor.newBillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        bp.initialize();

        TextView back = findViewById(R.id.back);
        TextView gems_history = findViewById(R.id.gems_history);
        TextView purchase_history = findViewById(R.id.purchase_history);
        coins_total = findViewById(R.id.coins_total);
        RecyclerView recycler_gems = findViewById(R.id.recycler_gems);
        // Shows the cached session count at once. refreshProfile replaces it when the server
        // answers.
        coins_total.setText(String.valueOf(session.getgems()));

        gemsAdapter = new GemsAdapterNew(this, gemsModelList, model -> {
            selectedOffer = model;
            // An offer whose offerPrice is the marker is_ad_video, in any letter case, is earned
            // by watching a rewarded ad instead of being bought.
            if (model.getOfferPrice().equalsIgnoreCase("is_ad_video")) {
                startActivityForResult(new Intent(GemsActivity.this, AdActivity.class), AD_REQUEST_CODE);
            } else {
                bp.purchase(GemsActivity.this, model.getProductId());
            }
        });
        // Three offers per row.
        recycler_gems.setLayoutManager(new GridLayoutManager(this, 3));
        recycler_gems.setAdapter(gemsAdapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        gems_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GemsActivity.this, GemsHistoryActivity.class));
            }
        });
        purchase_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GemsActivity.this, PurchaseHistoryActivity.class));
            }
        });

        // Both requests go out together and may answer in either order. When offline, the grid
        // stays empty and the total keeps the cached value.
        if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
            new GET_TOKEN(this, URI.www + "api/gems-config", Utils.TYPE.GetGemsOffers, this, session.gettoken()).execute();
            refreshProfile();
        } else {
            Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds a credit entry with debit false and category Payment; purchases also carry
     * isInAppPurchase true and paymentStatus Success. For example, addGems(100, "Earned by
     * watching video.", false, EarnCoins) posts gems 100, debit false, category Payment and that
     * description. The given type is echoed back to getWebResponse.
     */
    private void addGems(int gems, String description, boolean isInAppPurchase, Utils.TYPE type) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("gems", gems);
            jsonParam.put("debit", false);
            jsonParam.put("category", "Payment");
            jsonParam.put("description", description);
            if (isInAppPurchase) {
                jsonParam.put("isInAppPurchase", true);
                jsonParam.put("paymentStatus", "Success");
            }
            if (NetworkUtils.getInstance(this).isConnectedToInternet()) {
                Utils.showLoading(this, getString(R.string.please_wait), false);
                new POST_TOKEN(this, URI.www + "api/gems-history", jsonParam, type, this, session.gettoken()).execute();
            } else {
                Toast.makeText(this, getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utils.hideLoading();
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first, and only results it does not claim reach
        // the superclass. The ad check below runs in either case.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == AD_REQUEST_CODE) {
            // Counts as watched only with RESULT_OK plus the extra AdActivity sets. A back press
            // or a failed load both fall through to the toast.
            if (resultCode == RESULT_OK && data != null && "watched".equalsIgnoreCase(data.getStringExtra("result"))) {
                // Credits the remembered offer's offerGemsCount, parsed from the string the server
                // sent.
                addGems(Integer.parseInt(selectedOffer.getOfferGemsCount()), "Earned by watching video.", false, Utils.TYPE.EarnCoins);
            } else {
                Utils.showShortTimeToast(this, "Ad closed.");
            }
        }
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // Consumed before crediting, so the same product can be bought again. The credit is sent
        // to the server, and the local total changes only after the profile reload.
        bp.consumePurchase(productId);
        // With an offerPrice of 99, the description reads "Success purchase from Google Play.
        // Amount : 99".
        addGems(Integer.parseInt(selectedOffer.getOfferGemsCount()), "Success purchase from Google Play. Amount : " + selectedOffer.getOfferPrice(), true, Utils.TYPE.BuyCoins);
    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        Utils.showShortTimeToast(this, getString(R.string.purchase_failed));
    }

    @Override
    public void onBillingInitialized() {
    }

    @Override
    public void onPurchaseHistoryRestored() {
    }

    /** Asks the server for the user's profile again; its reply updates the coins shown. */
    private void refreshProfile() {
        new POST_TOKEN(this, URI.www + "api/users/get/" + session.getid(), new JSONObject(), Utils.TYPE.UserProfile, this, session.gettoken()).execute();
    }

    @Override
    public void getWebResponse(String result, Utils.TYPE type) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            String code = jsonObject.getString("messageCode");
            // A 401 code ends the session for every request type, before the switch runs.
            if (code.contains("401")) {
                Toast.makeText(this, getString(R.string.session_expired), Toast.LENGTH_LONG).show();
                Utils.signOut(this);
                return;
            }
            switch (type) {
                case GetGemsOffers:
                    // Offers are listed only for an exact 200, while the credit replies below
                    // accept any code containing 200. Each offer must carry every field read here;
                    // otherwise getString throws, the remaining offers are skipped and the grid is
                    // not notified.
                    if (code.equals("200")) {
                        JSONArray gemsConfigs = jsonObject.getJSONArray("gemsConfigs");
                        for (int i = 0; i < gemsConfigs.length(); i++) {
                            JSONObject offer = gemsConfigs.getJSONObject(i);
                            if (!forLocalCountry(offer.getString("currency"))) {
                                continue;
                            }
                            GemsModel model = new GemsModel();
                            model.setActualPrice(offer.getString("actualPrice"));
                            model.setOfferPrice(offer.getString("offerPrice"));
                            model.setCurrency(offer.getString("currency"));
                            model.setActualGemsCount(offer.getString("actualGemsCount"));
                            model.setOfferGemsCount(offer.getString("offerGemsCount"));
                            model.setDiscount(offer.getString("discount"));
                            model.setOfferEndTime(offer.getString("offerEndTime"));
                            model.setImage(offer.getString("image"));
                            model.setProductId(offer.getString("productId"));
                            // Appended to the list the adapter shares, so the adapter shows it
                            // after notifyDataSetChanged.
                            gemsModelList.add(model);
                        }
                        gemsAdapter.notifyDataSetChanged();
                    }
                    break;
                case BuyCoins:
                case EarnCoins:
                    // Hides the dialog that addGems showed, whatever the code.
                    Utils.hideLoading();
                    if (code.contains("200")) {
                        // The new total is read back from the profile instead of being added
                        // locally.
                        refreshProfile();
                        Utils.showShortTimeToast(this, getString(R.string.coins_added));
                    } else {
                        Utils.showShortTimeToast(this, getString(R.string.something_wrong));
                    }
                    break;
                case UserProfile:
                    if (code.equals("200")) {
                        // Stored in the session first and then shown from it, so the screen and
                        // the session hold the same count.
                        session.setgems(jsonObject.getInt("gems"));
                        coins_total.setText(String.valueOf(session.getgems()));
                    }
                    break;
            }
        } catch (Exception e) {
            Utils.hideLoading();
            e.printStackTrace();
        }
    }

    /**
     * True only when the local country name, in lower case, contains a listed country and the
     * offer's currency equals that country's symbol, ignoring case. Example: a local country of
     * United States with currency $ matches the second pair. A country not in the table matches
     * nothing, so none of its offers are shown.
     */
    private boolean forLocalCountry(String currency) {
        String country = session.get_localCountry().toLowerCase();
        for (String[] pair : COUNTRY_CURRENCY) {
            if (country.contains(pair[0]) && currency.equalsIgnoreCase(pair[1])) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (bp != null) {
            // Ends the billing connection opened by initialize.
            bp.release();
        }
        super.onDestroy();
    }
}
