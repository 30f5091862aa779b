/*
 * Page-jump dialog for a paged post. It shows "num/count", a grid of page numbers 1 to count with
 * page num highlighted, and first-page and last-page controls. A tap on a cell or control
 * dismisses and may call a navigation method on the host activity, cast to PostDetailAct when num
 * is 1 and to PostMoreDetailAct otherwise. Colours are chosen from
 * OtherUtils.INSTANCE.isNightModel() both here and in each adapter getView. Grid taps also update
 * the label, toggle a position in mSelectedDelete and move the highlight to the tapped cell.
 */
package com.welnotro.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.ui.home.PostMoreDetailAct;
import com.welnotro.app.utils.OtherUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 帖子详情页 页数选择
 */
public class PostDetailNumber extends BaseDetailDialog {

    /**
     * Zero-based grid positions as strings, toggled on each cell tap: tapping position 4 adds "4",
     * and tapping it again removes it.
     */
    public List<String> mSelectedDelete = new LinkedList<String>();
    private TextView tv_delete;
    private TextView tv_sure;

    private BaseActivity activity;

    /**
     * count is the total number of pages and num is the current page, counted from 1; isNight only
     * reaches the grid adapter.
     */
    public static PostDetailNumber newInstance(BaseActivity activity, final ClickCallBack callBack, int count, int num, Boolean isNight) {
        return new PostDetailNumber(activity, callBack, count, num, isNight);
    }

    private PostDetailNumber(final BaseActivity activity, final ClickCallBack callBack, final int count, final int num, final Boolean isNight) {
        super(activity, R.layout.dialog_detail_number);
        this.activity = activity;
        final TextView iv_page_numbar = findViewById(R.id.iv_page_numbar);
        final GridView numberGridview = (GridView) findViewById(R.id.ll_container_number);

        View v_background = (View) findViewById(R.id.number_background);
        // Background colours are read from isNightModel() once here, so the dialog keeps the mode
        // it was built in.
        int colorid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.white;
        v_background.setBackgroundColor(CdApp.Companion.getAppContext().getColor(colorid));
        int backid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.white;
        numberGridview.setBackgroundColor(CdApp.Companion.getAppContext().getColor(backid));

        View rl_background = (View) findViewById(R.id.rl_item_background);
        int nightid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.white;
        rl_background.setBackgroundColor(CdApp.Companion.getAppContext().getColor(nightid));

        final TextView iv_previous_page = (TextView) findViewById(R.id.iv_front_page);
        final TextView iv_last_page = (TextView) findViewById(R.id.iv_last_page);
        int frontid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_99 : R.color.color_99;
        iv_previous_page.setTextColor(CdApp.Companion.getAppContext().getColor(frontid));
        int lastid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_99 : R.color.color_99;
        iv_last_page.setTextColor(CdApp.Companion.getAppContext().getColor(lastid));
        int pagenumid = OtherUtils.INSTANCE.isNightModel() ? R.color.color_99 : R.color.color_99;
        iv_page_numbar.setTextColor(CdApp.Companion.getAppContext().getColor(pagenumid));
        int pagenumback = OtherUtils.INSTANCE.isNightModel() ? R.color.color_e8_night : R.color.color_e8;
        iv_page_numbar.setBackgroundColor(CdApp.Companion.getAppContext().getColor(pagenumback));
        // Produces a label such as "3/10" for page 3 of 10; cell taps overwrite it with the tapped
        // page.
        iv_page_numbar.setText(num + "/" + count);
        List<String> imageInfoList = new ArrayList<>();
        // Builds the labels "1" to count; the adapter set on the last pass sees the whole list.
        // With count 0 the loop body never runs, no adapter is set and the grid stays empty.
        for (int i = 0; i < count; i++) {
            imageInfoList.add(String.valueOf(i+1));
            numberGridview.setAdapter(new DialogItemDetail(numberGridview.getContext(), imageInfoList, num, isNight));
        }
        // The grid is 0-based and num is 1-based, so this scrolls to the cell of the current
        // page.
        numberGridview.smoothScrollToPosition(num - 1);
        // A one-element array lets the anonymous listener replace the last highlighted cell. It
        // starts as a detached TextView, so the first tap's reset recolours nothing on screen.
        final TextView[] textView = {new TextView(activity)};
        numberGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //item被点击后，定义具体行为
            //需要四个参数parent,view,position,id
            //parent  Adapterview的对象
            //view显示的view
            //position 显示的view的位置
            //id显示view的Id
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // Cell 1 means the first page. From another page it goes to the front through
                // PostMoreDetailAct; from page 1 it only closes.
                if (position + 1 == 1) {
                    if (num != position + 1) {
                        PostDetailNumber.this.dismiss();
                        ((PostMoreDetailAct) (activity)).toFrontPage();
                    } else {
                        PostDetailNumber.this.dismiss();
                    }
                } else {
                    // From page 1 every other cell is a different page, so it always navigates,
                    // through PostDetailAct; for example, tapping position 4 calls getNextPage(5).
                    if (num == 1) {

                        PostDetailNumber.this.dismiss();
                        ((PostDetailAct) (activity)).getNextPage(position + 1);
                    } else {
                        // Past page 1 the host is PostMoreDetailAct, and tapping the current page
                        // only closes.
                        if (num != position + 1) {
                            PostDetailNumber.this.dismiss();
                            ((PostMoreDetailAct) (activity)).getNextPage(position + 1);
                        } else {
                            PostDetailNumber.this.dismiss();
                        }
                    }

                }

                // These updates run after dismiss, on the closed dialog's views.
                iv_page_numbar.setText((position + 1) + "/" + count);

                // Toggles the 0-based position as a string, so an even number of taps on one cell
                // leaves it out of the list.
                if (mSelectedDelete.contains(String.valueOf(position))) {
                    mSelectedDelete.remove(String.valueOf(position));
                } else {
                    mSelectedDelete.add(String.valueOf(position));
                }

                // Resets the previously highlighted cell before highlighting the tapped one and
                // remembering it in textView[0].
                textView[0].setBackgroundColor(Color.parseColor("#F2F2F2"));
                textView[0].setTextColor(Color.parseColor("#4D4D4D"));

                TextView number = view.findViewById(R.id.tv_number_item);


                number.setBackgroundColor(Color.parseColor("#409CDE"));
                Context appContext = CdApp.Companion.getAppContext();
                int whiteid = R.color.white;
                number.setTextColor(appContext.getColor(whiteid));
                textView[0] = number;

            }
        });

        // A tap on rl_number_view closes without navigating.
        View height_background = (View) findViewById(R.id.rl_number_view);
        height_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailNumber.this.dismiss();
            }
        });

        PostDetailNumber.this.findViewById(R.id.iv_front_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 there is no earlier page, so front-page only closes. Otherwise
                // PostMoreDetailAct jumps to the front before the close.
                if (num == 1) {
                    PostDetailNumber.this.dismiss();
                } else {
                    ((PostMoreDetailAct) (activity)).toFrontPage();
                    PostDetailNumber.this.dismiss();
                }
            }
        });

        // rl_front_page repeats the iv_front_page logic, so either view works.
        PostDetailNumber.this.findViewById(R.id.rl_front_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (num == 1) {
                    PostDetailNumber.this.dismiss();
                } else {
                    ((PostMoreDetailAct) (activity)).toFrontPage();
                    PostDetailNumber.this.dismiss();
                }
            }
        });

        PostDetailNumber.this.findViewById(R.id.iv_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On page 1 the host is PostDetailAct, and getEndPage runs only if count is above
                // 1. On later pages it runs unless num already equals count.
                if (num == 1) {

                    if (count > 1) {
                        ((PostDetailAct) (activity)).getEndPage();
                    }
                    PostDetailNumber.this.dismiss();
                } else {
                    if (num == count) {
                        PostDetailNumber.this.dismiss();
                    } else {
                        ((PostMoreDetailAct) (activity)).getEndPage();
                        PostDetailNumber.this.dismiss();
                    }
                }
            }
        });
        PostDetailNumber.this.findViewById(R.id.rl_last_page).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as iv_last_page, except that on page 1 getEndPage is called without
                // checking count.
                if (num == 1) {
                    ((PostDetailAct) (activity)).getEndPage();
                    PostDetailNumber.this.dismiss();
                } else {
                    if (num == count) {
                        PostDetailNumber.this.dismiss();
                    } else {
                        ((PostMoreDetailAct) (activity)).getEndPage();
                        PostDetailNumber.this.dismiss();
                    }
                }
            }
        });



    }

    /**
     * Grid adapter over the page labels; number is the 1-based current page to highlight. Being an
     * inner class, it can call the dialog's getContext().
     */
    public class DialogItemDetail extends BaseAdapter {
        private Context mContext;
        private List<String> imageInfoList;
        private int number;
        private Boolean isNight;


        public DialogItemDetail(Context mContext, List<String> imageInfoList, int number, Boolean isNight) {
            this.mContext = mContext;
            this.imageInfoList = imageInfoList;
            this.number = number;
            this.isNight = isNight;
        }

        @Override
        public int getCount() {

            return imageInfoList.size();
        }

        @Override
        public Object getItem(int position) {
            return imageInfoList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = new ViewHolder();
            // A new item view is inflated on every call and convertView is ignored, so each cell's
            // colours are always recomputed from number and isNightModel().
            View view = View.inflate(getContext(), R.layout.item_number, null);

            view.setBackgroundColor(CdApp.Companion.getAppContext().getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_f7_night : R.color.white));

            holder.numberItem = (TextView) view.findViewById(R.id.tv_number_item);
            view.setTag(holder);
            int position1 = (int) position + 1;
            // Position is 0-based and number is 1-based, so with number 3 the cell at position 2
            // is highlighted.
            if (position1 == number) {
                holder.numberItem.setBackgroundColor(CdApp.Companion.getAppContext().getColor(R.color.color_409c));
                holder.numberItem.setTextColor(CdApp.Companion.getAppContext().getColor(R.color.white));
                holder.numberItem.setText(String.valueOf(position1));
            } else {
                holder.numberItem.setBackgroundColor(CdApp.Companion.getAppContext().getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_line_night : R.color.color_f2));
                holder.numberItem.setTextColor(CdApp.Companion.getAppContext().getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_4d));
                holder.numberItem.setText(String.valueOf(position1));
            }

            return view;
        }


        private class ViewHolder {
            TextView numberItem;
        }
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initListeners() {
        // A back press and an outside touch both close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public interface ClickCallBack {

        public void close(String ss);

    }


}
