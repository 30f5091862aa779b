/*
 * Binds event rows of five layouts into a list, styles them for day or night mode, and keeps some
 * rows live with one shared timer. convert() fills each row from its event bean. It also compares
 * the row's start day with the previous event's start day to decide whether to show a date header
 * and which timeline circle to draw. Type 3 rows register their minute and second views in
 * countDownMap, and type 4 rows register an icon in countDownMap2. The constructor's
 * CountDownTimer reads both maps each second, updating countdowns through getDistance() and
 * restarting blinks through showAnim(), until close() cancels it and empties the maps.
 */
package com.welnotro.app.adapter;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.utils.DateUtils;
import com.welnotro.app.utils.GlideUtils;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.HomeActVo;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The item type number of each entity picks the layout registered in the constructor. convert()
 * casts every item, and the previous one, to HomeActVo.DataBean.RowsBean, so any other entity
 * class fails with a ClassCastException.
 */
public class ActListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    /**
     * Shared by every type 4 icon: it fades alpha from 2.0 to 0.1 over 500 ms, then runs back,
     * repeating until close() cancels it.
     */
    AlphaAnimation anim01;
    BaseActivity activity;
    /**
     * Type 3 countdown views keyed by event id. convert() removes keys while iterating keySet,
     * which a ConcurrentHashMap allows without a ConcurrentModificationException.
     */
    private Map<Integer, CuntVo> countDownMap;
    /**
     * Type 4 blinking icons keyed by event id; a later bind with the same id replaces the stored
     * view.
     */
    private Map<Integer, CuntVo> countDownMap2;

    public ActListAdapter(List<MultiItemEntity> data, BaseActivity activity) {
        super(data);
        this.activity = activity;

        countDownMap = new ConcurrentHashMap<>();
        countDownMap2 = new ConcurrentHashMap<>();
        anim01 = new AlphaAnimation(2.0f, 0.1f);
        anim01.setDuration(500);
        anim01.setRepeatCount(Animation.INFINITE);
        anim01.setRepeatMode(Animation.REVERSE);

        // Refreshes countdown texts and blinking icons once per second
        timer = new CountDownTimer(100000, 1000) {

            // Runs every 1000 ms for a 100000 ms run. onFinish() restarts the timer, so ticks
            // continue until close() cancels it.
            @Override
            public void onTick(long millisUntilFinished) {

                // Keys are read from the live map on each tick, so rows bound between ticks are
                // picked up on the next one.
                if (countDownMap.size() > 0) {
                    for (Integer key : countDownMap.keySet()) {
                        CuntVo cuntVo = countDownMap.get(key);
                        getDistance(cuntVo.time, cuntVo.tv1, cuntVo.tv2);
                    }
                }

                if (countDownMap2.size() > 0) {
                    for (Integer key : countDownMap2.keySet()) {
                        CuntVo cuntVo2 = countDownMap2.get(key);
                        showAnim(cuntVo2.imageView);
                    }
                }
            }

            @Override
            public void onFinish() {
                start();
            }
        }.start();

        // These numbers must match getItemType() of the beans, because convert() branches on the
        // same values to fill layout-specific views.
        addItemType(1, R.layout.item_act);
        addItemType(2, R.layout.item_act2);
        addItemType(3, R.layout.item_act3);
        addItemType(4, R.layout.item_act4);
        addItemType(5, R.layout.item_act5);

    }

    /**
     * Night mode is read from OtherUtils inside convert(), so rebinding every row is what applies
     * a mode change; this method sets no flag itself.
     */
    public void isNightModel() {
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        helper.getAdapterPosition();
        HomeActVo.DataBean.RowsBean bean = (HomeActVo.DataBean.RowsBean) item;
        // new_flag_date is in seconds, so it is scaled to milliseconds; the NEW tag shows only
        // while that moment is still ahead, for example a value one hour from now.
        if (bean.getNew_flag_date() * 1000L > System.currentTimeMillis()) {
            helper.setVisible(R.id.tv_new, true);
        } else {
            helper.setVisible(R.id.tv_new, false);
        }
        // Taps on these child views are reported through the adapter's item-child click listener.
        helper.addOnClickListener(R.id.iv_logo);
        helper.addOnClickListener(R.id.tv_local);
        helper.addOnClickListener(R.id.tv_title);
        helper.addOnClickListener(R.id.tv_new);
        helper.addOnClickListener(R.id.tv_content);
        helper.addOnClickListener(R.id.tv_time);
        helper.addOnClickListener(R.id.tv_flag);

        // Colors are picked on every bind from the current night-mode flag, so a recycled view
        // takes the present mode's colors rather than those of its last bind.
        helper.setBackgroundColor(R.id.activity_left_item, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
        helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_73_night : R.color.color_73));
        helper.setTextColor(R.id.tv_content, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_21_night : R.color.color_21));
        helper.setTextColor(R.id.tv_local, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        helper.setTextColor(R.id.tv_flag, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        helper.setTextColor(R.id.tv_time, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        helper.setBackgroundColor(R.id.v_line2, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d9d9_night : R.color.color_d9d9));

        if (bean.getItemType() == 1) {
            helper.setTextColor(R.id.tv_day, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_73_night : R.color.color_73));
            // aa holds the event start; begin dates are seconds, hence the factor 1000.
            Calendar aa = Calendar.getInstance();
            aa.setTime(new Date(bean.getEvent_begin_date() * 1000L));
            // weekDays is indexed by DAY_OF_WEEK - 1, where Sunday is 1 and gives index 0, and
            // weekDays1 by the zero-based MONTH, where 2 gives MAR.
            String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            String[] weekDays1 = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
            // Day of month is padded to two digits: 7 shows as 07 and 23 as 23.
            if (aa.get(Calendar.DAY_OF_MONTH) < 10) {
                helper.setText(R.id.tv_last, "0" + (aa.get(Calendar.DAY_OF_MONTH)));
            } else {
                helper.setText(R.id.tv_last, "" + (aa.get(Calendar.DAY_OF_MONTH)));
            }
            Calendar aa2 = Calendar.getInstance();
            aa2.setTime(new Date(System.currentTimeMillis()));

            // The day of the year and the year are compared here.
            if (aa.get(Calendar.DAY_OF_YEAR) == aa2.get(Calendar.DAY_OF_YEAR) && aa.get(Calendar.YEAR) == aa2.get(Calendar.YEAR)) {
                helper.setText(R.id.tv_month1, weekDays1[(aa.get(Calendar.MONTH))]);
                helper.setText(R.id.tv_day, "今天");
            } else {
                helper.setText(R.id.tv_day, weekDays[aa.get(Calendar.DAY_OF_WEEK) - 1]);
                helper.setText(R.id.tv_month1, weekDays1[(aa.get(Calendar.MONTH))]);
            }

            if (OtherUtils.INSTANCE.isNightModel()) {
                helper.setImageResource(R.id.tv_italic_line, R.mipmap.icon_line_x_night);
            } else {
                helper.setImageResource(R.id.tv_italic_line, R.mipmap.icon_line_x);
            }

        } else if (bean.getItemType() == 2) {
            helper.setTextColor(R.id.tv_time_to, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_99_night : R.color.color_99));
        } else if (bean.getItemType() == 3) {
            // The countdown target is the event start in seconds; getDistance() recomputes the
            // remaining time from it on every tick.
            CuntVo cuntVo = new CuntVo();
            cuntVo.time = bean.getEvent_begin_date();
            cuntVo.tv1 = helper.getView(R.id.tv_time1);
            cuntVo.tv2 = helper.getView(R.id.tv_time2);
            // A recycled holder may still be registered under the event it showed before. Dropping
            // every entry that holds the same minutes view stops the timer from writing that old
            // event's countdown into this row.
            for (Integer key : countDownMap.keySet()) {
                CuntVo old = countDownMap.get(key);
                if (old != null && old.tv1 == cuntVo.tv1) {
                    countDownMap.remove(key);
                }
            }
            countDownMap.put(bean.getId(), cuntVo);
        } else if (bean.getItemType() == 4) {
            CuntVo cuntVo = new CuntVo();
            // The icon is not animated here; it starts blinking on the timer's next tick.
            cuntVo.imageView = helper.getView(R.id.iv_voice);
            countDownMap2.put(bean.getId(), cuntVo);
        } else if (bean.getItemType() == 5) {
            // Builds the same date header as type 1, drawn with the icon_line_xx divider.
            Calendar aa = Calendar.getInstance();
            aa.setTime(new Date(bean.getEvent_begin_date() * 1000L));
            String[] weekDays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
            String[] weekDays1 = {"JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC"};
            if (aa.get(Calendar.DAY_OF_MONTH) < 10) {
                helper.setText(R.id.tv_last, "0" + (aa.get(Calendar.DAY_OF_MONTH)));
            } else {
                helper.setText(R.id.tv_last, "" + (aa.get(Calendar.DAY_OF_MONTH)));
            }
            Calendar aa2 = Calendar.getInstance();
            aa2.setTime(new Date(System.currentTimeMillis()));
            if (aa.get(Calendar.DAY_OF_YEAR) == aa2.get(Calendar.DAY_OF_YEAR)) {
                helper.setText(R.id.tv_month1, weekDays1[(aa.get(Calendar.MONTH))]);
                helper.setText(R.id.tv_day, "今天");
            } else {
                helper.setText(R.id.tv_day, weekDays[aa.get(Calendar.DAY_OF_WEEK) - 1]);
                helper.setText(R.id.tv_month1, weekDays1[(aa.get(Calendar.MONTH))]);
            }

            if (OtherUtils.INSTANCE.isNightModel()) {
                helper.setImageResource(R.id.tv_italic_line, R.mipmap.icon_line_xx_night);
            } else {
                helper.setImageResource(R.id.tv_italic_line, R.mipmap.icon_line_xx);
            }
        }

        try {
            // A missing school clears the title, so a recycled row does not keep another event's
            // text.
            if (bean.getEvent_school() != null) {
                helper.setText(R.id.tv_title, bean.getEvent_school().getDisplay_name());
            } else {
                helper.setText(R.id.tv_title, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        helper.setText(R.id.tv_content, bean.getSubject());
        // Major names are joined with '/', so Math and Physics give Math/Physics, and no majors
        // gives an empty tag. Because the check is on str being empty, an empty first name is
        // dropped without a leading slash.
        String str = "";
        if (bean.getEvent_major() != null && bean.getEvent_major().size() > 0) {
            for (HomeActVo.DataBean.RowsBean.EventMajorBean m : bean.getEvent_major()) {
                if (TextUtils.isEmpty(str)) {
                    str = m.getMajor_name();
                } else {
                    str = str + "/" + m.getMajor_name();
                }
            }
        }

        helper.setText(R.id.tv_flag, str);

        try {
            if (bean.getEvent_geo() != null) {
                helper.setText(R.id.tv_local, bean.getEvent_geo().getName());
            } else {
                helper.setText(R.id.tv_local, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Start and end seconds are formatted as clock times, for example 09:00 - 10:30.
        helper.setText(R.id.tv_time, DateUtils.transferLongToDate("HH:mm", bean.getEvent_begin_date() * 1000L) + " - " + DateUtils.transferLongToDate("HH:mm", bean.getEvent_end_date() * 1000L));

        ImageView iv_logo = helper.getView(R.id.iv_logo);
        String logo = bean.getImage();
        // The school logo is used when it has a non-empty URL; otherwise the event's own image is
        // loaded.
        GlideUtils.loadImage(bean.getEvent_school() != null && !TextUtils.isEmpty(bean.getEvent_school().getLogo_url()) ? bean.getEvent_school().getLogo_url() : logo, iv_logo);

        // Adapter positions count header views, so the data index is position - headerLayoutCount.
        // A position equal to headerLayoutCount is the first event and has no previous event to
        // compare with.
        int headerLayoutCount = getHeaderLayoutCount();

        int position = helper.getAdapterPosition();
        // Events that have already ended draw gray circles. An ended event that starts on the same
        // day as the previous one hides its circle and, for types 1 and 5, the date header, so one
        // header covers a run of same-day events.
        if (bean.getEvent_end_date() * 1000L <= System.currentTimeMillis()) {
            if (position != headerLayoutCount) {

                // This is the previous event: with one header at position 3, this row is data
                // index 2 and the previous event is index 1.
                HomeActVo.DataBean.RowsBean dataBean = (HomeActVo.DataBean.RowsBean) getData().get(position - headerLayoutCount - 1);

                Calendar aa = Calendar.getInstance();
                aa.setTime(new Date(dataBean.getEvent_begin_date() * 1000L));

                Calendar bb = Calendar.getInstance();
                bb.setTime(new Date(bean.getEvent_begin_date() * 1000L));
                if (aa.get(Calendar.DAY_OF_YEAR) == bb.get(Calendar.DAY_OF_YEAR) && aa.get(Calendar.YEAR) == bb.get(Calendar.YEAR)) {
                    helper.setVisible(R.id.iv_circle, false);
                    if (OtherUtils.INSTANCE.isNightModel()) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray_night);
                    } else {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray);
                    }
                    if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                        helper.setVisible(R.id.rl_1, false);
                        helper.setVisible(R.id.tv_day, false);
                    }
                } else {

                    helper.setVisible(R.id.iv_circle, true);
                    if (OtherUtils.INSTANCE.isNightModel()) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray_night);
                    } else {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray);
                    }

                    helper.setVisible(R.id.iv_circle, true);
                    if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                        helper.setVisible(R.id.rl_1, true);
                        helper.setVisible(R.id.tv_day, true);
                    }
                }
            } else {
                // The first ended event always shows its gray circle and, for types 1 and 5, its
                // date header.
                helper.setVisible(R.id.iv_circle, true);
                if (OtherUtils.INSTANCE.isNightModel()) {
                    helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray_night);
                } else {
                    helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray);
                }
                if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                    helper.setVisible(R.id.rl_1, true);
                    helper.setVisible(R.id.tv_day, true);
                }

            }
        } else {
            // Upcoming events: a start day that differs from the previous event's gets a red
            // circle and a visible date header, while a same-day event keeps a gray circle and
            // hides the header.
            if (position != headerLayoutCount) {
                HomeActVo.DataBean.RowsBean dataBean = (HomeActVo.DataBean.RowsBean) getData().get(position - headerLayoutCount - 1);

                Calendar aa = Calendar.getInstance();
                aa.setTime(new Date(dataBean.getEvent_begin_date() * 1000L));

                Calendar bb = Calendar.getInstance();
                bb.setTime(new Date(bean.getEvent_begin_date() * 1000L));
                if (aa.get(Calendar.DAY_OF_YEAR) == bb.get(Calendar.DAY_OF_YEAR)) {
                    if (OtherUtils.INSTANCE.isNightModel()) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray_night);
                    } else {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_gray);
                    }
                    helper.setVisible(R.id.iv_circle, true);
                    if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                        helper.setVisible(R.id.rl_1, false);
                        helper.setVisible(R.id.tv_day, false);
                    }

                } else {
                    if (OtherUtils.INSTANCE.isNightModel()) {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_red_night);
                    } else {
                        helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_red);
                    }

                    helper.setVisible(R.id.iv_circle, true);
                    if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                        helper.setVisible(R.id.rl_1, true);
                        helper.setVisible(R.id.tv_day, true);
                    }
                }
            } else {
                // The first upcoming event gets a red circle and its header shown.
                if (OtherUtils.INSTANCE.isNightModel()) {
                    helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_red_night);
                } else {
                    helper.setImageResource(R.id.iv_circle, R.mipmap.icon_act_cirlce_red);
                }
                helper.setVisible(R.id.iv_circle, true);
                if (bean.getItemType() == 1 || bean.getItemType() == 5) {
                    helper.setVisible(R.id.rl_1, true);
                    helper.setVisible(R.id.tv_day, true);
                }
            }
        }
        helper.getView(R.id.rl_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    // Shows the remaining minutes and seconds until the given time (in seconds)
    private void getDistance(long second, TextView textView1, TextView textView2) {
        // Remaining milliseconds until the start, clamped at 0 so a start that has passed shows 00
        // and 00.
        long mss = second * 1000L - System.currentTimeMillis();
        if (mss < 0) {
            mss = 0;
        }
        // Only minutes and seconds reach the views, and minutes wrap at 60: with 3725 s left, mm
        // is 62 % 60 = 2 and ss is 5, shown as 02 and 05.
        long ss = (mss / 1000) % 60;
        long mm = (mss / (60 * 1000)) % 60;
        long hh = (mss / (60 * 60 * 1000) % 24);
        long dd = mss / (24 * 60 * 60 * 1000);

        String minutes = mm + "";
        String seconds = ss + "";
        if (mm < 10) {
            minutes = "0" + mm;
        }
        if (ss < 10) {
            seconds = "0" + ss;
        }
        textView1.setText(minutes);
        textView2.setText(seconds);
    }

    CountDownTimer timer;

    /**
     * Call this when the list goes away: the anonymous timer holds this adapter and its views, and
     * its onFinish keeps it running. Nothing restarts the timer afterwards, so entries registered
     * by later binds are not refreshed.
     */
    public void close() {
        if (timer != null) {
            timer.cancel();
            countDownMap.clear();
            countDownMap2.clear();
            anim01.cancel();
        }
    }

    /**
     * Starting the shared animation again on each tick resets the icon's fade to its beginning.
     */
    private void showAnim(final ImageView imageView) {
        imageView.startAnimation(anim01);
    }

    /**
     * One timer registration: tv1 and tv2 (minutes and seconds) and time (event start in seconds)
     * for type 3 rows, or imageView for type 4 rows.
     */
    public static class CuntVo {
        public TextView tv1;
        public TextView tv2;
        public long time;
        public ImageView imageView;
    }
}
