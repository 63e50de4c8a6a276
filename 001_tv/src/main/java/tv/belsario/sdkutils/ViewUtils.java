/*
 * Stateless static helpers that the SDK's views call directly. The theme resolvers obtain a
 * one-attribute TypedArray and always recycle it. The screen checks read the current
 * Configuration. Image loading downloads on a background thread through AsyncManager and delivers
 * to callbacks on the UI thread; loadImageInto is built on fetchImage.
 */
package tv.belsario.sdkutils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import tv.belsario.R;
import tv.belsario.device.filter.DeviceType;
import tv.belsario.model.types.devices.Device2;
import tv.belsario.utils.Async.AsyncManager;
import tv.belsario.utils.BelsarioError;
import tv.belsario.utils.ICommandCallback;
import tv.belsario.utils.Logger;

/**
 * View helpers of the SDK's cards: theme attributes, screen size and orientation, colors, device
 * icons, and images fetched from URLs.
 */
public final class ViewUtils {

    private static final String TAG = "ViewUtils";

    /**
     * Connect and read limits for image downloads, so a stalled server ends in onFailure instead
     * of the endless wait that is the HttpURLConnection default.
     */
    private static final int IMAGE_CONNECT_TIMEOUT_MS = 10000;
    private static final int IMAGE_READ_TIMEOUT_MS = 15000;

    private ViewUtils() {
    }

    // Theme attributes

    private static TypedArray obtain(Context context, int attr) {
        // The array holds just this attribute, so it is read at index 0; callers must recycle it,
        // which each resolver does in a finally block.
        return context.getTheme().obtainStyledAttributes(new int[]{attr});
    }

    /**
     * @return the color the context's theme sets for the attribute (transparent if unset)
     */
    public static int resolveThemeColor(Context context, int attr) {
        TypedArray a = obtain(context, attr);
        try {
            // An unset attribute gives 0, which is fully transparent.
            return a.getColor(0, Color.TRANSPARENT);
        } finally {
            a.recycle();
        }
    }

    /**
     * @return the drawable the context's theme sets for the attribute, or null
     */
    public static Drawable resolveThemeDrawable(Context context, int attr) {
        // A null context returns null without touching the theme.
        if (context == null) {
            return null;
        }
        TypedArray a = obtain(context, attr);
        try {
            return a.getDrawable(0);
        } finally {
            a.recycle();
        }
    }

    /**
     * @return the boolean the context's theme sets for the attribute (false if unset)
     */
    public static boolean resolveThemeBoolean(Context context, int attr) {
        TypedArray a = obtain(context, attr);
        try {
            return a.getBoolean(0, false);
        } finally {
            a.recycle();
        }
    }

    // Screen

    /**
     * A phone-sized screen: narrower than 600dp at its smallest.
     */
    public static boolean isSmallScreen(Context context) {
        // smallestScreenWidthDp is the shorter side and does not change on rotation: a 411dp phone
        // is small and an 800dp tablet is not, whatever the orientation.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * A tablet: at least 600dp at its smallest.
     */
    public static boolean isTablet(Context context) {
        // Always the opposite of isSmallScreen, so exactly one of the two is true.
        return !isSmallScreen(context);
    }

    /**
     * A screen of Android's size class "large" or "xlarge".
     */
    public static boolean isLargeScreen(Context context) {
        // The size bits are masked out of screenLayout and compared numerically; LARGE and XLARGE
        // are the only size constants at or above LARGE.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Both orientation checks are false when the orientation is ORIENTATION_UNDEFINED.
     */
    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    // Colors and drawables

    /**
     * @return the color with its alpha set to the given fraction (0..1) of opaque
     */
    public static int applyAlpha(double alpha, int color) {
        // Alpha is clamped to 0..1 and rounded: 0.5 gives 128, so 0xFF336699 becomes 0x80336699; 2
        // gives 255 and -1 gives 0.
        int a = (int) Math.round(Math.max(0, Math.min(1, alpha)) * 255);
        // The old alpha bits are cleared first, so only the new alpha remains.
        return (color & 0x00FFFFFF) | (a << 24);
    }

    public static void tintDrawable(Context context, Drawable drawable, int color) {
        if (drawable != null) {
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // drawables loaded from the same resource.
            drawable.mutate().setTint(color);
        }
    }

    /**
     * @return the drawable resource drawn into a bitmap of its own size, or null
     */
    public static Bitmap drawableToBitmap(Context context, int resId) {
        if (context == null) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable returns its own bitmap, not a copy, so changes to the result show
        // wherever that drawable is drawn.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so they get a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * @return what the activity's window shows, drawn into a bitmap, or null
     */
    public static Bitmap captureScreenshot(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        View root = activity.getWindow().getDecorView().getRootView();
        // Before the first layout the view has no size and no bitmap can be made for it, so null
        // is returned.
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    // Devices

    /**
     * @return the icon (drawable resource) for the kind of device
     */
    public static int getDeviceIcon(Device2 device) {
        // A null device falls through to the generic icon.
        return iconFor(device != null ? device.getDeviceType() : null);
    }

    /**
     * @return the color selector (color resource) that device rows use for the kind of device
     */
    public static int getDeviceColorSelector(Device2 device) {
        return colorFor(device != null ? device.getDeviceType() : null);
    }

    private static int iconFor(DeviceType type) {
        if (type == null) {
            return R.drawable.vzb_ic_vga;
        }
        // Types not listed here, like a null type, get the generic vzb_ic_vga icon; Chromecast,
        // Sony Android TV and the Chromecast test device share one icon.
        switch (type) {
            case ANDROID:
                return R.drawable.vzb_ic_phone;
            case ROKU:
                return R.drawable.vzb_ic_roku_active;
            case FIRETV:
                return R.drawable.vzb_ic_firetv_active;
            case CHROMECAST:
            case SONY_ANDROID_TV:
            case TEST_DEVICE_WITH_CHROMECAST:
                return R.drawable.vzb_ic_googlecast_active;
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                return R.drawable.vzb_ic_samsung_active;
            default:
                return R.drawable.vzb_ic_vga;
        }
    }

    private static int colorFor(DeviceType type) {
        // Only ANDROID gets the phone selector; every other type, null included, gets the default
        // one.
        return type == DeviceType.ANDROID ? R.color.vzb_device_phone_selector : R.color.vzb_device_default_active_selector;
    }

    // Images

    /**
     * Downloads and decodes the image at the URL in the background; the callback is called on the
     * UI thread.
     */
    public static void fetchImage(final String url, final ICommandCallback<Bitmap> callback) {
        // An empty or null URL fails at once on the calling thread, not on the UI thread, and
        // nothing runs in the background.
        if (TextUtils.isEmpty(url)) {
            callback.onFailure(BelsarioError.newError("BAD_ARGS", "No image URL"));
            return;
        }
        AsyncManager.runInBackground(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(IMAGE_CONNECT_TIMEOUT_MS);
                    connection.setReadTimeout(IMAGE_READ_TIMEOUT_MS);
                    // getResponseCode sends the request. Only 2xx bodies are decoded, and any
                    // other status becomes an error text.
                    int status = connection.getResponseCode();
                    if (status >= 200 && status < 300) {
                        InputStream in = connection.getInputStream();
                        try {
                            // decodeStream returns null for data that is not an image, and that is
                            // turned into a failure rather than a null success.
                            bitmap = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }
                        if (bitmap == null) {
                            error = "Not an image: " + url;
                        }
                    } else {
                        error = "HTTP " + status + " for " + url;
                    }
                } catch (Exception e) {
                    error = "Could not fetch " + url + ": " + e;
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // A non-null bitmap always wins, so the UI task calls exactly one of onSuccess and
                // onFailure.
                final Bitmap result = bitmap;
                final String failure = error;
                // Views are touched only on the UI thread, so the callers get the result there.
                AsyncManager.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            Logger.w(TAG, failure);
                            callback.onFailure(BelsarioError.newError("GENERIC_ERROR", failure));
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches the image at the URL and shows it in the view (on the UI thread) once it has arrived.
     */
    public static void loadImageInto(final ImageView view, String url) {
        fetchImage(url, new ICommandCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                // fetchImage already calls back on the UI thread; post queues the update on the
                // view's own queue, so it runs on a later pass of the loop.
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onFailure(BelsarioError error) {
                // A failure, an empty URL included, is only logged, and the view keeps what it
                // already showed.
                Logger.w(TAG, "Image not loaded: " + error.getMessage());
            }
        });
    }
}
