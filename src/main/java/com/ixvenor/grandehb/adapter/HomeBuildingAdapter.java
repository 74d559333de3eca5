/*
 * Backs a list view where each row is a list of houses: a row with exactly two entries shows the
 * paired "hot" layout, and any other row shows its first entry as a single listing. getView
 * inflates or reuses a row view and caches its child views in a ViewHolder stored as the view's
 * tag. It then switches between the re_one and re_two containers and fills them through
 * setNormalData or setHotData. Phone taps go to a caller-supplied DialOnClickListener, and taps on
 * a hot card open BuildDetailWebActivity_ with that house's details as extras.
 */
package com.ixvenor.grandehb.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.grandehb.R;
import com.ixvenor.grandehb.activity.BuildDetailWebActivity_;
import com.ixvenor.grandehb.model.XcfcHouse;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class HomeBuildingAdapter extends BaseAdapter {
    /**
     * Starts as null until setDialOnClickListener is called. Each phone click handler checks it at
     * tap time, so a listener set after rows are bound still receives taps, and taps before then
     * do nothing.
     */
    private DialOnClickListener dialOnClickListener;

    public interface DialOnClickListener {
        void startDial(String tel);
    }

    public void setDialOnClickListener(DialOnClickListener dialOnClickListener) {
        this.dialOnClickListener = dialOnClickListener;
    }

    /**
     * Each outer element is one list row. The size of the inner list picks the layout: 2 means the
     * paired layout; otherwise only index 0 is shown, and an empty inner list leaves the single
     * layout unfilled.
     */
    private List<List<XcfcHouse>> houses;
    private Context context;

    public HomeBuildingAdapter(Context context, List<List<XcfcHouse>> houses) {
        this.context = context;
        this.houses = houses;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view asks for no items.
        return houses == null ? 0 : houses.size();
    }

    @Override
    public List<XcfcHouse> getItem(int position) {
        return houses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends the rows in order to the list given to the constructor, changing that list.
     * notifyDataSetChanged runs even when the input is null or empty.
     */
    public void addData(List<List<XcfcHouse>> house) {
        if (house != null && house.size() > 0) {
            for (int i = 0; i < house.size(); i++) {
                houses.add(house.get(i));
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Returns a new array with all of a followed by all of b. For example, lengths 2 and 3 give
     * length 5, with b starting at index 2.
     */
    public static XcfcHouse[] concat(XcfcHouse[] a, XcfcHouse[] b) {
        XcfcHouse[] c = new XcfcHouse[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final List<XcfcHouse> xcfcHouse = getItem(position);

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout's root layout parameters are not applied
            // against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_home_build_layout, null);
            holder.re_one = convertView.findViewById(R.id.re_one);
            holder.icon = convertView.findViewById(R.id.icon);
            holder.name = convertView.findViewById(R.id.name);
            holder.salePoint = convertView.findViewById(R.id.sale_point);
            holder.phone = convertView.findViewById(R.id.phone);
            holder.re_two = convertView.findViewById(R.id.re_two);
            holder.icon1 = convertView.findViewById(R.id.icon1);
            holder.name1 = convertView.findViewById(R.id.name1);
            holder.salePoint1 = convertView.findViewById(R.id.sale_point1);
            holder.phone1 = convertView.findViewById(R.id.phone1);
            holder.icon2 = convertView.findViewById(R.id.icon2);
            holder.name2 = convertView.findViewById(R.id.name2);
            holder.salePoint2 = convertView.findViewById(R.id.sale_point2);
            holder.phone2 = convertView.findViewById(R.id.phone2);
            holder.hot_one = convertView.findViewById(R.id.hot_one);
            holder.hot_two = convertView.findViewById(R.id.hot_two);

            // Storing the holder in the tag lets a recycled convertView skip every findViewById
            // lookup in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only a size of exactly 2 selects the paired layout. Rows with 1 or 3 entries fall to the
        // single layout, and only element 0 of them is displayed.
        if (xcfcHouse != null && xcfcHouse.size() == 2) {//热销房源
            holder.re_one.setVisibility(View.GONE);
            holder.re_two.setVisibility(View.VISIBLE);

            if (xcfcHouse != null) {
                setHotData(holder, xcfcHouse);
            }
        } else {//普通房源
            holder.re_one.setVisibility(View.VISIBLE);
            holder.re_two.setVisibility(View.GONE);

            if (xcfcHouse != null && xcfcHouse.size() != 0) {
                setNormalData(holder, xcfcHouse.get(0));
            }
        }
        return convertView;
    }

    private void setHotData(final ViewHolder holder, final List<XcfcHouse> xcfcHouse) {
        // Element 1 fills the widgets suffixed 2, and element 0 fills the widgets suffixed 1.
        // Every text field is set or cleared on each bind, so a recycled row never shows the
        // previous house's text.
        ImageLoader.getInstance().displayImage(xcfcHouse.get(1).getPicsrc(), holder.icon2, getOption());
        if (!TextUtils.isEmpty(xcfcHouse.get(1).getName())) {
            holder.name2.setText(xcfcHouse.get(1).getName());
        } else {
            holder.name2.setText("");
        }
        if (!TextUtils.isEmpty(xcfcHouse.get(1).getSalePoint())) {
            holder.salePoint2.setText(xcfcHouse.get(1).getSalePoint());
        } else {
            holder.salePoint2.setText("");
        }
        if (!TextUtils.isEmpty(xcfcHouse.get(1).getHotline())) {
            String tel = xcfcHouse.get(1).getHotline();
            holder.phone2.setText(xcfcHouse.get(1).getHotline());
            holder.phone2.setClickable(true);
            // The handler reads the phone text at tap time rather than the local tel. The text was
            // just set to the same hotline, so the trimmed displayed number is what gets dialed.
            holder.phone2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialOnClickListener != null)
                        dialOnClickListener.startDial(holder.phone2.getText().toString().trim());
                }
            });
        } else {
            holder.phone2.setText("");
            holder.phone2.setOnClickListener(null);
        }


        ImageLoader.getInstance().displayImage(xcfcHouse.get(0).getPicsrc(), holder.icon1, getOption());
        if (!TextUtils.isEmpty(xcfcHouse.get(0).getName())) {
            holder.name1.setText(xcfcHouse.get(0).getName());
        } else {
            holder.name1.setText("");
        }
        if (!TextUtils.isEmpty(xcfcHouse.get(0).getSalePoint())) {
            holder.salePoint1.setText(xcfcHouse.get(0).getSalePoint());
        } else {
            holder.salePoint1.setText("");
        }
        if (!TextUtils.isEmpty(xcfcHouse.get(0).getHotline())) {
            String tel = xcfcHouse.get(0).getHotline();
            holder.phone1.setText(xcfcHouse.get(0).getHotline());
            holder.phone1.setClickable(true);
            holder.phone1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialOnClickListener != null) {
                        dialOnClickListener.startDial(holder.phone1.getText().toString().trim());
                    }
                }
            });
        } else {
            holder.phone1.setText("");
            holder.phone1.setOnClickListener(null);
        }

        // These two card listeners are replaced on every bind, so a recycled row opens the house
        // it currently shows. hot_one opens element 0 and hot_two opens element 1 of the list
        // captured here.
        holder.hot_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("_________setOnClickListener____one______");
                Intent i = new Intent(context, BuildDetailWebActivity_.class);
                XcfcHouse xcfcHouse2 = xcfcHouse.get(0);
                // A null entry still starts the detail activity, just without any extras.
                if (null != xcfcHouse2) {
                    i.putExtra("id", xcfcHouse2.getId());
                    i.putExtra("buildName", xcfcHouse2.getName());
                    i.putExtra("salePoint", xcfcHouse2.getSalePoint());
                    i.putExtra("sharePicUrl", xcfcHouse2.getPicsrc());
                }
                context.startActivity(i);
            }
        });
        holder.hot_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("_________setOnClickListener____two__________");
                Intent i = new Intent(context, BuildDetailWebActivity_.class);
                XcfcHouse xcfcHouse2 = xcfcHouse.get(1);
                if (null != xcfcHouse2) {
                    i.putExtra("id", xcfcHouse2.getId());
                    i.putExtra("buildName", xcfcHouse2.getName());
                    i.putExtra("salePoint", xcfcHouse2.getSalePoint());
                    i.putExtra("sharePicUrl", xcfcHouse2.getPicsrc());
                }
                context.startActivity(i);
            }
        });
    }

    /**
     * Caches the child views of one row. The first group serves the single-listing layout; in the
     * second group, suffix 1 is filled from element 0 and suffix 2 from element 1.
     */
    class ViewHolder {
        public RelativeLayout re_one;// 单个房源
        public ImageView icon;
        public TextView name;
        public TextView salePoint;
        public TextView phone;

        public LinearLayout re_two;// 两个房源
        public ImageView icon1;
        public TextView name1;
        public TextView salePoint1;
        public TextView phone1;

        public ImageView icon2;
        public TextView name2;
        public TextView salePoint2;
        public TextView phone2;

        public RelativeLayout hot_one;
        public RelativeLayout hot_two;
    }

    /**
     * Fills the single-listing widgets from one house. Empty or null name, sale point and hotline
     * become empty text, so a reused row does not keep stale values.
     */
    private void setNormalData(ViewHolder holder, XcfcHouse xcfcHouse) {
        ImageLoader.getInstance().displayImage(xcfcHouse.getPicsrc(), holder.icon, getOption());
        if (!TextUtils.isEmpty(xcfcHouse.getName())) {
            holder.name.setText(xcfcHouse.getName());
        } else {
            holder.name.setText("");
        }

        if (!TextUtils.isEmpty(xcfcHouse.getSalePoint())) {
            holder.salePoint.setText(xcfcHouse.getSalePoint());
        } else {
            holder.salePoint.setText("");
        }

        if (!TextUtils.isEmpty(xcfcHouse.getHotline())) {
            // Captured at bind time, so the dial request uses the hotline bound here regardless of
            // later text changes.
            final String tel = xcfcHouse.getHotline();
            holder.phone.setText(xcfcHouse.getHotline());
            holder.phone.setClickable(true);
            holder.phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialOnClickListener != null) {
                        dialOnClickListener.startDial(tel);
                    }
                }
            });
        } else {
            holder.phone.setText("");
            // a recycled row must not keep the previous house's dial listener
            holder.phone.setOnClickListener(null);
        }
    }


    /**
     * Builds a new option set on each call. It caches images in memory and on disk and draws them
     * with corners rounded to radius 20.
     */
    private DisplayImageOptions getOption() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisc(true)
                .displayer(new RoundedBitmapDisplayer(20))
                .build();
    }
}
