/*
 * Writes one row's CheckBox state into the CheckListAdapter's checked array at a fixed position.
 */
package com.daldato.lockscreen.theme;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CheckListAdapter adapter;
    final int position;
    final CheckBox checkBox;


    CheckChangeListener(CheckListAdapter adapter, int position, CheckBox checkBox){
        this.adapter=adapter;
        this.position=position;
        this.checkBox=checkBox;
    }
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Storing by this listener's position keeps the array correct when the row view is
        // recycled.
        adapter.checked[position]=this.checkBox.isChecked();
        checkBox.invalidate();
    }
}
