/*
 * Shows an error dialog built from the custom_dialog layout, whose two buttons either close the
 * given activity or recreate it to try again.
 */
package com.cyletor.wallpaperapp.Utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.cyletor.wallpaperapp.R;

public class CustomDialogClass {
    public void showDialog(Context context, Activity activity){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        final View view = inflater.inflate(R.layout.custom_dialog,null);
        builder.setView(view);
        Button exit = view.findViewById(R.id.exit);
        Button retry = view.findViewById(R.id.retry);
        final AlertDialog dialog = builder.create();
        exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        retry.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // recreate runs the activity through its lifecycle again, so its loading code
                // reruns.
                activity.recreate();
            }
        });
        // Back presses and outside taps cannot dismiss it, so the user must choose Exit or Retry.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
