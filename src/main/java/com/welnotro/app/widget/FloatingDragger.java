/*
 * Wraps a caller's layout in a full-size FrameLayout and floats an animated ball over it that the
 * user drags with ViewDragHelper. On release the ball slides to the nearer side edge, and after
 * three seconds without touch it swaps to an edge image for that side. The ball's top-left is
 * written to SharedPreferences on every move and re-applied on every layout pass. A process-wide
 * Observable makes every registered FloatingDragger re-read that spot once a drag settles. Tapping
 * the ball opens a QuikDialog that hides or re-shows the floating layer, and a four-item fan menu
 * animates out of the ball and back, closing itself after three seconds.
 */
package com.welnotro.app.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.R;
import com.welnotro.app.utils.ScreenUtils;

import java.util.Observable;
import java.util.Observer;

/**
 * Owns the inflated views and the menu flag read by the runnables and the inner view; it registers
 * with the shared observable on construction and is removed from it when its view detaches.
 */
public class FloatingDragger implements Observer {

    /**
     * Process-wide singleton; every FloatingDragger observes the same instance, so one finished
     * drag repositions the ball in all of them.
     */
    private PositionObservable observable = PositionObservable.getInstance();
    private ClickCallBack clickCallBack;
    private BaseActivity activity;
    private View floatingView;
    /**
     * Side in pixels of the square floating layer; it is set to 45dp in the constructor and used
     * as both width and height of that layer's layout params.
     */
    private int centerImageRadius;
    /**
     * Radius of the fan menu: each item's vertical offset is cos(angle) times this, and its
     * horizontal offset is sin(angle) times three quarters of it, so the fan is an ellipse
     * narrower than it is tall.
     */
    private int radius = (int) ScreenUtils.dpToPx(100);
    /**
     * Four menu item views are inflated once and reused; they are added to floatingDraggedView
     * when the menu opens and removed when it closes.
     */
    private View view1;
    private View view2;
    private View view3;
    private View view4;
    private FloatingDraggedView floatingDraggedView;
    /**
     * Read by both runnables: the fade-out applies only while the menu is closed, and the
     * auto-close only while it is open.
     */
    private boolean isMenuShow = false;
    /**
     * The menu loops run i from 1 to this value; any value above 4 maps to view4 in their
     * branches.
     */
    private int itemNum = 4;

    /**
     * Returns the wrapper holding the caller's layout and the floating layer; the caller must
     * attach it before the ball can be found and shown.
     */
    public View getView(){
        return floatingDraggedView;
    }

    /**
     * The caller's layout is child 0 and fills the wrapper; the floating layer is child 1, so it
     * draws above the content. The first fade-out is queued three seconds after construction.
     */
    public FloatingDragger(BaseActivity activity, int layoutRes,ClickCallBack clickCallBack) {
        this.activity = activity;
        this.clickCallBack = clickCallBack;

        centerImageRadius = FloatingDragger.dip2px(activity,45);

        View childView = LayoutInflater.from(activity).inflate(layoutRes, null);
        floatingView  = LayoutInflater.from(activity).inflate(R.layout.layout_floating_dragged, null);

        floatingDraggedView = new FloatingDraggedView(activity);
        floatingDraggedView.addView(childView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        floatingDraggedView.addView(floatingView, new FrameLayout.LayoutParams(centerImageRadius, centerImageRadius));
        floatingDraggedView.postDelayed(floatingDraggedView.mFadeOutRunnable, 3000);

        view1 = LayoutInflater.from(activity). inflate(R.layout.float_btn, null);
        view2 = LayoutInflater.from(activity). inflate(R.layout.float_btn, null);
        view3 = LayoutInflater.from(activity). inflate(R.layout.float_btn, null);
        view4 = LayoutInflater.from(activity). inflate(R.layout.float_btn, null);

        ImageView imageView1 = view1.findViewById(R.id.menu_item_img);
        ImageView imageView2 = view2.findViewById(R.id.menu_item_img);
        ImageView imageView3 = view3.findViewById(R.id.menu_item_img);
        ImageView imageView4 = view4.findViewById(R.id.menu_item_img);

        imageView1.setImageResource(R.mipmap.icon_quike_start);
        imageView2.setImageResource(R.mipmap.icon_quike_start);
        imageView3.setImageResource(R.mipmap.icon_quike_start);
        imageView4.setImageResource(R.mipmap.icon_quike_start);

        // From here on, each settled drag in any instance calls update() on this one.
        observable.addObserver(this);
    }

    /**
     * Converts dp to pixels with the display density, rounding to nearest: at density 3.0, 45dp
     * gives 45*3+0.5 = 135.5, which is cast to 135.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Observer callback fired by PositionObservable.update(); it moves this instance's ball to the
     * position last saved by any instance.
     */
    @Override
    public void update(Observable observable, Object data) {
        if(null != floatingDraggedView){
            floatingDraggedView.restorePosition();
        }
    }

    /**
     * Hides the whole floating layer, ball included; when an ancestor already hides it, isShown()
     * is false and nothing changes.
     */
    public void hide(){
        if(null!=floatingView && floatingView.isShown()){
            floatingView.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the layer VISIBLE whenever it is not shown, which also covers the case where only an
     * ancestor is hidden or the view is detached.
     */
    public void reShow(){
        if(null!=floatingView && !floatingView.isShown()){
            floatingView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Queued after construction, release, touch-up and menu close; unless the menu is open, it
     * swaps the ball to the left or right edge image by the side its centre is on.
     */
    private class FadeOutRunnable implements Runnable {

        public void run() {
            if(!isMenuShow){
                if(floatingDraggedView.isOnLeft()){
                    floatingDraggedView.setFloatImage(R.drawable.float_btn_left);
                }else{
                    floatingDraggedView.setFloatImage(R.drawable.float_btn_right);
                }
            }
        }
    }

    /**
     * Queued by showMenu to close the menu after three seconds; closeMenu removes it, so a manual
     * close does not start a second close animation.
     */
    private class CloseRunnable implements Runnable {
        public void run() {
            if(isMenuShow){
                floatingDraggedView.closeMenu();
            }
        }
    }


    /**
     * FrameLayout that lets ViewDragHelper move the float_img view, saves and restores its
     * position in SharedPreferences, and hosts the fan menu items between the caller's content and
     * the floating layer.
     */
    public class FloatingDraggedView extends FrameLayout {

        /**
         * Keys for the ball's saved top-left; the preferences file name is fixed, so every
         * instance reads and writes the same pair.
         */
        public static final String KEY_FLOATING_X = "KEY_FLOATING_X";
        public static final String KEY_FLOATING_Y = "KEY_FLOATING_Y";

        /**
         * Set in onAttachedToWindow; the drag, save and restore paths all read it, so they must
         * not run before attach.
         */
        ImageView floatImageView;

        ViewDragHelper dragHelper;

        /**
         * Field initializers run after the FrameLayout super constructor, so getContext() already
         * returns the activity here.
         */
        SharedPreferences sp = getContext().getSharedPreferences("FloatingDraggedView", Context.MODE_PRIVATE);
        /**
         * A single editor is reused for every save; commit() writes synchronously on the calling
         * thread.
         */
        SharedPreferences.Editor editor = sp.edit();

        /**
         * Raw screen coordinates of the last ACTION_DOWN, used to measure how far a move has
         * travelled.
         */
        private float mLastX;
        private float mLastY;
        private int moveLeftOnTheRight = 100;

        public FloatingDraggedView(@NonNull Context context) {
            super(context);
            init();
        }

        public FloatingDraggedView(@NonNull Context context, @Nullable AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public FloatingDraggedView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * FrameLayout's own pass places the ball by its layout params, so restorePosition runs
         * right after it to put the ball back at its saved spot; without this, any relayout would
         * move the ball to wherever its parent's layout puts it.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            restorePosition();
        }

        /**
         * Each runnable is a single instance, so one removeCallbacks call cancels every pending
         * post of it.
         */
        private FadeOutRunnable mFadeOutRunnable = new FadeOutRunnable();
        private CloseRunnable closeRunnable = new CloseRunnable();

        long lastClickTime = System.currentTimeMillis();
        /**
         * Creates the drag helper with default touch sensitivity (1.0); the callback decides what
         * may be captured, clamps each move to this view's bounds, snaps the ball on release and
         * closes the menu whenever a drag starts or changes state.
         */
        void init() {
            dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
                // Called when a pointer lands on a child; the menu closes on every attempt, but
                // only the ball is captured, so menu items and content are never dragged.
                @Override
                public boolean tryCaptureView(@NonNull View child, int pointerId) {
                    Log("tryCaptureView:"+child+","+pointerId);
                    closeMenu();
                    return child == floatImageView;
                }

                // Keeps the ball's top between 0 and the height minus the ball height: with a
                // 1920px view and a 135px ball, 1800 becomes 1785 and -20 becomes 0.
                @Override
                public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                    Log("clampViewPositionVertical:"+child+","+top+","+dy);

                    int result = top;
                    if (top > getHeight() - child.getMeasuredHeight()) {
                        result = getHeight() - child.getMeasuredHeight();
                    } else if (top < 0) {
                        result = 0;
                    }
                    return result;
                }

                // Same clamp horizontally: with a 1080px view and a 135px ball, left stays within
                // 0..945.
                @Override
                public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                    Log("clampViewPositionHorizontal:"+child+","+left+dx);

                    int result = left;
                    if (left > getWidth() - child.getMeasuredWidth()) {
                        result = getWidth() - child.getMeasuredWidth();
                    } else if (left < 0) {
                        result = 0;
                    }
                    return result;
                }

                // ViewDragHelper checks touch slop only on axes whose range is positive and starts
                // no drag when both are zero; here each range is the free space left around the
                // ball.
                @Override
                public int getViewVerticalDragRange(@NonNull View child) {
                    Log("getViewVerticalDragRange:"+child);
                    return getMeasuredHeight() - child.getMeasuredHeight();
                }

                @Override
                public int getViewHorizontalDragRange(@NonNull View child) {
                    Log("getViewHorizontalDragRange:"+child);
                    return getMeasuredWidth() - child.getMeasuredWidth();
                }

                // Runs for every step of a drag and of the settle animation, so the saved position
                // follows the ball continuously.
                @Override
                public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                    Log("onViewPositionChanged:"+changedView+","+left+","+top+","+dx+","+dy);
                    super.onViewPositionChanged(changedView, left, top, dx, dy);
                    savePosition();
                }

                // Any state change, including the start of a drag, removes the menu items at once
                // without animation.
                @Override
                public void onViewDragStateChanged(int state) {
                    Log("onViewDragStateChanged:"+state);
                    super.onViewDragStateChanged(state);
                    closeMenuQuick();
                    if(ViewDragHelper.STATE_IDLE == state){
                        // Idle follows once the released ball has settled at its edge. Every
                        // FloatingDragger sharing the singleton then re-reads the saved preferences
                        // and moves its own ball, so all instances show the same spot.
                        observable.update();
                    }
                }

                // Snaps the released ball to the nearer side and keeps it out of the top and
                // bottom bands. With a 1080x1920 view and a 135px ball: x 300 is below 540-67.5 =
                // 472.5, so left becomes 0. A y of 200 is under 2*135 = 270, so y becomes
                // dpToPx(120). A y of 1700 is over 1920-270 = 1650, so y becomes
                // 1920-135-dpToPx(100). Any y in between is kept.
                @Override
                public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                    Log("onViewReleased:"+releasedChild+","+xvel+","+yvel);
                    super.onViewReleased(releasedChild, xvel, yvel);

                    if(releasedChild == floatImageView){
                        float x = floatImageView.getX();
                        float y = floatImageView.getY();

                        float left;
                        if (x < getMeasuredWidth() / 2.0f - releasedChild.getMeasuredWidth() / 2.0f) {
                            left = 0;
                            if (y < releasedChild.getMeasuredHeight()*2) {
                                y = ScreenUtils.dpToPx(120);
                            } else if (y > getMeasuredHeight() - releasedChild.getMeasuredHeight()*2) {
                                y = getMeasuredHeight() - releasedChild.getMeasuredHeight()-ScreenUtils.dpToPx(100);
                            }
                        } else {
                            left = getMeasuredWidth() - releasedChild.getMeasuredWidth();
                            if (y < releasedChild.getMeasuredHeight()*2) {
                                y = ScreenUtils.dpToPx(120);
                            } else if (y > getMeasuredHeight() - releasedChild.getMeasuredHeight()*2) {
                                y = getMeasuredHeight() - releasedChild.getMeasuredHeight()-ScreenUtils.dpToPx(100);
                            }
                        }
                        // Starts the settle; computeScroll then advances it each frame, and
                        // invalidate() schedules the first frame.
                        dragHelper.smoothSlideViewTo(releasedChild, (int) left, (int) y);
                        invalidate();

                        // If the menu stays closed, the edge image returns three seconds after
                        // release.
                        postDelayed(mFadeOutRunnable, 3000);
                    }
                }

                @Override
                public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                    Log("onViewCaptured:"+capturedChild+","+activePointerId);
                    super.onViewCaptured(capturedChild, activePointerId);
                }

                @Override
                public void onEdgeTouched(int edgeFlags, int pointerId) {
                    Log("onEdgeTouched:"+edgeFlags+","+pointerId);
                    super.onEdgeTouched(edgeFlags, pointerId);
                }

                @Override
                public boolean onEdgeLock(int edgeFlags) {
                    Log("onEdgeLock:"+edgeFlags);
                    return super.onEdgeLock(edgeFlags);
                }

                @Override
                public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                    Log("onEdgeDragStarted:"+edgeFlags+","+pointerId);
                    super.onEdgeDragStarted(edgeFlags, pointerId);
                }

                @Override
                public int getOrderedChildIndex(int index) {
                    Log("getOrderedChildIndex:"+index);
                    return super.getOrderedChildIndex(index);
                }
            });
        }

        /**
         * Saves the last spot and unregisters, so a detached view is no longer repositioned by
         * other instances' drags.
         */
        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            savePosition();
            observable.deleteObserver(FloatingDragger.this);
        }

        /**
         * Stores the ball's current top-left; restorePosition later lays the ball out at these
         * values truncated to int.
         */
        void savePosition() {
            float x = floatImageView.getX();
            float y = floatImageView.getY();
            editor.putFloat(KEY_FLOATING_X, x);
            editor.putFloat(KEY_FLOATING_Y, y);
            editor.commit();
        }

        /**
         * float_img is looked up here rather than in init(), because the caller's content and the
         * floating layer are added only after the constructor runs; its drawable must be an
         * AnimationDrawable or the cast throws.
         */
        @Override
        protected void onAttachedToWindow() {
            Log("onAttachedToWindow");
            super.onAttachedToWindow();
            floatImageView = (ImageView) findViewById(R.id.float_img);
            AnimationDrawable anim = (AnimationDrawable)floatImageView.getDrawable();
            anim.start();

            floatImageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view){
                    showMenuDialog();
                }
            });
        }

        /**
         * Opens a QuikDialog; choosing index 0 hides the floating layer, and any other index shows
         * it again.
         */
        public void showMenuDialog(){
            QuikDialog.newInstance(activity, new QuikDialog.ClickCallBack(){
                @Override
                public void close(int index) {
                   if (index==0){
                       hide();
                   }else {
                       reShow();
                   }
                }
            }).show();
        }

        /**
         * Immediate close used when the drag state changes: the flag drops and the four items are
         * removed with no animation; removing a view that is not a child does nothing.
         */
        private void closeMenuQuick(){
            isMenuShow = false;
            floatingDraggedView.removeView(view1);
            floatingDraggedView.removeView(view2);
            floatingDraggedView.removeView(view3);
            floatingDraggedView.removeView(view4);
        }

        /**
         * Animated close: cancels the pending auto-close, queues the edge image, then plays each
         * item back from its open spot to the ball's top-left and removes the item when its
         * animation ends.
         */
        private void closeMenu(){
            lastClickTime = System.currentTimeMillis()+100;

            removeCallbacks(closeRunnable);
            postDelayed(mFadeOutRunnable, 3000);
            isMenuShow = false;

            // Recomputes each item's open offset exactly as showMenu does, so the reverse
            // animation starts where the open one ended.
            for (int i=1;i<=itemNum;i++){
                float x = floatImageView.getX();
                float y = floatImageView.getY();

                int width = floatingDraggedView.getWidth();
                int height = floatingDraggedView.getHeight();
                float toX;
                if(x < width/2){
                    toX = (float)(i*45-22.5);
                }else{
                    toX = 360-(float)(i*45-22.5);
                }

                double  hudu = (Math.PI/180)*toX;
                float toRX = (float) Math.sin(hudu) * radius * 3.0f / 4.0f;
                float toRY = (float) Math.cos(hudu) * radius;

                // centerImageRadius was set from the same 45dp, so v is 0 and each item is
                // anchored at the ball's top-left.
                float v = (centerImageRadius - dip2px(activity, 45)) / 2;
                float temX = x + v;
                float temY = y + v;

                View menuItem;
                long startDelay;
                // Close delays are 300 minus the open delays (0/200/300/100 against
                // 300/100/0/200), so the last item to open is the first to close.
                if(i==1) {
                    menuItem = view1;
                    startDelay = 0;
                }else if(i==2) {
                    menuItem = view2;
                    startDelay = 200;
                }else if(i==3) {
                    menuItem = view3;
                    startDelay = 300;
                }else {
                    menuItem = view4;
                    startDelay = 100;
                }
                Log("toX:"+toRX);
                Log("toY:"+toRY);

                // Plays from the open offset back to the anchor over 300ms; AnticipateInterpolator
                // first pulls the item slightly further out before it moves in.
                AnimatorSet animSet = new AnimatorSet();
                ObjectAnimator obj5 = ObjectAnimator.ofFloat(menuItem, "X", temX + toRX, temX);
                obj5.setInterpolator(new AnticipateInterpolator());
                obj5.setDuration(300);
                ObjectAnimator obj6 = ObjectAnimator.ofFloat(menuItem, "Y", temY + toRY, temY);
                obj6.setInterpolator(new AnticipateInterpolator());
                obj6.setDuration(300);
                animSet.setStartDelay(startDelay);
                animSet.play(obj5).with(obj6);
                animSet.start();
                View finalMenuItem = menuItem;
                animSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        floatingDraggedView.removeView(finalMenuItem);
                    }
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });
            }
        }

        /**
         * Restores the full ball image and cancels the fade, then places the four items on the
         * ball and flies each along its fan angle with a staggered start; the menu closes itself
         * after three seconds unless it is closed earlier.
         */
        private void showMenu(){
            setFloatImage(R.drawable.float_btn);

            removeCallbacks(mFadeOutRunnable);

            isMenuShow = true;
            // Items still attached from an earlier open must be removed first, since adding a view
            // that already has a parent throws.
            floatingDraggedView.removeView(view1);
            floatingDraggedView.removeView(view2);
            floatingDraggedView.removeView(view3);
            floatingDraggedView.removeView(view4);
            for (int i=1;i<=itemNum;i++){
                float x = floatImageView.getX();
                float y = floatImageView.getY();

                int width = floatingDraggedView.getWidth();
                int height = floatingDraggedView.getHeight();
                float toX;
                // Items sit at 22.5, 67.5, 112.5 and 157.5 degrees when the ball is on the left
                // half, and at 360 minus those on the right, so sin flips sign and the fan opens
                // toward the centre of the view.
                if(x < width/2){
                    toX = (float)(i*45-22.5);
                }else{
                    toX = 360-(float)(i*45-22.5);
                }

                // Degrees to radians. With radius R on the left side, item 1 at 22.5 degrees moves
                // sin(22.5)*0.75R ≈ 0.29R right and cos(22.5)*R ≈ 0.92R down; item 4 at 157.5
                // degrees moves the same 0.29R right but 0.92R up.
                double  hudu = (Math.PI/180)*toX;
                float toRX = (float) Math.sin(hudu) * radius * 3.0f / 4.0f;
                float toRY = (float) Math.cos(hudu) * radius;

                float v = (centerImageRadius - dip2px(activity, 45)) / 2;
                float temX = x + v;
                float temY = y + v;

                if(x < width/2){
                    x = temX +  dip2px(activity, 60);
                }else{
                    x = temX +  dip2px(activity, 65);
                }
                // The item's final top: the anchor plus the vertical fan offset.
                y = temY + toRY;

                float left = dip2px(activity, 60) - dip2px(activity, 20.5f);
                float top = dip2px(activity, 60) - dip2px(activity, 20.5f);
                View menuItem;
                long startDelay;
                if(i==1) {
                    menuItem = view1;
                    // Each item shows a one-letter toast and then closes the menu with the
                    // animated close.
                    menuItem.setOnClickListener(view -> {
                        Toast.makeText(activity, "A", Toast.LENGTH_SHORT).show();
                        closeMenu();
                    });
                    // Open delays of 300/100/0/200 make item 3 lead, followed by items 2, 4 and 1.
                    startDelay = 300;
                }else if(i==2) {
                    menuItem = view2;
                    menuItem.setOnClickListener(view -> {
                        Toast.makeText(activity, "B", Toast.LENGTH_SHORT).show();
                        closeMenu();
                    });
                    startDelay = 100;
                }else if(i==3) {
                    menuItem = view3;
                    menuItem.setOnClickListener(view -> {
                        Toast.makeText(activity, "C", Toast.LENGTH_SHORT).show();
                        closeMenu();
                    });
                    startDelay = 0;
                }else {
                    menuItem = view4;
                    menuItem.setOnClickListener(view -> {
                        Toast.makeText(activity, "D", Toast.LENGTH_SHORT).show();
                        closeMenu();
                    });
                    startDelay = 200;
                }

                // Every item starts exactly on the ball's anchor before flying out.
                menuItem.setX(temX);
                menuItem.setY(temY);

                // Index 1 puts the item above the caller's content at index 0 but below the
                // floating layer, so the ball draws over items passing beneath it; each later
                // insert at 1 pushes the earlier items up.
                floatingDraggedView.addView(menuItem, 1, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                AnimatorSet animSet = new AnimatorSet();
                // OvershootInterpolator carries the item slightly past its target before it
                // settles.
                ObjectAnimator obj5 = ObjectAnimator.ofFloat(menuItem, "X", temX, temX + toRX);
                obj5.setInterpolator(new OvershootInterpolator());
                obj5.setDuration(300);
                ObjectAnimator obj6 = ObjectAnimator.ofFloat(menuItem, "Y", temY, y);
                obj6.setInterpolator(new OvershootInterpolator());
                obj6.setDuration(300);
                animSet.setStartDelay(startDelay);

                animSet.play(obj5).with(obj6);
                animSet.start();
            }
            // Auto-close after three seconds; CloseRunnable skips it if the menu was already
            // closed.
            postDelayed(closeRunnable, 3000);
        }

        /**
         * Lays the ball out at the saved top-left. Both keys default to -1, and when both read -1
         * nothing has been saved, so the ball goes to the right edge at two thirds of the height;
         * with a 1080x1920 view and a 135px ball that is (945, 1280).
         */
        public void restorePosition() {
            float x = sp.getFloat(KEY_FLOATING_X, -1);
            float y = sp.getFloat(KEY_FLOATING_Y, -1);

            if (x == -1 && y == -1) {
                x = getMeasuredWidth() - floatImageView.getMeasuredWidth();
                y = getMeasuredHeight() * 2 / 3;
            }
            floatImageView.layout((int) x, (int) y, (int) x + floatImageView.getMeasuredWidth(), (int) y + floatImageView.getMeasuredHeight());
        }

        /**
         * Interception is left to the drag helper, which takes the event stream from the ball once
         * a move passes touch slop; the super result is ignored.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            super.onInterceptTouchEvent(ev);
            boolean result = dragHelper.shouldInterceptTouchEvent(ev);
            return result;
        }

        /**
         * Feeds every event to the helper so a captured drag keeps moving; the return value is
         * FrameLayout's own.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            dragHelper.processTouchEvent(event);
            return super.onTouchEvent(event);
        }

        /**
         * Runs before interception for every event, so the fade timer and the menu close react to
         * all touches on this view, including touches a child consumes.
         */
        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            Log("dispatchTouchEvent");
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw screen coordinates are used so the distance stays correct while the ball
                    // and the other children move.
                    mLastX = event.getRawX();
                    mLastY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Every lift or cancel queues the edge image for three seconds later.
                    postDelayed(mFadeOutRunnable, 3000);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    postDelayed(mFadeOutRunnable, 3000);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // While a finger moves over the ball, the fade is cancelled and the full ball
                    // image is shown.
                    if (isTouchFloatBall(event)) {
                        removeCallbacks(mFadeOutRunnable);
                        setFloatImage(R.drawable.float_btn);
                    }
                    float curX = event.getRawX();
                    float curY = event.getRawY();
                    int dX = (int) (curX - mLastX);
                    int dY = (int) (curY - mLastY);
                    // Only positive deltas are compared, so a move more than 10px right of or
                    // below the down point closes the menu: a down at (500,800) followed by a move
                    // to (512,790) gives dX 12 and closes it, while a move to (490,790) does not.
                    if(dX>10 || dY >10){
                        closeMenu();
                    }
                    break;
            }


            return super.dispatchTouchEvent(event);
        }

        /**
         * Advances the settle started in onViewReleased by one frame; continueSettling returns
         * true while motion remains, and invalidate() requests the next frame.
         */
        @Override
        public void computeScroll() {
            if (dragHelper.continueSettling(true)) {
                invalidate();
            }
        }

        //判断是否触碰到floatBall
        private boolean isTouchFloatBall(MotionEvent e) {
            // Compares the raw touch point with the ball's visible rectangle in screen
            // coordinates; a null, invisible or gone ball never counts.
            if (floatImageView != null && floatImageView.getVisibility() == View.VISIBLE) {
                Rect rect = new Rect();
                floatImageView.getGlobalVisibleRect(rect);
                if (rect.contains((int) e.getRawX(), (int) e.getRawY())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * The new drawable must be an AnimationDrawable, because it is cast and started straight
         * away; any other type throws ClassCastException.
         */
        public void setFloatImage(int id) {
            floatImageView.setImageResource(id);
            AnimationDrawable anim = (AnimationDrawable)floatImageView.getDrawable();
            anim.start();
        }

        /**
         * Compares the ball's centre x on screen with half of this view's width: in a 1080px-wide
         * view, a 135px ball at screen x 0 has centre 67, which is at most 540, so the ball is on
         * the left.
         */
        private boolean isOnLeft() {
            int[] p = new int[2];//获得悬浮球在整个屏幕的坐标
            floatImageView.getLocationOnScreen(p);
            return (p[0] + floatImageView.getWidth() / 2) <= getMeasuredWidth() / 2;//左半边
        }

        /**
         * All callback tracing goes through here at error level under the tag "Tag".
         */
        private void Log(String msg){
            Log.e("Tag",msg);
        }
    }

    /**
     * Callback type handed to the constructor and kept in clickCallBack.
     */
    public interface ClickCallBack{
        void onClick();
    }

    /**
     * Lazily created Observable shared by every FloatingDragger in the process.
     */
    private static class PositionObservable extends Observable {

        static PositionObservable sInstance;

        public static PositionObservable getInstance() {
            if (sInstance == null) {
                sInstance = new PositionObservable();
            }
            return sInstance;
        }

        /**
         * setChanged() must come first, because Observable.notifyObservers calls observers only
         * while the changed flag is set, and it clears the flag afterward.
         */
        void update() {
            setChanged();
            notifyObservers();
        }
    }
}
