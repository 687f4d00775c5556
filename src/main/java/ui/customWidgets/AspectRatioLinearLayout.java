/*
 * Measures a vertical linear layout so its height is the height it is offered and its width is
 * that height scaled by the background drawable's intrinsic width-to-height ratio. The sized box
 * is then handed to the normal linear layout measuring as exact specs, so the children are laid
 * out inside it.
 */
package ui.customWidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.io.Serializable;

public class AspectRatioLinearLayout extends LinearLayout implements Serializable {

    private static final long serialVersionUID = -3659714759512568235L;

    public AspectRatioLinearLayout(Context context) {
        super(context);

        setOrientation(LinearLayout.VERTICAL);

    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(LinearLayout.VERTICAL);

    }

    public AspectRatioLinearLayout(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(LinearLayout.VERTICAL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int originalWidth = MeasureSpec.getSize(widthMeasureSpec);
        int originalHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Width follows the height, keeping the background's aspect ratio
        float ratio = (float) getBackground().getIntrinsicWidth() / getBackground().getIntrinsicHeight();
        // For example, a 200 by 100 background gives a ratio of 2.0, so an offered height of 300
        // yields a width of 600; any fraction is truncated by the int cast.
        int width = (int) (originalHeight * ratio);
        int height = originalHeight;

        setMeasuredDimension(width, height);

        measureChildren(width, height);

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    }
}
