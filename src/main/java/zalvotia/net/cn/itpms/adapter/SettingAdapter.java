/*
 * Supplies the side menu's six rows. Each row is an icon and a label taken from two parallel
 * arrays at the same index, and the row position doubles as the item id. Recycled row views are
 * reused through a ViewHolder kept in the view's tag.
 */
package zalvotia.net.cn.itpms.adapter;

import zalvotia.net.cn.itpms.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Rows of the side menu, in the order TpmsMainActivity reads the clicked position: 0 main screen,
 * 1 bind sensors, 2 swap tyres, 3 settings, 4 help, 5 buy.
 */
public class SettingAdapter extends BaseAdapter {

    /**
     * Must keep the same length and order as LABELS: getView indexes both arrays by position, but
     * getCount uses only LABELS.
     */
    private static final int[] ICONS = {
            R.mipmap.ic_menu_main,
            R.mipmap.ic_menu_bind,
            R.mipmap.ic_menu_change,
            R.mipmap.ic_menu_setting,
            R.mipmap.ic_menu_help,
            R.mipmap.ic_menu_buy
    };

    private static final int[] LABELS = {
            R.string.menu_main,
            R.string.menu_bind,
            R.string.menu_change,
            R.string.menu_setting,
            R.string.menu_help,
            R.string.menu_buy
    };

    private final LayoutInflater inflater;

    public SettingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return LABELS.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the label's string resource id, not its text.
        return LABELS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its children looked up once. A recycled view brings its
        // holder in the tag, so only the icon and the text are set again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_setting, parent, false);
            holder = new ViewHolder();
            holder.icon = convertView.findViewById(R.id.iv_setting_icon);
            holder.name = convertView.findViewById(R.id.tv_setting_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.icon.setImageResource(ICONS[position]);
        holder.name.setText(LABELS[position]);
        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
