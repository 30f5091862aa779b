/*
 * A record of nine string fields, compared field by field as a data class.
 */
package com.welnotro.app.vo

data class ClistVo(
  val id: String,
  val upid: String,
  val doid: String,
  val uid: String,
  val username: String,
  val dateline: String,
  val message: String,
  val grade: String,
  val layer: String
)
