/*
 * Shows the name of each ProvinsiModel in a model_province row for a list-style view. The list
 * passed to the constructor is kept and read by position. The adapter has no methods that change
 * it.
 */
package com.evretra.companyprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evretra.companyprofile.R;
import com.evretra.companyprofile.retrofit.model.ProvinsiModel;
import com.evretra.companyprofile.utils.DBHandler;

import java.util.ArrayList;

public class ProvinceAdapter extends BaseAdapter {
    ArrayList<ProvinsiModel> list = new ArrayList<>();
    Context context;
    DBHandler db;

    public ProvinceAdapter(Context context, ArrayList<ProvinsiModel> list) {
        this.context = context;
        this.list = list;

        db = new DBHandler(this.context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * Returns the position itself rather than the list element, so getItem(2) is the number 2.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A new row is inflated on every call with no parent, and the view passed in is not
        // reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.model_province, null);

        TextView nameTV = view.findViewById(R.id.nameTV);
        ProvinsiModel prov = list.get(position);
        nameTV.setText(prov.getName());

        return view;
    }
}
