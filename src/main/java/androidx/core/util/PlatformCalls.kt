/*
 * Wraps platform calls as static methods: two cast an untyped object to a framework callback type,
 * and the rest pass their arguments straight to framework constructors for builders and
 * window-insets animation objects. @JvmStatic lets Java code call each one directly on the class.
 */
package androidx.core.util

import android.content.ClipData
import android.graphics.ImageDecoder
import android.graphics.Insets
import android.os.OutcomeReceiver
import android.text.PrecomputedText
import android.text.TextPaint
import android.view.ContentInfo
import android.view.WindowInsetsAnimation
import android.view.animation.Interpolator

object PlatformCalls {
    @JvmStatic
    fun noOp() {
        // This method is empty.
    }


    @JvmStatic
    fun toOnHeaderDecodedListener(o: Any?): ImageDecoder.OnHeaderDecodedListener? {
        // The cast targets a nullable type, so null comes back as null. A non-null object of any
        // other type throws ClassCastException here rather than later at the caller.
        return o as ImageDecoder.OnHeaderDecodedListener?
    }

    @JvmStatic
    fun toOutcomeReceiver(o: Any?): OutcomeReceiver<*, *>? {
        // Because of the star projections, the cast checks only the receiver interface and not its
        // result or error type arguments.
        return o as OutcomeReceiver<*, *>?
    }

    @JvmStatic
    fun newPrecomputedTextParamsBuilder(
        textPaint: TextPaint,
    ): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(textPaint)
    }

    @JvmStatic
    fun newContentInfoBuilder(
        data: ClipData,
        source: Int,
    ): ContentInfo.Builder {
        return ContentInfo.Builder(data, source)
    }

    @JvmStatic
    fun newContentInfoBuilder(
        contentInfo: ContentInfo,
    ): ContentInfo.Builder {
        return ContentInfo.Builder(contentInfo)
    }


    @JvmStatic
    fun newWindowInsetsAnimationBounds(
        lowerBound: Insets,
        upperBound: Insets
    ): WindowInsetsAnimation.Bounds {
        return WindowInsetsAnimation.Bounds(lowerBound, upperBound)
    }


    @JvmStatic
    fun newWindowInsetsAnimation(
        typeMask: Int,
        interpolator: Interpolator,
        durationMillis: Long
    ): WindowInsetsAnimation {
        return WindowInsetsAnimation(typeMask, interpolator, durationMillis)
    }
}
