/*
 * Robolectric tests drive the student profile from sign-in to saved data: they open the profile
 * from the home grid, read the rows it renders, fill in and save the edit form, and pick, rotate,
 * upload or delete the photo. Helpers walk live view trees rather than reading activity fields.
 * `tagged` finds a grid tile by its feature tag, `rows` binds every adapter position, and `input`
 * finds edit fields by their label text. `storedProfile` reads the server's shared JSON state, so
 * each UI action can be checked against what the server kept. Any change to that state, such as a
 * feature flag, must happen before `signIn` so the screens load it.
 */
package com.garritia.schoolconnect;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.recyclerview.widget.RecyclerView;

import com.garritia.schoolconnect.HomeScreens.HomeActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student's profile: view it, edit its fields, change or remove the photo. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTestSupport {

    /**
     * Server path of the photo seeded for pId 1001; upload and delete tests compare its bytes
     * before and after, or expect it to be gone.
     */
    private static final String PHOTO = "photos/gs_students/1001.JPG";

    /** The home screen's Profile tile opens the profile, which loads config, session and profile. */
    private static ActivityController<ProfileActivity> openProfile(HomeActivity home) {
        // The arrow is clicked before the tile search, and the tile is then looked up by tag
        // anywhere in the window's decor view; `tagged` returns null if no tile carries feature 1,
        // and the click then throws.
        home.findViewById(R.id.imgArrow).performClick();
        tagged(home.getWindow().getDecorView(), 1).performClick();
        // Robolectric records the intent instead of launching it, so the profile is built from
        // that same intent and taken through `setup()`.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, next).setup();
        RecyclerView list = profile.get().findViewById(R.id.recyclerView);
        // Fields arrive asynchronously, so this polls until an adapter is attached and holds at
        // least one row.
        waitUntil("profile fields", () -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return profile;
    }

    /** The grid tile with this feature number. */
    private static View tagged(View view, int feature) {
        // The feature number is boxed so `equals` compares it with the tag object; a missing tag
        // gives false rather than an exception. The search is depth-first and returns the first
        // match.
        if (Integer.valueOf(feature).equals(view.getTag(R.id.floatingActionMenu))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tagged(((ViewGroup) view).getChildAt(i), feature);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The rows the profile list shows, as "label: value". */
    private static List<String> rows(ProfileActivity profile) {
        RecyclerView list = profile.findViewById(R.id.recyclerView);
        // The unchecked cast lets `createViewHolder` and `bindViewHolder` be called with a plain
        // `ViewHolder` type.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder of view type 0 is made for each position, so rows that are off-screen
            // are read too, with no layout pass; 16 items give 16 holders.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(row, i);
            rows.add(((TextView) row.itemView.findViewById(R.id.tvLabel)).getText() + ": "
                    + ((TextView) row.itemView.findViewById(R.id.tvValue)).getText());
        }
        return rows;
    }

    /** The input the edit form built under this label. */
    private static View input(EditProfileActivity edit, String label) {
        LinearLayout container = edit.findViewById(R.id.container);
        for (int i = 0; i < container.getChildCount(); i++) {
            ViewGroup field = (ViewGroup) container.getChildAt(i);
            // Mandatory labels end in " *", which is stripped so "Address *" matches "Address".
            // Each container child must be a `ViewGroup` with the label at index 0 and the input
            // at index 1, or a cast fails.
            if (((TextView) field.getChildAt(0)).getText().toString().replace(" *", "").equals(label)) {
                return field.getChildAt(1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private JsonObject storedProfile(String pId) {
        // Returns the first child whose `pId` matches; on no match it returns null and the
        // caller's dereference throws.
        for (JsonElement c : server.state().getAsJsonArray("children")) {
            if (c.getAsJsonObject().get("pId").getAsString().equals(pId)) {
                return c.getAsJsonObject().getAsJsonObject("profile");
            }
        }
        return null;
    }

    private static Bitmap shown(ImageView view) {
        // Null when there is no drawable or it is not a `BitmapDrawable`, which lets `waitUntil`
        // poll until a real bitmap is set.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private EditProfileActivity openEdit(ProfileActivity profile) {
        // The edit button must start `EditProfileActivity`, and `follow` returns that started
        // screen.
        profile.findViewById(R.id.btnEdit).performClick();
        return follow(profile, EditProfileActivity.class);
    }

    @Test
    public void viewProfile() throws Exception {
        ProfileActivity profile = openProfile(signIn("GS1001", "aarav@123")).get();
        List<String> rows = rows(profile);
        // Sixteen rows are expected; an empty value is shown as "-", as Last School is for this
        // student.
        assertEquals(16, rows.size());
        assertTrue(rows.contains("First Name: Aarav"));
        assertTrue(rows.contains("Mobile No: 9876500001"));
        assertTrue(rows.contains("Nationality: Indian"));
        assertTrue(rows.contains("Last School: -"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btnEdit).getVisibility());
        ActionBar bar = profile.getSupportActionBar();
        assertEquals("My Profile", ((TextView) profile.findViewById(R.id.txtTitleAppBar)).getText().toString());
        // Only the home-as-up bit of the option mask is tested, so other display options do not
        // affect the check.
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        ImageView photo = profile.findViewById(R.id.imgProfilePic);
        waitUntil("the photo", () -> shown(photo) != null);
        byte[] served = server.file(PHOTO);
        // Only pixel (0,0) of the decoded server file is compared with the shown bitmap, so the
        // check holds even if the shown size differs.
        assertEquals(BitmapFactory.decodeByteArray(served, 0, served.length).getPixel(0, 0), shown(photo).getPixel(0, 0));
    }

    @Test
    public void profileWithoutPhotoOrEditRight() throws Exception {
        // The flag is changed in server state before sign-in, so the session loaded afterwards
        // hides the edit button. GS1002 has no photo and gets the female placeholder.
        server.state().getAsJsonObject("school").getAsJsonObject("features").addProperty("PARENT_EDIT_PROFILE", "N");
        ProfileActivity profile = openProfile(signIn("GS1002", "diya@123")).get();
        assertTrue(rows(profile).contains("First Name: Diya"));
        assertEquals(View.GONE, profile.findViewById(R.id.btnEdit).getVisibility());
        ImageView photo = profile.findViewById(R.id.imgProfilePic);
        waitUntil("the placeholder", () -> shown(photo) != null);
        // `sameAs` compares size and every pixel against the decoded resource.
        assertTrue(shown(photo).sameAs(BitmapFactory.decodeResource(app.getResources(), R.drawable.female)));
    }

    @Test
    public void editAndSave() throws Exception {
        ActivityController<ProfileActivity> controller = openProfile(signIn("GS1001", "aarav@123"));
        EditProfileActivity edit = openEdit(controller.get());
        assertEquals("Edit Profile", ((TextView) edit.findViewById(R.id.txtTitleAppBar)).getText().toString());
        // The form has 10 editable fields against the profile's 16 rows.
        assertEquals(10, ((LinearLayout) edit.findViewById(R.id.container)).getChildCount());
        assertEquals("9876500001", ((EditText) input(edit, "Mobile No")).getText().toString());

        input(edit, "Date of Birth").performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 3 means April and the field reads "2016-04-09".
        date.updateDate(2016, 3, 9);
        tap(date, AlertDialog.BUTTON_POSITIVE);
        assertEquals("2016-04-09", ((EditText) input(edit, "Date of Birth")).getText().toString());
        ((EditText) input(edit, "Father Name")).setText("rohit k sharma");
        ((EditText) input(edit, "Mobile No")).setText("9822012345");
        ((Spinner) input(edit, "Nationality")).setSelection(1);
        // The father name is typed in lower case and stored as "ROHIT K SHARMA"; spinner index 1
        // is stored as "Other".
        edit.findViewById(R.id.btnSave).performClick();
        // The save runs asynchronously and the screen finishes only on success.
        waitUntil("the screen closes", edit::isFinishing);
        assertEquals("Profile updated successfully", ShadowToast.getTextOfLatestToast());

        JsonObject stored = storedProfile("1001");
        assertEquals("2016-04-09", stored.get("DATE_OF_BIRTH").getAsString());
        assertEquals("ROHIT K SHARMA", stored.get("FATHER_NAME").getAsString());
        assertEquals("9822012345", stored.get("MOBILE_NO").getAsString());
        assertEquals("Other", stored.get("NATIONALITY").getAsString());

        // Pausing and resuming the profile makes it reload, and the wait polls until the new
        // mobile number appears.
        ProfileActivity profile = controller.pause().resume().get();
        waitUntil("the new values", () -> rows(profile).contains("Mobile No: 9822012345"));
        assertTrue(rows(profile).contains("Father Name: ROHIT K SHARMA"));
        assertTrue(rows(profile).contains("Nationality: Other"));
    }

    @Test
    public void editRefusesMissingOrBadValuesWithTheirMessages() throws Exception {
        EditProfileActivity edit = openEdit(openProfile(signIn("GS1001", "aarav@123")).get());
        // A snapshot taken before the failing saves proves that none of them reach the server.
        String before = storedProfile("1001").toString();

        ((EditText) input(edit, "Address")).setText("");
        // Each failed save shows one toast; clearing only Address shows that a missing mandatory
        // field gives its own message.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Address is mandatory", ShadowToast.getTextOfLatestToast());

        ((EditText) input(edit, "Address")).setText("12 Lake View Society, Kothrud, Pune");
        ((EditText) input(edit, "Mobile No")).setText("98765");
        // "98765" has 5 digits, so it fails the 10-digit rule.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter a 10 digit mobile number", ShadowToast.getTextOfLatestToast());

        ((EditText) input(edit, "Mobile No")).setText("9876500001");
        ((EditText) input(edit, "Father Name")).setText("RS");
        // "RS" is refused as a father name even though it is not empty.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Enter a valid father name", ShadowToast.getTextOfLatestToast());

        ((EditText) input(edit, "Father Name")).setText("ROHIT SHARMA");
        ((EditText) input(edit, "Place of Birth")).setText("Pune City Centre Hospital Road Number Twelve West Wing");
        // The place of birth typed above is 54 characters, 4 over the 50 limit.
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals("Place of birth must be at most 50 characters", ShadowToast.getTextOfLatestToast());
        // Draining the main looper runs any queued work first, so the screen being open and the
        // data unchanged are checked after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());
        assertEquals(before, storedProfile("1001").toString());

        ((EditText) input(edit, "Place of Birth")).setText("Pune");
        ((EditText) input(edit, "Aadhar Card No")).setText("NA");   // a placeholder skips the format checks
        // With every field valid the save succeeds, and "NA" is stored as typed.
        edit.findViewById(R.id.btnSave).performClick();
        waitUntil("the screen closes", edit::isFinishing);
        assertEquals("NA", storedProfile("1001").get("AADHAR_CARD_NO").getAsString());
    }

    @Test
    public void changePhoto() throws Exception {
        EditProfileActivity edit = openEdit(openProfile(signIn("GS1001", "aarav@123")).get());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.liChangePicture).getVisibility());
        // A blank 120x80 bitmap is written as PNG to the cache, and its file Uri is handed back as
        // the gallery result.
        Bitmap picked = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The seeded bytes are kept to prove that cancelling the preview uploads nothing.
        byte[] seeded = server.file(PHOTO);

        edit.findViewById(R.id.btnSelectImage).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // `receiveResult` delivers the pick as if the gallery returned it, which opens the preview
        // dialog.
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AlertDialog preview = ShadowAlertDialog.getLatestAlertDialog();
        preview.findViewById(R.id.btnCancel).performClick();
        assertFalse(preview.isShowing());
        assertArrayEquals(seeded, server.file(PHOTO));

        edit.findViewById(R.id.btnSelectImage).performClick();
        gallery = shadowOf(edit).getNextStartedActivityForResult();
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        ImageView image = second.findViewById(R.id.previewImage);
        second.findViewById(R.id.btnRotate).performClick();
        // One rotate swaps the dimensions, from 120x80 to 80 wide and 120 high, a quarter turn.
        assertEquals(80, shown(image).getWidth());
        assertEquals(120, shown(image).getHeight());
        second.findViewById(R.id.btnOk).performClick();
        waitForToast("Image uploaded successfully!");

        // The upload also writes one local copy under files/SchoolConnect. Its name is "1001_",
        // then digits ending in 1, then ".JPG".
        File[] saved = new File(app.getFilesDir(), "SchoolConnect").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("1001_\\d+1\\.JPG"));
        // The bytes the server holds equal that local copy.
        assertArrayEquals(Files.readAllBytes(saved[0].toPath()), server.file(PHOTO));
    }

    @Test
    public void photoUploadWithoutAnAnswer() throws Exception {
        EditProfileActivity edit = openEdit(openProfile(signIn("GS1001", "aarav@123")).get());
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        edit.findViewById(R.id.btnSelectImage).performClick();
        Intent gallery = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        synchronized (server) {   // the server does not answer: the upload times out
            // The toast is awaited inside the lock, so the server stays blocked until the failure
            // is reported.
            ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btnOk).performClick();
            waitForToast("Failed to upload image!");
        }
        // After the lock is released the looper is drained; the latest dialog is then the progress
        // dialog, which must be dismissed.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the progress dialog
    }

    @Test
    public void removePhoto() throws Exception {
        EditProfileActivity edit = openEdit(openProfile(signIn("GS1001", "aarav@123")).get());
        edit.findViewById(R.id.btnRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Answering no leaves the server's photo in place.
        tap(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(server.file(PHOTO));

        edit.findViewById(R.id.btnRemove).performClick();
        // Answering yes deletes the photo, shows the success toast and closes the edit screen;
        // afterwards the server has no file at that path.
        tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        waitForToast("Image Deleted successfully!");
        waitUntil("the screen closes", edit::isFinishing);
        assertNull(server.file(PHOTO));
    }
}
