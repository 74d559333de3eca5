/*
 * List adapter for choosing a city: each row is a platform simple_list_item_1 text view showing
 * one name. Sections map rows to letters by the first letter of the name's pinyin from
 * Pinyin_Comparator, computed on demand rather than stored. getPositionForSection returns the
 * first matching row, so a letter's rows form one block only when names are in pinyin order.
 */
package com.ixvenor.grandehb.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixvenor.grandehb.utils.Pinyin_Comparator;

/**
 * The city names, one a row; its sections are the letters A-Z, each starting at the first name whose
 * pinyin starts with it.
 */
public class ChooseCityNewAdapter extends BaseAdapter implements SectionIndexer {
    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String[] LETTERS = ALPHABET.split("");

    private final Context context;
    private final String[] names;

    public ChooseCityNewAdapter(Context context, String[] names) {
        this.context = context;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public String getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its text changes.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(names[position]);
        return row;
    }

    @Override
    public Object[] getSections() {
        return LETTERS;
    }

    /** The first row in that letter's section, or -1 when no name starts with it. */
    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that converts each row to pinyin, so one call costs up to names.length
        // conversions.
        for (int i = 0; i < names.length; i++) {
            if (getSectionForPosition(i) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        String pinyin = Pinyin_Comparator.toPinyin(names[position]).toUpperCase();
        // An empty pinyin, or one starting outside A-Z such as with a digit, gives -1; a pinyin
        // starting with "b" uppercases to B and gives 1.
        return pinyin.isEmpty() ? -1 : ALPHABET.indexOf(pinyin.charAt(0));
    }
}
