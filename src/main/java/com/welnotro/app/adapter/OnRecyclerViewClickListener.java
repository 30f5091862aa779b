/*
 * Callback for a click on a RecyclerView item, given the clicked View.
 */
package com.welnotro.app.adapter;

import android.view.View;

public interface OnRecyclerViewClickListener {
    void onItemClickListener(View v);
}
