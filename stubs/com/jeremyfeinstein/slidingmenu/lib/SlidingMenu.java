/*
 * Stand-in for com.jeremyfeinstein.slidingmenu.lib.SlidingMenu of the SlidingMenu library, which no
 * registry serves. It replaces that class with only the members TpmsMainActivity calls, as a working
 * side menu: the menu lies behind the activity's content, and showMenu() slides the content to the
 * right until only the behind offset of it is left visible. Only the LEFT mode is supported.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    /** The menu is at the left and the content slides right to show it. */
    public static final int LEFT = 0;

    /** Dragging from the content's left margin (48dp) opens the menu. */
    public static final int TOUCHMODE_MARGIN = 0;

    /** attachToActivity: the menu slides only the activity's content view. */
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private final FrameLayout mMenuFrame;
    private final FrameLayout mContentFrame;
    private View mMenu;

    private boolean mMarginTouch;
    private int mShadowWidth;
    private Drawable mShadowDrawable;
    private int mBehindOffset;
    private float mFadeDegree;
    private final Paint mFadePaint = new Paint();

    private boolean mMenuShowing;
    private ValueAnimator mAnimator;

    private final int mTouchSlop;
    private final int mMarginWidth;
    private float mDownX;
    private float mDownY;
    private float mDragStartOffset;
    /** The current touch may open (margin) or close (content strip) the menu. */
    private boolean mTracking;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mMenuFrame.setVisibility(INVISIBLE);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMarginWidth = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
        // dispatchDraw paints the shadow and the fade.
        setWillNotDraw(false);
    }

    public void setMode(int mode) {
        if (mode != LEFT) {
            throw new IllegalArgumentException("This SlidingMenu stand-in supports only LEFT");
        }
    }

    public void setTouchModeAbove(int mode) {
        mMarginTouch = mode == TOUCHMODE_MARGIN;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getContext().getDrawable(resId);
        invalidate();
    }

    /**
     * Width of the content left visible beside the open menu.
     */
    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        requestLayout();
    }

    /**
     * How dark (0..1) the menu is drawn while it is almost closed; it brightens as it opens.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
        invalidate();
    }

    /**
     * Moves the activity's content view into this view, above the menu, and puts this view in its
     * place (SLIDING_CONTENT, the style the app attaches with).
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = activity.findViewById(android.R.id.content);
        View content = parent.getChildAt(0);
        parent.removeView(content);
        parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContentFrame.removeAllViews();
        mContentFrame.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates the menu layout behind the content.
     */
    public void setMenu(int layoutResId) {
        mMenuFrame.removeAllViews();
        mMenu = LayoutInflater.from(getContext()).inflate(layoutResId, mMenuFrame, false);
        mMenuFrame.addView(mMenu);
    }

    /**
     * The view inflated by setMenu, or null before.
     */
    public View getMenu() {
        return mMenu;
    }

    public void showMenu() {
        mMenuShowing = true;
        mMenuFrame.setVisibility(VISIBLE);
        animateTo(getMenuWidth());
    }

    public void showContent() {
        mMenuShowing = false;
        mMenuFrame.setVisibility(INVISIBLE);
        animateTo(0);
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    private int getMenuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        float start = mContentFrame.getTranslationX();
        mAnimator = ValueAnimator.ofFloat(start, target);
        mAnimator.setDuration(ANIMATION_DURATION);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((Float) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setContentOffset(float offset) {
        mContentFrame.setTranslationX(offset);
        // The shadow and the fade follow the content's edge.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int menuWidth = Math.max(0, width - mBehindOffset);
        mMenuFrame.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        mContentFrame.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        mMenuFrame.layout(0, 0, Math.max(0, width - mBehindOffset), height);
        mContentFrame.layout(0, 0, width, height);
        // A new size (e.g. after rotation) moves a resting content to its new place.
        if ((mAnimator == null || !mAnimator.isRunning()) && !mDragging) {
            mContentFrame.setTranslationX(mMenuShowing ? getMenuWidth() : 0);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float offset = mContentFrame.getTranslationX();
        if (offset <= 0) {
            return;
        }
        int menuWidth = getMenuWidth();
        if (mFadeDegree > 0 && menuWidth > 0) {
            float closed = 1f - Math.min(1f, offset / menuWidth);
            int alpha = (int) (255 * mFadeDegree * closed);
            if (alpha > 0) {
                mFadePaint.setColor(Color.argb(alpha, 0, 0, 0));
                canvas.drawRect(0, 0, offset, getHeight(), mFadePaint);
            }
        }
        if (mShadowDrawable != null && mShadowWidth > 0) {
            mShadowDrawable.setBounds((int) offset - mShadowWidth, 0, (int) offset, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                if (mMenuShowing) {
                    // While the menu shows, the visible strip of content only closes it.
                    mTracking = mDownX >= mContentFrame.getTranslationX();
                    return mTracking;
                }
                mTracking = mMarginTouch && mDownX < mMarginWidth;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mTracking && startDragIfMoved(ev)) {
                    return true;
                }
                return false;
            default:
                mTracking = false;
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mTracking;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) {
                    return false;
                }
                if (!mDragging) {
                    startDragIfMoved(ev);
                }
                if (mDragging) {
                    float offset = mDragStartOffset + ev.getX() - mDownX;
                    setContentOffset(Math.max(0, Math.min(getMenuWidth(), offset)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mTracking) {
                    return false;
                }
                if (mDragging) {
                    // A drag settles open past half the menu's width, closed before.
                    if (mContentFrame.getTranslationX() > getMenuWidth() / 2f) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    showContent();
                }
                mTracking = false;
                mDragging = false;
                return true;
            default:
                return mTracking;
        }
    }

    /**
     * Starts dragging once the touch has moved sideways past the touch slop.
     */
    private boolean startDragIfMoved(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mDragging = true;
            mDragStartOffset = mContentFrame.getTranslationX();
            mMenuFrame.setVisibility(VISIBLE);
            // The drag starts from where the finger is now, without a jump.
            mDownX = ev.getX();
        }
        return mDragging;
    }
}
