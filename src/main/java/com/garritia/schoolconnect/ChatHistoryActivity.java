/*
 * Shows the open chats for one person. It reads the id, database, class, division and section from
 * the launching intent, asks the chat API for the open list, sorts it newest first and hands it to
 * a ChatHistoryAdapter in the RecyclerView. The list is fetched again on every resume. A tapped
 * row comes back through onItemClick and opens ChatDetailsActivity. The floating button and the
 * closed-chat row forward the same five values to the new-chat and closed-chat screens.
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.clans.fab.FloatingActionButton;
import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.responsepojos.ChatListObject;
import com.garritia.schoolconnect.api.responsepojos.GetChatListResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatHistoryActivity extends BaseActivity implements OnChatItemClickListener {

    RelativeLayout rlCloseChat;

    RecyclerView rvChatHistory;
    FloatingActionButton fabNewChat;
    /**
     * Intent values kept for the API call and forwarded unchanged to the other chat screens; PID
     * holds only the part of the pid extra before the first '#'.
     */
    String PID, INSTA_DB,CLASS_NAME,DIV,SECTION;

    ChatHistoryAdapter adapter;
    Toolbar toolbar;
    TfTextView txtTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        setShowBackMessage(false);

        String pidExtra = getIntent().getStringExtra("pid");
        INSTA_DB = getIntent().getStringExtra("instadb");
        CLASS_NAME = getIntent().getStringExtra("class");
        DIV = getIntent().getStringExtra("div");
        SECTION = getIntent().getStringExtra("section");

        // split returns the whole string when there is no '#', so "1234#x" gives "1234" and "1234"
        // stays "1234".
        PID = pidExtra.split("#")[0];

        // When launched with a communicationId, the detail screen opens straight away. This
        // activity still initialises below and stays underneath it, so going back lands on the
        // history list.
        if(getIntent().getStringExtra("communicationId")!=null) {
            Intent i = new Intent(ChatHistoryActivity.this, ChatDetailsActivity.class);
            i.putExtra("instadb", INSTA_DB);
            i.putExtra("communication_id", "" + getIntent().getStringExtra("communicationId"));
            i.putExtra("pid", "" + PID);
            startActivity(i);
        }

        init();
        initToolbar();
        fetchChatHistory();
    }

    /**
     * When offline, no request is made and only the no-connection toast appears; otherwise a
     * progress dialog is shown, and both callbacks hide it.
     */
    private void fetchChatHistory() {
        if (Functions.isConnected(this)) {
            try {
                showProgressDialog(false);
                // The third argument asks only for chats in the "open" state.
                Call<GetChatListResponse> chatListResponseCall = RestClient.get5().getChatList(INSTA_DB, PID, "open");
                chatListResponseCall.enqueue(new Callback<GetChatListResponse>() {
                    @Override
                    public void onResponse(Call<GetChatListResponse> call, Response<GetChatListResponse> response) {
                        hideProgressDialog();
                        // A null body shows neither a list nor a toast; a body that reports
                        // failure or failed validation shows the generic warning instead.
                        if (response.body() != null) {
                            if (response.body().status.success && !response.body().status.validationFailed) {
                                Log.e("chat response", "" + response.toString());
                                ArrayList<ChatListObject> chatListObjects = response.body().result;
                                // Sorted newest first by UPDATED_TIMESTAMP. One unparsable
                                // timestamp makes the comparator throw; the sort stops there and
                                // the list is shown as it stands.
                                try {
                                    Collections.sort(chatListObjects,new sortAcc_Date());
                                } catch (Exception e) {
                                    Log.e("Exc 12", e.toString());
                                }
                                // A fresh adapter and layout manager are set on every successful
                                // response, replacing whatever the previous fetch showed.
                                adapter = new ChatHistoryAdapter(ChatHistoryActivity.this, ChatHistoryActivity.this);
                                rvChatHistory.setLayoutManager(new LinearLayoutManager(ChatHistoryActivity.this));
                                rvChatHistory.setNestedScrollingEnabled(false);
                                adapter.setDataSet(chatListObjects);
                                rvChatHistory.setAdapter(adapter);
                            } else
                                MDToast.makeText(ChatHistoryActivity.this, ChatHistoryActivity.this.getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<GetChatListResponse> call, Throwable t) {
                        // A network failure only removes the dialog; any list already shown stays
                        // on screen.
                        hideProgressDialog();
                    }
                });
            } catch (Exception ex) {
                // Exceptions while building or enqueuing the call are only logged.
                Log.e("EXC In Login", ex.toString());
            }
        } else Functions.NoInternetToast(this);

    }

    private void init() {
        rvChatHistory = findViewById(R.id.rvChatHistory);
        fabNewChat = findViewById(R.id.fabNewChat);

        rlCloseChat= findViewById(R.id.rlCloseChat);

        // Both buttons pass the same five extras, with PID already stripped of its '#' suffix.
        rlCloseChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChatHistoryActivity.this, ChatClosedHistoryActivity.class);
                i.putExtra("pid", PID);
                i.putExtra("instadb", INSTA_DB);
                i.putExtra("class", CLASS_NAME);
                i.putExtra("div", DIV);
                i.putExtra("section", SECTION);
                startActivity(i);
            }
        });

        fabNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ChatHistoryActivity.this, ChatActivity.class);
                i.putExtra("pid", PID);
                i.putExtra("instadb", INSTA_DB);
                i.putExtra("class", CLASS_NAME);
                i.putExtra("div", DIV);
                i.putExtra("section", SECTION);
                startActivity(i);
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Clears the built-in title so that only the custom title view inside the toolbar shows
        // text.
        toolbar.setTitle("");

        txtTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("Chat History");

        setSupportActionBar(this.toolbar);
        // Shows the up arrow, whose press arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Up closes this screen; the call still falls through to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(ChatListObject chatListObject) {
        Intent i = new Intent(this, ChatDetailsActivity.class);
        i.putExtra("instadb", INSTA_DB);
        // The "" + turns ORG_COMMUNICATION_MASTER_ID into a String extra whatever its field type.
        i.putExtra("communication_id", "" + chatListObject.ORG_COMMUNICATION_MASTER_ID);
        startActivity(i);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including right after onCreate, so chats started
        // or closed on other screens appear without a manual refresh.
        fetchChatHistory();
    }


    /**
     * Orders newest UPDATED_TIMESTAMP first by comparing rhs to lhs: when rhs is later the result
     * is positive, so lhs moves after it.
     */
    public class sortAcc_Date implements Comparator<ChatListObject> {

        /**
         * Timestamps must be day-month-year with a 24-hour time and seconds. Each comparator has
         * its own formatter, used on the main thread where Retrofit delivers the callback.
         */
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss",Locale.US);

        @Override
        public int compare(ChatListObject lhs, ChatListObject rhs) {
            try {
                return dateFormat.parse(rhs.UPDATED_TIMESTAMP).compareTo(dateFormat.parse(lhs.UPDATED_TIMESTAMP));
            } catch (Exception e) {
                Log.e("Exc 12","" + e.toString());
                // Any parse failure, including a null timestamp, is logged and rethrown unchecked,
                // because compare cannot declare checked exceptions.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
