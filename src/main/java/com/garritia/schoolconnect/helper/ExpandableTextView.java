package com.garritia.schoolconnect.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garritia.schoolconnect.R;

/**
 * A vertical LinearLayout showing a text cut to maxCollapsedLines lines (default 8) and, only
 * when the text is longer, a button that expands and collapses it.
 *
 * In a layout it holds its two children:
 * <pre>
 * &lt;com.garritia.schoolconnect.helper.ExpandableTextView
 *     android:id="@+id/txtDesc"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"
 *     app:maxCollapsedLines="8"&gt;
 *     &lt;TextView android:id="@+id/expandable_text"
 *         android:layout_width="match_parent" android:layout_height="wrap_content" /&gt;
 *     &lt;ImageButton android:id="@+id/expand_collapse"
 *         android:layout_width="wrap_content" android:layout_height="wrap_content"
 *         android:layout_gravity="end" android:background="@android:color/transparent" /&gt;
 * &lt;/com.garritia.schoolconnect.helper.ExpandableTextView&gt;
 * </pre>
 * expandable_text must be a TextView (or subclass), expand_collapse an ImageView or ImageButton.
 * A missing child is created in code. Optional attrs: expandDrawable, collapseDrawable.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 8;

    private TextView mTv;
    private ImageView mButton;
    private boolean mRelayout;
    private boolean mCollapsed = true;
    private int mMaxCollapsedLines;
    private Drawable mExpandDrawable;
    private Drawable mCollapseDrawable;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ExpandableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        mMaxCollapsedLines = a.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
        mExpandDrawable = a.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        mCollapseDrawable = a.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);
        a.recycle();

        if (mExpandDrawable == null) {
            mExpandDrawable = getContext().getDrawable(android.R.drawable.arrow_down_float);
        }
        if (mCollapseDrawable == null) {
            mCollapseDrawable = getContext().getDrawable(android.R.drawable.arrow_up_float);
        }
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        if (mTv != null) {
            return;
        }
        mTv = findViewById(R.id.expandable_text);
        if (mTv == null) {
            mTv = new TextView(getContext());
            mTv.setId(R.id.expandable_text);
            addView(mTv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mButton = findViewById(R.id.expand_collapse);
        if (mButton == null) {
            mButton = new ImageButton(getContext());
            mButton.setId(R.id.expand_collapse);
            mButton.setBackgroundColor(Color.TRANSPARENT);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.END;
            addView(mButton, lp);
        }
        mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
        mButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        mCollapsed = !mCollapsed;
        mButton.setImageDrawable(mCollapsed ? mExpandDrawable : mCollapseDrawable);
        mTv.setMaxLines(mCollapsed ? mMaxCollapsedLines : Integer.MAX_VALUE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // After a new text: measure it in full, and only when it has more lines than allowed cut
        // it (while collapsed) and show the button.
        if (!mRelayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        mRelayout = false;
        mButton.setVisibility(GONE);
        mTv.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mTv.getLineCount() <= mMaxCollapsedLines) {
            return;
        }
        if (mCollapsed) {
            mTv.setMaxLines(mMaxCollapsedLines);
        }
        mButton.setVisibility(VISIBLE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setText(CharSequence text) {
        findViews();
        mRelayout = true;
        mTv.setText(text);
        requestLayout();
    }

    public TextView getTextView() {
        findViews();
        return mTv;
    }
}
