/*
 * Shows the signed-in user's gem transaction history in a one-column list, along with the current
 * gem balance. On creation it sends a profile request. If a cached response file exists, it
 * renders that file first and then asks the server for fresh history; otherwise it asks the server
 * directly. Both requests reply through getWebResponse, which is keyed by request type. A 200
 * history reply is written to the private cache file and rebuilds the shared gemsHistoryModelList
 * that the adapter shows, and a profile reply refreshes the session fields and the balance text.
 * readCoinHistory can fill the same list from a database cursor instead.
 */
package messenger.free.video.call.chat.NEW;

import android.content.Context;
import android.database.Cursor;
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

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import messenger.free.video.call.chat.NEW.adapters.GemsHistoryAdapter;
import messenger.free.video.call.chat.NEW.model.GemsHistoryModel;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Result so that the GET_TOKEN and POST_TOKEN requests built here hand their replies to
 * getWebResponse, tagged with the Utils.TYPE each was created with.
 */
public class GemsHistoryActivity extends BaseActivity implements Result {

    /**
     * The file lives in the app's private files directory. It holds the raw GemsHistory response
     * body exactly as received.
     */
    String fileName = "data_cache.json";
    private TextView back,coins_total,help;
    private RecyclerView recycler_gems_history;
    private RelativeLayout layout_empty;
    private GemsHistoryAdapter gemsHistoryAdapter;
    private Session session;
    private ProgressBar progress_bar;
    /**
     * The adapter is built over this very list instance, so every path refills it in place with
     * clear and add and then notifies the adapter, rather than assigning a new list.
     */
    private List<GemsHistoryModel> gemsHistoryModelList=new ArrayList<GemsHistoryModel>();
    DatabaseHelper databaseHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gems_history);

        session = new Session(GemsHistoryActivity.this);

        // Fires the profile refresh. Its reply, handled under UserProfile in getWebResponse,
        // overwrites the stored session fields and the balance shown in coins_total.
        update_profile(session.getid());

        back=findViewById(R.id.back);
        coins_total=findViewById(R.id.coins_total);
        layout_empty=findViewById(R.id.layout_empty);
        help=findViewById(R.id.help);
        progress_bar=findViewById(R.id.progress_bar);
        recycler_gems_history=findViewById(R.id.recycler_gems_history);

        gemsHistoryAdapter=new GemsHistoryAdapter(gemsHistoryModelList,this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1, GridLayoutManager.VERTICAL, false);
        recycler_gems_history.setItemAnimator(new DefaultItemAnimator());
        recycler_gems_history.setLayoutManager(gridLayoutManager);
        recycler_gems_history.setAdapter(gemsHistoryAdapter);

        // The stored balance is shown until the profile reply arrives; a balance of zero or below
        // displays as "0".
        if (session.getgems()>0){
            coins_total.setText(String.valueOf(session.getgems()));
        }
        else {
            coins_total.setText("0");
        }

        databaseHelper=new DatabaseHelper(this);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list starts empty and nothing has filled it by this point, so this branch shows the
        // spinner; presentlocalData or the history reply hides it again.
        if(gemsHistoryModelList.size()==0){
            progress_bar.setVisibility(View.VISIBLE);
        }
        else {
            progress_bar.setVisibility(View.GONE);
        }

        // Show the cached history first if there is one; the server is queried either way
        if (isFilePresent(this))
        {
            try
            {
                // read yields null when the file cannot be opened or read; presentlocalData
                // catches any exception from its own parsing and then queries the server.
                presentlocalData(read(this));
            }
            catch (JSONException e)
            {
                getGemsHistory();
            }
        }
        else
        {
            getGemsHistory();
        }

    }

    /**
     * Renders a cached GemsHistory body using the same field mapping as the network branch of
     * getWebResponse. Because getGemsHistory is called after both the success and failure paths, a
     * server request always follows.
     */
    private void presentlocalData(String jsonStr) throws JSONException
    {
        try {
            progress_bar.setVisibility(View.GONE);
            JSONObject jsonObject=new JSONObject(jsonStr);
            // Matched by substring, with the 200 test made before the 401 test; since
            // getWebResponse only writes the cache after a 200 reply, cached bodies normally take
            // this branch.
            if (jsonObject.getString("messageCode").contains("200")){
                JSONArray jsonArray=jsonObject.getJSONArray("gemsHistory");

                if (jsonArray.length()==0){
                    layout_empty.setVisibility(View.VISIBLE);
                }
                else {
                    layout_empty.setVisibility(View.GONE);
                }

                // Clearing first matters because the list can be filled twice in a row (cache,
                // then server); without it, every entry would appear twice.
                gemsHistoryModelList.clear();
                for (int i=0;i<jsonArray.length();i++){
                    GemsHistoryModel gemsHistoryModel=new GemsHistoryModel();
                    JSONObject entry=jsonArray.getJSONObject(i);
                    gemsHistoryModel.setDebit(entry.getBoolean("debit"));
                    // Any description containing "developerPayload" is replaced by a fixed label;
                    // all other descriptions are kept verbatim.
                    if (entry.getString("description").contains("developerPayload")){
                        gemsHistoryModel.setDescription("Purchased from Google Play");
                    }
                    else {
                        gemsHistoryModel.setDescription(entry.getString("description"));
                    }
                    // getString, getBoolean and getInt throw on a missing key. For example, if the
                    // third entry lacks "category", the first two are already in the list but the
                    // adapter is never notified, and control jumps to the outer catch, which
                    // requests the server copy.
                    gemsHistoryModel.setCategory(entry.getString("category"));
                    gemsHistoryModel.setId(entry.getString("_id"));
                    gemsHistoryModel.setGems(entry.getInt("gems"));
                    try {
                        // optString returns an empty string instead of throwing when "image" is
                        // absent, so entries without an image still load.
                        gemsHistoryModel.setImage(entry.optString("image"));
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    gemsHistoryModel.setCreatedAt(entry.getString("createdAt"));
                    gemsHistoryModel.isDebit();

                    gemsHistoryModelList.add(gemsHistoryModel);
                }

                gemsHistoryAdapter.notifyDataSetChanged();

            }
            else if (jsonObject.getString("messageCode").contains("401")) {
                Toast.makeText(GemsHistoryActivity.this,"Session Expired,Login again", Toast.LENGTH_LONG).show();
                session.setIsLoggedIn(false);
                Utils.signOut(GemsHistoryActivity.this);
            }
            // Reached after whatever messageCode the cached body holds, so a fresh server request
            // follows every cache render that does not throw.
            getGemsHistory();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure anywhere above still ends in a server request, so a damaged cache file
            // does not leave the screen without data.
            getGemsHistory();
        }
    }

    /**
     * Shows the spinner and, when online, sends an authenticated GET whose reply reaches
     * getWebResponse as GemsHistory. When offline, only a toast is shown and the spinner stays
     * visible.
     */
    private void getGemsHistory() {
        try {
            progress_bar.setVisibility(View.VISIBLE);
            if (NetworkUtils.getInstance(GemsHistoryActivity.this).isConnectedToInternet()) {
                GET_TOKEN request = new GET_TOKEN(GemsHistoryActivity.this, URI.www  + "api/gems-history",
                        Utils.TYPE.GemsHistory, this,
                        session.gettoken());
                request.execute();
            } else {
                Toast.makeText(GemsHistoryActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(GemsHistoryActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }
    }

    /**
     * Posts an empty JSON body to the per-user endpoint with the session token; the reply arrives
     * as UserProfile. Any exception while building or sending is reported with a generic toast.
     */
    private void update_profile(String id) {
        JSONObject jsonObject=new JSONObject();
        try {
            if (NetworkUtils.getInstance(GemsHistoryActivity.this).isConnectedToInternet()) {
                POST_TOKEN post_token = new POST_TOKEN(GemsHistoryActivity.this, URI.www + "api/users/get/"+id, jsonObject,
                        Utils.TYPE.UserProfile, this, session.gettoken());
                post_token.execute();
            } else {
                Toast.makeText(GemsHistoryActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Toast.makeText(GemsHistoryActivity.this, getResources().getString(R.string.something_wrong), Toast.LENGTH_LONG).show();
            e.printStackTrace();
            Log.e("Exception", e.getMessage());
        }

    }

    /**
     * Overwrites the cache file in private mode with the string's bytes in the platform default
     * charset, which matches the reader used in read. A null string leaves an empty file. The
     * stream is closed in finally even if write throws, and the method returns false only on
     * IOException.
     */
    private boolean create(Context context, String jsonString)
    {
        try
        {

            FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try
            {
                if (jsonString != null)
                {
                    fos.write(jsonString.getBytes());
                }
            }
            finally
            {
                fos.close();
            }
        }
        catch (IOException ioException)
        {
            return false;
        }

        return true;

    }

    /**
     * Reads the cache back line by line. readLine drops line breaks, which JSON treats as
     * whitespace between tokens, so the joined text parses the same. Returns null if opening or
     * reading fails.
     */
    private String read(Context context)
    {
        String jsonString = null;
        try {
            FileInputStream fis = context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
            jsonString = sb.toString();
        } catch (IOException ioException) {
            return null;
        }
        return jsonString;

    }

    /**
     * Builds the same path that openFileOutput writes to under getFilesDir. Only existence is
     * checked, so an empty or partial file still counts as present and is passed on to
     * presentlocalData.
     */
    public boolean isFilePresent(Context context) {
        String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
        File file = new File(path);
        return file.exists();
    }

    /**
     * One callback serves both requests and dispatches on the type each request was created with.
     */
    @Override
    public void getWebResponse(String response, Utils.TYPE callback_type) {
        switch (callback_type){
            case GemsHistory:
                try{
                    progress_bar.setVisibility(View.GONE);
                    JSONObject jsonObject=new JSONObject(response);
                    // Only a 200 reply replaces the cache.
                    if (jsonObject.getString("messageCode").contains("200")){
                        // The raw body is cached before its entries are parsed. A reply whose
                        // entries fail to parse is still stored, so on the next launch
                        // presentlocalData hits the same failure and requests again.
                        create(GemsHistoryActivity.this,response);
                        JSONArray jsonArray=jsonObject.getJSONArray("gemsHistory");

                        if (jsonArray.length()==0){
                            layout_empty.setVisibility(View.VISIBLE);
                        }
                        else {
                            layout_empty.setVisibility(View.GONE);
                        }

                        // Mirrors the entry mapping in presentlocalData; keep the two in step so
                        // that cached and fresh lists look identical.
                        gemsHistoryModelList.clear();
                        for (int i=0;i<jsonArray.length();i++){
                            GemsHistoryModel gemsHistoryModel=new GemsHistoryModel();
                            JSONObject entry=jsonArray.getJSONObject(i);
                            gemsHistoryModel.setDebit(entry.getBoolean("debit"));
                            if (entry.getString("description").contains("developerPayload")){
                                gemsHistoryModel.setDescription("Purchased from Google Play");
                            }
                            else {
                                gemsHistoryModel.setDescription(entry.getString("description"));
                            }
                            gemsHistoryModel.setCategory(entry.getString("category"));
                            gemsHistoryModel.setId(entry.getString("_id"));
                            gemsHistoryModel.setGems(entry.getInt("gems"));
                            try {
                                gemsHistoryModel.setImage(entry.optString("image"));
                            }catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            gemsHistoryModel.setCreatedAt(entry.getString("createdAt"));
                            gemsHistoryModel.isDebit();

                            gemsHistoryModelList.add(gemsHistoryModel);
                        }

                        gemsHistoryAdapter.notifyDataSetChanged();

                    }
                    else if (jsonObject.getString("messageCode").contains("401")) {
                        Toast.makeText(GemsHistoryActivity.this,"Session Expired,Login again", Toast.LENGTH_LONG).show();
                        session.setIsLoggedIn(false);
                        Utils.signOut(GemsHistoryActivity.this);
                    }
                }catch (Exception e){
                    // A failure here leaves the spinner hidden and the list as it was, and sends
                    // no further request.
                    e.printStackTrace();
                }
                break;

            case UserProfile:
                try {
                    JSONObject jsonObject=new JSONObject(response);
                    // Unlike the history branch, this branch requires messageCode to equal "200"
                    // exactly.
                    if (jsonObject.getString("messageCode").equals("200"))
                    {
                        // The nested objects are fetched with getString and reparsed; org.json's
                        // getString returns a nested object as its JSON text, so either a string
                        // or an object value parses.
                        JSONObject userPref = new JSONObject(jsonObject.getString("preferences"));
                        session.setid(jsonObject.getString("_id"));
                        session.setreferralcode(jsonObject.getString("referralCode"));
                        session.setgems(jsonObject.getInt("gems"));
                        session.setemail(jsonObject.getString("email"));
                        session.setusername(jsonObject.getString("userName"));
                        session.setcountry(jsonObject.getString("country"));
                        session.setname(jsonObject.getString("name"));
                        session.setdob(jsonObject.getString("dob"));
                        session.setgender(jsonObject.getString("gender"));
                        // If profileImage or its url is missing, the exception skips the remaining
                        // setters and the coins_total update, while the setters above have already
                        // run.
                        JSONObject profileImage = new JSONObject(jsonObject.getString("profileImage"));
                        session.setprofileimage(profileImage.getString("url"));
                        session.setLove(jsonObject.getString("love"));
                        session.setpref_country(userPref.getString("country"));
                        session.setpref_gender(userPref.getString("gender"));

                        // For example, gems of 120 displays "120", while gems of 0 displays "0".
                        if (jsonObject.getInt("gems")>0){
                            coins_total.setText(String.valueOf(jsonObject.getInt("gems")));
                        }
                        else {
                            coins_total.setText("0");
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Fills the shared list from the local database instead of from JSON, looking columns up by
     * name. A debit value of 1 maps to true and any other value maps to false. An empty cursor
     * leaves the list and adapter as they were.
     */
    private void readCoinHistory() {
        Cursor cursor=databaseHelper.getGemsHistoryData();
        Log.e("Data Size",String.valueOf(cursor.getCount()));
        if (cursor.getCount() !=0){
            gemsHistoryModelList.clear();
            if (cursor.moveToFirst()){
                do {
                    String id=cursor.getString(cursor.getColumnIndex("id"));
                    String category=cursor.getString(cursor.getColumnIndex("category"));
                    String description=cursor.getString(cursor.getColumnIndex("description"));
                    String createdAt=cursor.getString(cursor.getColumnIndex("createAt"));
                    String image=cursor.getString(cursor.getColumnIndex("image"));
                    int gems=cursor.getInt(cursor.getColumnIndex("gems"));
                    int debit=cursor.getInt(cursor.getColumnIndex("debit"));

                    GemsHistoryModel gemsHistoryModel=new GemsHistoryModel();
                    gemsHistoryModel.setId(id);
                    gemsHistoryModel.setCategory(category);
                    gemsHistoryModel.setDescription(description);
                    gemsHistoryModel.setCreatedAt(createdAt);
                    gemsHistoryModel.setImage(image);
                    gemsHistoryModel.setGems(gems);

                    if (debit == 1) {
                        gemsHistoryModel.setDebit(true);
                    }
                    else {
                        gemsHistoryModel.setDebit(false);
                    }

                    gemsHistoryModelList.add(gemsHistoryModel);

                }while (cursor.moveToNext());
                // The adapter is notified once, after all rows are added, rather than once per
                // row.
                gemsHistoryAdapter.notifyDataSetChanged();

            }
            cursor.close();
        }
    }
}
