/*
 * Holds one entry of the threadlist as immutable values. Every field is a String, including counts
 * such as replies and views and the date fields, so callers must parse them before doing
 * arithmetic or sorting.
 */
package com.welnotro.app.vo

import java.util.ArrayList

data class MyLocalDataListItem(
        val author: String,
        val authorid: String,
        val dateline: String,
        val dbdateline: String,
        val dblastpost: String,
        val digest: String,
        val displayorder: String,
        val fid: String,
        val fname: String,
        val lastpost: String,
        val lastposter: String,
        val lastposterenc: String,
        val pid: String,
        val rawdateline: String,
        val replies: String,
        val special: String,
        val subject: String,
        val tid: String,
        val typeName: String,
        val typeid: String,
        val views: String,
        val message: String,
        val options: ArrayList<LocalDataVo.Options>
)
