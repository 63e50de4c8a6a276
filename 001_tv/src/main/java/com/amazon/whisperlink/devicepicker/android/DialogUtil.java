/*
 * Shows the device list in one of two window styles chosen by getInstance. When
 * Util.usePopupWindow is true it uses a ListPopupWindow anchored to the tapped view; otherwise it
 * uses a title-less Dialog built from the library's title and list layouts. Both styles receive
 * the same adapter, item-click listener and PopupWindow dismiss listener, and the Dialog style
 * forwards its own DialogInterface dismissal to that listener. Each instance holds the window it
 * last opened, so isShowing, dismiss and updateUI act on that window and do nothing before
 * invokeDeviceDialog.
 */
package com.amazon.whisperlink.devicepicker.android;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public abstract class DialogUtil {
    private static final String TAG = "DialogUtil";
    
    /**
     * Returns a new instance on each call. The choice depends on the device type and on whether
     * the popup background drawable resolves in the resources package.
     */
    public static DialogUtil getInstance(Context context) {
        if (Util.usePopupWindow(context)) {
            return new PopupDialogUtil();
        } else {
            return new WindowDialogUtil();
        }
    }
    
    /**
     * DevicePicker calls this from a runnable posted to the main looper, since it creates and
     * shows views.
     */
    public abstract void invokeDeviceDialog(Context context, View anchorView, 
            ArrayAdapter deviceListAdapter, 
            AdapterView.OnItemClickListener actionListener, 
            PopupWindow.OnDismissListener dismissListener,
            String title, String subTitle, View emptyMessage);
    
    //this should be called only in main UI thread
    public abstract boolean isShowing();
    
    //this should be called only in main UI thread
    public abstract void dismiss();
    
    //this should be called only in main UI thread
    public abstract void updateUI();
    
    private static class WindowDialogUtil extends DialogUtil {
        private Dialog windowDialog;
        /**
         * The dismiss listener from DevicePicker, kept so that the Dialog's own dismiss callback
         * can forward to it.
         */
        private PopupWindow.OnDismissListener dismissListener;
        
        /**
         * Forwards every dismissal of the Dialog, whether by dismiss(), a cancel or an outside
         * touch, to the stored listener; a null listener is skipped.
         */
        private DialogInterface.OnDismissListener dialogDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }
        };
        
        /**
         * Stacks the inflated title layout above the inflated list layout in a vertical
         * LinearLayout and returns that wrapper as the dialog content.
         */
        private View setupView(Context context, String title, String subTitle) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflater.inflate(Util.getResIdentifier(context, "layout", "devicepicker_list"), null);
            
            LinearLayout view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            
            View titleView = inflater.inflate(Util.getResIdentifier(context, "layout", "devicepicker_title"), null);
            TextView textView1 = (TextView) titleView.findViewById(Util.getResIdentifier(context, "id", "title_text1"));
            textView1.setText(title);
            TextView textView2 = (TextView) titleView.findViewById(Util.getResIdentifier(context, "id", "title_text2"));
            textView2.setText(subTitle);
            
            view.addView(titleView);
            view.addView(v);
            
            // The divider is optional in the list layout and is given the divider drawable only
            // when present.
            View divider = v.findViewById(Util.getResIdentifier(context, "id", "divider"));
            if (divider != null) {
                divider.setBackgroundResource(Util.getResIdentifier(context, "drawable", "divider_color"));
            }
            return view;
        }
            
        public void invokeDeviceDialog(Context context, View anchorView, 
                ArrayAdapter deviceListAdapter, 
                AdapterView.OnItemClickListener actionListener, 
                PopupWindow.OnDismissListener dismissListener,
                String title, String subTitle, View emptyMessage) {
            // Stored before the Dialog is built, so dismissals forward to the listener of the
            // current open.
            this.dismissListener = dismissListener;
            View view = setupView(context, title, subTitle);
            
            windowDialog = new Dialog(context);
            // Must come before setContentView, since Android requires window features to be
            // requested before content is added.
            windowDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            windowDialog.setContentView(view);
            windowDialog.setCanceledOnTouchOutside(true);
            windowDialog.setCancelable(true);
            // attach listeners
            windowDialog.setOnDismissListener(dialogDismissListener);
            // Looked up after setContentView because Dialog.findViewById searches the installed
            // content. The empty view is attached only if the layout has android.R.id.empty.
            View empty = windowDialog.findViewById(android.R.id.empty);
            ListView localListView = (ListView) windowDialog
                    .findViewById(Util.getResIdentifier(context, "id", "deviceList"));
            localListView.setAdapter(deviceListAdapter);
            localListView.setOnItemClickListener(actionListener);
            if (empty != null) {
                localListView.setEmptyView(empty);
            }
            // show the dialog
            windowDialog.show();
        }

        //this should be called only in main UI thread
        public boolean isShowing() {
            return windowDialog != null && windowDialog.isShowing();
        }
        
        //this should be called only in main UI thread
        public void dismiss() {
            if (windowDialog != null) {
                windowDialog.dismiss();
            }
        }
        
        //this should be called only in main UI thread
        @Override
        public void updateUI() {
            //do nothing
        }
    }
    
    /**
     * Keeps the context and adapter from invokeDeviceDialog, because updateUI resizes the popup
     * from the adapter's count.
     */
    private static class PopupDialogUtil extends DialogUtil {
        private ListPopupWindow destinationPicker;
        private Context context;
        private ArrayAdapter deviceListAdapter;
        
        private View setupHeader(Context context, String title, String subTitle) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int headerLayoutId = Util.getResIdentifier(context, "layout", "list_popup_window_header");
            // A value of 0 means the header layout could not be resolved by reflection, and the
            // popup is then shown without a prompt view.
            if (headerLayoutId == 0) {
                return null;
            }
            View v = inflater.inflate(headerLayoutId, null);
            TextView textView1 = (TextView) v.findViewById(android.R.id.text1);
            textView1.setText(title);
            TextView textView2 = (TextView) v.findViewById(android.R.id.text2);
            textView2.setText(subTitle);
            return v;
        }
        
        public void invokeDeviceDialog(Context context, View anchorView, 
            ArrayAdapter deviceListAdapter, 
            AdapterView.OnItemClickListener actionListener, 
            PopupWindow.OnDismissListener dismissListener,
            String headerTitle, String headerSubTitle, View emptyMessage) {
            this.context = context;
            this.deviceListAdapter = deviceListAdapter;
            
            View headerView = setupHeader(context, headerTitle, headerSubTitle);
            
            destinationPicker = new ListPopupWindow(context);
            if (headerView != null) {
                destinationPicker.setPromptView(headerView);
            }
            destinationPicker.setAdapter(deviceListAdapter);
            destinationPicker.setAnchorView(anchorView);
            // device picker width and height
            destinationPicker.setWidth(context.getResources()
                    .getDimensionPixelSize(Util.getResIdentifier(context, "dimen", "popupWindowWidth")));
            // Starts at the minimum height; updateUI switches to WRAP_CONTENT once the adapter has
            // rows.
            destinationPicker.setHeight(context.getResources()
                    .getDimensionPixelSize(Util.getResIdentifier(context, "dimen", "popupWindowMinHeight")));
            // mark as modal
            destinationPicker.setModal(true);
            // dark background
            Drawable bg = context.getResources()
                  .getDrawable(Util.getResIdentifier(context, "drawable", "popup_destination_picker_amazon_dark"));
            destinationPicker.setBackgroundDrawable(bg);
            
            // optional vertical offset
            int verticalOffset = Util.getResIdentifier(context, "dimen", "popupWindowVerticalOffset");
            // verticalOffset holds a resource id, not pixels. When the dimension is not defined
            // the lookup gives 0 and the popup keeps its default offset.
            if (verticalOffset > 0) {
                destinationPicker.setVerticalOffset(context.getResources().getDimensionPixelSize(verticalOffset));
            }
            // show the window
            destinationPicker.setOnItemClickListener(actionListener);
            destinationPicker.setOnDismissListener(dismissListener);
            // ListPopupWindow creates its ListView in show(), so getListView below returns it only
            // after this call. That is why the divider settings follow show().
            destinationPicker.show();
            // device divider, dimension
            ListView listView = destinationPicker.getListView();
            Drawable divider = context.getResources()
                    .getDrawable(Util.getResIdentifier(context, "drawable", "divider_color"));
            listView.setDivider(divider);
            listView.setDividerHeight(
                    context.getResources().getDimensionPixelSize(
                            Util.getResIdentifier(context, "dimen", "dividerHeight")));
            // Turns off dividers next to header and footer views, so only the device rows are
            // separated.
            listView.setHeaderDividersEnabled(false);
            listView.setFooterDividersEnabled(false);
        }
        
        //this should be called only in main UI thread
        public void updateUI() {
            // Example: when the adapter goes from 0 rows to 2, the height changes from
            // popupWindowMinHeight to WRAP_CONTENT, and a return to 0 restores the minimum.
            // Calling show() on a popup that is already showing applies the new size in place.
            if (isShowing()) {
                if (deviceListAdapter.getCount() > 0) {
                    destinationPicker.setHeight(ListPopupWindow.WRAP_CONTENT);
                } else {
                    destinationPicker.setHeight(context.getResources()
                        .getDimensionPixelSize(Util.getResIdentifier(context, "dimen", "popupWindowMinHeight")));
                }
                destinationPicker.show();
            }
        }
        
        //this should be called only in main UI thread
        public boolean isShowing() {
            return destinationPicker != null && destinationPicker.isShowing();
        }
        
        //this should be called only in main UI thread
        public void dismiss() {
            if (destinationPicker != null) {
                destinationPicker.dismiss();
            }
        }
    }
}
