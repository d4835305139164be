package zalvotia.net.cn.itpms.view;

import zalvotia.net.cn.itpms.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * The app's dialog. Its type decides what it shows:
 * 0 scanning for a sensor (cancel closes it), 1 tyre id entry prefilled with the slot's id (ok hands the
 * typed text to {@link OnQueryListener#query}), 2 invalid id, 3 already the newest version, 6 restore the
 * default settings (ok calls query(null)). Built with a title and a message (UpdateUtils) it shows those
 * with an ok button. Every dismissal is reported through {@link OnQueryListener#onDialogDismiss()}.
 */
public class TpmsDialog extends Dialog implements View.OnClickListener {

    public static final int TYPE_SCANNING = 0;
    public static final int TYPE_INPUT_ID = 1;
    public static final int TYPE_INVALID_ID = 2;
    public static final int TYPE_NEWEST_VERSION = 3;
    public static final int TYPE_RESTORE_DEFAULTS = 6;

    public interface OnQueryListener {
        /** Called on confirmation: the typed id for type 1, null for type 6. */
        void query(String s);

        default void onDialogDismiss() {
        }
    }

    private final int type;
    private final OnQueryListener listener;
    private final String id;
    private final String title;
    private final String message;
    private EditText et_dialog_id;

    public TpmsDialog(Context context, int type) {
        this(context, null, type, null, null, null);
    }

    /**
     * @param id the slot's stored id shown in the entry field of type 1; "0" (unbound) leaves it empty
     */
    public TpmsDialog(Context context, OnQueryListener listener, int type, String id) {
        this(context, listener, type, id, null, null);
    }

    /**
     * A dialog showing the given title and message with an ok button (the update results).
     */
    public TpmsDialog(Context context, OnQueryListener listener, int type, String title, String message) {
        this(context, listener, type, null, title, message);
    }

    private TpmsDialog(Context context, OnQueryListener listener, int type, String id, String title,
                       String message) {
        super(context);
        this.listener = listener;
        this.type = type;
        this.id = id;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_tpms);

        TextView tv_dialog_title = findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_message = findViewById(R.id.tv_dialog_message);
        et_dialog_id = findViewById(R.id.et_dialog_id);
        Button btn_dialog_cancel = findViewById(R.id.btn_dialog_cancel);
        Button btn_dialog_ok = findViewById(R.id.btn_dialog_ok);
        btn_dialog_cancel.setOnClickListener(this);
        btn_dialog_ok.setOnClickListener(this);

        // Only the entry type shows the field; the message is hidden where the type has none.
        et_dialog_id.setVisibility(View.GONE);
        switch (type) {
            case TYPE_SCANNING:
                tv_dialog_title.setText(R.string.dialog_scanning_title);
                tv_dialog_message.setText(R.string.dialog_scanning);
                btn_dialog_ok.setVisibility(View.GONE);
                break;
            case TYPE_INPUT_ID:
                tv_dialog_title.setText(R.string.input_tire_id);
                tv_dialog_message.setVisibility(View.GONE);
                et_dialog_id.setVisibility(View.VISIBLE);
                if (id != null && !id.equals("0")) {
                    et_dialog_id.setText(id);
                    et_dialog_id.setSelection(id.length());
                }
                break;
            case TYPE_INVALID_ID:
                tv_dialog_title.setText(R.string.dialog_invalid_id_title);
                tv_dialog_message.setText(R.string.error_tire_id);
                btn_dialog_cancel.setVisibility(View.GONE);
                break;
            case TYPE_NEWEST_VERSION:
                tv_dialog_title.setText(R.string.dialog_newest_version_title);
                tv_dialog_message.setText(R.string.dialog_newest_version);
                btn_dialog_cancel.setVisibility(View.GONE);
                break;
            case TYPE_RESTORE_DEFAULTS:
                tv_dialog_title.setText(R.string.dialog_restore_defaults_title);
                tv_dialog_message.setText(R.string.dialog_restore_defaults);
                break;
            default:
                // The title and message form (update results): only an ok that closes it.
                btn_dialog_cancel.setVisibility(View.GONE);
                break;
        }
        if (title != null) {
            tv_dialog_title.setText(title);
        }
        if (message != null) {
            tv_dialog_message.setVisibility(View.VISIBLE);
            tv_dialog_message.setText(message);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog_cancel:
                dismiss();
                break;
            case R.id.btn_dialog_ok:
                if (listener != null) {
                    if (type == TYPE_INPUT_ID) {
                        listener.query(et_dialog_id.getText().toString());
                    } else if (type == TYPE_RESTORE_DEFAULTS) {
                        listener.query(null);
                    }
                }
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        boolean wasShowing = isShowing();
        super.dismiss();
        if (wasShowing && listener != null) {
            listener.onDialogDismiss();
        }
    }
}
