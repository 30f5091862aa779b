/*
 * A list of ad items; every override below only forwards to ArrayList, so it behaves just like
 * ArrayList<AdVoItem>.
 */
package com.welnotro.app.vo

class AdVo : ArrayList<AdVoItem>(){

    override val size: Int
        get() = super.size

    override fun contains(element: AdVoItem): Boolean {
        return super.contains(element)
    }

    override fun indexOf(element: AdVoItem): Int {
        return super.indexOf(element)
    }

    override fun lastIndexOf(element: AdVoItem): Int {
        return super.lastIndexOf(element)
    }

    /**
     * Matches by data class equality across all fields and removes only the first match.
     */
    override fun remove(element: AdVoItem): Boolean {
        return super.remove(element)
    }

    override fun removeAt(index: Int): AdVoItem {
        return super.removeAt(index)
    }

}
