package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A help popup: shows the given string under an anchor view (the screen's title bar). A tap on it or
 * outside it closes it.
 */
public class PopupDialog extends PopupWindow {

    public PopupDialog(Context context, int textRes) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_help, null);
        TextView tv_popup_help = view.findViewById(R.id.tv_popup_help);
        tv_popup_help.setText(textRes);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background lets a touch outside the popup close it.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /** Shows the help text right under the anchor. */
    public void showPopupWindow(View anchor) {
        showAsDropDown(anchor);
    }
}
