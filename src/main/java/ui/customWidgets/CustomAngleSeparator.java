/*
 * A plain view that, each time it is measured, moves itself left by a tenth of the width it is
 * offered and then measures as a normal view would.
 */
package ui.customWidgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CustomAngleSeparator extends View {

	private final static int ROTATION_DEGREES = 115;
	private final static double WIDTH_PROPORTION_FROM_CENTER = 0.1;

	public CustomAngleSeparator(Context context) {
		super(context);
	}

	public CustomAngleSeparator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomAngleSeparator(Context context, AttributeSet attrs,
                                int defStyle) {
		super(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CustomAngleSeparator(Context context, AttributeSet attrs,
                                int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		// setX works in parent coordinates, so an offered width of 500 places the view's left edge
		// at -50, partly past the parent's left side.
		setX((float) (-width*WIDTH_PROPORTION_FROM_CENTER));
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}
