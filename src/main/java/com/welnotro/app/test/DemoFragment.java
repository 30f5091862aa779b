/*
 * Shows a paged list of forum threads for one fid and type id, fetched as pages of up to 50 and
 * rendered by an inner quick adapter. newInstance packs the seed thread list, fid and type id into
 * the arguments. initData unpacks them and subscribes to TestActivity's pull-refresh and
 * left-filter live data, and initView then builds the adapter and issues the first request, so
 * initView relies on fields that initData sets. getData builds the URL from page and typeId, drops
 * threads already in the seed list, replaces or appends rows, and advances page.
 */
package com.welnotro.app.test;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.welnotro.app.CdApp;
import com.welnotro.app.R;
import com.welnotro.app.base.BaseFragment;
import com.welnotro.app.network.OkManager;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.vo.ColumnVo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DemoFragment extends BaseFragment {
    public static final String FID = "MERCHANT_DETAILS_FID";
    public static final String MERCHANT_DETAILS_PAGE = "MERCHANT_DETAILS_PAGE";
    public static final String TYPE_ID = "MERCHANT_DETAILS_TYPEID";
    /**
     * Static, so every instance's adapter gets the flag from the most recent newInstance call.
     */
    private static Boolean isNightParent;

    /**
     * 本地掉接口获得的数据
     */
    private ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> mFoodData;
    private String fid = "";
    /**
     * Next page to request; reset to 1 before a fresh load and raised only after a non-empty
     * response.
     */
    private int page = 1;
    private DemoAdapter mAdapter;
    /**
     * -1 makes getData do nothing; 0 uses the filterable queryUrl; any other value is sent as the
     * typeid filter.
     */
    private int typeId = -1;

    private Context context;

    /**
     * Unlike the other three values, isNight goes into a static field rather than the arguments
     * bundle.
     */
    public static DemoFragment newInstance(ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean> mFoodData, String fid, int typeId, Boolean isNight) {
        Bundle args = new Bundle();
        args.putSerializable(MERCHANT_DETAILS_PAGE, mFoodData);
        args.putSerializable(FID, fid);
        args.putSerializable(TYPE_ID, typeId);
        DemoFragment fragment = new DemoFragment();
        fragment.setArguments(args);
        isNightParent = isNight;
        return fragment;
    }


    private void initAdapter(List<ColumnVo.VariablesBean.ForumThreadlistBean> mData) {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with an empty list; rows only arrive from getData responses.
        mAdapter = new DemoAdapter(getActivity(), R.layout.item_ification_class, new ArrayList<>(), isNightParent);
        mAdapter.openLoadAnimation();
        mAdapter.bindToRecyclerView(mRecyclerView);
        page = 1;


        // Load-more calls getData for the page left by the last successful response, so it fetches
        // the next page.
        mAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {

                getData();
            }

        }, mRecyclerView);

        mAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                ColumnVo.VariablesBean.ForumThreadlistBean item = mAdapter.getItem(position);
                // Opens the post detail screen with the tapped thread's tid.
                getActvity().skip(PostDetailAct.class, item.getTid());

            }
        });
        getData();
    }

    private final String avartor = "https://portal.example/uc_server/avatar.php?uid=";


    @Override
    public void initData() {
        mFoodData = (ArrayList<ColumnVo.VariablesBean.ForumThreadlistBean>) getArguments().getSerializable(MERCHANT_DETAILS_PAGE);
        fid = (String) getArguments().getSerializable(FID);
        // Unboxes to int, so the argument must be present.
        typeId = (Integer) getArguments().getSerializable(TYPE_ID);
        context = getActivity().getApplicationContext();
        page = 1;

        TestActivity.Companion.getPullRefresh().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Each tab fragment observes the same live data; only the one whose typeId equals
                // the emitted value reloads from page 1.
                if (integer == typeId) {
                    page = 1;
                    getData();
                }
            }
        });
        // Built here because fid has only just been read; page is 1 at this point, and
        // defalutFilter supplies the type-0 filter until the left filter emits.
        queryUrl = "https://portal.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=50&fid=" + fid + "&page=" + page + defalutFilter;
        TestActivity.Companion.getLeftQueryFilter().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Only the type-0 fragment reacts; the emitted string is appended as extra query
                // parameters and the list restarts at page 1.
                if (typeId == 0) {
                    page = 1;
                    queryUrl = "https://portal.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=50&fid=" + fid + "&page=" + page + s;
                    getData();
                }
            }
        });
    }

    RecyclerView mRecyclerView;


    @Override
    public void initView() {
        mRecyclerView = getRootView().findViewById(R.id.mRecyclerView);

        initAdapter(mFoodData);
    }

    @Override
    public int setLayoutId() {

        return R.layout.fragment_list_view;
    }


    String queryUrl = "";
    String defalutFilter = "&filter=typeid&typeid=0";

    private void getData() {
        if (typeId == -1) {
            return;
        }
        String url;
        if (typeId == 0) {
            // The page number in the stored URL is rewritten in place to the current page.
            // For page 3, "page=2" becomes "page=3".
            queryUrl = queryUrl.replaceFirst("&page=\\d+", "&page=" + page);
            url = queryUrl;
        } else {
            // Rebuilt on each call, so for typeId 7 on page 2 it ends in
            // "&page=2&filter=typeid&typeid=7".
            url = "https://portal.example/api/mobile/index.php?mobile=no&version=1&module=forumdisplay&tpp=50&fid=" + fid + "&page=" + page + "&filter=typeid&typeid=" + typeId;
        }
        OkManager.getInstance().httpGet(url, new OkManager.Fun1() {
            @Override
            public void onComplete(OkManager.ResponseData ret) {
                ColumnVo columnVo = GsonUtil.getObject(ret.getResponse(), ColumnVo.class);
                // Posts -1 on every completed response, including empty or unparseable ones,
                // before the result is checked.
                TestActivity.Companion.getDoRefresh().postValue(-1);
                // Nothing usable came back: load-more is switched off and page is left unchanged.
                if (columnVo == null || columnVo.getVariables().getForum_threadlist().size() <= 0) {
                    mAdapter.setEnableLoadMore(false);
                    mAdapter.loadMoreEnd(false);
                    return;
                } else {
                    // Removals work on a copy, leaving the parsed response list intact for the
                    // size check below.
                    List<ColumnVo.VariablesBean.ForumThreadlistBean> filterList = new ArrayList<>();
                    filterList.addAll(columnVo.getVariables().getForum_threadlist());
                    for (int i = 0; i < mFoodData.size(); i++) {
                        ColumnVo.VariablesBean.ForumThreadlistBean forumThreadlistBean = mFoodData.get(i);
                        Iterator<ColumnVo.VariablesBean.ForumThreadlistBean> iterator = filterList.iterator();
                        while (iterator.hasNext()) {
                            ColumnVo.VariablesBean.ForumThreadlistBean item = iterator.next();

                            // && binds tighter than ||, so an item goes if its tid matches this
                            // seed thread, or if it has displayorder 4 with a highlight containing
                            // that colour string; the second test sits inside the seed loop, so
                            // with an empty seed list nothing is removed.
                            if (item.getTid().equals(forumThreadlistBean.getTid()) || item.getDisplayorder() == 4 && item.getHighlight() != null && item.getHighlight().contains("#ff0101")) {
                                iterator.remove();
                            }
                        }
                    }
                    // Page 1 replaces the rows, which makes pull-refresh and filter changes clear
                    // old results; later pages append.
                    if (page == 1) {
                        mAdapter.setNewData(filterList);
                    } else {
                        mAdapter.addData(filterList);
                    }

                    // Counts the unfiltered response, so 50 received with 3 filtered out shows 47
                    // rows and still keeps load-more on; fewer than 50 marks the end.
                    if (columnVo.getVariables().getForum_threadlist().size() == 50) {
                        mAdapter.setEnableLoadMore(true);
                        mAdapter.loadMoreEnd(false);
                        mAdapter.loadMoreComplete();
                    } else {
                        mAdapter.setEnableLoadMore(false);
                        mAdapter.loadMoreEnd(true);
                    }
                    page++;
                }

            }
        });
    }


    /**
     * Same reload as the pull-refresh observer, for callers holding this fragment directly.
     */
    public void doPull(int typeId) {
        if (typeId == this.typeId) {
            page = 1;
            getData();
        }
    }

    class DemoAdapter extends BaseQuickAdapter<ColumnVo.VariablesBean.ForumThreadlistBean, BaseViewHolder> {

        int mLayoutId = 0;
        private Boolean isNight;

        public DemoAdapter(Context ctx, int layoutId, List<ColumnVo.VariablesBean.ForumThreadlistBean> data, Boolean isNight) {
            super(layoutId, data);
            mLayoutId = layoutId;
            this.isNight = isNight;

        }


        @Override
        public void convert(BaseViewHolder helper, ColumnVo.VariablesBean.ForumThreadlistBean item) {
            // Colours are chosen on every bind from OtherUtils.INSTANCE.isNightModel(), so rows
            // bound after a mode switch take the new palette.
            helper.setTextColor(R.id.tv_name, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.black_night : R.color.black));
            helper.setBackgroundColor(R.id.post_list_background_bottom,CdApp.appContext.getColor( OtherUtils.INSTANCE.isNightModel() ? R.color.white_night : R.color.white));
            helper.setTextColor(R.id.tv_sub, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_66_night : R.color.color_66));
            helper.setTextColor(R.id.tv_title, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_01_night : R.color.color_01));
            helper.setBackgroundColor(R.id.v_line, CdApp.appContext.getColor(OtherUtils.INSTANCE.isNightModel() ? R.color.color_d8_night : R.color.color_d8));
            helper.setText(R.id.tv_name, item.getAuthor());
            //切割获得类型
            try {
                // Takes the text between the first '>' and the next "</": "<b>News</b>" splits to
                // "News</b", then to "News"; a name without '>' or a null name throws and falls to
                // the catch.
                String type = item.getTypeName().split(">")[1];
                String type1 = type.split("</")[0];
                helper.setText(R.id.tv_sub, type1);
            } catch (Exception e) {
                // Empty names blank the label; any other name is rendered as HTML.
                if (TextUtils.isEmpty(item.getTypeName()))
                    helper.setText(R.id.tv_sub, "");
                else
                    helper.setText(R.id.tv_sub, Html.fromHtml(item.getTypeName()));
            }
            String title = item.getSubject();
            // Only "&amp;" is decoded in the title.
            if (title.indexOf("&amp;") != -1) {
                title = title.replace("&amp;", "&");
            }
            helper.setText(R.id.tv_title, title);
            helper.setText(R.id.tv_views_num, item.getViews());
            helper.setText(R.id.tv_comment_num, item.getReplies());
            // "&nbsp;" is removed outright rather than turned into a space.
            helper.setText(R.id.tv_time, item.getLastpost().replace("&nbsp;", ""));

            // Both branches are needed because recycled rows keep the visibility set by their
            // previous item; only a digest value of 1 shows the icon.
            if (item.getDigest() == 1) {

                helper.setVisible(R.id.iv_top, true);
            } else {

                helper.setVisible(R.id.iv_top, false);
            }

            ImageView imageView = helper.getView(R.id.iv_header);


            // Avatar address is the base plus the author id and "&size=middle", cropped to a
            // circle and loaded with the application context.
            Glide.with(CdApp.appContext).load(avartor + item.getAuthorid() + "&size=middle").
                    apply(RequestOptions.bitmapTransform(new CircleCrop())).into(imageView);
        }
    }
}
