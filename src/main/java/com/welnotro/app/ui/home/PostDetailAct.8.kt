package com.welnotro.app.ui.home

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import com.welnotro.app.BaseActivity
import com.welnotro.app.R
import com.welnotro.app.network.OkManager
import com.welnotro.app.utils.GsonUtil
import com.welnotro.app.utils.OtherUtils
import com.welnotro.app.utils.ScreenUtils
import com.welnotro.app.utils.ToastUtils
import com.welnotro.app.utils.Utils
import com.welnotro.app.vo.FavVo
import com.welnotro.app.vo.PostDetailVo
import com.welnotro.app.vo.SimpleRespVo
import com.welnotro.app.vo.UploadImageItemVo
import com.welnotro.app.widget.ReplayDialog
import com.leon.lfilepickerlibrary.LFilePicker
import com.tbruyelle.rxpermissions2.RxPermissions
import java.io.File
import java.util.LinkedHashMap
import org.greenrobot.eventbus.EventBus

class PostDetailAct : BaseActivity() {
    private var floorAuthor: PostDetailVo? = null

    private var floorItem: PostDetailVo? = null

    private var totalPageNum = 1

    private var allFloorNum = 1

    /**
     * Empty until a favorite is made or found; cancelLike() sends this id to delete the favorite.
     */
    private var favid = ""

    private var fid = ""

    private var tid = ""

    private var value = ""

    //相机权限管理
    private var popupWindow: PopupWindow? = null

    var imageParams: MutableMap<Int, UploadImageItemVo> = mutableMapOf()

    var phonePath = ""

    private fun openCamera() {
        val rxPermission = RxPermissions(this)
        val contentView = makeView(R.layout.pop_alert_limits)

        val tvPost: TextView = contentView.findViewById<TextView>(R.id.tv_post)
        val tvTp: TextView = contentView.findViewById<TextView>(R.id.tv_tp)

        tvPost.setText("相机权限使用说明")
        tvTp.setText("用于拍摄图片上传头像，发表文章、回复文章和编辑文章时拍摄图片，识别文章中的二维码，扫码添加好友等场景")

        // The explanation popup stays up while the permission request runs and is dismissed on
        // both outcomes; its height is the screen height minus 20dp.
        popupWindow = PopupWindow(
            ViewGroup.LayoutParams.MATCH_PARENT,
            (ScreenUtils.getScreenHeight() - ScreenUtils.dpToPx(20f)).toInt()
        )
        popupWindow!!.setContentView(contentView)
        popupWindow!!.setOutsideTouchable(true)
        popupWindow!!.setClippingEnabled(true)
        popupWindow!!.setOnDismissListener (PopupWindow.OnDismissListener{ popupWindow!!.dismiss() })
        popupWindow!!.showAtLocation(getView(), Gravity.BOTTOM, 20, 20)

        // Android 13 (API 33) replaced the broad storage permissions with per-media ones, so the
        // request set depends on the SDK level.
        if (Build.VERSION.SDK_INT >= 33) {
            rxPermission.request(Manifest.permission.READ_MEDIA_IMAGES,Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.CAMERA)
                .subscribe { granted ->
                if (granted) {
                    popupWindow!!.dismiss()
                    save()

                } else {
                    popupWindow!!.dismiss()
                    ToastUtils.showToast("需要开启相机权限")
                }
            }
        } else {
            rxPermission.request(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                .subscribe { granted ->
                if (granted) {
                    popupWindow!!.dismiss()
                    save()
                } else {
                    popupWindow!!.dismiss()
                    ToastUtils.showToast("需要开启相机权限")
                }
            }
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 10 reloads the shield data and the thread whatever the result code, so it is
        // checked before the result-code branches.
        if (requestCode == 10) {
            loadShieldData()
            getData(tid)
        } else if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            uploadFile(phonePath, false)
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            try {
                val coner = getContext()!!.getContentResolver()
                //选择的图片路径
                val uri: Uri = data.getData()!!
                val pojo = arrayOf<String>(MediaStore.Images.Media.DATA)
                //查询外部数据库
                val cursor: Cursor = coner.query(uri, pojo, "", null, null)!!
                cursor.moveToFirst()
                val columnIndex: Int = cursor.getColumnIndex(pojo[0])
                val sourcePath: String = cursor.getString(columnIndex)
                cursor.close()
                // An empty path is skipped; a failed lookup (null uri or cursor) ends in the catch
                // below and uploads nothing.
                if (sourcePath.length > 0) {
                    uploadFile(sourcePath, false)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    private fun save() {
        val appDir = File(Environment.getExternalStorageDirectory(), "DCIM/Pictures")
        if (!appDir.exists()) {
            appDir.mkdir()
        }
        // Millisecond time in the name gives each capture a new file, for example
        // IMG_1700000000000.jpg.
        val fileName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val file = File(appDir.absolutePath + "/" + fileName)
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        // From Android Q the folder goes in RELATIVE_PATH; older releases take the absolute path
        // in DATA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Pictures")
        } else {
            values.put(MediaStore.MediaColumns.DATA, file.absolutePath)
        }
        //MediaColumns.MIME_TYPE MIME 类型,例如图像 jpeg,文件 zip
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/JPEG")
        val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // This must be set before startActivityForResult, because the request-0 branch of
        // onActivityResult uploads whatever path is stored here.
        phonePath = file.absolutePath
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        startActivityForResult(intent, 0)
    }

    fun pickFile() {
        LFilePicker().withActivity(this)
            .withRequestCode(10086)
            .withMutilyMode(false)
            .withFileFilter(arrayOf(".txt", ".xlsx", ".docx", ".doc", ".pdf"))
            .start()
    }

    private fun replayPost(et_reply: EditText, title: String, isQuote: Boolean) {
        if (floorAuthor != null) {
            Utils.updateLog("Reply-0-fid-${fid}-tid-$tid-pid-${floorAuthor!!.pid}")
            Utils.foundWebView(this, getView())
        }
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=sendreply&fid=$fid&tid=${tid}&replysubmit=yes&handlekey=fastpost"
        val params = LinkedHashMap<String, String>()
        // Uid, tid and send time together tag each submission, for example "12_345_1700000000000".
        params["clienttimestamp"] = "${OtherUtils.uId}_${tid}_${System.currentTimeMillis()}"
        params["message"] = "[color=#4d4d4d]${title}[/color]"
        params["formhash"] = OtherUtils.getFormHash()

        //图片回复参数
        var isNeedClear = false
        // Attachment fields are sent only for a reply to the thread itself (floorItem null); each
        // attachment adds three keys with empty values.
        if (floorItem == null && imageParams.isNotEmpty()) {
            // The attachment map is cleared only after the server reports success, so a failed
            // send keeps the attachments for a retry.
            isNeedClear = true
            for (i in imageParams) {
                val key = i.key
                val value = i.value
                params[value.text1] = ""
                params[value.text2] = ""
                params[value.text3] = ""
            }
        }

        OkManager.getInstance().httpPost4(url, params) { data ->
                cancelProgressDialog()
                OtherUtils.hideSoftInput(et_reply)
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "post_reply_succeed") {
                    if (isNeedClear) {
                        removeAll()
                    }
                    // The count goes up before the floor label is built: with allFloorNum 5, it
                    // becomes 6 and the dialog shows "7#".
                    allFloorNum++
                    et_reply.setText("")
                    OtherUtils.hideSoftInput(et_reply)


                    if (floorItem == null) {
                        ReplayDialog.newInstance(
                            this@PostDetailAct,
                            floorAuthor,
                            isQuote,
                            "${allFloorNum + 1}#",
                            title
                        ) { id: Int ->
                            when (id) {
                                // Dialog choice 0 closes this screen; choice 1 goes to the last
                                // page where the new reply sits.
                                0 -> {
                                    finish()
                                }

                                1 -> {
                                    getEndPage()
                                }
                            }
                        }.show()
                    } else {
                        ReplayDialog.newInstance(
                            this@PostDetailAct,
                            floorItem,
                            isQuote,
                            "${allFloorNum + 1}#",
                            title
                        ) { id: Int ->
                            when (id) {
                                0 -> {
                                    finish()
                                }

                                1 -> {
                                    getEndPage()
                                }
                            }
                        }.show()
                    }
                    // With a single page the new reply lands on the page already shown, so only
                    // that page is refreshed.
                    if (totalPageNum <= 1) {
                        updatePage(tid)
                    }
                    Utils.updateLog("ReplyView-fid-${fid}-tid-$tid-pid-${floorAuthor!!.pid}")
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    private fun doLike() {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=favthread&id=$tid"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "favorite_do_success") {
                    toast("收藏成功")
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                    // The same response is parsed again as FavVo to keep the favid that
                    // cancelLike() needs for deletion.
                    favid = GsonUtil.getObject(data.response, FavVo::class.java).variables.fav.favid
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    private fun cancelLike() {
        showProgressDialog()
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=favthread&favid=$favid&op=delete&deletesubmit=yes"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, SimpleRespVo::class.java)
                if (item?.message?.messageval == "do_success") {
                    toast("已取消收藏")
                    // An empty favid marks the thread as not favorited.
                    favid = ""
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
                    Utils.foundWebView(this@PostDetailAct, getView())
                } else {
                    item?.let {
                        toast(it.message.messagestr)
                    }
                }
        }
    }

    private fun getIsLike(tid: String) {
        val url =
            "https://forum.example/api/mobile/index.php?mobile=no&version=1&module=myfavthread&id=$tid"
        OkManager.getInstance().httpGet(url) { data ->
                cancelProgressDialog()
                val item = GsonUtil.getObject(data.response, FavVo::class.java)
                // A non-empty favid means the thread is already favorited; otherwise only the icon
                // is reset and favid keeps its previous value.
                if (item != null && item.variables != null && item.variables.fav != null && !TextUtils.isEmpty(
                        item.variables.fav.favid
                    )
                ) {
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_fav_select)
                    favid = item.variables.fav.favid
                } else {
                    findViewById<ImageView>(R.id.right_image).setImageResource(R.mipmap.icon_uncollect)
                }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters from the default EventBus when the screen is destroyed.
        EventBus.getDefault().unregister(this)
    }
    
}
