/*
 * Stand-in for the droidninja file picker, written from the app's caller (SubmitClassWorkActivity):
 * getInstance().setMaxCount(n).pickFile(activity, requestCode) opens the system document picker
 * for any file type, allowing several files when n > 1; the result comes back to the activity's
 * onActivityResult under requestCode (Intent data / clip data holding the content Uris).
 */
package droidninja.filepicker;

import android.app.Activity;
import android.content.Intent;

public class FilePickerBuilder {
    private int maxCount = 1;

    public static FilePickerBuilder getInstance() {
        return new FilePickerBuilder();
    }

    public FilePickerBuilder setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        return this;
    }

    public void pickFile(Activity context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (maxCount > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        context.startActivityForResult(intent, requestCode);
    }
}
