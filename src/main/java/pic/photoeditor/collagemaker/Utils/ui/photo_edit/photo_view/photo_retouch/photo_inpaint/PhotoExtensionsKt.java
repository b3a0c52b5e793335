/*
 * Static helpers for bitmaps, lists and `RectF`. `recycleSafe` frees a bitmap without throwing,
 * and the list `buffer` splits a list into fixed-size chunks. The rect helpers fall into two
 * groups: `clone`, `copy` and `rectO1` return new objects, while `translate`, `scale` and `clamp`
 * change the receiver in place and return that same instance, so calls can be chained. The float
 * `clamp` is the base for every rect clamp, so its range check applies to all of them.
 */
package pic.photoeditor.collagemaker.Utils.ui.photo_edit.photo_view.photo_retouch.photo_inpaint;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filters.IndexKeySelector;
import app.filters.ParameterChecks;
import app.filters.RectPair;

public final class PhotoExtensionsKt {
    /**
     * A null bitmap or one already recycled is skipped. Any throwable is printed rather than
     * rethrown.
     */
    public static final void recycleSafe(Bitmap receiver$0) {
        try {
            if (receiver$0 != null) {
                if (!receiver$0.isRecycled()) {
                    receiver$0.recycle();
                }
            }
        } catch (Throwable x) {
            x.printStackTrace();
        }
    }

    public static final List<List<Integer>> buffer(int[] receiver$0, int capacity) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return null;
    }

    public static final List<List<Float>> buffer(float[] receiver$0, int capacity) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return null;
    }

    public static final <T, K> List<List<T>> groupByIndex(List<? extends T> receiver$0, IndexKeySelector<? super Integer, ? extends K> predicate) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        ParameterChecks.checkParameterIsNotNull(predicate, "predicate");
        Map groups = (Map) (new HashMap());
        int index = 0;
        for (T item : receiver$0) {
            int nextIndex = index + 1;
            List mutableList = (List) groups.get(predicate.invoke(index));
            if (mutableList == null) {
                mutableList = new ArrayList();
            }
            mutableList.add(item);
            K key = predicate.invoke(index);
            ParameterChecks.checkExpressionValueIsNotNull(mutableList, "mutableList");
            groups.put(key, mutableList);
            index = nextIndex;
        }
        ParameterChecks.checkExpressionValueIsNotNull(groups.values(), "groups.values");
        return null;
    }

    /**
     * Splits the list into consecutive chunks of `capacity` items, and the last chunk may be
     * shorter. For example, 5 items with capacity 2 give [a,b], [c,d], [e]. A capacity of 0 throws
     * `ArithmeticException` from `%` on the first item.
     */
    public static final <T> List<List<T>> buffer(List<? extends T> receiver$0, int capacity) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        List listBuffer = (List) (new ArrayList());
        List<List<T>> list = new ArrayList<>();
        int index = 0;
        for (T item : receiver$0) {
            int nextIndex = index + 1;
            // start a new chunk every `capacity` items
            if (index % capacity == 0 && index != 0) {
                // The `index != 0` guard stops the still-empty first buffer from being flushed
                // when index is 0.
                list.add(listBuffer);
                listBuffer = new ArrayList();
            }
            listBuffer.add(item);
            index = nextIndex;
        }
        // Flushes the final partial chunk. The emptiness check makes an empty input return an
        // empty list rather than one holding an empty chunk.
        if (!listBuffer.isEmpty()) {
            list.add(listBuffer);
        }
        return list;
    }

    /**
     * Deep-copies both rects, so changing the result leaves the source pair untouched.
     */
    public static final RectPair<RectF, RectF> clone(RectPair<? extends RectF, ? extends RectF> receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return new RectPair<>(clone(receiver$0.first), clone(receiver$0.second));
    }

    /**
     * Same result as `clone(RectF)`: a new `RectF` with the same edges.
     */
    public static final RectF copy(RectF receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return new RectF(receiver$0);
    }

    public static final RectF clone(RectF receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return new RectF(receiver$0);
    }

    /**
     * Ignores the receiver's values and always returns a new unit rect (0,0,1,1).
     */
    public static final RectF rectO1(RectF receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return new RectF(0.0F, 0.0F, 1.0F, 1.0F);
    }

    /**
     * The casts truncate toward zero rather than rounding: 1.9 becomes 1 and -1.9 becomes -1.
     */
    public static final Rect toRect(RectF receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        int left = (int) receiver$0.left;
        int top = (int) receiver$0.top;
        int right = (int) receiver$0.right;
        return new Rect(left, top, right, (int) receiver$0.bottom);
    }

    public static final RectF translate(RectF receiver$0, Number x, Number y) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        ParameterChecks.checkParameterIsNotNull(x, "x");
        ParameterChecks.checkParameterIsNotNull(y, "y");
        // Changes the receiver in place, so callers that need the original must `clone` it first.
        receiver$0.set(receiver$0.left + x.floatValue(), receiver$0.top + y.floatValue(), receiver$0.right + x.floatValue(), receiver$0.bottom + y.floatValue());
        return receiver$0;
    }

    public static final RectF scale(RectF receiver$0, Number scale) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        ParameterChecks.checkParameterIsNotNull(scale, "scale");
        return scale(receiver$0, scale, scale);
    }

    /**
     * Scales about the origin, not the rect's center. For example, (10,10,20,20) scaled by 2
     * becomes (20,20,40,40).
     */
    public static final RectF scale(RectF receiver$0, Number scaleX, Number scaleY) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        ParameterChecks.checkParameterIsNotNull(scaleX, "scaleX");
        ParameterChecks.checkParameterIsNotNull(scaleY, "scaleY");
        receiver$0.set(receiver$0.left * scaleX.floatValue(), receiver$0.top * scaleY.floatValue(), receiver$0.right * scaleX.floatValue(), receiver$0.bottom * scaleY.floatValue());
        return receiver$0;
    }

    public static final RectF clamp01(RectF receiver$0) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        return clamp(receiver$0, 0.0F, 0.0F, 1.0F, 1.0F);
    }

    public static final RectF clamp(RectF receiver$0, RectF rect) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        ParameterChecks.checkParameterIsNotNull(rect, "rect");
        return clamp(receiver$0, rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Each edge is clamped on its own: left and right into left..right, top and bottom into
     * top..bottom. For example, `clamp01` on (-0.2, 0.5, 1.3, 0.8) gives (0, 0.5, 1, 0.8). A rect
     * lying fully outside collapses to zero width or height. Bounds with left > right or top >
     * bottom throw from the float `clamp`.
     */
    public static final RectF clamp(RectF receiver$0, float left, float top, float right, float bottom) {
        ParameterChecks.checkParameterIsNotNull(receiver$0, "$receiver");
        RectF result = receiver$0;
        result.left = clamp(receiver$0.left, left, right);
        result.right = clamp(receiver$0.right, left, right);
        result.top = clamp(receiver$0.top, top, bottom);
        result.bottom = clamp(receiver$0.bottom, top, bottom);
        return receiver$0;
    }

    public static final float clamp01(float value) {
        return PhotoExtensionsKt.clamp(value, 0.0F, 1.0F);
    }

    /**
     * `from == to` is allowed and returns that value. A NaN value fails both comparisons and is
     * returned unchanged.
     */
    public static final float clamp(float value, float from, float to) {
        if (from > to) {
            throw new IllegalArgumentException("`from` must be less then `to`");
        } else {
            return value < from ? from : (value > to ? to : value);
        }
    }
}
