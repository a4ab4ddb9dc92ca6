/*
 * Implements a four-tab strip bound to a ViewPager, with a white bar drawn under the active tab.
 * Clicking a tab moves the pager through selectTab. The pager's onPageScrolled callbacks drive
 * setScrollPosition and updateIndicatorPosition, which compute the bar's span and redraw it
 * through setIndicatorPosition and draw. Scroll state changes recolour the tab labels from
 * mSelectedPosition, which both clicks and scroll callbacks update. setupWithViewPager must be
 * called before any tab is clicked.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.call.record.R;
import com.drabeto.callrecorder.utils.CommonUtils;

public class RecorderTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener{

    private final String TAG = getClass().getSimpleName();
    
    private ViewPager mViewPager;
    
    private TextView[] mTextView;
    
    private Paint mPaint;
    
    /**
     * A value of -1 means no tab is selected yet, and updateTabTextStyle then highlights none.
     */
    private int mSelectedPosition = -1;
    private float mSelectionOffset;
    /**
     * The -1 bounds keep draw from painting anything until the first scroll callback computes a
     * span.
     */
    private int mIndicatorLeft = -1;
    private int mIndicatorRight = -1;
    /**
     * Bar thickness in pixels, converted from 2dp in init.
     */
    private int mIndicatorHeight;

    private int mScrollState;
    /**
     * Holds the state before the latest change, so onPageScrolled can tell settling that follows a
     * drag from other settling.
     */
    private int mPreviousScrollState;

    public RecorderTabLayout(Context context) { 
        super(context); 
        init(context);
    } 
    public RecorderTabLayout(Context context, AttributeSet attrs) { 
        super(context, attrs); 
        init(context);
    } 
    public RecorderTabLayout(Context context, AttributeSet attrs, int defStyleAttr) { 
        super(context, attrs, defStyleAttr); 
        init(context);
    }

    /**
     * 初始化工作
     */
    private void init(Context context) {
        // Without this, a LinearLayout with no background may skip its own draw pass, and the
        // overridden draw would never paint the bar.
        setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(0xffffffff);
        mIndicatorHeight = CommonUtils.dpToPx(context, 2.0f);
        // Inflates the tabs into this layout. updateIndicatorPosition reads the first four
        // children as tab containers whose first child is the title.
        LayoutInflater.from(context).inflate(R.layout.layout_recorder_tab, this);
        
        View tab1 = findViewById(R.id.layout_tab1);
        View tab2 = findViewById(R.id.layout_tab2);
        View tab3 = findViewById(R.id.layout_tab3);
        View tab4 = findViewById(R.id.layout_tab4);
        mTextView = new TextView[4];
        mTextView[0] = (TextView) findViewById(R.id.text_tab1);
        mTextView[1] = (TextView) findViewById(R.id.text_tab2);
        mTextView[2] = (TextView) findViewById(R.id.text_tab3);
        mTextView[3] = (TextView) findViewById(R.id.text_tab4);
        
        tab1.setOnClickListener(this);
        tab2.setOnClickListener(this);
        tab3.setOnClickListener(this);
        tab4.setOnClickListener(this);
        
        // Each tag holds the tab's page index, which onClick unboxes as an Integer.
        tab1.setTag(0);
        tab2.setTag(1);
        tab3.setTag(2);
        tab4.setTag(3);

        // 初始化
        mTextView[0].setTextColor(0xffffffff);
        // Tab 0 starts bright and the others dimmed with 0x7a alpha. updateTabTextStyle later
        // applies the same two colours.
        mTextView[1].setTextColor(0x7affffff);
        mTextView[2].setTextColor(0x7affffff);
        mTextView[3].setTextColor(0x7affffff);

    }

    /**
     * Must be called before any tab click, because selectTab uses mViewPager.
     */
    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        this.mViewPager = viewPager;
    }

    /**
     * Changes the pager page only when the tab differs from mSelectedPosition. The bar and text
     * colours then follow from the pager's scroll callbacks rather than being set here.
     */
    private void selectTab(int position, boolean updateIndicatorPosition) {
        if (mSelectedPosition != position) {
            mViewPager.setCurrentItem(position);
        }

        mSelectedPosition = position;
    }

    /**
     * Moves the indicator to the given tab position and offset.
     * @param positionOffset 偏移量  (0 - 1.0f)
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText) {
        // Rejects positions outside the child range before updateIndicatorPosition indexes any
        // tab.
        if (position < 0 || position >= getChildCount()) return;

        setIndicatorPositionFromTabPosition(position, positionOffset);
    }
    
    private void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
        // mSelectedPosition follows the pager's scroll position as well as clicks.
        mSelectedPosition = position; 
        mSelectionOffset = positionOffset;
        updateIndicatorPosition();
    }
    
    private void updateIndicatorPosition() {
        // The bar covers the left third of each tab's title view.
        final View selectedTitle1 = ((ViewGroup) getChildAt(0)).getChildAt(0);
        final View selectedTitle2 = ((ViewGroup) getChildAt(1)).getChildAt(0);
        final View selectedTitle3 = ((ViewGroup) getChildAt(2)).getChildAt(0);
        final View selectedTitle4 = ((ViewGroup) getChildAt(3)).getChildAt(0);
        final int left;
        final int right;
        
        // Tab 0 uses the title's left edge as is. The other tabs add their container's left edge
        // to get coordinates within this layout.
        final int left1 = selectedTitle1.getLeft(); 
        final int right1 = left1 + (selectedTitle1.getWidth() / 3);
        final int left2 = ((ViewGroup) getChildAt(1)).getLeft() + selectedTitle2.getLeft();
        final int right2 = left2 + (selectedTitle2.getWidth() / 3);
        final int left3 = ((ViewGroup) getChildAt(2)).getLeft() + selectedTitle3.getLeft();
        final int right3 = left3 + (selectedTitle3.getWidth() / 3);
        final int left4 = ((ViewGroup) getChildAt(3)).getLeft() + selectedTitle4.getLeft();
        final int right4 = left4 + (selectedTitle4.getWidth() / 3);
        
        // Interpolates linearly toward the next tab. For example, with left1 = 0, left2 = 200 and
        // an offset of 0.25, left = 0 × 0.75 + 200 × 0.25 = 50.
        if (mSelectionOffset > 0f) {
            
            if (mSelectedPosition == 0) {
                left = (int) (left1 * (1.0f - mSelectionOffset) + left2 * mSelectionOffset);
                right = (int) (right1 * (1.0f - mSelectionOffset) + right2 * mSelectionOffset); 
            } else if (mSelectedPosition == 1) {
                left = (int) (left2 * (1.0f - mSelectionOffset) + left3 * mSelectionOffset);
                right = (int) (right2 * (1.0f - mSelectionOffset) + right3 * mSelectionOffset);
            } else if (mSelectedPosition == 2) {
                left = (int) (left3 * (1.0f - mSelectionOffset) + left4 * mSelectionOffset);
                right = (int) (right3 * (1.0f - mSelectionOffset) + right4 * mSelectionOffset);
            } else {
                left = (int) (left2 * (1.0f - mSelectionOffset) + left3 * mSelectionOffset);
                right = (int) (right2 * (1.0f - mSelectionOffset) + right3 * mSelectionOffset);
            }
        } else {
            if (mSelectedPosition == 0) {
                left = left1;
                right = right1;
            } else if (mSelectedPosition == 1) {
                left = left2;
                right = right2;
            } else if (mSelectedPosition == 2) {
                left = left3;
                right = right3;
            } else {
                left = left4;
                right = right4;
            }
        }
        
        setIndicatorPosition(left, right);
    }
    
    /**
     * The redraw is posted only when a bound actually changed, so repeated scroll callbacks with
     * the same span do no extra work.
     */
    private void setIndicatorPosition(int left, int right) {
        // Skipping unchanged bounds avoids a redraw on repeated identical callbacks.
        if (left != mIndicatorLeft || right != mIndicatorRight) {
            // Update the indicator position
            mIndicatorLeft = left;
            mIndicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(RecorderTabLayout.this);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing after super.draw places the bar over the children, across the bottom
        // mIndicatorHeight pixels.
        super.draw(canvas);
        
        if (mIndicatorLeft >= 0 && mIndicatorRight > mIndicatorLeft) {
            // 在最底部绘制出indicator
            canvas.drawRect(mIndicatorLeft, getHeight() - mIndicatorHeight, mIndicatorRight, getHeight(), mPaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // True while the user drags, or while the pager settles straight after a drag.
        final boolean updateText = mScrollState == ViewPager.SCROLL_STATE_DRAGGING
                || (mScrollState == ViewPager.SCROLL_STATE_SETTLING
                && mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING);
        setScrollPosition(position, positionOffset, updateText);
    }

    @Override
    public void onPageSelected(int position) {
        
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Saves the old state first so the drag-then-settle case stays detectable.
        mPreviousScrollState = mScrollState;
        mScrollState = state;

        // Recolours on every state change, using whichever position the latest scroll or click
        // stored.
        updateTabTextStyle();
    }

    private void updateTabTextStyle() {
        // Dims every label, then brightens the selected one. With mSelectedPosition at -1, all
        // four stay dim.
        for (TextView textView : mTextView) {
            textView.setTextColor(0x7affffff);
        }

        if (mSelectedPosition != -1) {
            mTextView[mSelectedPosition].setTextColor(0xffffffff);
        }
    }
    
    @Override
    public void onClick(View view) {
        // The tag set in init supplies page index 0 to 3.
        selectTab((Integer)view.getTag(), true);
    }
}
