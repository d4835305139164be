package zalvotia.net.cn.itpms.act;

import zalvotia.net.cn.itpms.R;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A hint dialog with a title, a message and cancel / ok buttons, set up builder style:
 * <pre>
 * HintDataDialogFragment.newInstance().setTitle(title, 0).setContent(text, true)
 *         .setCancel("", 0).setOk("", 0).setOnDialogListener(listener).show(manager);
 * </pre>
 * Each int argument is a colour resource id for that text, or 0 for the layout's colour. An empty
 * button text keeps the default word (cancel / ok). Either button calls the listener and closes
 * the dialog. The texts are kept in the arguments, so they survive a re-creation.
 */
public class HintDataDialogFragment extends DialogFragment {

    private static final String TAG = "HintDataDialogFragment";

    private static final String KEY_TITLE = "title";
    private static final String KEY_TITLE_COLOR = "title_color";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_CONTENT_CENTER = "content_center";
    private static final String KEY_CANCEL = "cancel";
    private static final String KEY_CANCEL_COLOR = "cancel_color";
    private static final String KEY_OK = "ok";
    private static final String KEY_OK_COLOR = "ok_color";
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

    /**
     * @param colorRes colour resource of the title, 0 for the default
     */
    public HintDataDialogFragment setTitle(String title, int colorRes) {
        requireArguments().putString(KEY_TITLE, title);
        requireArguments().putInt(KEY_TITLE_COLOR, colorRes);
        return this;
    }

    /**
     * @param center true centres the message, false aligns it to the start
     */
    public HintDataDialogFragment setContent(String content, boolean center) {
        requireArguments().putString(KEY_CONTENT, content);
        requireArguments().putBoolean(KEY_CONTENT_CENTER, center);
        return this;
    }

    /**
     * @param text     cancel button text, empty for the default word
     * @param colorRes colour resource of the text, 0 for the default
     */
    public HintDataDialogFragment setCancel(String text, int colorRes) {
        requireArguments().putString(KEY_CANCEL, text);
        requireArguments().putInt(KEY_CANCEL_COLOR, colorRes);
        return this;
    }

    /**
     * @param text     ok button text, empty for the default word
     * @param colorRes colour resource of the text, 0 for the default
     */
    public HintDataDialogFragment setOk(String text, int colorRes) {
        requireArguments().putString(KEY_OK, text);
        requireArguments().putInt(KEY_OK_COLOR, colorRes);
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

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_hint_title);
        String title = args.getString(KEY_TITLE);
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        setColor(tvTitle, args.getInt(KEY_TITLE_COLOR));

        TextView tvContent = (TextView) view.findViewById(R.id.tv_hint_content);
        tvContent.setText(args.getString(KEY_CONTENT));
        tvContent.setGravity(args.getBoolean(KEY_CONTENT_CENTER, true) ? Gravity.CENTER : Gravity.START);

        TextView btnCancel = (TextView) view.findViewById(R.id.btn_hint_cancel);
        String cancel = args.getString(KEY_CANCEL);
        if (!TextUtils.isEmpty(cancel)) {
            btnCancel.setText(cancel);
        }
        setColor(btnCancel, args.getInt(KEY_CANCEL_COLOR));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDialogListener != null) {
                    mOnDialogListener.onCancelListener(v);
                }
                dismiss();
            }
        });

        TextView btnOk = (TextView) view.findViewById(R.id.btn_hint_ok);
        String ok = args.getString(KEY_OK);
        if (!TextUtils.isEmpty(ok)) {
            btnOk.setText(ok);
        }
        setColor(btnOk, args.getInt(KEY_OK_COLOR));
        btnOk.setOnClickListener(new View.OnClickListener() {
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

    private void setColor(TextView textView, int colorRes) {
        if (colorRes != 0) {
            textView.setTextColor(ContextCompat.getColor(requireContext(), colorRes));
        }
    }
}
