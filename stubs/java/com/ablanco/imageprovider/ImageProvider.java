/*
 * Stand-in for the ImageProvider library, written from the app's callers (EditProfileActivity,
 * SubmitClassWorkActivity): getImage(source, callback) adds a headless fragment to the
 * FragmentActivity, which starts the camera (ACTION_IMAGE_CAPTURE) or the gallery
 * (ACTION_GET_CONTENT image/*) for a result. On RESULT_OK it decodes the Bitmap (the camera's
 * "data" extra, or the picked content Uri through the ContentResolver), hands it to the callback
 * (null when it cannot be decoded) and removes itself. A cancelled pick calls nothing.
 */
package com.ablanco.imageprovider;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ImageProvider {
    private static final String TAG = "ImageProvider";
    private final Activity activity;

    public ImageProvider(Activity activity) {
        this.activity = activity;
    }

    public void getImage(ImageSource source, Function1<? super Bitmap, Unit> callback) {
        ResultFragment fragment = new ResultFragment();
        fragment.source = source;
        fragment.callback = callback;
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, TAG)
                .commitNow();
        fragment.launch();
    }

    /** Headless fragment that receives the picker's result. */
    public static class ResultFragment extends Fragment {
        private static final int REQUEST_IMAGE = 1;
        ImageSource source;
        Function1<? super Bitmap, Unit> callback;

        public ResultFragment() {
        }

        void launch() {
            Intent intent;
            if (source == ImageSource.CAMERA) {
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            } else {
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
            }
            try {
                startActivityForResult(intent, REQUEST_IMAGE);
            } catch (ActivityNotFoundException | SecurityException e) {
                Log.e(TAG, "cannot open picker: " + e);
                remove();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode != REQUEST_IMAGE) {
                return;
            }
            if (resultCode == Activity.RESULT_OK && callback != null) {
                callback.invoke(decode(data));
            }
            remove();
        }

        private Bitmap decode(Intent data) {
            if (data == null) {
                return null;
            }
            if (source == ImageSource.CAMERA) {
                Bundle extras = data.getExtras();
                Object bitmap = extras != null ? extras.get("data") : null;
                return bitmap instanceof Bitmap ? (Bitmap) bitmap : null;
            }
            Uri uri = data.getData();
            if (uri == null) {
                return null;
            }
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri)) {
                return in != null ? BitmapFactory.decodeStream(in) : null;
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "cannot read " + uri + ": " + e);
                return null;
            }
        }

        private void remove() {
            if (isAdded()) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
