/*
 * Abstract two-button confirmation dialog: subclasses supply what the yes and no buttons do, and
 * show builds a non-cancelable AlertDialog from either a default layout or a view given to
 * setView. Message and button texts from the constructor replace the layout's texts only when not
 * null. Button clicks do not close the dialog, so handlers or callers must call dismiss, and
 * removeNoButton and setView take effect only if called before show.
 */
package ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ewavemobile.silkn.R;

public abstract class DialogTreatment {

    private String mErrorMessage = null;
    private String mNoBtnTxt = null;
    private String mYesBtnTxt = null;
    private boolean mShouldShowNoButton = true;
    /**
     * Assigned by each show, so dismiss acts on the dialog from the most recent show and needs
     * show to have run first.
     */
    private AlertDialog errorDialog;
    private Activity mActivity;

    /**
     * Optional layout used instead of the default; it must contain views with the ids btnNo,
     * btnYes and tvTitle.
     */
    private View mView;

    public abstract void onNoButton();

    public abstract void onYesButton();

    public DialogTreatment(Activity activity) {
        mActivity = activity;
    }

    public DialogTreatment(Activity activity, String errorMessage,
                           String NoBtnTxt, String YesBtnTxt) {
        super();
        mActivity = activity;
        mErrorMessage = errorMessage;
        mNoBtnTxt = NoBtnTxt;
        mYesBtnTxt = YesBtnTxt;
    }

    public void dismiss() {
        errorDialog.dismiss();
    }

    /**
     * This method is used to show alert with 2 buttons.
     */
    public void show() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);

        final View view;
        if (mView == null)
            view = inflater.inflate(R.layout.dialog_treatment, null);
        else
            view = mView;

        errorDialog = new AlertDialog.Builder(mActivity).create();
        // Back presses do not cancel the dialog; it closes only through dismiss.
        errorDialog.setCancelable(false);
        errorDialog.setView(view);

        Button btnNo = (Button) view.findViewById(R.id.btnNo);
        Button btnYes = (Button) view.findViewById(R.id.btnYes);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);

        if (mErrorMessage != null) {
            tvTitle.setText(mErrorMessage);
        }

        if (mNoBtnTxt != null) {
            btnNo.setText(mNoBtnTxt);
        }

        if (mYesBtnTxt != null) {
            btnYes.setText(mYesBtnTxt);
        }

        btnNo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onNoButton();
            }
        });

        btnYes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onYesButton();
            }
        });

        if (!mShouldShowNoButton) {
            btnNo.setVisibility(View.GONE);
        }

        errorDialog.show();

    }

    public DialogTreatment removeNoButton() {
        mShouldShowNoButton = false;
        return this;
    }

    public DialogTreatment setView(View view) {

        // A null view is ignored, so once a custom view is set it stays in use.
        if (view != null)
            mView = view;
        return this;
    }
}
