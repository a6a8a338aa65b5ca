/*
 * A single shared popup menu for the floating ball. setMenuView inflates a layout by name, wires
 * its icon view and five item views by id, and sizes the window. Clicks go to whichever icon and
 * item callbacks are set at the moment of the click, so callbacks can be added or removed before
 * or after the view is built. The fluent setters return the same window so calls can be chained.
 */
package com.telnero.sdk.view.floatview.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cc.belvoza.framework.util.ResourcesUtil;

/**
 * 悬浮球菜单：图标点击回调 OnClick，菜单项点击回调 OnItemClick(位置)
 */
public class MenuViewPopupWindow extends PopupWindow {

    public interface SDKIconOnClick {
        void OnClick();
    }

    public interface SDKMenuItemClick {
        void OnItemClick(int position);
    }

    /**
     * Menu item ids in the order of FloatView's positions: account, website, customer service,
     * hide, gift.
     */
    private static final String[] MENU_ITEMS = {"menu_account", "menu_website", "menu_kefu", "menu_hide", "menu_gift"};

    private static MenuViewPopupWindow instance;

    private final Context mContext;
    private SDKIconOnClick mIconOnClick;
    private SDKMenuItemClick mMenuItemClick;

    private MenuViewPopupWindow(Context context) {
        super(context);
        mContext = context;
        setOutsideTouchable(true);
    }

    /**
     * The context of the first call is kept; later calls return that same window whatever context
     * they pass.
     */
    public static MenuViewPopupWindow getInstance(Context context) {
        if (instance == null) {
            instance = new MenuViewPopupWindow(context);
        }
        return instance;
    }

    public MenuViewPopupWindow setMenuView(String layoutName) {
        View menuView = LayoutInflater.from(mContext).inflate(ResourcesUtil.getLayoutId(mContext, layoutName), null);
        // Each id must exist in the layout; otherwise findViewById returns null and setting the
        // listener throws.
        menuView.findViewById(ResourcesUtil.getViewID(mContext, "iv_menu_icon")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIconOnClick != null) {
                    mIconOnClick.OnClick();
                }
            }
        });
        // The position is the index in MENU_ITEMS, so 0 is the account item and 4 the gift item;
        // the final copy lets each listener keep its own index.
        for (int i = 0; i < MENU_ITEMS.length; i++) {
            final int position = i;
            menuView.findViewById(ResourcesUtil.getViewID(mContext, MENU_ITEMS[i])).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mMenuItemClick != null) {
                        mMenuItemClick.OnItemClick(position);
                    }
                }
            });
        }
        setContentView(menuView);
        // FloatView right-aligns the menu with getWidth(), so the width is the measured one.
        menuView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Measuring with no constraints gives the layout's natural width, which becomes the window
        // width; the height wraps the content.
        setWidth(menuView.getMeasuredWidth());
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /**
     * An empty name keeps the default animation.
     */
    public MenuViewPopupWindow setViewAnimationStyle(String styleName) {
        if (!TextUtils.isEmpty(styleName)) {
            setAnimationStyle(ResourcesUtil.getStyleId(mContext, styleName));
        }
        return this;
    }

    public MenuViewPopupWindow addSDKIconOnClick(SDKIconOnClick iconOnClick) {
        mIconOnClick = iconOnClick;
        return this;
    }

    public MenuViewPopupWindow addSDKMenuItemClick(SDKMenuItemClick menuItemClick) {
        mMenuItemClick = menuItemClick;
        return this;
    }

    public MenuViewPopupWindow removeSDKIconOnClick() {
        mIconOnClick = null;
        return this;
    }

    public MenuViewPopupWindow removeSDKMenuItemClick() {
        mMenuItemClick = null;
        return this;
    }

    /**
     * Dismisses only while shown, so calling it on a hidden menu does nothing.
     */
    public void Dismiss() {
        if (isShowing()) {
            dismiss();
        }
    }
}
