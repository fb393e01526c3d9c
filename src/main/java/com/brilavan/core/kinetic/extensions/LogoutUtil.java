/*
 * Runs a two-step logout through dialogs: logout asks first, and its positive button opens
 * confirmLogout, whose positive button wipes the app's data, finishes the activity and ends the
 * process. The second dialog shows the contact email from the Agreement singleton as highlighted
 * HTML and is sized to a quarter of the screen height. dpToPx is a standalone conversion helper.
 */
package com.brilavan.core.kinetic.extensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.brilavan.core.common.utils.DataCleanManager;
import com.brilavan.core.kinetic.R;

public class LogoutUtil {
    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5
        // + 0.5 = 28.0, so 28 px.
        return (int) (dp * density + 0.5f);
    }

    public static void logout(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(activity.getResources().getString(R.string.txt_logout_title1));
        builder.setMessage(activity.getResources().getString(R.string.txt_logout_content1));
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button only moves on to the second confirmation; no data is touched
                // yet.
                confirmLogout(activity);
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    public static void confirmLogout(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
        builder.setTitle(activity.getResources().getString(R.string.txt_logout_title2));
        String format = activity.getResources().getString(R.string.txt_logout_content2);
        // The email is substituted into the resource's format placeholder inside a font tag, and
        // Html.fromHtml turns that tag into colored text.
        String contentText = String.format(format, "<font color='#3db8f1'>" + Agreement.getInstance().getEmail() + "</font>");
        CharSequence content = Html.fromHtml(contentText);
        builder.setMessage(content);
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for the layout call after show, e.g. a 1920 px tall display gives a 480 px dialog.
        int height = dm.heightPixels;
        builder.setPositiveButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Data is cleared before finish and System.exit(0), and exit ends the process, so
                // nothing placed after it in this handler would run.
                DataCleanManager.cleanApplicationData(activity.getApplicationContext());
                activity.finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Called after show() so the size applies to the window the dialog has created; the width
        // fills the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height / 4);
    }
}
