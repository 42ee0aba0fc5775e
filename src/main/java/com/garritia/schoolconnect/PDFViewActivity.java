/*
 * Backs a PDF view screen for a file named in the "uri" extra and lets the user close it or share
 * the file. The name is resolved under SchoolConnect on external storage, or under its ReportCard
 * subfolder when "isreportCard" is true. The activity finishes at once unless the resolved path
 * stays inside that folder.
 */
package com.garritia.schoolconnect;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.garritia.schoolconnect.custom.TfTextView;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

public class PDFViewActivity extends BaseActivity {

    String uri;
    File file;
    Boolean isReportCard=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        // Treated as a path relative to the base folder chosen below, not as a full URI.
        uri = getIntent().getStringExtra("uri");
        isReportCard = getIntent().getBooleanExtra("isreportCard", false);
        Log.e("pdf uri","="+uri);

        File baseDir;
        if(isReportCard) {
            baseDir = new File(Environment.getExternalStorageDirectory()+"/SchoolConnect/ReportCard/");
            file = new File(Environment.getExternalStorageDirectory()+"/SchoolConnect/ReportCard/"+uri);
        } else {
            baseDir = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/");
            file = new File(Environment.getExternalStorageDirectory() + "/SchoolConnect/" + uri);
        }

        // A null extra still builds a path ending in "null", so uri is checked on its own; either
        // failure ends the activity before any button is wired.
        if (uri == null || !isInsideDirectory(baseDir, file)) {
            finish();
            return;
        }

        TfTextView txtClose = (TfTextView) findViewById(R.id.txtClose);
        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TfTextView txtShare = (TfTextView) findViewById(R.id.txtShare);
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile(file);
            }
        });


    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. The trailing separator
     * stops "SchoolConnect2" from matching "SchoolConnect", and an empty name that resolves to the
     * folder itself fails. E.g. "../x.pdf" resolves outside and returns false, as does any I/O
     * error.
     */
    private static boolean isInsideDirectory(File baseDir, File candidate) {
        try {
            String basePath = baseDir.getCanonicalPath() + File.separator;
            return candidate.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    private void shareFile(File displayFile) {

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType(URLConnection.guessContentTypeFromName(displayFile.getName()));
        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + displayFile.getAbsolutePath()));
        startActivity(Intent.createChooser(share, "Share File"));
    }
}
