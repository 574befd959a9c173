// Stand-in for the app's customised ResideMenuInfo (the library can't be had here): the menu's header,
// the account's picture, name and number, and two more lines when given; it takes click listeners.
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuInfo extends LinearLayout {

    public ResideMenuInfo(Context context, int icon, String name, String no, String third, String fourth) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = dp(12);
        setPadding(pad, pad, pad, pad);
        setClickable(true);
        ImageView image = new ImageView(context);
        image.setImageResource(icon);
        addView(image, new LayoutParams(dp(60), dp(60)));
        LinearLayout lines = new LinearLayout(context);
        lines.setOrientation(VERTICAL);
        lines.setPadding(dp(10), 0, 0, 0);
        addLine(lines, name, 20);
        addLine(lines, no, 14);
        addLine(lines, third, 14);
        addLine(lines, fourth, 14);
        addView(lines);
    }

    private void addLine(LinearLayout lines, String text, int size) {
        if (text == null || text.length() == 0) {
            return;
        }
        TextView line = new TextView(getContext());
        line.setText(text);
        line.setTextColor(Color.WHITE);
        line.setTextSize(size);
        lines.addView(line);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
