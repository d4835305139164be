package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A hint dialog with a title, a message and cancel / ok buttons, set up builder style:
 * <pre>
 * HintDataDialogFragment.newInstance().setTitle(title, 0).setContent(text, true)
 *         .setCancel("", 0).setOk("", 0).setOnDialogListener(listener).show(manager);
 * </pre>
 * The texts take the layout's colours, and the message is centred. An empty button text keeps the
 * default word (cancel / ok). Either button calls the listener and closes
 * the dialog. The texts are kept in the arguments, so they survive a re-creation.
 */
public class HintDataDialogFragment extends DialogFragment {

    private static final String TAG = "HintDataDialogFragment";

    private static final String KEY_TITLE = "title";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_OK = "ok";
    private static final String KEY_CANCEL_BLANK = "cancel_blank";

    private onDialogListener mOnDialogListener;

    public interface onDialogListener {
        /**
         * The ok button was clicked.
         */
        void onSucceedListener(View v);

        /**
         * The cancel button was clicked.
         */
        void onCancelListener(View v);
    }

    public static HintDataDialogFragment newInstance() {
        HintDataDialogFragment fragment = new HintDataDialogFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public HintDataDialogFragment setTitle(String title, int colorRes) {
        requireArguments().putString(KEY_TITLE, title);
        return this;
    }

    public HintDataDialogFragment setContent(String content, boolean center) {
        requireArguments().putString(KEY_CONTENT, content);
        return this;
    }

    /**
     * @param text cancel button text, empty for the default word
     */
    public HintDataDialogFragment setCancel(String text, int colorRes) {
        requireArguments().putString(KEY_CANCEL, text);
        return this;
    }

    /**
     * @param text ok button text, empty for the default word
     */
    public HintDataDialogFragment setOk(String text, int colorRes) {
        requireArguments().putString(KEY_OK, text);
        return this;
    }

    /**
     * @param cancelBlank whether a touch on the blank area outside the dialog (or the back key)
     *                    closes it; true unless set
     */
    public HintDataDialogFragment setCancelBlank(boolean cancelBlank) {
        requireArguments().putBoolean(KEY_CANCEL_BLANK, cancelBlank);
        return this;
    }

    public HintDataDialogFragment setOnDialogListener(onDialogListener listener) {
        mOnDialogListener = listener;
        return this;
    }

    public void show(FragmentManager manager) {
        show(manager, TAG);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(requireArguments().getBoolean(KEY_CANCEL_BLANK, true));
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(requireArguments().getBoolean(KEY_CANCEL_BLANK, true));
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hint, container, false);
        Bundle args = requireArguments();

        TextView tv_title = view.findViewById(R.id.tv_hint_title);
        String title = args.getString(KEY_TITLE);
        if (TextUtils.isEmpty(title)) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setText(title);
        }

        TextView tv_content = view.findViewById(R.id.tv_hint_content);
        tv_content.setText(args.getString(KEY_CONTENT));

        TextView btn_cancel = view.findViewById(R.id.btn_hint_cancel);
        String cancel = args.getString(KEY_CANCEL);
        if (!TextUtils.isEmpty(cancel)) {
            btn_cancel.setText(cancel);
        }
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialogListener != null) {
                    mOnDialogListener.onCancelListener(v);
                }
                dismiss();
            }
        });

        TextView btn_ok = view.findViewById(R.id.btn_hint_ok);
        String ok = args.getString(KEY_OK);
        if (!TextUtils.isEmpty(ok)) {
            btn_ok.setText(ok);
        }
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialogListener != null) {
                    mOnDialogListener.onSucceedListener(v);
                }
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The layout draws its own rounded panel; the window takes most of the screen's width.
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
