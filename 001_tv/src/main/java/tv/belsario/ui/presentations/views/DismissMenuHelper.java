/*
 * Adds a dismiss action to an activity's options menu when the theme attribute
 * vzb_actionBarShowDismissXButton is true. Two copies of the same icon are tinted, one for the
 * pressed state and one for the default state, and combined into a StateListDrawable that is shown
 * as an always-visible action. Any exception raised while reading theme values or resources is
 * caught and logged as a warning, so it does not break menu creation.
 */
package tv.belsario.ui.presentations.views;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;

import tv.belsario.R;
import tv.belsario.sdkutils.ViewUtils;
import tv.belsario.utils.Logger;

public class DismissMenuHelper {

    @SuppressWarnings("unused")
    public static void addDismissMenuItem(Activity activity, Menu menu) {
        try {
            boolean showDismissButton = ViewUtils.resolveThemeBoolean(activity, R.attr.vzb_actionBarShowDismissXButton);

            int menuItemColor = ViewUtils.resolveThemeColor(activity, R.attr.vzb_actionBarMenuItemColor);
            int secondaryColor = ViewUtils.resolveThemeColor(activity, R.attr.vzb_secondaryColor);

            StateListDrawable stateListDrawable = new StateListDrawable();
            //set the dismiss icon for pressed state
            Drawable dismissIconPressed = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss).mutate();
            dismissIconPressed.setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            stateListDrawable.addState(new int[] {android.R.attr.state_pressed}, dismissIconPressed);
            //set the dismiss icon for default state
            Drawable dismissIcon = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss).mutate();
            dismissIcon.setColorFilter(menuItemColor, PorterDuff.Mode.SRC_ATOP);
            // An empty state set matches every state, so it must be added after the pressed entry;
            // StateListDrawable uses the first entry that matches.
            stateListDrawable.addState(new int[] {}, dismissIcon);

            if (showDismissButton) {
                String dismissStr = (activity != null) ? activity.getResources().getString(R.string.vzb_accessibility_dismiss) : "";
                // The item gets id menu_item_dismiss, group 0 and order 0, with the accessibility
                // string as its title.
                MenuItem menuItem = menu.add(0, R.id.menu_item_dismiss, 0, dismissStr);

                menuItem
                        .setIcon(stateListDrawable)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception ignored) {
            Logger.w("Belsario", "ActionBar menu resource id not found");
        }
    }

}
