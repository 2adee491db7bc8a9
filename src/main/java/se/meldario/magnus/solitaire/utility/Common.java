/*
 * The application class plus shared static helpers: it resolves a card's face drawable from a
 * resource name built from its color and value. It loads the card back once into a static cache
 * that onCreate clears, and prepares dialog builders whose only button is an OK that dismisses
 * them.
 */
package se.meldario.magnus.solitaire.utility;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import java.util.Locale;

import se.meldario.magnus.solitaire.R;
import se.meldario.magnus.solitaire.value.Color;

public class Common extends Application {

    private static final String DRAWABLE_TYPE = "drawable";
    private static final String NAME_DELIMITER = "_";
    private static final String NUMBER_PATTERN = "%02d";

    /**
     * Static, so one back drawable is shared by every card view in the process after the first
     * lookup.
     */
    private static Drawable BACK_SIDE_DRAWABLE;

    // (Override)
    @Override
    public void onCreate() {
        super.onCreate();
        Common.BACK_SIDE_DRAWABLE = null;
    }

    public static Drawable getFrontSideDrawable(Context context, Color color, int value) throws IllegalArgumentException {
        Resources resources = context.getResources();
        // The name is the lowercased color, "_", and the value padded to two digits, so value 7
        // ends in "_07". Locale.ROOT keeps the digits ASCII on any device locale.
        int drawableId = resources.getIdentifier(color.toString().toLowerCase() + Common.NAME_DELIMITER + String.format(Locale.ROOT, Common.NUMBER_PATTERN, value), Common.DRAWABLE_TYPE, context.getPackageName());
        // getIdentifier returns 0 when no such drawable exists, which leads to the exception
        // below.
        if (drawableId > 0) {
            return resources.getDrawable(drawableId, null);
        }

        throw new IllegalArgumentException(resources.getString(R.string.on_drawable_name_derivation_error_message, color.toString(), value));
    }

    public static Drawable getBackSideDrawable(Context context) {
        if (Common.BACK_SIDE_DRAWABLE == null) {
            Common.BACK_SIDE_DRAWABLE = context.getResources().getDrawable(R.drawable.red_back, null);
        }

        return Common.BACK_SIDE_DRAWABLE;
    }

   /**
    * Returned unbuilt so callers can add more before showing it; with setCancelable(false), only
    * the OK button closes it, not back or an outside tap.
    */
   public static AlertDialog.Builder createDialog(Context context, String title, String message, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder
                .setTitle(title)
                .setMessage(message)
                .setIcon(icon)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder;
    }

    /**
     * Same as the message variant, but shows a caller-supplied view in place of a message.
     */
    public static AlertDialog.Builder createDialog(Context context, View view, String title, int icon) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder
                .setView(view)
                .setTitle(title)
                .setIcon(icon)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        return builder;
    }
}
