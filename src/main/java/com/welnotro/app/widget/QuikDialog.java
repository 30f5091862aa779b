/*
 * Builds a full-width quick-access dialog over a BaseActivity. It shows the signed-in user's
 * avatar, name, three stored counters and rank, shortcut rows, a bottom navigation bar, and a list
 * of saved FloatVo entries read from preferences. Each shortcut and list item navigates through
 * the host's skip method and then dismisses the dialog, and it skips the navigation when the host
 * already is the target screen. Showing and dismissal are reported to the caller through
 * ClickCallBack. The chosen tab index is stored under chase_dream_position, read during
 * construction and rewritten by showIndex, so the next dialog reopens on the last selected tab.
 */
package com.welnotro.app.widget;

import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.welnotro.app.BaseActivity;
import com.welnotro.app.CdApp;
import com.welnotro.app.MainActivity;
import com.welnotro.app.R;
import com.welnotro.app.adapter.QuikeAdapter;
import androidx.recyclerview.widget.DividerItemDecoration;
import com.welnotro.app.ui.chat.ChatActivity;
import com.welnotro.app.ui.home.PostAct;
import com.welnotro.app.ui.home.PostDetailAct;
import com.welnotro.app.ui.home.PostMoreDetailAct;
import com.welnotro.app.ui.home.PostToupAct;
import com.welnotro.app.ui.me.MyPostListAct;
import com.welnotro.app.ui.notifications.FriendsListAct;
import com.welnotro.app.ui.notifications.SearchActivity;
import com.welnotro.app.utils.AppManager;
import com.welnotro.app.utils.GsonUtil;
import com.welnotro.app.utils.OtherUtils;
import com.welnotro.app.utils.ScreenUtils;
import com.welnotro.app.utils.Utils;
import com.welnotro.app.vo.DialogEvent;
import com.welnotro.app.vo.FloatVo;
import com.welnotro.app.vo.LocalDataVo;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qtstorm.app.utils.SpHelperKt;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class QuikDialog extends BaseDialog {
    private ImageView iv_close;
    private BottomNavigationView nav_view;
    /**
     * Host activity. All navigation runs through its skip method, and its runtime type decides
     * whether a target screen is already open.
     */
    private BaseActivity activity;
    private ImageView iv_header;
    private TextView tv_name;
    /**
     * Shows the saved FloatVo entries held under chase_float_list.
     */
    private SlideRecyclerView rl_view;
    private TextView tv_1;
    private TextView tv_2;
    private TextView tv_3;
    private TextView tv_rank;
    private LinearLayout ll_1;
    private LinearLayout ll_2;
    private LinearLayout ll_3;
    private TextView tv_search_box;
    private RelativeLayout rl_parent;

    /**
     * Receives 0 when the dialog is shown and 1 when it is dismissed, whichever control closed it.
     */
    public interface  ClickCallBack{
        void close(int status);
    }
    /**
     * The constructor is private, so this is the only way to create the dialog; all views and
     * listeners are wired during construction, so the returned dialog is ready to show.
     */
    public static QuikDialog newInstance(BaseActivity activity, ClickCallBack callBack) {
        QuikDialog fragment = new QuikDialog(activity, callBack);
        return fragment;
    }
    private QuikDialog(BaseActivity activity, ClickCallBack callBack) {
        // The layout id goes to the base class, and every lookup below relies on its views being
        // present by the time this call returns.
        super(activity, R.layout.dialog_quike_dialog);
        this.activity = activity;
        Utils.updateLog("ToolBox");
        View vBottom = findViewById(R.id.v_bottom);
        iv_close = findViewById(R.id.iv_close);
        nav_view = findViewById(R.id.nav_view);
        iv_header = findViewById(R.id.iv_header);
        tv_name = findViewById(R.id.tv_name);
        rl_view = findViewById(R.id.rl_view);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        tv_3 = findViewById(R.id.tv_3);
        tv_rank = findViewById(R.id.tv_rank);
        ll_1 = findViewById(R.id.ll_1);
        ll_2 = findViewById(R.id.ll_2);
        ll_3 = findViewById(R.id.ll_3);
        tv_search_box = findViewById(R.id.tv_search_box);
        rl_parent = findViewById(R.id.rl_parent);


        rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // Both post rows open MyPostListAct with a tab argument, 0 here and 1 for ll_2. When the
        // host already is MyPostListAct, nothing opens, but the dialog still closes.
        ll_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(QuikDialog.this.activity instanceof MyPostListAct)){
                    QuikDialog.this.activity.skip(MyPostListAct.class,0);
                }

                dismiss();
            }
        });
        ll_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(QuikDialog.this.activity instanceof MyPostListAct)){
                    QuikDialog.this.activity.skip(MyPostListAct.class,1);
                }

                dismiss();
            }
        });
        // The friends row and the search box use the same guard: no new screen opens when the host
        // already is the target, and the dialog closes either way.
        ll_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(QuikDialog.this.activity instanceof FriendsListAct)){
                    QuikDialog.this.activity.skip(FriendsListAct.class);
                }

                dismiss();
            }
        });
        tv_search_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!(QuikDialog.this.activity instanceof SearchActivity)){
                    QuikDialog.this.activity.skip(SearchActivity.class);
                }

                dismiss();
            }
        });

        // The avatar is requested by the current user id and cropped to a circle. Passing the
        // application context to Glide ties the request to the application lifecycle rather than
        // the host activity's.
        Glide.with(CdApp.appContext).load("https://forum.welnotro.com/uc_server/avatar.php?uid=" + OtherUtils.INSTANCE.getUId() + "&size=middle")
                .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                .into(iv_header);
        tv_name.setText(OtherUtils.INSTANCE.getUserName());
        // The counters are read as numbers with default 0, and joining them to an empty string
        // turns them into text, because setText with an int would be taken as a resource id.
        tv_1.setText("" + SpHelperKt.getSpValue("chase_user_theme",0));
        tv_2.setText("" + SpHelperKt.getSpValue("chase_user_post",0));
        tv_3.setText("" + SpHelperKt.getSpValue("chase_user_friends",0));
        tv_rank.setText("等级：" + (String)SpHelperKt.getSpValue("chase_user_group_title",""));
        // callBack is used without a null check in both listeners, so the caller must pass a
        // non-null callback.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                callBack.close(0);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                callBack.close(1);
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Stretches the dialog to the full screen width.
        setDialogWith(ScreenUtils.getScreenWidth());
        if (!GsonUtil.isShowNavBar(QuikDialog.this.activity)) {
            vBottom.setVisibility(View.GONE);
        } else {
            vBottom.setVisibility(View.GONE);
        }
        // A null tint list keeps the menu icons in their own colours, which showIndex swaps to
        // mark the selected tab.
        nav_view.setItemIconTintList(null);
        // The stored index is used directly as a menu position, so it must be a valid one. For
        // example, a stored 2 highlights the dashboard icon and selects the third menu item.
        int position = (int) SpHelperKt.getSpValue("chase_dream_position",0);
        showIndex(position);
        // The saved tab is selected before the listener below is attached, so restoring it neither
        // dismisses the dialog nor finishes the host.
        nav_view.setSelectedItemId(nav_view.getMenu().getItem(position).getItemId());
        // Each of the four tabs records its index, closes the dialog and calls closeActivity to
        // return to the main screen. Any other item id is left unhandled by returning false.
        nav_view.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                if (item.getItemId() == R.id.navigation_act) {
                    showIndex(0);
                    dismiss();
                    closeActivity();
                    return true;
                } else if (item.getItemId() == R.id.navigation_home) {
                    showIndex(1);
                    dismiss();
                    closeActivity();
                    return true;
                } else if (item.getItemId() == R.id.navigation_dashboard) {
                    showIndex(2);
                    dismiss();
                    closeActivity();
                    return true;
                } else if (item.getItemId() == R.id.navigation_notifications) {
                    showIndex(3);
                    dismiss();
                    closeActivity();
                    return true;
                }
                return false;
            }
        });
        rl_view.addItemDecoration(new DividerItemDecoration(QuikDialog.this.activity, DividerItemDecoration.VERTICAL));
        rl_view.setLayoutManager(new LinearLayoutManager(QuikDialog.this.activity));
        // The adapter starts empty, and the saved entries are loaded at the end of construction,
        // after the empty view is set.
        adapter = new QuikeAdapter(new ArrayList<>(), QuikDialog.this.activity);
        adapter.openLoadAnimation();
        rl_view.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Type 0 opens a post detail, type 1 a chat and type 2 a post editor. Any other
                // type does nothing and leaves the dialog open.
                FloatVo floatVo = (FloatVo) adapter.getItem(position);
                if(floatVo.getType() == 0){
                    // When the host is PostDetailAct or PostMoreDetailAct, the entry's article id
                    // is compared with the host's. A match only closes the dialog; a different id
                    // opens a new PostDetailAct.
                    if(!(QuikDialog.this.activity instanceof  PostDetailAct) && !(QuikDialog.this.activity instanceof  PostMoreDetailAct)){
                        QuikDialog.this.activity.skip(PostDetailAct.class, floatVo.getArticleId());
                    }else{
                        if(QuikDialog.this.activity instanceof  PostDetailAct && !floatVo.getArticleId().equals(((PostDetailAct)QuikDialog.this.activity).getArtcleId())){
                            QuikDialog.this.activity.skip(PostDetailAct.class, floatVo.getArticleId());
                        }

                        if(QuikDialog.this.activity instanceof  PostMoreDetailAct && !floatVo.getArticleId().equals(((PostMoreDetailAct)QuikDialog.this.activity).getArtcleId())){
                            QuikDialog.this.activity.skip(PostDetailAct.class, floatVo.getArticleId());
                        }
                    }

                    dismiss();
                }else if(floatVo.getType() == 1){
                    // A chat opens unless the host is a ChatActivity already talking to the same
                    // chat user name.
                    if(QuikDialog.this.activity instanceof ChatActivity){
                        if(QuikDialog.this.activity instanceof  ChatActivity && !floatVo.getToChatUsername().equals(((ChatActivity)QuikDialog.this.activity).getToChatUsername())){
                            QuikDialog.this.activity.skip(ChatActivity.class, floatVo.getToChatUsername(),floatVo.getToUserName());
                        }
                    }else{
                        QuikDialog.this.activity.skip(ChatActivity.class, floatVo.getToChatUsername(),floatVo.getToUserName());
                    }

                    dismiss();
                }else if(floatVo.getType() == 2){
                    // Copies the saved entry's fields into a LocalDataVo, which is handed to the
                    // editor under the key toolBoxData.
                    LocalDataVo data = new LocalDataVo();
                    data.content = floatVo.getMessage();
                    data.subject = floatVo.getTitle();
                    data.theme1 = floatVo.getSection();
                    data.theme2 = floatVo.getTheme();
                    data.preFid = floatVo.getPreFid();
                    data.time = floatVo.getTime();
                    // Posting goes ahead when the stored sendPost_Switch flag is on (it defaults
                    // to on) or the user is a manager. Otherwise the click returns early and the
                    // dialog stays open.
                    if ((boolean) SpHelperKt.getSpValue("sendPost_Switch",true) ||
                            OtherUtils.INSTANCE.isManageer()) {

                    } else {
                        return;
                    }

                    // A post type equal to 普通贴 opens PostAct. Every other type opens PostToupAct
                    // and carries the params list only when it is non-empty.
                    if(floatVo.getPostType().equals("普通贴")){
                        QuikDialog.this.activity.skip(PostAct.class, "toolBoxData",data);
                    }else{
                        if(floatVo.getParams().size() > 0 ){
                            data.params = floatVo.getParams();
                        }
                        QuikDialog.this.activity.skip(PostToupAct.class, "toolBoxData",data);
                    }
                    dismiss();

                }
            }
        });

        adapter.setDeleteListener(new QuikeAdapter.DeleteListener() {
            @Override
            public void delete(FloatVo floatVo,int position) {
                // The adapter position is also used as the index into the stored list, which
                // relies on the adapter showing that list in stored order, as the load at the end
                // of the constructor does. The shortened list is then written back.
                adapter.remove(position);
                List<FloatVo> list = (List<FloatVo>) SpHelperKt.getSpListValue("chase_float_list",FloatVo.class);
                list.remove(position);
                SpHelperKt.putSpValue("chase_float_list",list);
            }
        });

        View emptyNightView = QuikDialog.this.activity.makeView(R.layout.empty_quik);
        adapter.setEmptyView(emptyNightView);

        // Entries are set only when the stored list is non-empty; otherwise the adapter keeps its
        // empty list and shows the empty view.
        List<FloatVo> list = (List<FloatVo>) SpHelperKt.getSpListValue("chase_float_list",FloatVo.class);

        if(Utils.isNotEmptyList(list)){
            adapter.setNewData(list);
        }
    }
    /**
     * Saves the index, gives the selected tab its highlighted icon and gives the other three their
     * plain icons. An index outside 0 to 3 is still saved but changes no icon.
     */
    private void showIndex(int index){
        SpHelperKt.putSpValue("chase_dream_position",index);
        if(index == 0){
            nav_view.getMenu().findItem(R.id.navigation_act).setIcon(R.mipmap.icon_1);
            nav_view.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.icon_22);
            nav_view.getMenu().findItem(R.id.navigation_dashboard).setIcon(R.mipmap.icon_33);
            nav_view.getMenu().findItem(R.id.navigation_notifications).setIcon(R.mipmap.icon_44);
        }

        if(index == 1){
            nav_view.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.icon_2);
            nav_view.getMenu().findItem(R.id.navigation_act).setIcon(R.mipmap.icon_11);
            nav_view.getMenu().findItem(R.id.navigation_dashboard).setIcon(R.mipmap.icon_33);
            nav_view.getMenu().findItem(R.id.navigation_notifications).setIcon(R.mipmap.icon_44);
        }

        if(index == 2){
            nav_view.getMenu().findItem(R.id.navigation_dashboard).setIcon(R.mipmap.icon_3);
            nav_view.getMenu().findItem(R.id.navigation_act).setIcon(R.mipmap.icon_11);
            nav_view.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.icon_22);
            nav_view.getMenu().findItem(R.id.navigation_notifications).setIcon(R.mipmap.icon_44);
        }

        if(index == 3){
            nav_view.getMenu().findItem(R.id.navigation_notifications).setIcon(R.mipmap.icon_4);
            nav_view.getMenu().findItem(R.id.navigation_act).setIcon(R.mipmap.icon_11);
            nav_view.getMenu().findItem(R.id.navigation_home).setIcon(R.mipmap.icon_22);
            nav_view.getMenu().findItem(R.id.navigation_dashboard).setIcon(R.mipmap.icon_33);
        }
    }

    @Override
    protected void initViews() {

    }

    /**
     * Posts a DialogEvent on the default EventBus first. Unless the host is MainActivity, it then
     * asks AppManager to keep only MainActivity and finishes the host.
     */
    private void closeActivity(){
        EventBus.getDefault().post(new DialogEvent());
        if(!(activity instanceof MainActivity)){
            AppManager.getAppManager().keepOnlyActivity(MainActivity.class);
            QuikDialog.this.activity.finish();
        }
    }

    @Override
    protected void initListeners() {
        // A back press also cancels the dialog, and a cancel still runs the dismiss listener, so
        // the callback receives 1.
        setCancelable(true);

        // 设置触摸对话框意外的地方取消对话框
        setCanceledOnTouchOutside(true);
    }
    /**
     * Created in the constructor. The item listener reads rows from it and the delete listener
     * removes them.
     */
    QuikeAdapter adapter;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
