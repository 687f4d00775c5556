package ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.ewavemobile.silkn.R;

/**
 * Silkn simple Dialog that has negative and positive buttons
 */
public class ForgotPasswordDialog extends Dialog {

    private Context mContext;
    private EditText mEtEmail;
    private Button mBtnNegative;
    private Button mBtnPositive;

    /**
     * This method creates a non-cancelable dialog whose edit text
     * holds the please-wait string
     *
     * @param context the context we want to show the dialog in
     * @return instance of the created simple progress dialog
     */
    public static ForgotPasswordDialog getSimpleProgressDialog(Context context) {
        return new ForgotPasswordDialog(context)
                .setEditTextValue(R.string.PleaseWait)
                .setIsCancelable(false);
    }

    /**
     * Creates a simple dialog with positive and negative buttons
     *
     * @param context the context we want to show the dialog in
     */
    public ForgotPasswordDialog(Context context) {
        super(context);

        mContext = context;

        // Must run before initViews(), because requestFeature fails once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        initViews();

        // Runs after initViews(), since the buttons exist only from then on. Both defaults just
        // dismiss until they are replaced.
        setDefaultListeners();
    }

    /**
     * Sets the default buttons listeners
     */
    private void setDefaultListeners() {
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Inits all views and sets the default layout
     */
    private void initViews() {
        // Inflated without a parent, so root layout parameters in the layout file are not applied.
        View view = LayoutInflater.from(mContext).inflate(R.layout.forgot_password_dialog, null);
        setContentView(view);

        mEtEmail = (EditText) view.findViewById(R.id.et_forgotPassword_email);
        mBtnNegative = (Button) view.findViewById(R.id.btn_forgotPassword_no);
        mBtnPositive = (Button) view.findViewById(R.id.btn_forgotPassword_yes);

    }


    /**
     * Sets the text of the email edit text
     *
     * @param message String of message
     * @return this dialog
     */
    public ForgotPasswordDialog setEditTextValue(String message) {
        // Null or empty text leaves the field unchanged.
        if (!TextUtils.isEmpty(message)) {
            mEtEmail.setText(message);
        }
        return this;
    }


    /**
     * Sets the text of the email edit text
     *
     * @param messageRes resource of message
     * @return this dialog
     */
    public ForgotPasswordDialog setEditTextValue(int messageRes) {
        // The string is resolved now, so the id must name an existing resource.
        return setEditTextValue(mContext.getString(messageRes));
    }


    /**
     * Replaces the default dismiss listener. A non-null listener must dismiss the dialog itself if
     * it should close, while null keeps dismiss-on-click. The listener receives BUTTON_NEGATIVE as
     * 'which'.
     */
    public ForgotPasswordDialog setOnNegativeButtonClick
            (final OnClickListener negativeButtonListener) {
        mBtnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved on each click, so a null listener gets a fresh dismissing listener
                // every time.
                OnClickListener onClickListener =
                        createDefaultOnClickListenerWithDismissIfNeeded(negativeButtonListener);
                onClickListener.onClick(ForgotPasswordDialog.this, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        return this;
    }


    /**
     * Same rules as the negative button, with BUTTON_POSITIVE passed as 'which'.
     */
    public ForgotPasswordDialog setOnPositiveButtonClick
            (final OnClickListener positiveButtonListener) {
        mBtnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnClickListener onClickListener =
                        createDefaultOnClickListenerWithDismissIfNeeded(positiveButtonListener);
                onClickListener.onClick(ForgotPasswordDialog.this, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return this;
    }


    /**
     * Sets if the dialog is cancelable or not
     *
     * @param isCancelable whether the dialog can be cancelled
     * @return this dialog
     */
    public ForgotPasswordDialog setIsCancelable(boolean isCancelable) {
        // When false, back presses and outside touches do not close the dialog.
        setCancelable(isCancelable);
        return this;
    }

    /**
     * @param clickListener the listener to use, may be null
     * @return the given listener, or one that dismisses the dialog if it is null
     */
    private OnClickListener createDefaultOnClickListenerWithDismissIfNeeded(
            OnClickListener clickListener) {
        // The returned listener is never null.
        if (clickListener == null) {
            clickListener = new OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            };
        }
        return clickListener;
    }

    /**
     * @return Return email value of the dialog's EditText
     */
    public String getEmailValue() {
        // Returns whatever the field holds, including preset text the user did not change.
        return mEtEmail.getText().toString();
    }
}
