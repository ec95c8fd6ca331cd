/*
 * Row click handler for the check list that flips the row's CheckBox. The box's change listener
 * then records the new state in the adapter.
 */
package com.daldato.lockscreen.theme;

import android.view.View;
import android.widget.CheckBox;

import com.daldato.app.theme.dx_theme.themepack.R;

class ItemClickListener implements View.OnClickListener {
    final CheckListAdapter adapter;

    ItemClickListener(CheckListAdapter adapter){
        this.adapter=adapter;
    }
    @Override
    public void onClick(View view) {
        CheckBox checkBox=(CheckBox) view.findViewById(R.id.rdo);
        checkBox.setChecked(!checkBox.isChecked());
        checkBox.invalidate();
    }
}
