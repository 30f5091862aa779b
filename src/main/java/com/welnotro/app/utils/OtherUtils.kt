/*
 * Gathers app-wide helpers as one singleton: number formatting, email and phone checks and
 * masking, readers for stored login and session values, keyboard control, bundled asset loading,
 * night-mode choice and month-based date checks. The stored values come through getSpValue by
 * fixed keys, and each read goes to preferences afresh. isLogin builds on the auth value. The
 * asset readers open files through CdApp.appContext, so the application context must exist before
 * they run. The date helpers compare calendar fields of the current clock against a given
 * epoch-millisecond time.
 */
package com.welnotro.app.utils

import android.app.UiModeManager
import android.content.Context
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.vo.AreaVo
import com.welnotro.app.vo.HomeVo
import com.qtstorm.app.utils.getSpValue
import java.io.BufferedReader
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Random
import java.util.regex.Pattern

object OtherUtils {
    // The same values as the functions below, under the property names the Kotlin screens read.
    val uId: String @JvmName("uIdProperty") get() = getUId()
    val UId: String @JvmName("UIdProperty") get() = getUId()
    val formHash: String @JvmName("formHashProperty") get() = getFormHash()
    val uploadHash: String @JvmName("uploadHashProperty") get() = getUploadHash()
    val email: String @JvmName("emailProperty") get() = getEmail()
    val pass: String @JvmName("passProperty") get() = getPass()
    /**
     * Reads and parses the HomeData.json asset again on each access.
     */
    val homeData: HomeVo @JvmName("homeDataProperty") get() = getHomeData()
    val isLogin: Boolean @JvmName("isLoginProperty") get() = isLogin()
    val isNightModel: Boolean @JvmName("isNightModelProperty") get() = isNightModel()
    val isManageer: Boolean @JvmName("isManageerProperty") get() = isManageer()

    /**
     * Keeps as many fraction digits as the input had, at most two, and groups thousands: "1234.5"
     * has one digit after the dot, so pattern ###,##0.0 gives "1,234.5"; "1.2345" gives "1.23";
     * text that fails to parse becomes 0.0 and prints "0".
     */
    fun getFormatNumber(numStr: String): String {
        val d = try {
            numStr.toDouble()
        } catch (e: Exception) {
            0.0
        }
        // A missing dot (-1) or a leading dot (0) picks the integer pattern, so ".5" prints with
        // no fraction digits.
        val df = when (numStr.indexOf(".")) {
            -1, 0 -> {
                DecimalFormat("###,##0")
            }
            else -> {
                when (numStr.length - numStr.indexOf(".") - 1) {
                    0 -> {
                        // Input ending in a dot, such as "12.", keeps the separator with no digits
                        // after it.
                        DecimalFormat("###,##0.")
                    }
                    1 -> {
                        DecimalFormat("###,##0.0")
                    }
                    else -> {
                        DecimalFormat("###,##0.00")
                    }
                }
            }
        }
        return df.format(d)
    }

    /**
     * 验证邮箱
     */
    fun isEmail(email: String): Boolean {
        if (TextUtils.isEmpty(email)) return false
        return Pattern.compile("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)\$")
            .matcher(email).matches()
    }

    /**
     * 验证手机号码
     */
    fun isMobile(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) return false
        // Only the length is checked, so any 11 or more characters, digits or not, count as a
        // mobile number.
        return mobile.length >= 11
    }

    /**
     * A var, so any reassignment changes what isMobile2 accepts; Pattern.matches needs the whole
     * input to match, with an optional +86 or 0086 prefix and spaces allowed in front.
     */
    var REGEX_MOBILE =
        "((\\+86|0086)?\\s*)((134[0-8]\\d{7})|(((13([0-3]|[5-9]))|(14[5-9])|15([0-3]|[5-9])|(16(2|[5-7]))" + "|17([0-3]|[5-8])|18[0-9]|19(1|[8-9]))\\d{8})|(14(0|1|4)0\\d{7})|(1740([0-5]|[6-9]|[10-12])\\d{7}))"

    /**
     * 验证手机号码2
     */
    fun isMobile2(mobile: String): Boolean {
        if (TextUtils.isEmpty(mobile)) {
            return false
        }
        return Pattern.matches(REGEX_MOBILE, mobile)
    }

    /**
     * 验证密码
     */
    fun passwordMatch(password: String): Boolean {
        return Utils.checkPasswordRule(password)
    }

    /**
     * 对邮箱隐藏处理
     */
    fun emailToMask(email: String): String {
        var email1 = email
        if (isEmail(email1)) {
            val split = email1.split("@")
            if (split[0].length > 3) {
                email1 = email1.subSequence(0, 3).toString() + "***@" + split[1]
            }
        }
        return email1
    }

    /**
     * 对手机号隐藏处理
     */
    fun mobileToMask(mobile: String): String {
        var mobile1 = mobile
        // Keeps the first three and last four characters: "13812345678" becomes "138***5678";
        // shorter or empty input is returned as given.
        if (isMobile(mobile1) && mobile1.length > 7) {
            val start = mobile1.subSequence(0, 3).toString()
            val end = mobile1.substring(mobile1.length - 4)
            mobile1 = "$start***$end"
        }
        return mobile1
    }


    fun getProfitUnit(currency: String): String {
        // Expects a currency like "A_B" and returns the part after the first underscore, "B";
        // without an underscore, split yields one element and index 1 throws
        // IndexOutOfBoundsException.
        val split = currency.split("_")
        return split[1]
    }

    fun getMountUnit(currency: String): String {
        // Returns the part before the first underscore, or the whole string when there is none.
        val split = currency.split("_")
        return split[0]
    }

    fun getUploadHash(): String {
        // Each getter like this one reads one preferences key through getSpValue with an
        // empty-string default and casts with as String, so a non-String result throws
        // ClassCastException.
        return getSpValue(key = "chase_dream_upmhash", default = "") as String
    }

    fun getFormHash(): String {
        return getSpValue(key = "chase_dream_formhash", default = "") as String
    }

    fun getSaltKey(): String {
        return getSpValue(key = "chase_dream_salt_key", default = "") as String
    }

    fun getPwKey(): String {
        return getSpValue(key = "chase_dream_pw_key", default = "") as String
    }

    fun getUId(): String {
        return getSpValue(key = "chase_dream_uid", default = "") as String
    }

    fun getCooKiePre(): String {
        return getSpValue(key = "chase_dream_cookie_pre", default = "") as String
    }

    fun getPass(): String {
        return getSpValue(key = "chase_dream_pass", default = "") as String
    }

    fun getAuth(): String {
        return getSpValue(key = "chase_dream_auth", default = "") as String
    }

    fun getEmail(): String {
        return getSpValue(key = "chase_dream_email", default = "") as String
    }

    fun getUserName(): String {
        return getSpValue(key = "chase_dream_name", default = "") as String
    }

    //隐藏虚拟键盘
    fun hideSoftInput(view: View) {
        // Flag 0 sets neither hide-only-implicit nor hide-only-not-always, so the keyboard is
        // hidden however it was opened; the view's window token identifies which window's input to
        // close.
        val inputMethodManager =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showKeyboard(activity: BaseActivity, view: View) {
        val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager!!.showSoftInput(view,InputMethodManager.SHOW_FORCED)
    }


    fun getUrlGetfix2(): String {
        val stringBuffer = StringBuilder()
        val random = Random()
        // 0..8 is inclusive, giving nine random decimal digits with leading zeros allowed, e.g.
        // "048213957".
        for (i in 0..8)
            stringBuffer.append(random.nextInt(10))
        return stringBuffer.toString()
    }

    /**
     * Reads the debuggable bit from the app's ApplicationInfo; any exception while reading yields
     * false.
     */
    fun isApkInDebug(context: Context): Boolean {
        return try {
            //获得ApplicationInfo 类
            val info = context.applicationInfo
            // 2 即 FLAG_DEBUGGABLE
            info.flags and 2 != 0
        } catch (e: Exception) {
            false
        }
    }

    fun getHomeData(): HomeVo {
        val stream = CdApp.appContext.assets.open("HomeData.json")
        // The buffer is sized from available() and filled by a single read call, then decoded with
        // the platform default charset and parsed by GsonUtil; an IOException from opening the
        // asset is not caught here.
        val buffer = ByteArray(stream.available())
        stream.read(buffer)
        stream.close()
        val json = String(buffer, Charset.defaultCharset())
        return GsonUtil.getObject(json, HomeVo::class.java)
    }

    fun getArea(): List<AreaVo> {
        // Same reading steps as getHomeData, but parsed into a list of AreaVo.
        val stream = CdApp.appContext.assets.open("area.json")
        val buffer = ByteArray(stream.available())
        stream.read(buffer)
        stream.close()
        val json = String(buffer, Charset.defaultCharset())
        return GsonUtil.getList(json, AreaVo::class.java)
    }

    fun isLogin(): Boolean {
        // Logged in means a non-empty auth value is stored.
        return getAuth().isNotEmpty()
    }

    fun isNightModel(): Boolean {
        // An unset "dark_pattern" counts as "0", which follows the system UiModeManager night
        // mode; "1" forces day, and any other stored value, such as "2", forces night.
        return when (val pattern = getSpValue(key = "dark_pattern", default = "") as String) {
            "" -> "0"
            else -> pattern
        }.let {
            when (it) {
                "0" -> (CdApp.appContext.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).nightMode == UiModeManager.MODE_NIGHT_YES
                "1" -> false
                else -> true
            }
        }
    }

    fun getFromAssets(): String {
        try {
            // Lines are joined without their line breaks, and any exception, including a missing
            // post.html, yields an empty string.
            val inputReader = InputStreamReader(CdApp.appContext.assets.open("post.html"))
            val bufReader = BufferedReader(inputReader)
            val buffer = StringBuilder()
            bufReader.use {
                var line: String? = bufReader.readLine()
                while (line != null) {
                    buffer.append(line)
                    line = bufReader.readLine()
                }
            }
            return buffer.toString()
        } catch (e: Exception) {
            return ""
        }
    }

    fun isManageer():Boolean{
        // Manager status is the Boolean under "chase_dream_group", false when absent.
        return getSpValue(key = "chase_dream_group", default = false) as Boolean
    }
    /**
     * Compares only the month and day fields, not the year. A month difference below 2, including
     * negative ones, returns 2. Exactly 2 returns 3 when today's day is later than the date's day,
     * and 2 otherwise. A difference of 3 to 5 returns 7, and 6 or more returns 6. Example: today
     * March 10 and date January 5 give 3.
     */
    fun twoMonths(date:Long):Int{
        val date1 =Date()

        val s1 = SimpleDateFormat("MM").format(date1)
        val s2 = SimpleDateFormat("MM").format(date)
        val s12 = SimpleDateFormat("dd").format(date1)
        val s22 = SimpleDateFormat("dd").format(date)

        if (s1.toInt()-s2.toInt()<2) {
            return 2
        } else if((s1.toInt()- s2.toInt())==2){
            return if (s12.toInt()>s22.toInt()){
                3
            } else{
                2
            }
        } else if(s1.toInt()-s2.toInt() <= 6 && s1.toInt()-s2.toInt() != 6){
            return 7
        } else{
            return 6
        }
    }
    fun isThisYear(date:Long):Boolean{
        val date1 =Date()
        // Compares the four-digit year of now and of the given time, both in the default time
        // zone.
        val s1 = SimpleDateFormat("yyyy").format(date1)
        val s2 = SimpleDateFormat("yyyy").format(date)
        if (s1==s2) return true
        return false
    }
    fun isExceedJune(date:Long):Boolean{
        val date1 =Date()
        val s1 = SimpleDateFormat("MM").format(date1)
        // True only when the current month is July through December.
        return s1.toInt()>6
    }
    fun isExceedSixMonths(date:Long):Boolean{
        val date1 =Date()
        val s1 = SimpleDateFormat("MM").format(date1)
        val s2 = SimpleDateFormat("MM").format(date)
        val s12 = SimpleDateFormat("dd").format(date1)
        val s22 = SimpleDateFormat("dd").format(date)
        // Counts months as if the date lies in the preceding year: now March (3) and date August
        // (8) give 3 + 4 = 7, which returns true. Date October gives 5, which returns false. A sum
        // of exactly 6 is true only when today's day exceeds the date's day.
        return (s1.toInt()+(12 - s2.toInt())>6)||(s1.toInt()+(12 - s2.toInt())==6 && s12.toInt()>s22.toInt())
    }

}
