/*
 * Shows a support screen with a back title bar whose single button opens MainActivity and closes
 * this screen.
 */
package com.welnotro.app.ui.login

import android.widget.Button
import com.welnotro.app.BaseActivity
import com.welnotro.app.MainActivity
import com.welnotro.app.R
import com.welnotro.app.widget.TitleBar

class SupportActivity : BaseActivity() {
    override fun setLayout(): Int {
        return R.layout.activity_support
    }

    override fun doCreateAct() {
        TitleBar(this)
                .back()
                .title("联系技术支持")

        findViewById<Button>(R.id.btn_resend).setOnClickListener {
            // Finishing here keeps this screen from staying under MainActivity.
            skip(MainActivity::class.java)
            finish()
        }
    }
}
