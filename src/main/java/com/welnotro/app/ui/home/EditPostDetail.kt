/*
 * Lets the user edit an existing reply. On creation it reads tid and pid from the passed values,
 * fetches the post through the editpost module and shows its text; the title bar's send icon posts
 * the edited text back. Quoted text is kept out of the edit box: only the part after the last
 * [/quote] is shown, and publishEditData puts everything before it back in front of the new text.
 * The send icon shows its checked image while the box holds text.
 */
package com.welnotro.app.ui.home

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.vo.EditVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.widget.TitleBar

class EditPostDetail : BaseActivity() {

    override fun setLayout() = R.layout.activity_edit_post_detail

    var tid = ""
    var pid = ""
    /**
     * Holds the full message as loaded, quote included. It stays empty until getEditData's
     * response arrives; publishing before then sends only the box's text.
     */
    var oldMessage = ""

    override fun doCreateAct() {

        tid = getVo("0") as String
        pid = getVo("1") as String

        TitleBar(this).back()
            .title("编辑回复")
            .right2(R.mipmap.sendnormal1) {
                publishEditData()
            }
        getEditData()

        findViewById<EditText>(R.id.iv_edit_view)
            .addTextChangedListener(object : TextWatcher {

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable?) {
                    if (s.toString().length==0) {
                        findViewById<ImageView>(R.id.right_image2)
                            .setImageResource(R.mipmap.sendnormal1)
                    } else {
                        findViewById<ImageView>(R.id.right_image2)
                            .setImageResource(R.mipmap.sendchecked1)
                    }
                }
            })
    }

    private fun getEditData() {
        var url = "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=editpost&tid=" + tid + "&pid=" + pid
        OkManager.getInstance().httpGet(url) { data ->
            val mEditVo = GsonUtil.getObject(data.response, EditVo::class.java)
            // The box is filled only when the response parses and carries a non-empty message;
            // otherwise it stays as it was and nothing is reported.
            if (mEditVo != null && mEditVo.variables != null && mEditVo.variables.postinfo != null
                && mEditVo.variables.postinfo.message != null && mEditVo.variables.postinfo.message.isNotEmpty()
            ) {
                findViewById<ImageView>(R.id.right_image2).setImageResource(R.mipmap.sendchecked1)

                oldMessage = mEditVo.variables.postinfo.message
                if (oldMessage.indexOf("[/quote]") != -1) {
                    // 去除引用内容
                    val split = oldMessage.split("[/quote]")
                    val last = split.last()
                    findViewById<EditText>(R.id.iv_edit_view).setText(last)
                } else {
                    findViewById<EditText>(R.id.iv_edit_view).setText(mEditVo.variables.postinfo.message)
                }
            }
        }
    }

    private fun publishEditData() {
        // LinkedHashMap keeps the form fields in the order they are put.
        val map: MutableMap<String, String> = LinkedHashMap()
        map["usesig"] = "1"
        map["formhash"] = OtherUtils.getFormHash()
        map["delattachop"] = "0"
        map["tid"] = tid
        map["pid"] = pid
        var mAllMessage: String = ""
        // 重新构建message 将raw引用内容 添加回去
        if (oldMessage.indexOf("[/quote]") != -1) {
            val split = oldMessage.split("[/quote]")
            // For the same example, this rejoins the first two parts to
            // "[quote]a[/quote]b[quote]c", so the sent message is that text plus [/quote] plus the
            // edited text.
            val first = split.dropLast(1).joinToString("[/quote]")
            var newMessage = findViewById<EditText>(R.id.iv_edit_view).text
            mAllMessage = first + "[/quote]" + newMessage
        } else {
            mAllMessage = findViewById<EditText>(R.id.iv_edit_view).text.toString()
        }
        map["message"] = mAllMessage
        val url = "https://forum.board.example/api/mobile/index.php?mobile=no&version=1&module=editpost&editsubmit=yes"
        OkManager.getInstance().httpPost4(url, map) { data ->
            val mBean = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
            if (mBean != null && mBean.message != null) {
                // Only post_edit_succeed closes the screen. Any other result shows messagestr, and
                // an unparsable response does nothing.
                if (mBean.message.messageval.equals("post_edit_succeed")) {
                    finish()
                } else {
                    toast(mBean.message.messagestr)
                }
            }
        }
    }
}
