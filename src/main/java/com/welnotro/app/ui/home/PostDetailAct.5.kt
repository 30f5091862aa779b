package com.welnotro.app.ui.home

import android.content.Intent
import android.content.res.AssetManager
import android.text.TextUtils
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import com.welnotro.app.BaseActivity
import com.welnotro.app.CdApp
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.ui.chat.FriendsInfoAct
import com.welnotro.app.ui.login.LoginActivity
import com.welnotro.app.ui.me.PersonInfoAct
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.widget.ToLoginDialog
import com.qtstorm.app.utils.getSpValue
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref

class PostDetailAct : BaseActivity() {

    private var authorId = ""

    // JavaScript bridge callback; the argument is not used.
    @JavascriptInterface
    private fun submitpost(text: String) {
    }

    fun onAuthorClick(view: View) {
        if (TextUtils.isEmpty(authorId)) {
            return
        }
        if (!OtherUtils.isLogin()) {
            val dialog = ToLoginDialog.newInstance(this@PostDetailAct){
                skip(LoginActivity::class.java)
            }
            dialog.show()
            return
        }
        when (authorId) {
            OtherUtils.uId -> {
                skip(PersonInfoAct::class.java)
            }
            else -> {
                val intent = Intent(this@PostDetailAct,FriendsInfoAct::class.java)
                intent.putExtra("authorId",authorId)
                startActivityForResult(intent, 10)
            }
        }
    }

    // Builds the editor page from the fetched inputBox script (or the bundled asset when
    // nothing was fetched) and loads it into the web view.
    private fun onInputBoxData(data: OkManager.ResponseData?,
                               inputBox: Ref.ObjectRef<String>,
                               time: String,
                               format: Ref.ObjectRef<String>,
                               jqueryJS: String,
                               citysJS: String,
                               laydateJS: String,
                               cityCss: String,
                               laydateCss: String) {
        if (data != null) {
            inputBox.element = data.response
            if (inputBox.element.indexOf("var str = \"time\";") != -1) {
                inputBox.element = inputBox.element.replace("var str = \"time\";","var str = \"$time\";")
                val s = if (OtherUtils.isLogin()) {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\" " + OtherUtils.uId + "\"></div></div>"
                } else {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\"\"></div></div>"
                }
                format.element = format.element + inputBox.element
                if (format.element != null && format.element.indexOf("[md]") != -1 && format.element.indexOf("[/md]") != -1) {
                    format.element = "<script>" + methodJS() + "</script>" + format.element
                    val settings: WebSettings = findViewById<WebView>(R.id.wb_content).settings
                    settings.javaScriptEnabled = true
                    WebView.enableSlowWholeDocumentDraw()
                    findViewById<WebView>(R.id.wb_content).settings.domStorageEnabled = true
                }
                format.element = s + jqueryJS + citysJS + laydateJS + "<div>" + format.element + citysJS + cityCss + laydateCss + "</div>"
                findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, format.element, "text/html; charset=UTF-8", null, null)
            }
        } else {
            inputBox.element = text()
            if (inputBox.element.indexOf("var str = \"time\";") != -1) {
                inputBox.element = inputBox.element.replace("var str = \"time\";","var str = \"$time\";")
                val s = if (OtherUtils.isLogin()) {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\" " + OtherUtils.uId + "\"></div></div>"
                } else {
                    "<div id=\"binding_mobile\" style=\"display:none;\"><div class=\"bind_mobile_inner\"><input type=\"hidden\" name=\"uid\" id=\"binding_uid\" value=\"\"></div></div>"
                }
                format.element = format.element + inputBox.element
                format.element = s + jqueryJS + citysJS + laydateJS + "<div>" + format.element + citysJS + cityCss + laydateCss + "</div>"
                findViewById<WebView>(R.id.wb_content).loadDataWithBaseURL(null, format.element, "text/html; charset=UTF-8", null, null)
            }
        }
    }

    fun text():String{
        val assetManager: AssetManager
                = CdApp.appContext.assets
        val inputReader: InputStream =
                assetManager.open("inputBox.js")
        val buffer: ByteArray = ByteArray(inputReader.available())
        inputReader.read(buffer)
        inputReader.close()
        // 此时就完成了读入操作
        var text = String(buffer, Charset.defaultCharset())
        val time = getSpValue<String>(key = "chase_user_regdate", default = "")
        return if (text.indexOf("var str = \"time\";") != -1) {
            text.replace("var str = \"time\";","var str = \"$time\";")
        }else {
            text
        }
    }

    fun methodJS():String{
        val assetManager: AssetManager
                = CdApp.appContext.assets
        val inputReader: InputStream =
                assetManager.open("method.js")
        val buffer: ByteArray = ByteArray(inputReader.available())
        inputReader.read(buffer)
        inputReader.close()
        // 此时就完成了读入操作
        var text = String(buffer, Charset.defaultCharset())
        return text
    }

    fun methodCss():String{
            val assetManager: AssetManager
                    = CdApp.appContext.assets
            val inputReader: InputStream =
                    assetManager.open("apptmp.css")
            val buffer: ByteArray = ByteArray(inputReader.available())
            inputReader.read(buffer)
            inputReader.close()
            // 此时就完成了读入操作
            var css = String(buffer, Charset.defaultCharset())
        return css
    }

    fun onSecond(view: View) {
        if (TextUtils.isEmpty(authorId)) {
            return
        }
        if (!OtherUtils.isLogin()) {
            val dialog = ToLoginDialog.newInstance(this@PostDetailAct){
                skip(LoginActivity::class.java)
            }
            dialog.show()
            return
        }
        when (authorId) {
            OtherUtils.uId -> {
                skip(PersonInfoAct::class.java)
            }
            else -> {
                val intent = Intent(this@PostDetailAct,FriendsInfoAct::class.java)
                intent.putExtra("authorId",authorId)
                startActivityForResult(intent, 10)
            }
        }
    }

}
