/*
 * RelativeLayout that rebuilds a rounded-rectangle clip on every draw, sized to the canvas's
 * current clip bounds. The corner radius is read from resources once, during construction. Every
 * constructor allocates the drawing objects and then calls init, so onDraw reuses them without
 * allocating.
 */
package com.garritia.schoolconnect.MEditText;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.garritia.schoolconnect.R;

/*
 * RelativeLayout that clips its drawing to a rounded rect path in onDraw(),
 * using a software layer setLayerType(View.LAYER_TYPE_SOFTWARE, null).
 */
class ClipToBoundsView extends RelativeLayout {

    Rect rect;
    RectF rectF;
    Path clipPath;
    Float cornerRadius;
    Context context;

    public ClipToBoundsView(Context context) {
        super(context);
        rect = new Rect();
        rectF = new RectF();
        clipPath = new Path();
        this.context = context;
        init();
    }

    public ClipToBoundsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        rect = new Rect();
        rectF = new RectF();
        clipPath = new Path();
        this.context = context;
        init();
    }

    public ClipToBoundsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rect = new Rect();
        rectF = new RectF();
        clipPath = new Path();
        this.context = context;
        init();
    }

    protected void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // init reads the context field, which is why each constructor assigns it before the call.
        // getDimension returns the radius already converted to pixels.
        cornerRadius = Float.valueOf(context.getResources().getDimension(R.dimen.corner_radius));
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.getClipBounds(rect);
        rectF.set(rect);

        // Without reset, each draw would add one more round rect to the same path.
        clipPath.reset();

        clipPath.addRoundRect(rectF, cornerRadius, cornerRadius, Path.Direction.CW);
        // The clip is set before super.onDraw so that the layout's own drawing is cut to the
        // rounded shape.
        canvas.clipPath(clipPath);

        super.onDraw(canvas);
    }
}
