/*
 * Base screen for the app's activities. It keeps its own stack of the fragments shown in
 * R.id.contentFrame, measures the screen once in onCreate, and offers shared helpers for the
 * progress dialog, keyboard and title. pushAddFragments and popFragments keep that stack and the
 * FragmentManager in step. onBackPressed lets the top fragment see the back press before the
 * screen closes, and onActivityResult forwards results to the same top fragment. Subclasses must
 * call super.onCreate first, because the stack is created there and every stack method uses it.
 */
package com.garritia.schoolconnect;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garritia.schoolconnect.custom.TfTextView;
import com.garritia.schoolconnect.fragments.BaseFragment;
import com.garritia.schoolconnect.helper.Functions;

import java.util.Stack;

public class BaseActivity extends AppCompatActivity {

    /**
     * Pixel size of the default display, read by getWidthAndHeight during onCreate; call that
     * method again to refresh the values.
     */
    public int screenHeight, screenWidth;
    private boolean showBackMessage = true;
    public static int Location_PERMISSION_REQUEST_CODE = 1210;
    public static int CALL_PERMISSION_REQUEST_CODE = 1225;
    public void setShowBackMessage(boolean showBackMessage) {
        this.showBackMessage = showBackMessage;
    }


    private ProgressDialog dialog;
    private boolean doubleBackToExitPressedOnce;
    /**
     * Mirror of the fragments placed in contentFrame, with the visible one on top. It is separate
     * from the FragmentManager's own back stack, which these transactions never add to.
     */
    private Stack<Fragment> fragmentBackStack;
    public Stack<Fragment> getFragments() {
        return fragmentBackStack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        fragmentBackStack = new Stack<>();

        getWidthAndHeight();
    }

    public void getWidthAndHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /*
     * method to push a fragment onto the back stack and show it
     * */
    public synchronized void pushAddFragments(Fragment fragment, boolean shouldAnimate, boolean shTChatIdNum) {
        if (fragment != null) {

            try {
                // The push happens before the transaction, so the tag below is the new depth; for
                // example, the third pushed fragment gets tag "3". If the transaction throws, the
                // fragment stays on the stack and the exception is only printed.
                fragmentBackStack.push(fragment);

                FragmentManager manager = getSupportFragmentManager();
                final FragmentTransaction fragmentTransaction = manager.beginTransaction();


                fragmentTransaction.replace(
                        R.id.contentFrame,
                        fragment,
                        String.valueOf(fragmentBackStack.size()));
                fragmentTransaction.commit();
                // Runs the commit at once, so the fragment is attached before this method returns.
                manager.executePendingTransactions();

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /*
     * method to pop out last fragment to back
     * */
    public synchronized void popFragments(boolean popupFragment) {

        Fragment fragment = null;
        // Picks the fragment to return to: the one under the top, or the top itself when it is the
        // only entry. An empty stack leaves fragment null, and then nothing happens.
        if (fragmentBackStack.size() > 1) {
            fragment = fragmentBackStack.elementAt(fragmentBackStack.size() - 2);
        } else if (!fragmentBackStack.isEmpty()) {
            fragment = fragmentBackStack.elementAt(fragmentBackStack.size() - 1);
        }

        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();
        if (fragment != null) {
            // Pushes use replace, which removes the previous fragment from the container, so the
            // entry below the top is normally no longer added and the else branch puts it back
            // into contentFrame.
            if (fragment.isAdded()) {
                ft.remove(fragmentBackStack.elementAt(fragmentBackStack.size() - 1));
                if (fragmentBackStack.size() > 1) {
                    ft.show(fragment);
                }
                ft.commit();
            } else {
                ft.replace(R.id.contentFrame, fragment)
                        .commit();
            }

            // Example: with stack [A, B, C] the target is B; after the transaction C is popped and
            // the stack is [A, B].
            fragmentBackStack.pop();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onBackPressed() {

        // One fragment or fewer means there is nothing to go back to, so the activity closes with
        // the slide animation.
        if (fragmentBackStack.size() <= 1) {

            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

        } else {
            // The top entry must be a BaseFragment or this cast throws; that fragment's
            // onFragmentBackPress sees the press first, and if it does not handle it the top
            // fragment is popped.
            if (!((BaseFragment) fragmentBackStack.get(fragmentBackStack.size() - 1)).onFragmentBackPress()) {

                popFragments(true);
            }
        }
    }

    void doubleTapOnBackPress() {
        // A second call within 10000 ms (10 s) of the first closes the activity. Otherwise the
        // flag is set, a toast is shown, and a delayed task clears the flag. new Handler() binds
        // to the calling thread's looper, so this must be called on the main thread.
        if (doubleBackToExitPressedOnce) {

            finish();
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);


            return;
        }
        doubleBackToExitPressedOnce = true;
        Functions.showToast(BaseActivity.this, getString(R.string.click_back_to_exit), Toast.LENGTH_SHORT);
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 10000);
    }



    private void loadHomeFragment() {

    }


    /*
     * to show progressBar
     * */
    public void showProgressDialog(boolean mCancellable, String message) {

        // Dismisses any visible dialog first, so only one is on screen and the field always holds
        // the newest one.
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        dialog = new ProgressDialog(this);
        dialog.setMessage(message);
        dialog.setCancelable(mCancellable);
        dialog.show();

    }

    public void showProgressDialog(boolean mCancellable) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.msg_please_wait));
        dialog.setCancelable(mCancellable);
        dialog.show();

    }

    public void hideProgressDialog() {
        try {

            // Exceptions from dismiss are swallowed, so calling this with no dialog showing, or
            // after the window is gone, does nothing visible.
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
        }

    }

    /**
     * Needs a TfTextView with id txtTitleAppBar in the current layout; without it findViewById
     * returns null and this line throws.
     */
    public void setHeaderTitle(String headerTitle) {
        ((TfTextView) findViewById(R.id.txtTitleAppBar)).setText(headerTitle);
    }

    public void requestFocus(EditText etComplaintDetails) {
        if (etComplaintDetails != null) {
            etComplaintDetails.requestFocus();
            // SHOW_IMPLICIT asks for the keyboard as a result of the focus change rather than as
            // an explicit user request.
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(etComplaintDetails, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyBoard(EditText editText) {
        if (editText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the fragment on top of the local stack gets the result; the other stacked fragments
        // are not told.
        if (!getFragments().empty()) {
            Fragment fragment = getFragments().get(getFragments().size() - 1);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
