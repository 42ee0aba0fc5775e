/*
 * Shows one image at a time from an attachment list packed into the "data" extra, with previous,
 * next and close buttons and an "(n of total)" label. init parses the entries in one of two
 * layouts chosen by the "type" extra. It records the entries that are images in imageCollection
 * and re-encodes the same entries into tempPointList. getImageURI reads tempPointList by
 * position. showImage loads a local copy through a FileProvider URI when AppFileManager already
 * holds the file; otherwise it starts a download and loads from the URL in the meantime.
 * CURRENT_POS is shared state: the buttons move it, and setDesc and getImageURI read it.
 */
package com.garritia.schoolconnect;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garritia.schoolconnect.custom.MDToast;
import com.garritia.schoolconnect.helper.AppFileManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ImageViewerActivity extends BaseActivity {

    /**
     * Zero-based index of the shown image, starting from the image at the "position" extra. Lists
     * are read at CURRENT_POS + 1 because their first element is the empty text before the first
     * '@'.
     */
    int CURRENT_POS = 0;
    private TextView txtPrevious, txtNext, txtClose, txtDesc;
    private RelativeLayout rlBottom;
    private ImageView img;
    String DATA,TYPE;

    /**
     * Keyed by the image's index among the images. It holds only entries whose names end in an
     * image extension.
     * Its size is the total shown by setDesc, and Next checks it for the key CURRENT_POS + 1.
     */
    HashMap<Integer, FileDetail> imageCollection = new HashMap<Integer, FileDetail>();
    /**
     * The suffix check ignores case, so "photo.JPG" returns true; null returns false.
     */
    public static boolean isImageType(String file){
        if(file==null)
        return false;
        file = file.toLowerCase();
        if(file.endsWith("jpeg")
                ||file.endsWith("jpg")
                ||file.endsWith("bmp")
                ||file.endsWith("png")){
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_image_viewer);
        if(getIntent() != null){
            DATA     = getIntent().getStringExtra("data");
            TYPE     = getIntent().getStringExtra("type");
            CURRENT_POS = getIntent().getIntExtra("position",0);
            Log.e("rcvd intent",DATA);
            Log.e("rcvd TYPE",TYPE);
            Log.e("rcvd intent",""+CURRENT_POS);
            imageCollection.clear();
        }
        init();

    }

    private void setDesc() {
        txtDesc.setText("("+ (CURRENT_POS+1) +" of "+imageCollection.size()+")");
    }

    private void init() {

        img = (ImageView) findViewById(R.id.img);
        txtPrevious = (TextView)  findViewById(R.id.txtPrevious);
        txtNext     = (TextView)  findViewById(R.id.txtNext);
        rlBottom    = (RelativeLayout)  findViewById(R.id.rlBottom);
        txtClose    = (TextView)  findViewById(R.id.txtClose);
        txtDesc    = (TextView)  findViewById(R.id.txtDesc);

        // Reading index i + 1 skips the empty first element. On the last pass i + 1 equals the
        // list size, and the exception that follows is caught below.
        List<String> imgList = Arrays.asList(DATA.split("\\s*@\\s*"));
        String allImagePoint = "";
        int tapped = CURRENT_POS;
        // A tapped entry that is not an image shows the row's first image.
        CURRENT_POS = 0;
        for (int i = 0; i < imgList.size(); i++) {
            String fileName = "";
            String fileURL = "";
            try {

                    // For types other than CLASSWORK and CIRCULAR, the name lies between the first
                    // and last '#' and the URL between the last '#' and the first '~'. For
                    // example, "x#a.jpg#u1~" gives a.jpg and u1. For those two types, "a.jpg#u1"
                    // gives a.jpg and u1.
                    if(!TYPE.equalsIgnoreCase("CLASSWORK") && !TYPE.equalsIgnoreCase("CIRCULAR")) {
                        String selectedDetail = imgList.get(i + 1);
                        fileName = selectedDetail.substring(selectedDetail.indexOf("#") + 1, selectedDetail.lastIndexOf("#"));
                        fileURL = selectedDetail.substring(selectedDetail.lastIndexOf("#") + 1, selectedDetail.indexOf("~"));
                    } else {
                        String selectedDetail = imgList.get(i + 1);
                        fileName = selectedDetail.substring(0, selectedDetail.indexOf("#"));
                        fileURL = selectedDetail.substring(selectedDetail.indexOf("#") + 1, selectedDetail.length()).trim();
                    }


                if(fileName != null && fileURL!= null && isImageType(fileName)) {
                    FileDetail fileDetail = new FileDetail();
                    fileDetail.fileName = fileName;
                    fileDetail.url = fileURL;
                    fileDetail.position =i;
                    if (i == tapped) {
                        CURRENT_POS = imageCollection.size();
                    }
                    imageCollection.put(imageCollection.size(),fileDetail);
                }

                // This keeps the same entries as imageCollection, in the same order, so CURRENT_POS
                // indexes both. Non-CLASSWORK entries are re-encoded with a trailing '~' so that
                // getImageURI can find the end of the URL.
                if(isImageType(fileName)){
                    if(!TYPE.equalsIgnoreCase("CLASSWORK") && !TYPE.equalsIgnoreCase("CIRCULAR")) {
                        allImagePoint = allImagePoint + "@" + fileName + "#" + fileURL + "~";
                    }else{
                        allImagePoint = allImagePoint + "@" + fileName + "#" + fileURL ;
                    }
                }

            } catch (Exception e) {
                // entries that don't match the expected format are skipped
            }
        }
        // With no image among the entries there is nothing to show.
        if (imageCollection.isEmpty()) {
            MDToast.makeText(ImageViewerActivity.this, "No more images...", MDToast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setDesc();
        Log.e(">>>",""+allImagePoint);
        // The rebuilt text also starts with '@', so the list's first element is empty and its size
        // is one more than the number of entries.
        tempPointList = Arrays.asList(allImagePoint.split("\\s*@\\s*"));
        showImage(getImageURI(CURRENT_POS),Action.CURRENT);

        // A size of 2 means exactly one entry, so both buttons are disabled and greyed. rlBottom
        // is made visible only in the other branch.
        if(tempPointList.size() == 2){
            txtNext.setEnabled(false);
            txtPrevious.setEnabled(false);
            txtNext.setTextColor(getResources().getColor(R.color.grey_blusih));
            txtPrevious.setTextColor(getResources().getColor(R.color.grey_blusih));
        }else{
            rlBottom.setVisibility(View.VISIBLE);
            txtNext.setEnabled(true);
            txtPrevious.setEnabled(true);
            txtNext.setTextColor(getResources().getColor(R.color.white));
            txtPrevious.setTextColor(getResources().getColor(R.color.white));
        }

        txtPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the first entry the position is left unchanged and only the toast is shown.
                if(CURRENT_POS-1<0){
                    MDToast.makeText(ImageViewerActivity.this, "No more images...", MDToast.LENGTH_SHORT).show();
                    return;
                }
                if(CURRENT_POS > 0)
                    CURRENT_POS--;
                showImage(getImageURI(CURRENT_POS),Action.PREVIOUS);
                setDesc();
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        txtNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving forward requires the next raw index to be an image in imageCollection.
                // The step itself is bounded by the last index of tempPointList, which is size -
                // 2.
                if(!imageCollection.containsKey(CURRENT_POS+1)){
                    MDToast.makeText(ImageViewerActivity.this, "No more images...", MDToast.LENGTH_SHORT).show();
                    return;
                }
                if(CURRENT_POS < tempPointList.size()-2)
                    CURRENT_POS++;
                showImage(getImageURI(CURRENT_POS),Action.NEXT);
                setDesc();
                // Once the last entry of tempPointList is shown, the toast warns that no further
                // images follow.
                if(CURRENT_POS == tempPointList.size()-2){
                    MDToast.makeText(ImageViewerActivity.this, "No more images...", MDToast.LENGTH_SHORT).show();
                }
            }
        });
    }

    List<String> tempPointList;
    private enum Action{NEXT,PREVIOUS,CURRENT,CLOSE}

    /**
     * Reads entry position + 1. In the non-CLASSWORK layout the name runs from the start of the
     * entry to the last '#'. AppFileManager looks up the local file by that name. The FileProvider
     * authority is the package name plus ".provider", which must match a provider declared in the
     * manifest.
     */
    private ImageData getImageURI(int position) {
        String fileName = "", fileURL = "";
            if(!TYPE.equalsIgnoreCase("CLASSWORK") && !TYPE.equalsIgnoreCase("CIRCULAR")) {
                String selectedDetail = tempPointList.get(position + 1);
                fileName = selectedDetail.substring(0, selectedDetail.lastIndexOf("#"));
                fileURL = selectedDetail.substring(selectedDetail.lastIndexOf("#") + 1, selectedDetail.indexOf("~"));
            }else{
                String selectedDetail = tempPointList.get(position + 1);
                fileName = selectedDetail.substring(0, selectedDetail.indexOf("#"));
                fileURL = selectedDetail.substring(selectedDetail.indexOf("#") + 1, selectedDetail.length()).trim();
            }

        File f = AppFileManager.getFile(ImageViewerActivity.this, fileName);
        Uri imageUri = FileProvider.getUriForFile(ImageViewerActivity.this, getApplicationContext().getPackageName() + ".provider", f);
        ImageData imageData = new ImageData();
        imageData.file = f;
        imageData.fileUri = imageUri;
        imageData.downloadURL = fileURL;

        return imageData;
    }


    /**
     * thumbnail(0.1f) first shows a copy at a tenth of full size, and DiskCacheStrategy.ALL caches
     * both the source and the resized result. Any exception is logged and the previous image stays
     * in place.
     */
    private void showImage(ImageData imageData,Action action) {
        try {
            if(imageData.file.exists()){
                Glide.with(ImageViewerActivity.this).load(imageData.fileUri)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
            }else{
                // The download starts while Glide loads the same URL, so the image can appear
                // before any local copy exists.
                downloadFile(imageData.downloadURL);
                Glide.with(ImageViewerActivity.this).load(imageData.downloadURL)
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.ALL).into(img);
                Toast.makeText(this, "Image download in progress", Toast.LENGTH_SHORT).show();
            }
            setDesc();
        } catch (Exception e) {
            Log.e("#exc", e.toString());
        }
    }

    private void downloadFile( String fileURL) {
        //GETTING THE FILENAME
        String filename = URLUtil.guessFileName(fileURL, null, null);
        AppFileManager.downloadFile(ImageViewerActivity.this, fileURL, filename);
    }

    /**
     * Groups a possible local file, its content URI for Glide, and the remote URL used when the
     * file is absent.
     */
    private class ImageData{
        File file;
        Uri fileUri;
        String downloadURL;
    }
}
