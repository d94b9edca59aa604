/*
 * Formats durations and counts for display, reads optional text from an EditText, and loads a
 * resized image into a Fresco DraweeView. The helpers are independent and keep no state.
 */
package com.bravelor.ypai.util;

import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.widget.EditText;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.DraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class TextImageUtils {

    public static String formatDuration(long milliseconds) {
        // Minutes are not capped at 59. For example, 3725000 ms gives "62:05 ", with a trailing
        // space.
        int totalSeconds = (int) (milliseconds / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d ", minutes, seconds);
    }

    public static String getTextOrNull(EditText editText) {
        Editable editable = editText.getText();
        if (null != editable) {
            String value = editable.toString();
            if (TextUtils.isEmpty(value)) {
                // Null is returned for both missing and empty text. Whitespace-only text is
                // returned as it is.
                return null;
            }
            return value;
        } else {
            return null;
        }
    }


    public static String formatCount(String countText) {
        if (isBlank(countText))
            return String.valueOf(0);

        Long count = Long.valueOf(countText);
        // For example, "25400" becomes 2.54 and is shown as "2.5W". Text that is not a number
        // makes Long.valueOf throw.
        if (count < 10000) {
            return countText;
        } else {
            double data = (double) count / 10000;
            return String.format("%.1fW", data);
        }
    }

    public static boolean isBlank(String text) {
        return null == text || "".equals(text) || "".equals(text.trim());
    }

    /**
     * ResizeOptions asks Fresco to decode at about width by height pixels. Passing the old
     * controller lets Fresco reuse it for the new request.
     */
    public static void loadImage(DraweeView draweeView, String uri, int width, int height) {
        ImageRequest request = ImageRequestBuilder
                .newBuilderWithSource(Uri.parse(uri))
                .setResizeOptions(new ResizeOptions(width, height))
                .build();

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(request)
                .setOldController(draweeView.getController())
                .build();
        draweeView.setController(controller);
    }
}
