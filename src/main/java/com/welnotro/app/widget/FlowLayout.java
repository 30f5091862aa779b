/*
 * Arranges child views left to right in rows, starting a new row whenever the next child plus its
 * left and right margins would pass the width inside the padding. onMeasure runs this wrapping to
 * find the widest row and the sum of row heights, and reports that plus padding unless a dimension
 * is EXACTLY. onLayout repeats the same wrapping against the laid-out width, keeps each row and
 * its height in mAllViews and mLineHeight, and then places the rows top to bottom. The
 * layout-params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.welnotro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlowLayout extends ViewGroup {


    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;//该ViewGrop含有的宽度
        int height = 0;//该ViewGrop含有的高度

        int lineWidth = 0;//每一行的宽度
        int lineHeight = 0;//每一行的高度

        /**
         * 获得此ViewGroup上层给出的宽：widthSize,高：heightSize
         * widthMode,heightMode 获取对应的精确或者模式(At_MOST)
         *
         *
         */
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int cCount = getChildCount();//得到ViewGroup所有孩子的数量
        int cWidth = 0;//得到孩子的宽
        int cHeight = 0;//得到孩子的高
        MarginLayoutParams cParams = null;//孩子的LayoutParams 和直接影响宽度的Margin
        /**遍历所有孩子
         * 1.我们先累加上lineWidth
         * 2.取最大的高度为lineHeight
         */
        for (int i = 0; i < cCount; i++) {
            View childView = getChildAt(i);
            // measureChild applies this view's padding but not the child's margins, which is why
            // the margins are added to the measured size below.
            measureChild(childView, widthMeasureSpec, heightMeasureSpec);//测量某个 View
            cWidth = childView.getMeasuredWidth();
            cHeight = childView.getMeasuredHeight();

            // The cast needs every child's params to be MarginLayoutParams, which
            // the generateLayoutParams and generateDefaultLayoutParams overrides provide.
            cParams = (MarginLayoutParams) childView.getLayoutParams();
            int cWidthSpace = cWidth + cParams.leftMargin + cParams.rightMargin;//孩子实际宽
            int cHeightSpace = cHeight + cParams.topMargin + cParams.bottomMargin;//孩子实际高

            /**
             * 换行时候
             */
            if (lineWidth + cWidthSpace > widthSize - getPaddingLeft() - getPaddingRight()) {
                // Wrap case. Example: width 300 with padding 10 on each side leaves 280; children
                // taking 100 each with margins fit two to a row (200), and the third makes 300 >
                // 280, so it opens a new row. A child wider than 280 on its own also wraps, even
                // as the first child, which then closes an empty row of height 0.
                width = Math.max(width, lineWidth);//如果超出了ViewGroup容纳的范围，更换最大宽度
                lineWidth = cWidthSpace;//准备记录走之后一行的宽度，
                // The finished row's tallest height is added to the total, and the new row starts
                // with only this child's height.
                height += lineHeight;
                lineHeight = cHeightSpace;
            }
            /**
             * 不换行时接着累计
             */
            else {
                lineHeight = Math.max(lineHeight, cHeightSpace);
                lineWidth += cWidthSpace;
            }
            //当遍历到最后一个View，我们连上之前的lineWidth，来更换最大的Width,
            // 累加较之前的高，来更换最大的高
            if (i == cCount - 1) {
                // The last child's row is never closed by a wrap, so it is added here; with no
                // children the loop never runs and the content size stays 0, leaving only padding.
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }


        // EXACTLY takes the parent's size as is; AT_MOST and UNSPECIFIED both use the content size
        // plus padding, without clamping to the AT_MOST limit.
        setMeasuredDimension(
                (widthMode == MeasureSpec.EXACTLY) ? widthSize : width +
                        getPaddingLeft() + getPaddingRight(),
                (heightMode == MeasureSpec.EXACTLY) ? heightSize : height +
                        getPaddingTop() + getPaddingBottom()

        );
    }

    /**
     * 一行一行存起来
     */
    private List<List<View>> mAllViews = new ArrayList<List<View>>();
    /**
     * Height of each row, index-matched to mAllViews; both are rebuilt from scratch on every
     * onLayout pass.
     */
    private List<Integer> mLineHeight = new ArrayList<Integer>();

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        // Clearing first keeps rows from an earlier pass from being placed again.
        mAllViews.clear();
        mLineHeight.clear();
        // Uses the width this view was actually given, not the measure spec that onMeasure wrapped
        // against.
        int width = getWidth();

        int lineWidth = 0;
        int lineHeight = 0;

        List<View> lineViews = new ArrayList<View>();
        int cCount = getChildCount();
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child
                    .getLayoutParams();
            //得到每个孩子实际的宽高
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            /**
             * 如果需要换行
             */
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin > width
                    - getPaddingLeft() - getPaddingRight())
            //实际孩子宽度+当前行宽，和ViewGroup实际可分配的宽度比较
            {
                // Same wrap test as onMeasure; the row built so far is saved before this child
                // starts a new one. With a too-wide first child, the saved row is empty and has
                // height 0, so it adds nothing to top.
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);


                // lineWidth is reset to 0 because the statement after the if adds this child's
                // width; lineHeight is seeded with the child, so the max below leaves it
                // unchanged.
                lineWidth = 0;
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<View>();

            }
            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin
                    + lp.bottomMargin);
            lineViews.add(child);
        }
        //最后一行
        mLineHeight.add(lineHeight);
        // A row is always added here, so with no children mAllViews holds one empty row.
        mAllViews.add(lineViews);

        int left = getPaddingLeft();
        int top = getPaddingTop();

        int lineNums = mAllViews.size();
        for (int i = 0; i < lineNums; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are skipped and left is not advanced for them, though their width
                // still counted when the rows were split.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child
                        .getLayoutParams();

                // Each child sits inside its margins; left then moves past the child and both of
                // its horizontal margins, so the margins of neighbours add up rather than overlap.
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left += child.getMeasuredWidth() + lp.rightMargin
                        + lp.leftMargin;
            }
            // The next row starts back at the left padding, below the current row's tallest child
            // including its margins.
            left = getPaddingLeft();
            top += lineHeight;
        }


    }

    /**
     * 分析 generate系列： 他的作用是把原始的LayoutParams转换成目标ViewGroup需要的类型
     */

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);//用getContext() 已经可以根据他的layout 产生相应的LayoutParams
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Children added without params get WRAP_CONTENT in both directions and zero margins.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        // Margins are copied when the incoming params have them; any other params keep only their
        // width and height.
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Returning false for params without margins makes addView convert them through
        // generateLayoutParams(LayoutParams), so the casts in onMeasure and onLayout hold.
        return p instanceof MarginLayoutParams;
    }

}
