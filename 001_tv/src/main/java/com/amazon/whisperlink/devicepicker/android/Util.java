/*
 * Helpers for posting work to the main thread and for resolving resource ids by reflection. The
 * reflection targets the R classes of a fixed resources package, so the library needs no
 * compile-time reference to R. Failed lookups are logged and return 0 or null instead of throwing,
 * and usePopupWindow relies on that 0 to choose the dialog style.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.whisperlink.android.util.DeviceUtil;
import com.amazon.whisperlink.util.Log;

import java.lang.reflect.Field;

/**
 * Toolkit to help deal with minor Android OS differences and resource retrieval.
 */
public class Util {
    private static final String TAG = "Util";
    private static final String RESOURCES_PACKAGE_NAME = "com.amazon.whisperlink.devicepicker.android.resources";
    
    public static void runOnUIThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs later from the
        // main looper's queue rather than immediately.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
    
    /**
     * Looks up a resource id by reflection, to avoid a direct reference
     * to the R class.
     */
    public static int getResIdentifier(Context context, String type, String name) {
        return getResIdentifier(context, RESOURCES_PACKAGE_NAME, type, name);
    }

    /**
     * Example: type "string" and name "title_text" load the nested class R$string in the given
     * package and read its static int field title_text. getField finds public fields only.
     */
    private static int getResIdentifier(Context context, String packageName, String type, String name) {
        // Stays 0 when any reflection step fails; setupHeader and usePopupWindow treat 0 as not
        // found.
        int id = 0;
        try {
            Class<?> clazz = Class.forName(packageName + ".R$" + type);
            Field field = clazz.getField(name);
            id = field.getInt(null);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (SecurityException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (NoSuchFieldException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "error retrieving resource", e);
        }
        
        Log.debug(TAG, "getResIdentifier:" + type + ":" + name + "=" + id);
        return id;
    }
    
    /**
     * Same lookup for static int-array fields; it returns null instead of 0 when the class or
     * field cannot be read.
     */
    public static int[] getResIntArray(Context context, String type, String name) {
        int[] array = null;
        try {
            Class<?> clazz = Class.forName(RESOURCES_PACKAGE_NAME + ".R$" + type);
            Field field = clazz.getDeclaredField(name);
            array = (int[]) field.get(null);
        } catch (IllegalArgumentException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (SecurityException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (IllegalAccessException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (NoSuchFieldException e) {
            Log.error(TAG, "error retrieving resource", e);
        } catch (ClassNotFoundException e) {
            Log.error(TAG, "error retrieving resource", e);
        }
        
        Log.debug(TAG, "getResIdentifier:" + type + ":" + name + "=" + array);
        return array;
    }
    
    /**
     * use popupWindow for tablet device only, and need to set up resource on
     * a project which uses this lib project.
     */
    public static boolean usePopupWindow(Context context) {
        // True only on a tablet whose resources package defines the popup background drawable;
        // otherwise callers fall back to the full dialog.
        return DeviceUtil.isTabletDevice() && 
                getResIdentifier(context, "drawable", "popup_destination_picker_amazon_dark") != 0;
    }
    
    public static boolean useAlertDialog() {
        // Delegates the phone check to DeviceUtil.
        return DeviceUtil.isPhoneDevice();
    }
    
}
