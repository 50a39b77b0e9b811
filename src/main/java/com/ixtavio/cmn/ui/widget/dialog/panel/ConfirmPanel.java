/*
 * Builds in code a white, vertically stacked panel: a centred black message above a row holding
 * the negative button, then the positive one. Both buttons start hidden and appear once given
 * text. Each button's click handler reads the current clickListener at click time, so the listener
 * can be set or replaced after construction.
 */
package com.ixtavio.cmn.ui.widget.dialog.panel;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtavio.cmn.ui.widget.dialog.listener.DialogClickListener;
import com.ixtavio.cmn.widget.click.PositionClickListener;

/**
 * A message over two buttons. The positive button has the id android.R.id.button1, the negative
 * one android.R.id.button2; a button with no text is hidden.
 */
public class ConfirmPanel {

    private final LinearLayout root;
    private final TextView message;
    private final Button negative;
    private final Button positive;
    /**
     * Null until setClickListener is called; clicks before then are ignored.
     */
    private DialogClickListener clickListener;

    /**
     * @param marginRatio the panel's side padding as a share of the screen width
     */
    public ConfirmPanel(Context context, float marginRatio) {
        root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        // The side padding is screen width times marginRatio, truncated, and the top and bottom
        // padding is half that. For example, 1080px and 0.05 give 54px at the sides and 27px at
        // top and bottom.
        int pad = (int) (context.getResources().getDisplayMetrics().widthPixels * marginRatio);
        root.setPadding(pad, pad / 2, pad, pad / 2);
        message = new TextView(context);
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        root.addView(message);
        LinearLayout buttons = new LinearLayout(context);
        // The negative button is added to the row first, so it comes before the positive one.
        negative = button(context, android.R.id.button2, false);
        positive = button(context, android.R.id.button1, true);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(buttons);
    }

    private Button button(Context context, int id, final boolean isPositive) {
        Button b = new Button(context);
        b.setId(id);
        // GONE rather than INVISIBLE, so a hidden button takes no room in the row.
        b.setVisibility(View.GONE);
        b.setOnClickListener(new PositionClickListener() {
            @Override
            public void onViewClicked(View view, int[] location) {
                if (clickListener == null) {
                    return;
                }
                if (isPositive) {
                    clickListener.onPositiveClick(view, location);
                } else {
                    clickListener.onNegativeClick(view, location);
                }
            }
        });
        return b;
    }

    public View getView() {
        return root;
    }

    public void setMessage(CharSequence text) {
        message.setText(text);
    }

    public void setNegativeText(String text) {
        setText(negative, text);
    }

    public void setPositiveText(String text) {
        setText(positive, text);
    }

    private static void setText(Button b, String text) {
        b.setText(text);
        // Null or empty text hides the button. For example, PromptDialog called with second ==
        // null shows only the positive button.
        b.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setClickListener(DialogClickListener listener) {
        clickListener = listener;
    }
}
