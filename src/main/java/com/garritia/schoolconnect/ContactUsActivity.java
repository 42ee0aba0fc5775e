/*
 * Inflates the contact layout, sets a fixed toolbar title with Up navigation, and fills one
 * TextView once from the launching intent.
 */
package com.garritia.schoolconnect;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.garritia.schoolconnect.custom.TfTextView;

/**
 * Shows the school's contact text from the "contact" extra. Text with HTML markup is rendered as
 * HTML with its links; plain text gets its phone numbers, e-mails and web addresses linked.
 */
public class ContactUsActivity extends BaseActivity {

    Toolbar toolbar;
    TextView txtContactUs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TfTextView txtTitleAppBar = toolbar.findViewById(R.id.txtTitleAppBar);
        txtTitleAppBar.setTextSize(getResources().getDimension(R.dimen.padding_6));
        txtTitleAppBar.setText("CONTACT US");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtContactUs = findViewById(R.id.txtContactUs);
        String contact = getIntent().getStringExtra("contact");
        // A missing extra becomes empty text, so the contains checks below never see null.
        if (contact == null) {
            contact = "";
        }
        // Any '<' together with any '>' anywhere counts as markup, so plain text that contains
        // both signs is also parsed as HTML.
        if (contact.contains("<") && contact.contains(">")) {
            txtContactUs.setText(Html.fromHtml(contact, Html.FROM_HTML_MODE_LEGACY));
            // Without LinkMovementMethod the HTML links would display but not respond to taps.
            txtContactUs.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            txtContactUs.setText(contact);
            Linkify.addLinks(txtContactUs, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up only finishes the screen; every item, Up included, still falls through to the
            // superclass for the return value.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
