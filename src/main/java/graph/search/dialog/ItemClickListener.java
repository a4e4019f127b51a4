/*
 * Callback interface that receives the clicked view and its position.
 */
package graph.search.dialog;

import android.view.View;

public interface ItemClickListener {

    /**
     * item点击
     */
    void onItemClick(View view, int position);
}
