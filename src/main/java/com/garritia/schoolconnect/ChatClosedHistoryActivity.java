/*
 * Shows one person's closed conversations as a list, sorted by last update, and opens a
 * conversation's messages when a row is tapped. onCreate reads the pid, school database, class,
 * division and section extras, keeps only the part of pid before the first '#', binds the views
 * and toolbar, then fetches. onResume fetches again, so the list reloads every time the screen
 * comes back. Each fetch asks the server for chats with status "closed", sorts them with
 * sortAcc_Date and installs a new adapter. The adapter reports taps through onItemClick, which
 * passes the database name and the communication id on to ChatDetailsActivity.
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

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

/**
 * Implements OnChatItemClickListener so ChatHistoryAdapter, which is given this activity as its
 * listener, can send row taps back to onItemClick.
 */
public class ChatClosedHistoryActivity extends BaseActivity implements OnChatItemClickListener {
    TfTextView txtTitle;
    Toolbar toolbar;
    RecyclerView rvChatHistory;
    /**
     * Filled from intent extras in onCreate; PID holds the pid extra cut at the first '#', so
     * "123#abc" becomes "123".
     */
    String PID, CLASS_NAME, DIV, SECTION, INSTA_DB;
    ChatHistoryAdapter adapter;
    FloatingActionButton fabNewChat;
    RelativeLayout rlCloseChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_history);
        setShowBackMessage(false);
        String pid = getIntent().getStringExtra("pid");
        INSTA_DB = getIntent().getStringExtra("instadb");
        CLASS_NAME = getIntent().getStringExtra("class");
        DIV = getIntent().getStringExtra("div");
        SECTION = getIntent().getStringExtra("section");

        // split keeps the text before the first '#'; a pid with no '#' is kept whole.
        PID = pid.split("#")[0];

        // init must run before fetchChatHistory, because the fetch callback writes to
        // rvChatHistory.
        init();

        initToolbar();

        fetchChatHistory();
    }

    /**
     * With no connection, only a no-internet toast is shown and nothing is requested. The progress
     * dialog is hidden in both onResponse and onFailure. A null body leaves the current list as it
     * is and shows no message.
     */
    private void fetchChatHistory() {
        if (Functions.isConnected(ChatClosedHistoryActivity.this)) {
            try {
                showProgressDialog(false);
                // The "closed" argument limits the server's answer to closed chats for this PID in
                // this school database.
                Call<GetChatListResponse> call = RestClient.get5().getChatList(INSTA_DB, PID, "closed");
                call.enqueue(new Callback<GetChatListResponse>() {
                    @Override
                    public void onResponse(Call<GetChatListResponse> call, Response<GetChatListResponse> response) {
                        hideProgressDialog();
                        if (response.body() != null) {
                            // A list is shown only when success is true and validationFailed is
                            // false; every other combination shows the generic error toast.
                            if (response.body().status.success && !response.body().status.validationFailed) {
                                Log.e("chat response", response.toString());

                                ArrayList<ChatListObject> data = response.body().result;

                                // Sorts the server's list in place. If an UPDATED_TIMESTAMP does
                                // not match the comparator's pattern, the comparator throws; the
                                // sort stops there and the list is shown as it stands.
                                try {
                                    Collections.sort(data, new sortAcc_Date());
                                } catch (Exception e) {
                                    Log.e("Exc 12", e.toString());
                                }


                                // A new adapter and layout manager are made on every successful
                                // fetch, so each reload replaces the whole list.
                                adapter = new ChatHistoryAdapter(ChatClosedHistoryActivity.this, ChatClosedHistoryActivity.this);
                                rvChatHistory.setLayoutManager(new LinearLayoutManager(ChatClosedHistoryActivity.this));
                                rvChatHistory.setNestedScrollingEnabled(false);
                                adapter.setDataSet(data);
                                rvChatHistory.setAdapter(adapter);
                            } else {
                                MDToast.makeText(ChatClosedHistoryActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetChatListResponse> call, Throwable t) {
                        hideProgressDialog();
                    }
                });
            } catch (Exception e) {
                Log.e("EXC In Login", e.toString());
            }
        } else {
            Functions.NoInternetToast(ChatClosedHistoryActivity.this);
        }
    }

    private void init() {
        rvChatHistory = (RecyclerView) findViewById(R.id.rvChatHistory);
        fabNewChat = (FloatingActionButton) findViewById(R.id.fabNewChat);
        // This screen hides both the new-chat button and rlCloseChat.
        fabNewChat.setVisibility(View.GONE);
        rlCloseChat = (RelativeLayout) findViewById(R.id.rlCloseChat);
        rlCloseChat.setVisibility(View.GONE);

        fabNewChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the trimmed PID, not the raw pid extra, together with the other extras.
                Intent intent = new Intent(ChatClosedHistoryActivity.this, ChatActivity.class);
                intent.putExtra("pid", PID);
                intent.putExtra("instadb", INSTA_DB);
                intent.putExtra("class", CLASS_NAME);
                intent.putExtra("div", DIV);
                intent.putExtra("section", SECTION);
                startActivity(intent);
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("Closed Chat History");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow closes this screen.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(ChatListObject data) {
        Intent intent = new Intent(ChatClosedHistoryActivity.this, ChatDetailsActivity.class);
        intent.putExtra("instadb", INSTA_DB);
        // The id is turned into a String with + "", because ChatDetailsActivity reads it back with
        // getStringExtra.
        intent.putExtra("communication_id", data.ORG_COMMUNICATION_MASTER_ID + "");
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        fetchChatHistory();
    }


    // Sorts chats by last update, newest first.
    public class sortAcc_Date implements Comparator<ChatListObject> {
        /**
         * Day first, then month and year, with a 24-hour clock; the US locale keeps parsing
         * independent of the device language.
         */
        DateFormat f = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);

        @Override
        public int compare(ChatListObject o1, ChatListObject o2) {
            try {
                // The arguments are swapped: when o2 is later, compareTo is positive, so o1 sorts
                // after o2.
                return f.parse(o2.UPDATED_TIMESTAMP).compareTo(f.parse(o1.UPDATED_TIMESTAMP));
            } catch (Exception e) {
                Log.e("Exc 12", "" + e.toString());
                // A parse failure is wrapped and thrown so that Collections.sort stops, rather
                // than returning an arbitrary order.
                throw new IllegalArgumentException(e);
            }
        }
    }
}
