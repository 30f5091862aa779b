/*
 * Pairs the messagestr and messageval strings that ImageRespVo nests as its Message value.
 */
package com.welnotro.app.vo

data class Message(val messagestr: String, val messageval: String)
