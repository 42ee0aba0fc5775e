/*
 * Shows one conversation, a header plus its messages, keeps it fresh by polling, and posts
 * replies. onCreate reads the database name and communication id, binds the views and starts a
 * Timer that calls fetchChatHistory at once and then every five seconds. onResume fetches once
 * more, and onStop and onDestroy cancel the timer. Each successful fetch rebuilds
 * ChatDetailAdapter and shows or hides the input according to the header's IS_ACTIVE flag. Only on
 * the first successful load, tracked by fetchChatHistoryCounter, does it fill the header text and
 * scroll to the end. Sending posts the trimmed text, then clears the box and fetches again.
 */
package com.garritia.schoolconnect;

import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.api.RestClient;
import com.garritia.schoolconnect.api.requestmodels.MessageRequest;
import com.garritia.schoolconnect.api.responsepojos.GetChatDetailsResponse;
import com.garritia.schoolconnect.api.responsepojos.GetNewChatResponse;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatDetailsActivity extends BaseActivity {
    TfTextView txtTitle;
    Toolbar toolbar;
    RecyclerView rvChatHistory;
    String INSTA_DB, COMMUNICATION_ID;
    ChatDetailAdapter adapter;
    TextView txtRole, txtMsgTitle, txtMessage, txtMsgDate, txtChatClosed;
    EditText etMessage;
    ImageView icSend;
    /**
     * Created once in onCreate; its background thread runs the polling task.
     */
    Timer timer;
    /**
     * Counts successful fetches; 0 marks the first load, the only time the header text is set and
     * the list scrolled from the fetch.
     */
    int fetchChatHistoryCounter = 0;
    boolean isHeaderAdded = false;
    NestedScrollView nestedScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_detail);
        setShowBackMessage(false);

        // The timer has to exist before runTimer schedules on it.
        timer = new Timer();

        INSTA_DB = getIntent().getStringExtra("instadb");
        // Kept as a String; sendMessage turns it into a number with Long.parseLong, and a
        // non-numeric value throws there, where it is caught and logged.
        COMMUNICATION_ID = getIntent().getStringExtra("communication_id");

        init();

        initToolbar();

        runTimer();
    }

    /**
     * Scrolls the outer NestedScrollView to the last message: the row's y plus the RecyclerView's
     * own y gives its position inside the scroll view. getChildAt returns null when that row is
     * not laid out, and the resulting exception is swallowed, which leaves the scroll where it
     * was.
     */
    private void scrollToLastPosition() {
        try {
            final float y = rvChatHistory.getY() + rvChatHistory.getChildAt(adapter.getItemCount() - 1).getY();

            // Posted to the scroll view's queue, so the scroll runs on the UI thread after the
            // work already waiting there.
            nestedScroll.post(new Runnable() {
                @Override
                public void run() {
                    nestedScroll.fling(0);
                    nestedScroll.smoothScrollTo(0, (int) y);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Called by the timer, by onResume and after a send. No progress dialog is shown here, and
     * onFailure does nothing, so a failed poll is simply followed by the next one.
     */
    private void fetchChatHistory() {
        if (Functions.isConnected(ChatDetailsActivity.this)) {
            try {
                Call<GetChatDetailsResponse> call = RestClient.get5().getChatDetails(INSTA_DB, COMMUNICATION_ID);
                call.enqueue(new Callback<GetChatDetailsResponse>() {
                    @Override
                    public void onResponse(Call<GetChatDetailsResponse> call, Response<GetChatDetailsResponse> response) {
                        if (response.body() != null) {
                            if (response.body().status.success && !response.body().status.validationFailed) {
                                Log.e("chat response", response.toString());

                                // The adapter and layout manager are rebuilt on every successful
                                // fetch, so each poll replaces the list with the server's current
                                // messages.
                                adapter = new ChatDetailAdapter(ChatDetailsActivity.this);
                                rvChatHistory.setLayoutManager(new LinearLayoutManager(ChatDetailsActivity.this));
                                adapter.setDataSet(response.body().result.header, response.body().result.detail);
                                rvChatHistory.setAdapter(adapter);

                                // Any IS_ACTIVE other than "1", ignoring case, counts as closed:
                                // the closed notice is shown and the input and send icon are
                                // hidden. "1" brings them back.
                                if (!response.body().result.header.IS_ACTIVE.equalsIgnoreCase("1")) {
                                    txtChatClosed.setVisibility(View.VISIBLE);
                                    icSend.setVisibility(View.GONE);
                                    etMessage.setVisibility(View.GONE);
                                } else {
                                    txtChatClosed.setVisibility(View.GONE);
                                    icSend.setVisibility(View.VISIBLE);
                                    etMessage.setVisibility(View.VISIBLE);
                                }

                                // Header is filled and the list scrolled only on the first load.
                                if (fetchChatHistoryCounter == 0) {
                                    // Posted so that it runs after the new adapter's rows are laid out.
                                    rvChatHistory.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollToLastPosition();
                                        }
                                    });

                                    // The role line reads ROLE [FIRST LAST], built from the
                                    // header's role and student names.
                                    txtRole.setText(response.body().result.header.ROLE_NAME + " [" + response.body().result.header.STUD_FIRST_NAME + " " + response.body().result.header.STUD_LAST_NAME + "]");
                                    txtMsgDate.setText(response.body().result.header.CREATED_TIMESTAMP);
                                    // Html.fromHtml renders the label in bold, followed by the
                                    // subject.
                                    txtMsgTitle.setText(Html.fromHtml("<strong>Message Subject:</strong> " + response.body().result.header.MESSAGE_SUB));
                                    txtMessage.setText(response.body().result.header.MESSAGE_DETAIL);
                                }

                                // Only successful responses increase the counter, so if the first
                                // fetch fails, the header is filled by the next successful one.
                                fetchChatHistoryCounter++;
                            } else {
                                MDToast.makeText(ChatDetailsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetChatDetailsResponse> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
                Log.e("EXC In Login", e.toString());
            }
        } else {
            Functions.NoInternetToast(ChatDetailsActivity.this);
        }
    }

    /**
     * Reached only with non-empty trimmed text, which the send icon's click handler checks.
     */
    private void sendMessage() {
        if (Functions.isConnected(ChatDetailsActivity.this)) {
            try {
                MessageRequest request = new MessageRequest();
                request.schoolDB = INSTA_DB;
                // The communication id is sent as a number, parsed from the string extra.
                request.communicationID = Long.parseLong(COMMUNICATION_ID);
                request.msg = etMessage.getText().toString().trim();

                Call<GetNewChatResponse> call = RestClient.get5().sendMessage(request);
                call.enqueue(new Callback<GetNewChatResponse>() {
                    @Override
                    public void onResponse(Call<GetNewChatResponse> call, Response<GetNewChatResponse> response) {
                        hideProgressDialog();
                        if (response.body() != null) {
                            if (response.body().status.success && !response.body().status.validationFailed) {
                                // The input is cleared only after a successful send, so the text
                                // stays in the box if the send fails.
                                etMessage.setText("");
                                Log.e("chat response", response.toString());

                                // fetchChatHistory returns before its response arrives, so the
                                // scroll below works on the rows already shown.
                                fetchChatHistory();

                                scrollToLastPosition();
                            } else {
                                MDToast.makeText(ChatDetailsActivity.this, getString(R.string.err_something_went_wrong), Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<GetNewChatResponse> call, Throwable t) {
                    }
                });
            } catch (Exception e) {
                Log.e("EXC In Login", e.toString());
            }
        } else {
            Functions.NoInternetToast(ChatDetailsActivity.this);
        }
    }

    private void init() {
        nestedScroll = (NestedScrollView) findViewById(R.id.nestedScroll);
        rvChatHistory = (RecyclerView) findViewById(R.id.rvChatHistory);
        txtChatClosed = (TextView) findViewById(R.id.txtChatClosed);

        etMessage = (EditText) findViewById(R.id.etMessage);
        icSend = (ImageView) findViewById(R.id.icSend);
        txtRole = (TextView) findViewById(R.id.txtRole);
        txtMsgTitle = (TextView) findViewById(R.id.txtMsgTitle);
        txtMessage = (TextView) findViewById(R.id.txtMessage);
        txtMsgDate = (TextView) findViewById(R.id.txtMsgDate);

        icSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of spaces counts as empty and shows a prompt instead of sending.
                if (etMessage.getText().toString().trim().length() > 0) {
                    sendMessage();
                } else {
                    MDToast.makeText(ChatDetailsActivity.this, "Please enter message!", Toast.LENGTH_SHORT, MDToast.TYPE_WARNING).show();
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        txtTitle = (TfTextView) toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitle.setText("Chat Details");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    // Polls the chat every 5 seconds.
    private void runTimer() {
        // Zero initial delay and a 5 * 1000 ms period, so the first fetch starts at once. The fetch
        // runs on the main thread, where its no-internet toast can be shown.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("Alex", "Timer Called");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        fetchChatHistory();
                    }
                });
            }
        }, 0, 5 * 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Adds one fetch to the timer's polls each time the screen comes to the front.
        fetchChatHistory();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The timer cancelled in onStop can't schedule again, so a new one polls on return.
        timer = new Timer();
        runTimer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            timer.cancel();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Timer.cancel may be called again after onStop; later calls have no effect.
            timer.cancel();
        } catch (Exception e) {
        }
    }
}
