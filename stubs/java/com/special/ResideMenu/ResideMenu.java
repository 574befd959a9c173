// Stand-in for the app's customised ResideMenu (the library can't be had here): a FrameLayout that takes
// over the activity's content; opening shows the left menu (info header, items, 退出登录, 退出) beside the
// shrunken content, and a touch on that content closes it. No swiping and no animation.
package com.special.ResideMenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /** How far right the shrunken content starts, as a share of the width. */
    private static final float CONTENT_SHIFT = 0.6f;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    public final TextView tvCancel;
    public final TextView tvQuil;

    private final LinearLayout leftMenu;
    private final LinearLayout infoHolder;
    private final LinearLayout itemHolder;
    private final FrameLayout contentHolder;
    private OnMenuListener menuListener;
    private float scaleValue = 0.5f;
    private boolean opened;
    private boolean swallowingGesture;

    public ResideMenu(Activity activity) {
        super(activity);
        leftMenu = new LinearLayout(activity);
        leftMenu.setOrientation(LinearLayout.VERTICAL);
        leftMenu.setGravity(Gravity.CENTER_VERTICAL);
        leftMenu.setPadding(dp(20), dp(30), dp(20), dp(30));
        leftMenu.setVisibility(GONE);
        infoHolder = new LinearLayout(activity);
        infoHolder.setOrientation(LinearLayout.VERTICAL);
        itemHolder = new LinearLayout(activity);
        itemHolder.setOrientation(LinearLayout.VERTICAL);
        tvCancel = menuText(activity, "退出登录");
        tvQuil = menuText(activity, "退出");
        leftMenu.addView(infoHolder);
        leftMenu.addView(itemHolder);
        leftMenu.addView(tvCancel);
        leftMenu.addView(tvQuil);
        addView(leftMenu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                Gravity.LEFT));
        contentHolder = new FrameLayout(activity);
        addView(contentHolder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private TextView menuText(Activity activity, String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(18);
        view.setPadding(dp(12), dp(12), dp(12), dp(12));
        view.setClickable(true);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /** The picture behind the menu. */
    public void setBackground(int resId) {
        setBackgroundResource(resId);
    }

    /** Moves the activity's content (the window's root view) into the menu and the menu into the window. */
    public void attachToActivity(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View root = decor.getChildAt(0);
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).findViewById(android.R.id.content) != null) {
                root = decor.getChildAt(i);
                break;
            }
        }
        decor.removeView(root);
        contentHolder.addView(root, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decor.addView(this, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /** The size of the content while the menu is open (1 = full size). */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    /** Turns off swiping in a direction; this stand-in opens menus only by openMenu, so nothing changes. */
    public void setDirectionDisable(int direction) {
    }

    /** Adds a row to the left menu; there is no right menu in this stand-in, so other rows are left out. */
    public void addMenuItem(ResideMenuItem item, int direction) {
        if (direction == DIRECTION_LEFT) {
            itemHolder.addView(item);
        }
    }

    /** Sets the header at the top of the left menu. */
    public void addMenuInfo(ResideMenuInfo info) {
        infoHolder.removeAllViews();
        infoHolder.addView(info);
    }

    public void openMenu(int direction) {
        // Opening to the right does nothing here, because there is no right menu, while the
        // library slides its right menu in.
        if (direction != DIRECTION_LEFT) {
            return;
        }
        opened = true;
        leftMenu.setVisibility(VISIBLE);
        contentHolder.setPivotX(0);
        contentHolder.setPivotY(getHeight() / 2f);
        contentHolder.setScaleX(scaleValue);
        contentHolder.setScaleY(scaleValue);
        contentHolder.setTranslationX(getWidth() * CONTENT_SHIFT);
        if (menuListener != null) {
            menuListener.openMenu();
        }
    }

    public void closeMenu() {
        opened = false;
        leftMenu.setVisibility(GONE);
        contentHolder.setScaleX(1f);
        contentHolder.setScaleY(1f);
        contentHolder.setTranslationX(0);
        if (menuListener != null) {
            menuListener.closeMenu();
        }
    }

    /**
     * Closed: every touch goes on to the screen's own views. Open: a touch on the shrunken content
     * closes the menu (that whole gesture goes no further); touches on the menu reach its rows.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            swallowingGesture = opened && isOnContent(ev);
            if (swallowingGesture) {
                closeMenu();
                return true;
            }
        } else if (swallowingGesture) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                swallowingGesture = false;
            }
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isOnContent(MotionEvent ev) {
        Rect bounds = new Rect();
        contentHolder.getHitRect(bounds);
        return bounds.contains((int) ev.getX(), (int) ev.getY());
    }
}
