package zalvotia.net.cn.itpms.view;

import android.content.Context;

/**
 * A TextView that shrinks its text to fit its width (me.grantland:autofittextview). TyreViewLayout
 * builds its state and bind labels with it.
 */
public class AutofitTextView extends me.grantland.widget.AutofitTextView {

    public AutofitTextView(Context context) {
        super(context);
    }
}
