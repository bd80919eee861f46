/*
 * Shows each Period's name in an item_period row, reusing a recycled row when the list supplies
 * one; the adapter keeps nothing beyond the list and context given to its constructor.
 */
package vn.tordavio.reminder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import vn.tordavio.reminder.R;
import vn.tordavio.reminder.base_classes.Period;

public class PeriodsAdapter extends ArrayAdapter<Period> {
    ArrayList<Period> periods = new ArrayList<Period>();
    Context context;
    public PeriodsAdapter(Context context, int resource, ArrayList<Period > objects) {
        super(context, resource, objects);
        periods = objects;
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View newView = convertView;
        if(convertView == null){
            // With no parent given, the layout parameters on the row's root element in XML are not
            // applied.
            newView = LayoutInflater.from(getContext()).inflate(R.layout.item_period, null);
        }
        TextView periodName = (TextView) newView.findViewById(R.id.textViewName);
        periodName.setText(getItem(position).name);
        return newView;
    }
}
