/*
 * List adapter for a check list shown by AskActivity, with one row per name. A parallel checked
 * array starts all FALSE and holds each row's state, because row views get reused. getView rebinds
 * the name and two listeners on every call, so taps and toggles write back into that array.
 */
package com.daldato.lockscreen.theme;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.daldato.app.theme.dx_theme.themepack.R;

class CheckListAdapter extends BaseAdapter{
    final AskActivity activity;
    String[] names;
    Boolean[] checked;

    public CheckListAdapter(AskActivity activity, String[] names)
    {
        this.activity=activity;this.names=names;
        // names and checked always have the same length, so one position indexes both arrays.
        final int length=this.names.length;
        this.checked=new Boolean[length];
        for(int i=0;i<length;i++){
            this.checked[i]=Boolean.FALSE;
        }
    }
    public int getCount(){
        return this.names.length;
    }
    public Object getItem(int position){
        // The item is the row's checked flag, not its name.
        return this.checked[position];
    }
    public long getItemId(int position){
        return position;
    }
    public View getView(int position, View convertView, ViewGroup parent){
        if(convertView==null){
            LayoutInflater inflater=this.activity.getLayoutInflater();
            convertView=inflater.inflate(R.layout.item,null);
        }
        final String name=this.names[position];
        TextView textName=(TextView) convertView.findViewById(R.id.txtName);
        textName.setText(name);
        convertView.setTag(name);
        convertView.setOnClickListener(new ItemClickListener(this));
        CheckBox checkBox=(CheckBox) convertView.findViewById(R.id.rdo);
        // The new listener is attached before setChecked, so restoring the stored state on a
        // recycled row writes to this position rather than firing the old listener at its previous
        // position.
        checkBox.setOnCheckedChangeListener(new CheckChangeListener(this,position,checkBox));
        checkBox.setChecked(this.checked[position]);
        return convertView;
    }
}
