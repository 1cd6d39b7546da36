package com.jaldevan.balthazar.android.ui.core.views.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.jaldevan.balthazar.android.R;
import com.jaldevan.balthazar.android.utils.AppThemeManager;
import com.jaldevan.balthazar.android.utils.FlavorUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Horizontal bar of tab views. Each child's tag records its state: exactly one child is tagged
 * active after setTabs with a non-null first tab, the rest inactive. Selection lookups rely on
 * these tags.
 */
public class BottomBar extends LinearLayout {

    /* -------------------------------------------
     * LAYOUT CONSTANTS
     * ------------------------------------------- */

    /**
     * Display mode : show icon and tab label.
     */
    public final static int ICON_AND_TEXT_DISPLAY_MODE = 0;
    /**
     * Display mode : show icons only.
     */
    public final static int ICON_ONLY_DISPLAY_MODE = 1;
    /**
     * Display mode : show icon if specified, otherwise fallback to tab label.
     */
    public final static int ICON_WITH_TEXT_FALLBACK_DISPLAY_MODE = 2;

    /**
     * Model indicating displaying BottomBar items mode.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface BottomBarDisplayMode {}



    /* -------------------------------------------
     * VIEW TAGS
     * ------------------------------------------- */

    private final static String TAG_BOTTOM_BAR_VIEW_ACTIVE = "BOTTOM_BAR_VIEW_ACTIVE";
    /**
     * The two tag strings must stay distinct, since findViewWithTag and equals compare against
     * them to tell active from inactive children.
     */
    private final static String TAG_BOTTOM_BAR_VIEW_INACTIVE = "TAG_BOTTOM_BAR_VIEW_INACTIVE";



    /* -------------------------------------------
     * CLASS LEVEL VARIABLES
     * ------------------------------------------- */

    private int activeColor;
    private int inactiveColor;
    /**
     * Read only when tab views are created, so setDisplayMode must be called before setTabs to
     * take effect. Defaults to 0, icon and text.
     */
    private int displayMode;

    private OnTabClickListener onTabClickListener;



    /* -------------------------------------------
     * CONSTRUCTORS / VIEW INITIALIZATION
     * ------------------------------------------- */

    public BottomBar(Context context) {
        this(context, null);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Shared by the three- and four-argument constructors; the shorter ones chain into the
     * three-argument one, so this runs once per instance.
     */
    private void initView(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.bottom_bar_min_height));

        // Colors are captured at construction; later theme changes only apply through
        // setActiveColor or setInactiveColor.
        activeColor = AppThemeManager.INSTANCE.getMainColor();
        inactiveColor = ContextCompat.getColor(getContext(), R.color.colorBottomBarInactiveItem);
    }



    /* -------------------------------------------
     * PUBLIC METHODS
     * ------------------------------------------- */

    /**
     * Set tabs of the BottomBar.
     */
    public void setTabs(BottomBarTab... tabs) {

        // Remove current tabs
        clearTabs();

        // A null array only clears the bar; null entries are skipped, so child indexes can differ
        // from array indexes.
        if (tabs != null) {

            // Loop over tabs and create corresponding view
            for (int index = 0; index < tabs.length; index++) {
                BottomBarTab tab = tabs[index];
                if (tab != null) {
                    // Views are created from the current displayMode, so changing the mode later
                    // does not restyle existing tabs.
                    View tabView = createTabView(tab.getIcon(getContext()), tab.getTitle(getContext()));
                    addView(tabView);
                    tabView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleClick(v);
                        }
                    });

                    // Select first tab and unselect others
                    if (index == 0) {
                        // Only the array's index 0 is selected, so if tabs[0] is null no child
                        // gets the active tag and getSelectedTabIndex returns -1.
                        selectTab(tabView, false);
                        // Fires onTabSelected(0) to the listener during setTabs, so a listener set
                        // beforehand is notified of the initial selection.
                        notifyTabSelection(0, false);
                    } else {
                        unselectTab(tabView, false);
                    }
                }
            }
        }
    }

    /**
     * Simulate clicking the tab located at the specified position.
     * @param position The position of the tab to click on, must be >= 0 and < tab count.
     */
    public void selectTabAtPosition(int position) {
        // Out-of-range positions are ignored without notifying the listener.
        if (position >= 0 && position < getChildCount()) {
            // Goes through the click path, so the listener is notified and the badge on that tab
            // is hidden.
            handleClick(getChildAt(position));
        }
    }

    /**
     * Get the position of the current selected tab.
     */
    public int getSelectedTabIndex() {
        View selectedTabView = findViewWithTag(TAG_BOTTOM_BAR_VIEW_ACTIVE);
        if (selectedTabView != null) {
            return indexOfChild(selectedTabView);
        } else {
            // -1 means no child carries the active tag, e.g. after an empty or null setTabs.
            return -1;
        }
    }

    /**
     * Set the color of a tab icon and title when it's selected.
     */
    public void setActiveColor(@ColorInt int activeColor) {
        this.activeColor = activeColor;
        View activeView = findViewWithTag(TAG_BOTTOM_BAR_VIEW_ACTIVE);
        if (activeView != null) {
            // Reapplies styling to the active tab only; inactive tabs keep their colors.
            selectTab(activeView, false);
        }
    }

    /**
     * Set the color of a tab icon and title when it's not selected.
     */
    public void setInactiveColor(@ColorInt int inactiveColor) {
        this.inactiveColor = inactiveColor;
        int childCount = getChildCount();
        for (int i=0 ; i<childCount ; i++) {
            View childView = getChildAt(i);
            // Children are matched by tag, so a view tagged active is left untouched here.
            if (TAG_BOTTOM_BAR_VIEW_INACTIVE.equals(childView.getTag())) {
                unselectTab(childView, false);
            }
        }
    }

    /**
     * Toggle the badge for the tab with the specified title.
     */
    public void toggleBadgeForTab(String tabTitle, boolean show) {

        // Get children count
        int tabsCount = getChildCount();

        // Loop over children.
        for (int i=0 ; i<tabsCount ; i++) {
            View child = getChildAt(i);
            // Assumes every child was inflated from view_bottom_bar_item and has a title view.
            TextView titleView = (TextView) child.findViewById(R.id.view_bottom_bar_item_title);

            // We found the tab view thanks to its title label.
            if (tabTitle != null && titleView.getText() != null && tabTitle.equalsIgnoreCase((String) titleView.getText())) {

                // Get badge view and toggle its visibility.
                View badgeView = child.findViewById(R.id.view_bottom_bar_badge);
                if (badgeView != null) {

                    if (show) {
                        badgeView.setVisibility(View.VISIBLE);
                    } else {
                        badgeView.setVisibility(View.GONE);
                    }

                    // Break loop.
                    break;
                }
            }
        }
    }

    /**
     * Set the display mode of the BottomBar items.
     */
    public void setDisplayMode(@BottomBarDisplayMode int displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Add listener on tab click events.
     */
    public void setOnTabClickListener(OnTabClickListener onTabClickListener) {
        this.onTabClickListener = onTabClickListener;
    }



    /* -------------------------------------------
     * PRIVATE METHODS
     * ------------------------------------------- */

    /**
     * Clear the BottomBar of current tabs.
     */
    private void clearTabs() {
        removeAllViews();
    }

    /**
     * Create a tab view with the layout {@link R.layout#view_bottom_bar_item}
     */
    private View createTabView(Drawable imageDrawable, String tabTitle) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with this as parent only for layout params; attachment is left to setTabs via
        // addView.
        View container = inflater.inflate(R.layout.view_bottom_bar_item, this, false);

        ImageView imageView = (ImageView) container.findViewById(R.id.view_bottom_bar_item_icon);
        TextView titleView = (TextView) container.findViewById(R.id.view_bottom_bar_item_title);
        View badgeView = container.findViewById(R.id.view_bottom_bar_badge);

        // Set image and title, depending on the current display mode
        imageView.setImageDrawable(imageDrawable);
        titleView.setText(tabTitle);

        switch (displayMode) {
            case ICON_AND_TEXT_DISPLAY_MODE:
                imageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                break;
            case ICON_ONLY_DISPLAY_MODE:
                imageView.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                break;
            case ICON_WITH_TEXT_FALLBACK_DISPLAY_MODE:
                // Fallback mode shows exactly one of icon or title, decided by whether a drawable
                // was resolved.
                imageView.setVisibility(imageDrawable != null ? View.VISIBLE : View.GONE);
                titleView.setVisibility(imageDrawable != null ? View.GONE : View.VISIBLE);
                break;
            // Unknown mode values leave the inflated layout's own visibility.
            default:
                break;
        }

        return container;
    }

    /**
     * Select a tab view (change its appearance).
     */
    private void selectTab(View tabView, boolean animate) {
        tabView.setTag(TAG_BOTTOM_BAR_VIEW_ACTIVE);
        ImageView tabImageView = (ImageView) tabView.findViewById(R.id.view_bottom_bar_item_icon);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.view_bottom_bar_item_title);

        // Outside the cahier flavor the icon is tinted; in that flavor the icon keeps its own
        // colors and the tab gets a background, plus elevation from API 21 up. The title is tinted
        // in both cases.
        if (!FlavorUtils.isAppCahier()) {
            tabImageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        } else {
            // The unselected branch resets the background to transparent, but not the elevation.
            tabView.setBackgroundResource(R.drawable.bottombar_selection);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tabView.setElevation(15);
            }
        }

        tabTitle.setTextColor(activeColor);
    }

    /**
     * Unselect a tab view (change its appearance).
     */
    private void unselectTab(View tabView, boolean animate) {
        tabView.setTag(TAG_BOTTOM_BAR_VIEW_INACTIVE);
        ImageView tabImageView = (ImageView) tabView.findViewById(R.id.view_bottom_bar_item_icon);
        TextView tabTitle = (TextView) tabView.findViewById(R.id.view_bottom_bar_item_title);

        if (!FlavorUtils.isAppCahier()) {
            tabImageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        } else {
            tabView.setBackgroundColor(Color.TRANSPARENT);
        }

        tabTitle.setTextColor(inactiveColor);
    }

    /**
     * Handle click event on a tab view.
     */
    private void handleClick(View view) {
        // Stays true when the tab was already active, so the listener gets onTabReSelected instead
        // of onTabSelected.
        boolean previousStateActive = true;

        // If clicked view was inactive.
        if (view.getTag().equals(TAG_BOTTOM_BAR_VIEW_INACTIVE)) {
            previousStateActive = false;
            // Assumes an active tab exists; with none, unselectTab would receive null.
            unselectTab(findViewWithTag(TAG_BOTTOM_BAR_VIEW_ACTIVE), true);
            selectTab(view, true);
        }

        int position = indexOfChild(view);
        // Notified after the tags and styles change, so getSelectedTabIndex already returns the
        // new position inside the callback.
        notifyTabSelection(position, previousStateActive);

        // A badge is cleared by any click on its tab, including a reselect.
        View badgeView = view.findViewById(R.id.view_bottom_bar_badge);
        if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Notify that a tab has been selected.
     */
    private void notifyTabSelection(int position, boolean previousStateActive) {
        if (onTabClickListener != null) {
            if (previousStateActive) {
                onTabClickListener.onTabReSelected(position);
            } else {
                onTabClickListener.onTabSelected(position);
            }
        }
    }
}
