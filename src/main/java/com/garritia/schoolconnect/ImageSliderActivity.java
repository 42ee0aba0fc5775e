/*
 * Shows a swipeable pager of zoomable images whose names and URLs are packed into the "files"
 * intent extra. AddImagesUrlOnline parses that text into HashMapForURL. The inner
 * CustomPagerAdapter reads this map for both its page count and the URL of each page, and loads
 * each image with Glide while a spinner shows. Closing the view or choosing the home action
 * finishes the activity.
 */
package com.garritia.schoolconnect;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.otaliastudios.zoom.ZoomImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class ImageSliderActivity extends BaseActivity {

    ViewPager viewPager;
    ImageView imgClose;
    /**
     * Keyed by file name, so entries that share a name collapse into one page. Pages keep the
     * order of the "files" extra.
     */
    HashMap<String, String> HashMapForURL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        viewPager = findViewById(R.id.viewpager);
        imgClose = findViewById(R.id.imgClose);

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        AddImagesUrlOnline();

    }

    public void AddImagesUrlOnline() {

        String files = getIntent().getStringExtra("files");
        int count = getIntent().getIntExtra("count",0);
        // The pattern also drops any whitespace around each '@' separator.
        List<String> imgList = Arrays.asList(files.split("\\s*@\\s*"));
        ArrayList<String> pointList = new ArrayList<>();
        pointList.addAll(imgList);

        HashMapForURL = new LinkedHashMap<String, String>();
        // With empty text no adapter is set, so the pager stays blank.
        if(!files.equalsIgnoreCase("")) {

        // entries are "@name#url"; the first split element is the empty text before the first '@'
        for (int i = 0; i < count; i++) {
            String selectedDetail = pointList.get(i + 1);
            // The name is the text before the first '#' and the URL is everything after it, so a
            // '#' inside the URL is kept. An entry with no '#' makes indexOf return -1, and
            // substring throws.
            String fileName = selectedDetail.substring(0, selectedDetail.indexOf("#"));
            String fileURL = selectedDetail.substring(selectedDetail.indexOf("#") + 1, selectedDetail.length());
            HashMapForURL.put(fileName,fileURL);
        }


            // The adapter is set only after the map is filled, because getCount and
            // instantiateItem read the map directly.
            viewPager.setAdapter(new CustomPagerAdapter(ImageSliderActivity.this));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            // The up or home action in the action bar closes the viewer.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }



    /**
     * Builds one page per map entry. The map is not changed after the adapter is set, so
     * position-to-entry lookups stay consistent.
     */
    public class CustomPagerAdapter extends PagerAdapter {

        private Context mContext;

        public CustomPagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.image_slider_item, collection, false);
            ZoomImageView imgImage = (ZoomImageView) layout.findViewById(R.id.imgImage);
            final ProgressBar imgLoader = (ProgressBar) layout.findViewById(R.id.imgLoader);
            imgLoader.setVisibility(View.VISIBLE);

            // The key list is rebuilt for every page, in the map's insertion order. Position p
            // shows the p-th key.
            ArrayList<String> keys = new ArrayList<String>(HashMapForURL.keySet());

            String name = keys.get(position);
            String url = HashMapForURL.get(name);
            Log.e("url", "" + url);

            Glide.with(ImageSliderActivity.this).load(url).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    imgLoader.setVisibility(View.GONE);
                    // Returning false lets Glide go on updating the target as normal. In both
                    // outcomes the spinner is hidden first.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    imgLoader.setVisibility(View.GONE);
                    return false;
                }
            }).into(imgImage);

            // ViewPager requires the page to be added to the container, and the returned layout is
            // the key that isViewFromObject compares against.
            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return HashMapForURL.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

    }
}
