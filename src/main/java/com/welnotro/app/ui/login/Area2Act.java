/*
 * Runs an area-code picker. It binds the views, reads a request type from getVo("0"), applies the
 * day or night palette and builds a sorted list of areas, with a "head" row placed before each
 * group. Choosing an area row or one of the fixed code buttons posts an AreaEvent with that type
 * and code over EventBus, then finishes. Touching a side-bar letter scrolls to the first row whose
 * name equals that letter. Configuration changes reapply the palette to the views and the adapter.
 */
package com.welnotro.app.ui.login;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.adapter.CityAdapter;
import com.welnotro.app.adapter.OnRecyclerViewClickListener;
import com.welnotro.app.utils.CityComparator;
import com.welnotro.app.utils.HanziToPinYin;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.AreaEvent;
import com.welnotro.app.vo.AreaVo;
import com.welnotro.app.vo.ItemBean;
import com.welnotro.app.widget.SideBar;
import com.welnotro.app.widget.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class Area2Act extends BaseActivity implements OnRecyclerViewClickListener {
    private static final String TAG = "ceshi";
    private CityAdapter cityAdapter;
    private List<AreaVo> cityList;
    private List<ItemBean> itemList;
    private RecyclerView recyclerView;
    private SideBar sideBar;
    private TextView tvDialog;
    /**
     * Set together with mToPosition when smoothMoveToPosition must scroll down to a row that is
     * not yet laid out; mToPosition records that target index.
     */
    private boolean mShouldScroll;
    private int mToPosition;
    /**
     * Read once in doCreateAct and copied unchanged into every AreaEvent posted from this screen.
     */
    private int type = 0;
    private RelativeLayout rl_title_bar;
    private View v_title_bar_line;
    private TextView tv_title;
    private LinearLayout background_view;


    /**
     * Fixed buttons whose text buttonOnClick expects to hold a "+" followed by the code.
     */
    private TextView tv_one, tv_two, tv_three, tv_four, tv_five, tv_six, tv_seven, tv_eight, tv_nine, tv_ten, tv_eleven, tv_twelve, nation, tv_code, tv_tips;

    @Override
    public void doCreateAct() {
        TitleBar titleBar = new TitleBar(this);
        titleBar.back().title("选择区域");
        rl_title_bar = findViewById(R.id.rl_title_bar);
        v_title_bar_line = findViewById(R.id.v_title_bar_line);
        tv_title = findViewById(R.id.tv_title);
        // getVo returns an Object, so a missing or non-Integer value fails at this unboxing cast.
        type = (int) getVo("0");
        recyclerView = findViewById(R.id.recyclerView);
        background_view = findViewById(R.id.background_view);
        tv_one = findViewById(R.id.tv_one);
        tv_two = findViewById(R.id.tv_two);
        tv_three = findViewById(R.id.tv_three);
        tv_four = findViewById(R.id.tv_four);
        tv_five = findViewById(R.id.tv_five);
        tv_six = findViewById(R.id.tv_six);
        tv_seven = findViewById(R.id.tv_seven);
        tv_eight = findViewById(R.id.tv_eight);
        tv_nine = findViewById(R.id.tv_nine);
        tv_ten = findViewById(R.id.tv_ten);
        tv_eleven = findViewById(R.id.tv_eleven);
        tv_twelve = findViewById(R.id.tv_twelve);
        nation = findViewById(R.id.nation);
        tv_code = findViewById(R.id.tv_code);

        tvDialog = findViewById(R.id.tv_dialog);
        sideBar = findViewById(R.id.sideBar);
        sideBar.setTextDialog(tvDialog);
        // cityAdapter is still null at this call, so only the views are painted; initData repaints
        // once the adapter exists.
        updataNightPattern(OtherUtils.INSTANCE.isNightModel());
        initData();
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(int s) {
                // s indexes SideBar.characters. The scan stops at the first row whose name equals
                // the letter; when no row matches, the check on the last index hides the dialog.
                // An empty itemList leaves the dialog unchanged.
                String letterString = SideBar.characters[s];
                for (int i = 0; i < itemList.size(); i++) {
                    if (itemList.get(i).getItemName().equals(letterString)) {
                        smoothMoveToPosition(recyclerView, i);
                        tvDialog.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        if (i == itemList.size() - 1)
                            tvDialog.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
    }

    public void buttonOnClick(View view) {
        TextView textView = (TextView) view;
        // Text is split at "+", so "+86" gives ["", "86"] and the code is "86"; text without "+"
        // throws ArrayIndexOutOfBoundsException.
        String code = textView.getText().toString().split("\\+")[1];//获取当前点击item数字文字 根据切割"+"号获取国家区域代码
        EventBus.getDefault().post(new AreaEvent(type, code));
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the palette after a configuration change, such as a switch between night and
        // day mode.
        updataNightPattern(OtherUtils.INSTANCE.isNightModel());
    }

    private void updataNightPattern(Boolean night) {
        rl_title_bar.setBackground(CdApp.appContext.getDrawable(night ? R.color.white_night : R.color.white));
        v_title_bar_line.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_d9d9_night : R.color.color_d9d9));
        tv_title.setTextColor(CdApp.appContext.getColor(night ? R.color.black_night : R.color.black));
        recyclerView.setBackground(CdApp.appContext.getDrawable(night ? R.color.white_night : R.color.white));
        background_view.setBackground(CdApp.appContext.getDrawable(night ? R.color.white_night : R.color.white));
        tv_one.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_one.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_two.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_two.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_three.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_three.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_four.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_four.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_five.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_five.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_six.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_six.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_seven.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_seven.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_eight.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_eight.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_nine.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_nine.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_ten.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_ten.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_eleven.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_eleven.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        tv_twelve.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_twelve.setBackground(CdApp.appContext.getDrawable(night ? R.color.color_f7_night : R.color.color_f7));
        nation.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));
        tv_code.setTextColor(CdApp.appContext.getColor(night ? R.color.color_33_night : R.color.color_33));

        // Null during the first call from doCreateAct, because initData has not built the adapter
        // yet.
        if (cityAdapter != null) {
            cityAdapter.isNightModel();
        }
    }

    @Override
    public int setLayout() {
        return R.layout.activity_area2;
    }

    private void initData() {
        getResources().getStringArray(R.array.mycityarray);
        cityList=OtherUtils.INSTANCE.getArea();
        itemList = new ArrayList<>();
        // Sorts in place the list getArea returned; this order decides which rows end up next to
        // each other in the groups.
        Collections.sort(cityList, new CityComparator());
        String currentCityName = "";
        String tempCityName = "";
        // The first head row comes from element 0, so an empty area list throws here. tempCityName
        // starts equal to that key, so row 0 normally joins this head instead of opening a second
        // one.
        currentCityName += HanziToPinYin.toPinYin(cityList.get(0).area.trim());
        tempCityName = currentCityName;
        ItemBean cityBean = new ItemBean();
        cityBean.setItemName(currentCityName);
        cityBean.setItemType("head");//开头添加一个头部
        itemList.add(cityBean);
        for (int i = 0; i < cityList.size(); i++) {
            AreaVo city=cityList.get(i);
            // Any area whose name contains "重庆" is keyed by the HanziToPinYin result for "崇庆"
            // rather than its own name.
            if(city.area.contains("重庆")){
                currentCityName = "";
                currentCityName += HanziToPinYin.toPinYin("崇庆");
            }else{
                currentCityName = "";
                currentCityName += HanziToPinYin.toPinYin(cityList.get(i).area.trim());
            }
            // Each key is compared only with the previous group's key, so sorted keys A, B, A
            // would produce three head rows. For example, keys A, A, B give: head A, area, area,
            // head B, area, five rows in all.
            if (currentCityName.equals(tempCityName)) {
                cityBean = new ItemBean();
                cityBean.setItemName(city.area.trim());
                // The area row stores its group key as its item type, while head rows use the
                // fixed type "head".
                cityBean.setItemType(currentCityName);
                //添加相同首字母数据
                cityBean.setItemCode(city.code.trim());
                itemList.add(cityBean);
            } else {
                // A new key opens a group: a head row named by the key, then the area row, then
                // tempCityName moves to that key.
                cityBean = new ItemBean();
                cityBean.setItemName(currentCityName);
                cityBean.setItemType("head");
                itemList.add(cityBean);//不相同的数据添加hader
                cityBean = new ItemBean();
                cityBean.setItemName(city.area.trim());
                cityBean.setItemCode(city.code.trim());
                cityBean.setItemType(currentCityName);
                itemList.add(cityBean);
                tempCityName = currentCityName;
            }
        }
        cityAdapter = new CityAdapter(itemList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cityAdapter);
        cityAdapter.isNightModel();
        // Repaints now that the adapter exists, so the adapter's night-mode branch also runs.
        updataNightPattern(OtherUtils.INSTANCE.isNightModel());
        cityAdapter.setOnItemClickListener(this);
    }

    @Override
    public void onItemClickListener(View item) {
        // The adapter was built from itemList, so the adapter position indexes that list directly.
        // A detached view gives -1 and get throws, and a head row never had its code set.
        int position = recyclerView.getChildAdapterPosition(item);
        EventBus.getDefault().post(new AreaEvent(type, itemList.get(position).getItemCode()));
        finish();
    }


    private void moveToPosition(int n) {
        // -1 is skipped. scrollToPositionWithOffset with offset 0 aligns the row with the top
        // edge.
        if (n != -1) {
            recyclerView.scrollToPosition(n);
            LinearLayoutManager specialLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            specialLayoutManager.scrollToPositionWithOffset(n, 0);
        }
    }


    private void smoothMoveToPosition(RecyclerView mRecyclerView, final int position) {
        // These are the layout positions of the first and last child views currently attached,
        // which are the rows on screen.
        int firstItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0));
        int lastItemPosition = mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mRecyclerView.getChildCount() - 1));
        Log.i(TAG, "smoothMoveToPosition: " + "firstItemPosition::" + firstItemPosition + " lastItemPosition::" + lastItemPosition + "\n");
        // A target above the visible rows is reached with smoothScrollToPosition, which only
        // brings the row into view.
        if (position < firstItemPosition) {
            mRecyclerView.smoothScrollToPosition(position);
        } else if (position <= lastItemPosition) {
            // For a visible target, the child index is its offset from the first visible row; for
            // example, first 10 and target 13 give child 3, and scrolling by that child's top puts
            // the row at the top.
            int movePosition = position - firstItemPosition;
            if (movePosition >= 0 && movePosition < mRecyclerView.getChildCount()) {
                int top = mRecyclerView.getChildAt(movePosition).getTop();
                mRecyclerView.smoothScrollBy(0, top);
            }
        } else {
            // A target below the visible rows is scrolled toward, and its index is kept in
            // mToPosition with mShouldScroll set.
            mRecyclerView.smoothScrollToPosition(position);
            mToPosition = position;
            mShouldScroll = true;
        }
    }


}
