/*
 * Shared constants: storage keys, a page size, and forum endpoint URLs. Interface fields are
 * implicitly public static final, and each URL built from DOMAIN is concatenated at compile time.
 * Several URLs end in '=' so callers append an id, hash or uid directly. The login code reads and
 * writes IS_AGREE and IS_AGREE_PHONE_LOGIN through SpHelperKt, so those strings name stored
 * entries.
 */
package com.welnotro.app.utils;

public interface Constants {

    /**
     * Changing this string hides consent stored under the old key; the login code then reads its
     * false default and shows the privacy prompt again.
     */
    String IS_AGREE = "chase_agree";

    //是否使用一键登录
    String IS_AGREE_PHONE_LOGIN = "chase_agree_is_agree_phone_login";

    /**
     * Ends with a slash, so every path appended below starts without one.
     */
    String DOMAIN = "https://forum.studyforum.example/";

    /**
     * The caller appends the hash value after sechash=.
     */
    String VERIFY_CODE = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=seccode&sechash=";

    /**
     * The forum id is appended directly after id=.
     */
    String DO_FAV = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=favforum&id=";

    /**
     * The favorite id to remove is appended after favorite[]=.
     */
    String DO_UNFAV = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=favforum&op=delete&checkall=1&favorite[]=";

    String FAV_LIST = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=myfavforum&perpage=100&page=1=";

    String LOGIN = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=login&loginsubmit=yes&loginfield=auto&submodule=checkpost";

    String REGISTER_STEP1 = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=secure&type=register";

    String REGISTER_STEP2 = DOMAIN + "api/mobile/index.php?mobile=no&version=1&module=register&handlekey=registerfrom&mod=register&inajax=1";

    /**
     * The user id is appended after uid=.
     */
    String AVARTOR = DOMAIN + "uc_server/avatar.php?uid=";

    /**
     * Writes the host out instead of using DOMAIN, so a change to DOMAIN reaches neither this nor
     * RESEND_EMAIL nor USER_INFO.
     */
    String UPDATE_EMAIL = "https://forum.studyforum.example/api/mobile/index.php?mobile=no&version=1&module=myprofile&mod=spacecp&ac=profile";

    String RESEND_EMAIL = "https://forum.studyforum.example/api/mobile/index.php?mobile=no&version=1&module=resendemail&resend=1";

    /**
     * 分页大小
     */
    Integer PAGE_SIZE = 50;

    /**
     * 本地的同意请求
     */
    String LOCAL_AGREE = "chase_friends_agree";

    /**
     * 本地的检索数组
     */
    String LOCAL_GROUP = "chase_friends_group";

    /**
     * 帖子本地查看记录
     */
    String VIEW_HIS = "chase_dream_view_his";

    String DARK_PATTERN = "dark_pattern";

    /**
     * 是否选中同意框
     */
    String IS_SELECT_BOX = "check_box";

    /**
     * 用户相关资料
     */
    String USER_AUTH = "chase_dream_auth";

    String USER_INFO = "https://forum.studyforum.example/api/mobile/index.php?mobile=no&version=1&module=profile";

    String USER_GROUP = "chase_dream_group";

    String USER_GROUP_TITLE = "chase_user_group_title";

    String USER_THEME = "chase_user_theme";

    String USER_LOGIN_NAME = "chase_dream_login_name";

    String USER_NAME = "chase_dream_name";

    String USER_PASS = "chase_dream_pass";

    String USER_EMAIL = "chase_dream_email";

    String USER_AREA_CODE = "chase_dream_area_code";

    String PW_KEY = "chase_dream_pw_key";

    String SALT_KEY = "chase_dream_salt_key";

    String USER_LOGIN_HIS = "chase_dream_login_his";

    String FORM_HASH = "chase_dream_formhash";

    String MAIN_ACT_START = "chase_dream_main_start";

    String AD_DATA = "chase_ad_data";

    String AD_DATA_CLOSURE = "chase_ad_data_closure";

    String UP_LOAD_HASH = "chase_dream_upmhash";

    String COOKIE_PRE = "chase_dream_cookie_pre";

    String UID = "chase_dream_uid";

    String USER_REGDATE = "chase_user_regdate";

    String SHIELD_DATA = "chase_shield_data";
    //是否绑定微信
    String IS_BIND_WECHAT = "is_bind_wechat";
    //是否绑定手机
    String IS_BIND_PHONE = "is_bind_phone";
    //选择位置的保存
    String SELECT_POTION = "chase_dream_position";

    String IS_SHOW_CLOCK = "chase_dream_clock";

    String WX_TIPS_DIALOG = "chase_dream_show_wx_dialog";

    String EDIT_LIST = "chase_edit_list";

    String FLOAT_LIST = "chase_float_list";

    String MESSAGE_DRAFT = "chase_massage_draft";

    String SAVE_MESSAGE_DATA = "save_message_data";

    String SAVE_MESSAGE_LIST = "save_message_list";

    String SAVE_MSG_DRAFT_DATA = "save_msg_draft_data";

    String RIGHT_VALUE = "chase_dream_right_value";

    String LEFT_VALUE = "chase_dream_left_value";
    //帖子列表本地的收藏列表
    String LIKE_LIST = "chase_dream_fav_list";

    String LOCAL_ACTION = "chase_dream_local_data";

    String BANNER_HTLPER = "banner_htlper";

    String USER_FRIENDS = "chase_user_friends";

    String USER_POST = "chase_user_post";
    //个人新邮箱
    String USER_NEW_EMAIL = "chase_jcsA_d25e_newemail";
}
