/*
 * Supplies spinner rows for every year from yearTo down to yearFrom inclusive, newest first, with
 * each row's text and id set to its year. The single-argument constructor ends the range at the
 * device calendar's current year.
 */
package co.midalor.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;

public class GGYearSpinnerAdapter extends BaseAdapter {

    private int yearTo;
    private int yearFrom;

    public GGYearSpinnerAdapter(int yearFrom) {
        this(yearFrom, Calendar.getInstance().get(Calendar.YEAR));
    }

    public GGYearSpinnerAdapter(int yearFrom, int yearTo) {
        this.yearFrom = yearFrom;
        this.yearTo = yearTo;
    }

    @Override
    public int getCount() {
        // The range is inclusive: yearFrom 100 and yearTo 109 give 109 - 100 + 1 = 10 rows.
        return yearTo - yearFrom + 1;
    }

    @Override
    public String getItem(int position) {
        // Years are listed in reverse order, newest first
        return String.valueOf(yearTo - position);
    }

    @Override
    public long getItemId(int position) {
        // Years are listed in reverse order, newest first
        return yearTo - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as a TextView and a new one is made only when none is given;
        // with yearTo 109, position 0 gets the text "109" and view id 109.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = new TextView(parent.getContext());
        }
        textView.setText(getItem(position));
        textView.setId((int)getItemId(position));
        return textView;
    }
}
