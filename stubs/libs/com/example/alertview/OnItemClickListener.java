// Stands in for AlertView's (bigkoo, package com.example.alertview) OnItemClickListener.
package com.example.alertview;

public interface OnItemClickListener {

    /** o is the AlertView; position -1 is the cancel button, 0.. the destructive buttons, then the others. */
    void onItemClick(Object o, int position);
}
