/*
 * Stand-in for the LovelyDialog library, which no registry here serves: only the calls that
 * ScratchIt makes. show() opens a real dialog with the icon on a band of the top colour, the
 * title, the message and one button that closes it and runs the listener.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Only a positive button exists here; the library's negative and neutral buttons and its other
 * setters are absent.
 */
public class LovelyStandardDialog {
    private final Context context;
    private int icon;
    private boolean cancelable = true;
    private String title;
    private String message;
    private int topColor;
    private int buttonsColor;
    private String positiveText;
    private View.OnClickListener positiveListener;

    public LovelyStandardDialog(Context context) {
        this.context = context;
    }

    public LovelyStandardDialog setIcon(int icon) {
        this.icon = icon;
        return this;
    }

    public LovelyStandardDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public LovelyStandardDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public LovelyStandardDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        this.topColor = context.getResources().getColor(colorRes);
        return this;
    }

    public LovelyStandardDialog setButtonsColor(int color) {
        this.buttonsColor = color;
        return this;
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public Dialog show() {
        final Dialog dialog = new Dialog(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView iconView = new ImageView(context);
        iconView.setImageResource(icon);
        iconView.setBackgroundColor(topColor);
        iconView.setPadding(padding, padding, padding, padding);
        root.addView(iconView);
        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(padding, padding, padding, padding);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextSize(20);
        body.addView(titleView);
        TextView messageView = new TextView(context);
        messageView.setText(message);
        body.addView(messageView);
        Button button = new Button(context);
        button.setText(positiveText);
        button.setTextColor(buttonsColor);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
            }
        });
        body.addView(button);
        root.addView(body);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
