/*
 * Shows where a student's school bus is on a map, with the bus number and driver details, using a
 * GPS web service keyed by the admission number from the launching intent. onCreate binds the
 * views and toolbar and, when a connection is available, starts callTransportAPI; the refresh
 * button repeats that call. A background task has getJSONFromUrl store the parsed reply in the
 * shared jObj field. onPostExecute then reads it on the main thread, fills the text views, stores
 * latLng and asks the map fragment for its map so that loadMap can place the marker. A reply whose
 * status is not Success shows a dialog that closes the screen.
 */
package com.garritia.schoolconnect;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.helper.Functions;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TransportActivity extends BaseActivity {
    private GoogleMap map;
    Toolbar toolbar;
    LinearLayout liBottom;
    TextView txtBusNo, txtDriverName, txtDriverNumber;
    Button txtButtonRefresh;
    String ADMISSION_NO = "";
    /**
     * Zoom level used by loadMap's camera move; it is below the maximum of 19 that loadMap sets.
     */
    int mapZoomLevel = 17;
    private SupportMapFragment mapFragment;
    LatLng latLng;
    /**
     * Written by getJSONFromUrl on the worker thread and read by onPostExecute after it. It is
     * only replaced when a parse succeeds, so a failed request leaves whatever an earlier call
     * stored.
     */
    JSONObject jObj = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transport);
        setShowBackMessage(false);

        // The concatenation always gives a non-null string; if the extra is absent, the string is
        // the text "null".
        ADMISSION_NO = "" + getIntent().getStringExtra("admissionNo");
        // init has to run before the API call because onPostExecute writes to the views and to
        // mapFragment, which init looks up.
        init();
        initToolbar();

        if (Functions.isConnected(this)) {
            callTransportAPI();
        } else {
            Functions.NoInternetToast(this);
        }
    }

    private void callTransportAPI() {
        try {
            // The dialog stays up until onPostExecute hides it. That step is always reached,
            // because getJSONFromUrl catches its own errors.
            showProgressDialog(false);
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    // The admission number is appended as the last path segment of the status
                    // request.
                    String url = "https://gps-tracking.example/SchoolGPSData/RestServiceImpl.svc/getStatus/" + ADMISSION_NO;
                    Log.e("url", url);
                    // The task returns Void; the result reaches onPostExecute only through the
                    // jObj field.
                    getJSONFromUrl(url);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    hideProgressDialog();
                    try {
                        // If jObj is still null or lacks "status", the catch below logs it and
                        // shows the failure.
                        if (jObj.getString("status").equalsIgnoreCase("Success")) {
                            liBottom.setVisibility(View.VISIBLE);
                            String Latitude = jObj.getString("Latitude");
                            String Longitude = jObj.getString("Longitude");
                            String BusNo = jObj.getString("BusNumber");
                            String DriverName = jObj.getString("DriverName");
                            String DriverNo = jObj.getString("DriverContactNo");

                            // Latitude and Longitude arrive as strings; a non-numeric value throws
                            // here, before any text view is updated, and ends in the same catch.
                            latLng = new LatLng(Double.valueOf(Latitude), Double.valueOf(Longitude));
                            txtBusNo.setText("Bus No: " + BusNo);
                            txtDriverName.setText("Driver Name: " + DriverName);
                            txtDriverNumber.setText("Driver Number: " + DriverNo);
                            // latLng is stored before the async map callback so that loadMap can
                            // read it; a refresh overwrites it and loadMap moves the marker there.
                            if (mapFragment != null) {
                                mapFragment.getMapAsync(new OnMapReadyCallback() {
                                    @Override
                                    public void onMapReady(GoogleMap map) {
                                        loadMap(map);
                                    }
                                });
                            }
                        } else {
                            // The bottom panel with bus and driver details is hidden for any
                            // status other than Success, compared without regard to case.
                            liBottom.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(TransportActivity.this);
                            builder.setMessage("Your Child has not availed school bus transport!")
                                    .setCancelable(true);

                            // Displaying a positive button with OK label
                            builder.setPositiveButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.setCanceledOnTouchOutside(false);
                            // This overrides the builder's setCancelable(true). With both flags
                            // false, only OK closes the dialog, and OK also finishes the activity.
                            alert.setCancelable(false);
                            alert.show();
                        }
                    } catch (final Exception e) {
                        Log.e("Exception", e.toString());
                        MDToast.makeText(TransportActivity.this, getString(R.string.err_something_went_wrong), MDToast.LENGTH_SHORT, MDToast.TYPE_ERROR).show();
                    }
                }
            }.execute();
        } catch (Exception e) {
            Log.e("Exception", e.toString());
        }
    }

    /**
     * Reads the whole response body line by line as UTF-8 and parses it into jObj. Network errors,
     * error HTTP statuses (getInputStream throws for them) and invalid JSON are all logged and
     * leave jObj unchanged.
     */
    public void getJSONFromUrl(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append("\n");
            }
            reader.close();
            jObj = new JSONObject(json.toString());
        } catch (Exception e) {
            Log.e("getJSONFromUrl", e.toString());
        }
    }

    /**
     * Runs from the OnMapReadyCallback after latLng has been set. It keeps the map in the map
     * field and redraws the marker on each call.
     */
    protected void loadMap(GoogleMap googleMap) {
        this.map = googleMap;
        if (map != null) {
            try {
                // Any exception from setting the zoom cap is ignored, so the marker is still
                // drawn.
                map.setMaxZoomPreference(19);
            } catch (Exception e) {
            }
            MarkerOptions markerOptions = new MarkerOptions();
            // The marker drawable is scaled to 100 by 100 pixels without filtering.
            Bitmap smallMarker = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.marker), 100, 100, false);
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(smallMarker));
            markerOptions.position(latLng);
            // Clearing before adding leaves a single marker after each refresh instead of one
            // marker per call.
            map.clear();
            map.addMarker(markerOptions);
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, mapZoomLevel));
        } else
            MDToast.makeText(this, "Error - Map was null!!", MDToast.LENGTH_SHORT)
                    .show();
    }

    private void init() {
        liBottom = findViewById(R.id.liBottom);
        txtBusNo = findViewById(R.id.txtBusNo);
        txtDriverName = findViewById(R.id.txtDriverName);
        txtDriverNumber = findViewById(R.id.txtDriverNumber);
        txtButtonRefresh = findViewById(R.id.txtButtonRefresh);
        // Null if the layout has no fragment with this id; onPostExecute checks for null before
        // requesting the map.
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);

        // Refresh uses the same connectivity check as onCreate. Each press starts a new background
        // request.
        txtButtonRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Functions.isConnected(TransportActivity.this)) {
                    callTransportAPI();
                } else {
                    Functions.NoInternetToast(TransportActivity.this);
                }
            }
        });
    }

    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView mTitle = toolbar.findViewById(R.id.txtTitleAppBar);
        mTitle.setTextSize(getResources().getDimension(R.dimen.padding_6));
        mTitle.setText("TRANSPORT DETAILS");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen; the superclass handler still runs afterwards.
        if (item.getItemId() == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);
    }
}
