/*
 * A compound control that inflates a toggle button and two labels into itself, with label texts
 * optionally taken from the checkedText and uncheckedText XML attributes. Tapping the root layout
 * flips the toggle and recolors the labels so the one matching the current state is white and the
 * other black. Callers can swap the toggle's background, set the state, read it or listen for
 * changes, and every one of these works through the references found after inflation.
 */
package ui.customWidgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ewavemobile.silkn.R;

import java.io.Serializable;

import utils.GeneralMethods;

public class CustomToggle extends LinearLayout implements Serializable{

    private static final long serialVersionUID = -1830177375318248997L;
    /**
     * Kept to look up the color resources used when the labels are recolored.
     */
    private Context mContext;
    private ToggleButton mToggle;
    private TextView mTvChecked;
    private TextView mTvUnChecked;
    /**
     * Stored before inflation and applied to the labels only later, in initReferences.
     */
    private String mCheckString = null;
    private String mUnCheckString = null;
    private LinearLayout mLlRoot;

    public CustomToggle(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // A missing attribute leaves the text from the layout in place.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.custom_toggle);

        CharSequence text = arr.getString(R.styleable.custom_toggle_checkedText);

        if (text != null) {
            setTextCheck(text.toString());
        }

        text = arr.getString(R.styleable.custom_toggle_uncheckedText);

        if (text != null) {
            setTextUnCheck(text.toString());
        }

        arr.recycle();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's views as children of this control,
        // so lookups on v find them.
        View v = inflater.inflate(R.layout.custom_toggle, this);

        // In the layout editor the child references are not looked up, so the stored label texts
        // are not applied there.
        if (!v.isInEditMode()) {
            initReferences(v);
        }
    }

    private void setTextUnCheck(String string) {
        mUnCheckString = string;
    }

    private void setTextCheck(String string) {
        mCheckString = string;
    }

    private void initReferences(final View v) {

        mToggle = (ToggleButton) v.findViewById(R.id.toggleButton);
        mTvChecked = (TextView) v.findViewById(R.id.tvChecked);
        mTvUnChecked = (TextView) v.findViewById(R.id.tvUnChecked);
        mLlRoot = (LinearLayout) v.findViewById(R.id.llCustomToggleRoot);

        if (mUnCheckString != null) {
            mTvUnChecked.setText(mUnCheckString);
        }

        if (mCheckString != null) {
            mTvChecked.setText(mCheckString);
        }

        mLlRoot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The labels are recolored right after the flip; a listener set through
                // setOnCheckedChangeListener is also notified by setChecked when the state
                // changes.
                mToggle.setChecked(!mToggle.isChecked());
                setTextViewColor();
            }
        });
    }

    /**
     * Sets the text colors according to the toggle's checked state
     */
    private void setTextViewColor() {

        // Label colors are set only here, so until the first tap or setCheckedState call the
        // labels keep the colors from the layout.
        if (mToggle.isChecked()) {
            mTvChecked.setTextColor(mContext.getResources().getColor(
                    R.color.White));
            mTvUnChecked.setTextColor(mContext.getResources().getColor(
                    R.color.Black));
        } else {
            mTvUnChecked.setTextColor(mContext.getResources().getColor(
                    R.color.White));
            mTvChecked.setTextColor(mContext.getResources().getColor(
                    R.color.Black));
        }
    }

    public void setMaleFemaleToggle() {
        mToggle.setBackgroundResource(R.drawable.toggle_female_male);
    }

    public void setToggleThemeByGender() {
        // Passes both drawables to GeneralMethods.setResourceByGender and uses the resource it
        // returns as the background, replacing any background set by setMaleFemaleToggle.
        mToggle.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.toggle_male, R.drawable.toggle_female));
    }

    /**
     * Unlike calling setChecked on the toggle directly, this also recolors the labels to match b.
     */
    public void setCheckedState(boolean b) {
        mToggle.setChecked(b);
        setTextViewColor();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        mToggle.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return mToggle.isChecked();
    }
}
