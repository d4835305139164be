package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;
import zalvotia.net.cn.itpms.base.BaseActivity;

import android.os.Bundle;
import android.view.View;

/**
 * The buy screen, opened from the side menu: the shared title bar with a back button and the buy
 * text.
 */
public class BuyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy);
        setActivityTitle(this, R.drawable.btn_back_press, R.string.menu_buy, 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_title_left:
                finish();
                break;
        }
    }
}
