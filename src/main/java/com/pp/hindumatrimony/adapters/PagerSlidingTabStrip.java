/*
 * Draws a horizontally scrolling tab row bound to a ViewPager. setViewPager builds one TextView
 * tab per adapter page and links both directions: a tab click sets the pager's current item, and
 * the pager's page-selected callback calls selectTab. selectTab marks the matching tab selected,
 * scrolls it toward the centre and requests a redraw, after which onDraw paints the underline
 * beneath the tab at the pager's current item.
 */
package com.pp.hindumatrimony.adapters;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.pp.hindumatrimony.R;

/**
 * A row of tabs, one per page of a ViewPager and titled by its adapter. A tap selects the page;
 * the current tab is selected and underlined in the indicator colour.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout tabsContainer;
    private ViewPager pager;
    private Paint indicatorPaint = new Paint();
    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this the indicator would never be painted.
        setWillNotDraw(false);
        if (getBackground() == null)
            setBackgroundColor(ContextCompat.getColor(context, R.color.tab_strip_background));
        // Three density-independent pixels, so 6 px at density 2.
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(ContextCompat.getColor(context, R.color.tab_text));
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Clearing first lets a later call rebuild the tabs for a new pager or adapter instead of
        // appending to the old ones.
        tabsContainer.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        // The pager must already have its adapter set, since the tab count and titles are read
        // from it here.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(pager.getAdapter().getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setTextColor(ContextCompat.getColor(getContext(), R.color.tab_text));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagerSlidingTabStrip.this.pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        selectTab(pager.getCurrentItem());
    }

    public void setIndicatorColor(int indicatorColor) {
        indicatorPaint.setColor(indicatorColor);
        invalidate();
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++)
            tabsContainer.getChildAt(i).setSelected(i == position);
        final View tab = tabsContainer.getChildAt(position);
        if (tab != null)
            post(new Runnable() {
                @Override
                public void run() {
                    // Centres the tab: a tab at left 400 and 100 wide in a 300-wide strip gives
                    // 400 - 100 = 300; smoothScrollTo clamps targets outside the scroll range.
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pager == null)
            return;
        // The underline follows the pager's current item rather than the position passed to
        // selectTab, spanning that tab's width along the bottom edge.
        View tab = tabsContainer.getChildAt(pager.getCurrentItem());
        if (tab != null)
            canvas.drawRect(tab.getLeft(), getHeight() - indicatorHeight, tab.getRight(), getHeight(), indicatorPaint);
    }
}
