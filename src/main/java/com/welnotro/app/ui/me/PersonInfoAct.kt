/*
 * Shows the user's forum profile and lets it be edited and saved. The TextViews are the only
 * state: the GET in doCreateAct fills them from PersonInfo.variables.space, the row handlers
 * change them, and save() reads them back into a form map that it posts. Gender, blood type and
 * education use picker dialogs that write the chosen label straight into their TextView, and birth
 * uses a date picker. The seven free-text rows start InputAct with a type number from 1 to 7, and
 * onMessageEvent uses those same numbers to route an InputEvent's text to the right TextView.
 * EventBus registration in doCreateAct is paired with unregistration in onDestroy.
 */
package com.welnotro.app.ui.me

import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.view.TimePickerView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.InputEvent
import com.welnotro.app.vo.PersonInfo
import com.welnotro.app.widget.SelectBloodDialog
import com.welnotro.app.widget.SelectGenderDialog
import com.welnotro.app.widget.SelectXueliDialog
import com.welnotro.app.widget.TitleBar

import kotlinx.android.synthetic.main.activity_person_info.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PersonInfoAct : BaseActivity() {
    /**
     * The colours are set in code rather than taken from themed resources, so a configuration
     * change that keeps the activity alive would leave the old palette in place. This re-applies
     * the palette for the current night-mode state.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        updataNightPattern(OtherUtils.isNightModel())
    }

    /**
     * Sets each background and text colour explicitly in six tiers: page and section headers use
     * f7, row backgrounds white, section header text 99, row labels 66, row values 33, and
     * dividers d9d9. Both branches must touch the same views. A view set in only one branch keeps
     * the other mode's colour after a switch, so a new layout row must be added to both.
     */
    fun updataNightPattern(isNight: Boolean) {
        if (isNight) {
            background_view_info.background = context?.getDrawable(R.color.color_f7_night)
            rl_gender.background = context?.getDrawable(R.color.white_night)
            rl_birth.background = context?.getDrawable(R.color.white_night)
            rl_blood.background = context?.getDrawable(R.color.white_night)
            rl_phone.background = context?.getDrawable(R.color.white_night)
            rl_qq.background = context?.getDrawable(R.color.white_night)
            rl_xuexiao.background = context?.getDrawable(R.color.white_night)
            rl_xueli.background = context?.getDrawable(R.color.white_night)
            rl_company.background = context?.getDrawable(R.color.white_night)
            rl_zhiye.background = context?.getDrawable(R.color.white_night)
            rl_info.background = context?.getDrawable(R.color.white_night)
            rl_interest.background = context?.getDrawable(R.color.white_night)
            tv_title_info.background = context?.getDrawable(R.color.color_f7_night)
            tv_title_gender.background = context?.getDrawable(R.color.color_f7_night)
            tv_title_phone.background = context?.getDrawable(R.color.color_f7_night)
            tv_title_school.background = context?.getDrawable(R.color.color_f7_night)
            tv_title_job.background = context?.getDrawable(R.color.color_f7_night)
            tv_title_info.setTextColor(getAppColor(R.color.color_99_night))
            tv_title_gender.setTextColor(getAppColor(R.color.color_99_night))
            tv_title_phone.setTextColor(getAppColor(R.color.color_99_night))
            tv_title_school.setTextColor(getAppColor(R.color.color_99_night))
            tv_title_job.setTextColor(getAppColor(R.color.color_99_night))
            tv_gender_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_birth_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_blood_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_phone_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_qq_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_xuexiao_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_xueli_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_company_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_zhiye_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_info_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_interest_title.setTextColor(getAppColor(R.color.color_66_night))
            tv_gender.setTextColor(getAppColor(R.color.color_33_night))
            tv_birth.setTextColor(getAppColor(R.color.color_33_night))
            tv_blood.setTextColor(getAppColor(R.color.color_33_night))
            tv_phone.setTextColor(getAppColor(R.color.color_33_night))
            tv_qq.setTextColor(getAppColor(R.color.color_33_night))
            tv_xuexiao.setTextColor(getAppColor(R.color.color_33_night))
            tv_xueli.setTextColor(getAppColor(R.color.color_33_night))
            tv_company.setTextColor(getAppColor(R.color.color_33_night))
            tv_zhiye.setTextColor(getAppColor(R.color.color_33_night))
            tv_info.setTextColor(getAppColor(R.color.color_33_night))
            tv_inter.setTextColor(getAppColor(R.color.color_33_night))
            v_info_line_1.background = context?.getDrawable(R.color.color_d9d9_night)
            v_info_line_2.background = context?.getDrawable(R.color.color_d9d9_night)
            v_info_line_3.background = context?.getDrawable(R.color.color_d9d9_night)
            v_info_line_4.background = context?.getDrawable(R.color.color_d9d9_night)
            v_info_line_5.background = context?.getDrawable(R.color.color_d9d9_night)
            v_info_line_6.background = context?.getDrawable(R.color.color_d9d9_night)
            rl_title_bar.background = context?.getDrawable(R.color.white_night)
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9_night)
            tv_title.setTextColor(getAppColor(R.color.black_night))

        } else {
            background_view_info.background = context?.getDrawable(R.color.color_f7)
            rl_gender.background = context?.getDrawable(R.color.white)
            rl_birth.background = context?.getDrawable(R.color.white)
            rl_blood.background = context?.getDrawable(R.color.white)
            rl_phone.background = context?.getDrawable(R.color.white)
            rl_qq.background = context?.getDrawable(R.color.white)
            rl_xuexiao.background = context?.getDrawable(R.color.white)
            rl_xueli.background = context?.getDrawable(R.color.white)
            rl_company.background = context?.getDrawable(R.color.white)
            rl_zhiye.background = context?.getDrawable(R.color.white)
            rl_info.background = context?.getDrawable(R.color.white)
            rl_interest.background = context?.getDrawable(R.color.white)
            tv_title_info.background = context?.getDrawable(R.color.color_f7)
            tv_title_gender.background = context?.getDrawable(R.color.color_f7)
            tv_title_phone.background = context?.getDrawable(R.color.color_f7)
            tv_title_school.background = context?.getDrawable(R.color.color_f7)
            tv_title_job.background = context?.getDrawable(R.color.color_f7)
            tv_title_info.setTextColor(getAppColor(R.color.color_99))
            tv_title_gender.setTextColor(getAppColor(R.color.color_99))
            tv_title_phone.setTextColor(getAppColor(R.color.color_99))
            tv_title_school.setTextColor(getAppColor(R.color.color_99))
            tv_title_job.setTextColor(getAppColor(R.color.color_99))
            tv_gender_title.setTextColor(getAppColor(R.color.color_66))
            tv_birth_title.setTextColor(getAppColor(R.color.color_66))
            tv_blood_title.setTextColor(getAppColor(R.color.color_66))
            tv_phone_title.setTextColor(getAppColor(R.color.color_66))
            tv_qq_title.setTextColor(getAppColor(R.color.color_66))
            tv_xuexiao_title.setTextColor(getAppColor(R.color.color_66))
            tv_xueli_title.setTextColor(getAppColor(R.color.color_66))
            tv_company_title.setTextColor(getAppColor(R.color.color_66))
            tv_zhiye_title.setTextColor(getAppColor(R.color.color_66))
            tv_info_title.setTextColor(getAppColor(R.color.color_66))
            tv_interest_title.setTextColor(getAppColor(R.color.color_66))
            tv_gender.setTextColor(getAppColor(R.color.color_33))
            tv_birth.setTextColor(getAppColor(R.color.color_33))
            tv_blood.setTextColor(getAppColor(R.color.color_33))
            tv_phone.setTextColor(getAppColor(R.color.color_33))
            tv_qq.setTextColor(getAppColor(R.color.color_33))
            tv_xuexiao.setTextColor(getAppColor(R.color.color_33))
            tv_xueli.setTextColor(getAppColor(R.color.color_33))
            tv_company.setTextColor(getAppColor(R.color.color_33))
            tv_zhiye.setTextColor(getAppColor(R.color.color_33))
            tv_info.setTextColor(getAppColor(R.color.color_33))
            tv_inter.setTextColor(getAppColor(R.color.color_33))
            v_info_line_1.background = context?.getDrawable(R.color.color_d9d9)
            v_info_line_2.background = context?.getDrawable(R.color.color_d9d9)
            v_info_line_3.background = context?.getDrawable(R.color.color_d9d9)
            v_info_line_4.background = context?.getDrawable(R.color.color_d9d9)
            v_info_line_5.background = context?.getDrawable(R.color.color_d9d9)
            v_info_line_6.background = context?.getDrawable(R.color.color_d9d9)
            v_title_bar_line.background = context?.getDrawable(R.color.color_d9d9)
            rl_title_bar.background = context?.getDrawable(R.color.white);
            tv_title.setTextColor(getAppColor(R.color.black));
        }
    }

    override fun doCreateAct() {
        // The palette is applied first so the views get their colours before the profile loads.
        // Registering here, before any row can start InputAct, lets an InputEvent reach
        // onMessageEvent.
        updataNightPattern(OtherUtils.isNightModel())
        EventBus.getDefault().register(this)

        // The right-hand title action labelled "保存" is the only caller of save(), so profile
        // changes are sent only when it is tapped.
        TitleBar(this).back().title("个人资料").right("保存") { save() }
        tv_right.setTextColor(Color.parseColor("#3AA1EC"))
        // The picker's callback writes the chosen label as display text. save() later turns this
        // label back into a gender code, so the dialog's labels must match the "男" and "女" strings
        // checked there.
        rl_gender.setOnClickListener {
            val genderDia: SelectGenderDialog =
                SelectGenderDialog.newInstance(this) { text -> tv_gender!!.text = text }
            // The height adds the status bar height to the screen height so the dialog also covers
            // the status bar area. For example, a 1920 px screen with a 72 px status bar gives
            // 1992 px.
            genderDia.setDialogSize(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(this)
            )
                .show()
        }
        // Unlike gender, the blood type label is sent unchanged as "bloodtype" by save(), so
        // whatever text the dialog returns is what the server receives.
        rl_blood.setOnClickListener {
            val bloodDia: SelectBloodDialog =
                SelectBloodDialog.newInstance(this) { text -> tv_blood!!.text = text }
            bloodDia.setDialogSize(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(this)
            )
                .show()
        }
        // The education label goes unchanged into the "education" field on save.
        rl_xueli.setOnClickListener {
            val xueliDia: SelectXueliDialog =
                SelectXueliDialog.newInstance(this) { text -> tv_xueli!!.text = text }
            xueliDia.setDialogSize(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight() + ScreenUtils.getStatusBarHeight(this)
            )
                .show()
        }
        // The number passed here is the type that onMessageEvent matches on: 1 phone, 2 qq, 3
        // school, 4 company, 5 occupation, 6 bio, 7 interest. Changing a number here means
        // changing the matching branch there too. The row's current text is passed along so the
        // edit starts from the shown value.
        rl_phone.setOnClickListener {
            skip(
                InputAct::class.java,
                "手机",
                1,
                tv_phone.text.toString()
            )
        }
        rl_qq.setOnClickListener {
            skip(
                InputAct::class.java,
                "qq",
                2,
                tv_qq.text.toString()
            )
        }
        rl_xuexiao.setOnClickListener {
            skip(
                InputAct::class.java,
                "毕业学校",
                3,
                tv_xuexiao.text.toString()
            )
        }
        rl_company.setOnClickListener {
            skip(
                InputAct::class.java,
                "公司",
                4,
                tv_company.text.toString()
            )
        }
        rl_zhiye.setOnClickListener {
            skip(
                InputAct::class.java,
                "职业",
                5,
                tv_zhiye.text.toString()
            )
        }
        rl_info.setOnClickListener {
            skip(
                InputAct::class.java,
                "自我介绍",
                6,
                tv_info.text.toString()
            )
        }
        rl_interest.setOnClickListener {
            skip(
                InputAct::class.java,
                "兴趣爱好",
                7,
                tv_inter.text.toString()
            )
        }
        // A new picker is built on every tap, so it does not remember an earlier pick. The result
        // is zero-padded, for example a March 7 date becomes "1998-03-07".
        rl_birth.setOnClickListener {
            val pvTime: TimePickerView =
                TimePickerBuilder(
                    this
                ) { date, v ->
                    // save() splits this text on "-" into year, month and day
                    tv_birth!!.text =
                        Utils.formatDate(date.time, "yyyy-MM-dd")
                }.build()
            pvTime.show()
        }
        // The callback parses the response into PersonInfo. If parsing fails, or variables or
        // space is missing, nothing is written and the views keep their layout defaults.
        OkManager.getInstance()
            .httpGet("https://forum.campus-board.example/api/mobile/index.php?mobile=no&version=1&module=profile") {
                var info: PersonInfo? = null
                info = GsonUtil.getObject(it.response, PersonInfo::class.java)
                if (info != null
                    && info.variables != null
                    && info.variables!!.space != null
                ) {
                    val e = info.variables!!.space
                    // Server gender codes map to labels: "1" gives 男, "2" gives 女, and any other
                    // value gives 保密. save() reverses this mapping.
                    if (e!!.gender == "1") {
                        tv_gender!!.text = "男"
                    } else if (e.gender == "2") {
                        tv_gender!!.text = "女"
                    } else {
                        tv_gender!!.text = "保密"
                    }
                    // The parts are joined exactly as delivered, so any zero padding follows the
                    // server's values, while the date picker always pads. In both cases save()
                    // recovers the three parts by splitting on "-".
                    tv_birth!!.text = e.birthyear + "-" + e.birthmonth + "-" + e.birthday
                    tv_blood.setText(e.bloodtype)
                    tv_phone.setText(e.mobile)

                    tv_qq.setText(e.qq)
                    tv_xuexiao.setText(e.graduateschool)
                    tv_xueli.setText(e.education)
                    tv_company.setText(e.company)
                    tv_zhiye.setText(e.occupation)
                    tv_info.setText(e.bio)
                    tv_inter.setText(e.interest)
                }
            }
        Utils.updateLog("Profile")
        Utils.foundWebView(this@PersonInfoAct, view)
    }

    /**
     * Each field is read from its TextView at the moment of the tap, so it sends whatever is
     * displayed, including text the load or a picker put there.
     */
    private fun save() {
        // LinkedHashMap keeps the insertion order when the map is iterated, so fields come out in
        // the order they are put below.
        val map: MutableMap<String, String> = LinkedHashMap()
        // "1998-03-07" splits into ["1998", "03", "07"]. An empty text splits into [""], which has
        // size 1, so only birthyear is sent, as an empty string. The size checks below leave out
        // any part that is missing instead of indexing past the end.
        val str = tv_birth.text.toString().split("-")
        map["bio"] = tv_info.text.toString()
        if (str.size > 2) {
            map["birthday"] = str[2]
        }
        if (str.size > 1) {
            map["birthmonth"] = str[1]
        }
        if (str.size > 0) {
            map["birthyear"] = str[0]
        }
        map["bloodtype"] = tv_blood.text.toString()
        map["company"] = tv_company.text.toString()
        map["education"] = tv_xueli.text.toString()
        // Only the two exact labels map back to "1" and "2". Any other label, including the "保密"
        // set on load or picked, is sent as the code "0", which loads back as "保密".
        if (tv_gender.text.toString() == "男") {
            map["gender"] = "1"
        } else if (tv_gender.text.toString() == "女") {
            map["gender"] = "2"
        } else {
            map["gender"] = "0"
        }
        map["graduateschool"] = tv_xuexiao.text.toString()
        map["interest"] = tv_inter.text.toString()
        map["mobile"] = tv_phone.text.toString()
        map["occupation"] = tv_zhiye.text.toString()
        map["qq"] = tv_qq.text.toString()
        // regdate is the current epoch time in milliseconds taken at the moment of saving, turned
        // into a string, for example "1700000000000".
        map["regdate"] = "" + System.currentTimeMillis()
        // The dialog shown here is closed only inside the post callback. The callback prints the
        // raw response and then closes the dialog, without re-reading the profile or changing the
        // views.
        showProgressDialog()

        OkManager.getInstance()
            .httpPost4(
                "https://forum.campus-board.example/api/mobile/index.php?mobile=no&version=1&module=myprofile&mod=spacecp&ac=profile&op=update",
                map
            ) {
                println(it)
                cancelProgressDialog()
            }

    }

    /**
     * Only the super call runs here. Text edits reach the views through onMessageEvent, not
     * through activity results.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setLayout(): Int = R.layout.activity_person_info

    /**
     * MAIN thread mode makes EventBus deliver on the main thread, so the handler can set TextViews
     * whatever thread posted the event. For every type, the new text is carried in areaCode. Only
     * one branch can match, and a type outside 1 to 7 is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: InputEvent) {
        if (event.type == 1) {
            tv_phone.text = event.areaCode
        }
        if (event.type == 2) {
            tv_qq.text = event.areaCode
        }
        if (event.type == 3) {
            tv_xuexiao.text = event.areaCode
        }
        if (event.type == 4) {
            tv_company.text = event.areaCode
        }
        if (event.type == 5) {
            tv_zhiye.text = event.areaCode
        }
        if (event.type == 6) {
            tv_info.text = event.areaCode
        }
        if (event.type == 7) {
            tv_inter.text = event.areaCode
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This pairs with the register in doCreateAct. Without it, EventBus keeps its reference to
        // this activity after destruction and would keep delivering events to its views.
        EventBus.getDefault().unregister(this)
    }
}
