/*
 * Masks a post's title when its author is blocked. Ticks do nothing. When the countdown ends, each
 * entry of the Ref-held list is compared with the activity's author id, so the list's contents at
 * that moment decide the outcome. A match swaps the title text for a blurred, mosaicked snapshot
 * of it. No match restores the text and hides the image.
 */
package com.welnotro.app.ui.home

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welnotro.app.R
import com.welnotro.app.vo.ShiedModel
import kotlin.jvm.internal.Ref

class PostMoreDetailTitleTimer(
    private val shieldList: Ref.ObjectRef<ArrayList<ShiedModel.DataModel>>,
    private val act: PostMoreDetailAct,
    millisInFuture: Long
) : CountDownTimer(millisInFuture, 1000) {
    override fun onTick(millisUntilFinished: Long) {

    }

    override fun onFinish() {
        var isVaVa = false
        for (index in 0 until shieldList.element.size) {
            if (shieldList.element[index].blocked_uid == act.authorId) {
                isVaVa = true
                val bitmap = Bitmap.createBitmap(
                    act.findViewById<TextView>(R.id.tv_content_title).width,
                    act.findViewById<TextView>(R.id.tv_content_title).height,
                    Bitmap.Config.ARGB_8888
                )
                val canvas = Canvas(bitmap)
                act.findViewById<TextView>(R.id.tv_content_title).draw(canvas)
                var mbp: Bitmap?=null
                var blurredBitmap= act.blurBitmap(act.getContext(),bitmap)
                // The mosaic step runs only on a non-null blur result; otherwise mbp stays null
                // and null is set on the image view.
                if (blurredBitmap!=null){
                    mbp = act.getMosaicsBitmap(blurredBitmap, 0.1)
                }
                act.findViewById<ImageView>(R.id.title_view_mosaic_more).setImageBitmap(mbp)
                act.findViewById<TextView>(R.id.tv_content_title).visibility = View.GONE
                act.findViewById<ImageView>(R.id.title_view_mosaic_more).visibility = View.VISIBLE
            }
        }
        // Reached only when no entry matched, since any match sets the flag.
        if (!isVaVa) {
            act.findViewById<ImageView>(R.id.title_view_mosaic_more).visibility = View.GONE
            act.findViewById<TextView>(R.id.tv_content_title).visibility = View.VISIBLE
        }
    }

}
