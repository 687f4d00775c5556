package ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

/**
 * Silkn simple Dialog that has negative, neutral and positive buttons
 */
public class SilknDialog extends Dialog {

    /**
     * All buttons start hidden. A setter shows its button only for non-empty text.
     */
    private Context mContext;
    private TextView mTvMessage;
    private Button mBtnNegative;
    private Button mBtnNeutral;
    private Button mBtnPositive;
    private LinearLayout mLlButtons;

    /**
     * This method creates a non-cancelable dialog with the
     * please-wait message
     *
     * @param context the context we want to show the dialog in
     * @return instance of the created simple progress dialog
     */
    public static SilknDialog getSimpleProgressDialog(Context context) {
        return new SilknDialog(context)
                .setMessage(R.string.PleaseWait)
                .setIsCancelable(false);
    }

    /**
     * Creates a simple dialog with positive, neutral and negative buttons
     *
     * @param context the context we want to show the dialog in
     */
    public SilknDialog(Context context) {
        super(context);

        mContext = context;

        // Must run before initViews(), because requestFeature fails once content has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        initViews();
    }

    /**
     * Inits all views and sets the default layout
     */
    @SuppressLint("InflateParams")
    private void initViews() {
        // Inflated without a parent, so root layout parameters in the layout file are not applied.
        // The lint warning about this is suppressed.
        View view = LayoutInflater.from(mContext).inflate(R.layout.silkn_dialog, null);
        setContentView(view);

        mTvMessage = (TextView) view.findViewById(R.id.tv_silknDialog_message);
        mLlButtons = (LinearLayout) view.findViewById(R.id.ll_silknDialog_buttons);
        mBtnNegative = (Button) view.findViewById(R.id.btn_silknDialog_no);
        mBtnNeutral = (Button) view.findViewById(R.id.btn_silknDialog_neutral);
        mBtnPositive = (Button) view.findViewById(R.id.btn_silknDialog_yes);

        // Set scrollable text view
        mTvMessage.setText("");
        // Lets the text view respond to drag gestures, so a message longer than the view can be
        // scrolled instead of being cut off.
        mTvMessage.setMovementMethod(new ScrollingMovementMethod());

        // Hidden until a setter receives non-empty text, so a dialog built only with a message
        // shows no buttons.
        mBtnNegative.setVisibility(View.GONE);
        mBtnNeutral.setVisibility(View.GONE);
        mBtnPositive.setVisibility(View.GONE);
    }

    /**
     * Sets the text message in the dialog
     *
     * @param message String of message
     * @return this dialog
     */
    public SilknDialog setMessage(String message) {
        // A null or empty message keeps the current text, which starts empty.
        if (!TextUtils.isEmpty(message)) {
            mTvMessage.setText(message);
        }
        return this;
    }

    /**
     * Sets the text message in the dialog
     *
     * @param messageRes resource of message
     * @return this dialog
     */
    public SilknDialog setMessage(int messageRes) {
        // Ids of 0 or below leave the message unchanged.
        if (messageRes > 0) {
            setMessage(mContext.getString(messageRes));
        }
        return this;
    }

    /**
     * Sets the negative button with the given message.
     * If the given message is empty, the button is set to GONE
     *
     * @param message                The message text that be set
     * @param negativeButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setNegativeButton(String message, final OnClickListener negativeButtonListener) {
        // Empty text hides the button. Its earlier listener stays attached but cannot be clicked
        // while the button is GONE.
        if (!TextUtils.isEmpty(message)) {
            mBtnNegative.setVisibility(View.VISIBLE);
            mBtnNegative.setText(message);
            // Replaces any earlier listener, so the last call wins.
            mBtnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener falls back to dismissing. A non-null listener must dismiss
                    // the dialog itself if it should close.
                    OnClickListener onClickListener =
                            createDefaultOnClickListenerWithDismissIfNeeded(negativeButtonListener);
                    onClickListener.onClick(SilknDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        } else {
            mBtnNegative.setVisibility(View.GONE);
        }

        return this;
    }


    /**
     * Sets the negative button with the given resource string.
     * If the resource string is empty, the button is set to GONE
     *
     * @param messageRes             The resource string that be set
     * @param negativeButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setNegativeButton(int messageRes, final OnClickListener negativeButtonListener) {
        // The id must name an existing string. If it resolves to empty text, the button is hidden.
        return setNegativeButton(mContext.getString(messageRes), negativeButtonListener);
    }


    /**
     * Sets the neutral button with the given message.
     * If the given message is empty, the button is set to GONE
     *
     * @param message                The message text that be set
     * @param neutralButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setNeutralButton(String message, final OnClickListener neutralButtonListener) {
        // Same rules as the negative button, with BUTTON_NEUTRAL passed as 'which'.
        if (!TextUtils.isEmpty(message)) {
            mBtnNeutral.setVisibility(View.VISIBLE);
            mBtnNeutral.setText(message);
            mBtnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener onClickListener =
                            createDefaultOnClickListenerWithDismissIfNeeded(neutralButtonListener);
                    onClickListener.onClick(SilknDialog.this, DialogInterface.BUTTON_NEUTRAL);
                }
            });
        } else {
            mBtnNeutral.setVisibility(View.GONE);
        }

        return this;
    }


    /**
     * Sets the neutral button with the given resource string.
     * If the resource string is empty, the button is set to GONE
     *
     * @param messageRes             The resource string that be set
     * @param neutralButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setNeutralButton(int messageRes, final OnClickListener neutralButtonListener) {
        // The id must name an existing string. If it resolves to empty text, the button is hidden.
        return setNeutralButton(mContext.getString(messageRes), neutralButtonListener);
    }


    /**
     * Sets the positive button with the given message.
     * If the given message is empty, the button is set to GONE
     *
     * @param message                The message text that be set
     * @param positiveButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setPositiveButton(String message, final OnClickListener positiveButtonListener) {
        // Same rules as the negative button, with BUTTON_POSITIVE passed as 'which'.
        if (!TextUtils.isEmpty(message)) {
            mBtnPositive.setVisibility(View.VISIBLE);
            mBtnPositive.setText(message);
            mBtnPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnClickListener onClickListener =
                            createDefaultOnClickListenerWithDismissIfNeeded(positiveButtonListener);
                    onClickListener.onClick(SilknDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        } else {
            mBtnPositive.setVisibility(View.GONE);
        }

        return this;
    }


    /**
     * Sets the positive button with the given resource string.
     * If the resource string is empty, the button is set to GONE
     *
     * @param messageRes             The resource string that be set
     * @param positiveButtonListener The custom or default listener we want to apply to the
     *                               button
     * @return this dialog
     */
    public SilknDialog setPositiveButton(int messageRes, final OnClickListener positiveButtonListener) {
        // The id must name an existing string. If it resolves to empty text, the button is hidden.
        return setPositiveButton(mContext.getString(messageRes), positiveButtonListener);
    }


    /**
     * Sets if the dialog is cancelable or not
     *
     * @param isCancelable whether the dialog can be cancelled
     * @return this dialog
     */
    public SilknDialog setIsCancelable(boolean isCancelable) {
        // When false, back presses and outside touches do not close the dialog.
        setCancelable(isCancelable);
        return this;
    }

    /**
     * @param clickListener the listener to use, may be null
     * @return the given listener, or one that dismisses the dialog if it is null
     */
    private OnClickListener createDefaultOnClickListenerWithDismissIfNeeded
            (OnClickListener clickListener) {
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
     * Sets the weight sum of the buttons layout to the number of visible buttons
     */
    private void setWeightSumOfButtonsLayout() {
        // Counts every child of the button row, not just the three buttons.
        int goneButtons = 0;
        for (int i = 0; i < mLlButtons.getChildCount(); i++) {
            View child = mLlButtons.getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                goneButtons++;
            }
        }
        // Example: with three children of which one is GONE, the sum is 2, so two buttons of
        // weight 1 each take half the row.
        mLlButtons.setWeightSum((mLlButtons.getChildCount() - goneButtons));
    }


    @Override
    public void show() {
        // Must run before super.show() so the first layout pass already uses the sum. It is
        // recomputed on each show, so buttons set after construction are counted.
        setWeightSumOfButtonsLayout();
        super.show();
    }
}
