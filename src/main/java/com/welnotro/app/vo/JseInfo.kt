/*
 * Declares a class with no members, so the jse_info value in Errors carries no data.
 */
package com.welnotro.app.vo

class JseInfo
