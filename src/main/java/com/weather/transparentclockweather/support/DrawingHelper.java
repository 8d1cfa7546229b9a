/*
 * Chooses weather icons for widget image views from the icon set stored in preferences, and draws
 * text into bitmaps supplied by the caller. Both text entry points go through paintText, which
 * draws onto the given bitmap in place, on top of whatever pixels it already holds. The bitmap is
 * then handed to a RemoteViews or to an ImageView. Typefaces come through getTypeface, which uses
 * the default font for a missing name and otherwise the FontLoader cache.
 */
package com.weather.transparentclockweather.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.weather.transparentclockweather.WidgetSettings;
import com.weather.utilities.FontLoader;
import com.weather.weather.WeatherCondition;
import com.weather.weatherinterface.WeatherIcons;

/**
 * Drawing helpers for the widgets: weather icons of the chosen icon set, and text drawn with an
 * asset font into a bitmap.
 */
public final class DrawingHelper {

    /**
     * The 1-based weather icon set from the preference "weatherIconsTheme".
     */
    public static int getThemeIndex() {
        // A stored value that is not a whole number makes parseInt throw NumberFormatException;
        // with nothing stored the set is 1.
        return Integer.parseInt(WidgetSettings.preferences.getString("weatherIconsTheme", "1"));
    }

    /**
     * Icon sets from 20 up come from the icon packs as bitmaps, the others are resources.
     */
    public static void setConditionIcon(RemoteViews views, WeatherCondition condition, int viewId, boolean isNight) {
        // iconSet is the 0-based index given to WeatherIcons, while the test uses the 1-based
        // value: "20" gives iconSet 19 and the bitmap branch, and "19" gives 18 and a resource id.
        int iconSet = getThemeIndex() - 1;
        if (iconSet + 1 >= 20) {
            views.setImageViewBitmap(viewId, WeatherIcons.getIconBitmap(iconSet, condition, isNight));
        } else {
            views.setImageViewResource(viewId, WeatherIcons.getIconResId(iconSet, condition, isNight));
        }
    }

    /**
     * Reads a bitmap from the application directory; null if it cannot be read.
     */
    public static Bitmap loadBitmap(String fileName) {
        // The name is joined to the app directory with "/", so it must be relative to that
        // directory.
        return BitmapFactory.decodeFile(AppConfig.getAppDirectory() + "/" + fileName);
    }

    /**
     * An empty font name is the system font.
     */
    private static Typeface getTypeface(Context context, String font) {
        return font == null || font.equals("") ? Typeface.DEFAULT : FontLoader.getTypeface(font, context);
    }

    /**
     * Width in pixels with the same typeface and size as the drawing code, with the fraction
     * dropped, so 52.8 becomes 52.
     */
    public static int measureTextWidth(Context context, String font, int textSize, String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(getTypeface(context, font));
        paint.setTextSize(textSize);
        return (int) paint.measureText(text);
    }

    /**
     * The outline is drawn first, then the text with its shadow on top.
     */
    private static void paintText(Context context, Bitmap bitmap, String text, int x, int y, String font, int textSize,
            int color, Paint.Align align, boolean shadow, int shadowRadius, int shadowDx, int shadowDy, int shadowColor,
            boolean stroke, float strokeWidth, int strokeColor) {
        // The canvas draws straight into the caller's bitmap, which is not cleared first, so
        // earlier drawing stays underneath.
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        paint.setTypeface(getTypeface(context, font));
        paint.setTextSize(textSize);
        // With this alignment x is the left edge, centre or right edge of the text, and y is its
        // baseline.
        paint.setTextAlign(align);
        // The outline pass runs before any shadow layer is set, so the outline itself casts no
        // shadow.
        if (stroke) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(strokeColor);
            canvas.drawText(text, x, y, paint);
        }
        // The same paint is switched back to fill and only now gets the shadow, so the fill is
        // drawn over the outline and keeps the inside of the glyphs visible.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        if (shadow) {
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
        canvas.drawText(text, x, y, paint);
    }

    /**
     * Draws into the bitmap and puts it on the widget's image view. The outline width grows with
     * the text size.
     */
    public static void drawText(RemoteViews views, int viewId, Context context, Bitmap bitmap, String text, int x, int y,
            String font, int textSize, int color, Paint.Align align, boolean shadow, int shadowRadius, int shadowDx,
            int shadowDy, int shadowColor, boolean stroke, int strokeColor) {
        // Example: text size 90 gives an outline 3 px wide, while size 20 gives 0.67, which is
        // raised to the 1 px minimum.
        paintText(context, bitmap, text, x, y, font, textSize, color, align, shadow, shadowRadius, shadowDx, shadowDy,
                shadowColor, stroke, Math.max(1f, textSize / 30f), strokeColor);
        views.setImageViewBitmap(viewId, bitmap);
    }

    /**
     * The same drawing for a preview ImageView, with the outline width given.
     */
    public static void drawTimeText(ImageView imageView, Context context, Bitmap bitmap, String text, int x, int y,
            String font, int textSize, int color, Paint.Align align, boolean shadow, int shadowColor, boolean stroke,
            int strokeWidth, int strokeColor) {
        // Shadow radius 4 and offset 3, 3 px are fixed here, whereas drawText takes them from its
        // caller.
        paintText(context, bitmap, text, x, y, font, textSize, color, align, shadow, 4, 3, 3, shadowColor, stroke,
                strokeWidth, strokeColor);
        imageView.setImageBitmap(bitmap);
    }
}
