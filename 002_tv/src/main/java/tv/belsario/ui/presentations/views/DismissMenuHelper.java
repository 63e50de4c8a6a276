/*
 * Adds an always-shown dismiss action with id menu_item_dismiss to an options menu when the theme
 * attribute vzb_actionBarShowDismissXButton is true. Its icon is tinted from theme colours, one
 * tint for pressed and one for the default state.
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

    public static void addDismissMenuItem(final Activity activity, final Menu menu) {
        try {
            boolean showDismissButton = ViewUtils.resolveThemeBoolean(activity, R.attr.vzb_actionBarShowDismissXButton);
            int menuItemColor = ViewUtils.resolveThemeColor(activity, R.attr.vzb_actionBarMenuItemColor);
            int secondaryColor = ViewUtils.resolveThemeColor(activity, R.attr.vzb_secondaryColor);

            StateListDrawable icon = new StateListDrawable();

            // Each state gets its own drawable instance, and mutate keeps the colour filter from
            // reaching other users of the same resource.
            Drawable pressed = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            pressed.mutate().setColorFilter(secondaryColor, PorterDuff.Mode.SRC_ATOP);
            icon.addState(new int[]{android.R.attr.state_pressed}, pressed);

            Drawable notPressed = ContextCompat.getDrawable(activity, R.drawable.vzb_ic_action_dismiss);
            notPressed.mutate().setColorFilter(menuItemColor, PorterDuff.Mode.SRC_ATOP);
            // The empty state set matches every state, so it must come after the pressed entry,
            // since StateListDrawable uses the first match.
            icon.addState(new int[]{}, notPressed);

            if (showDismissButton) {
                String dismiss = "";
                if (null != activity) {
                    dismiss = activity.getResources().getString(R.string.vzb_accessibility_dismiss);
                }

                menu.add(0, R.id.menu_item_dismiss, 0, dismiss)
                        .setIcon(icon)
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        } catch (Exception e) {
            // Any exception in the block is only logged as a warning, and the menu is left without
            // the item.
            Logger.w("Belsario", "ActionBar menu resource id not found");
        }
    }

}
