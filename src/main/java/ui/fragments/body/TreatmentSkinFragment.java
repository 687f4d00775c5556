/*
 * Shows six skin-tone swatches over a live camera preview and lets the user pick one tone. The
 * chosen tone is a 1-based index into mSkinTones: it starts from the fragment arguments and
 * changes on each swatch click. When the arguments carry an ISkinToneListener, a click reports the
 * tone and pops the back stack. The camera is opened in initCamera or in surfaceCreated, and it is
 * released both in surfaceDestroyed and in onDestroy. The take-picture button only stops and
 * restarts the preview.
 */
package ui.fragments.body;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ewavemobile.silkn.R;

import java.io.Serializable;
import java.util.ArrayList;

import ui.interfaces.ISkinToneListener;

import utils.GeneralMethods;

/******************************************************************************************/
public class TreatmentSkinFragment extends ATreatmentBaseFragment implements SurfaceHolder.Callback, View.OnClickListener {

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Members
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/** Members. */
	// Camera.
	private Camera mCamera;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True while the preview is frozen by the button; it picks the button's branch and drawable on
	 * the next press.
	 */
	private boolean isCapturedImage = false;

	// Views.
	private ArrayList<RelativeLayout> mSkinTones;
	private Button mTakePicture;

	// Saved data.
	private Serializable mListener = null;
	/**
	 * 1-based tone number, so 1 means mSkinTones index 0; -1 or 0 leaves no swatch highlighted.
	 */
	private int mSkinToneChoosen = -1;

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Overridden Methods
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/** Overridden Methods. */
	@Override
	protected View setMyContentView() {

		// Inflated with no parent, so the layout params are set explicitly below.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_skin_color, null);

		// Set data and initialize views.
		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));

		// Order matters: arguments must be read before setSelectedSkinTone uses them, and
		// initViews must find the views before setListeners and initCamera use them.
		getIntentExtra();
		initViews(view);
		setListeners();
		initCamera(view);

		setSelectedSkinTone();

		return view;
	}

	/** Initialization. */
	private void getIntentExtra() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			mListener = bundle.getSerializable("InterfaceListener");
			// Bundle.getInt returns 0 when the key is absent, which also highlights nothing.
			mSkinToneChoosen = bundle.getInt("SKIN_COLOR");
		}
	}

	private void initViews(View view) {
		mSkinTones = new ArrayList<RelativeLayout>();
		// List order defines the tone numbers, so the six entries give valid tones 1 to 6.
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinOne));
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinTwo));
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinThree));
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinFour));
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinFive));
		mSkinTones.add((RelativeLayout) view.findViewById(R.id.imgSkinSix));

		mTakePicture = (Button) view.findViewById(R.id.btnTakePicture);
		setTakePictureButton();
	}

	private void setListeners() {
		// Skin tones.
		for (RelativeLayout skinTone : mSkinTones)
			skinTone.setOnClickListener(this);
		// Take picture.
		mTakePicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reset.
				if (isCapturedImage) {
					// The drawable is restored and the flag cleared even when no camera exists;
					// only the restart needs one.
					setTakePictureButton();
					isCapturedImage = false;
					// Start preview.
					if (mCamera != null)
						mCamera.startPreview();

				} else {
					// With no camera the press is ignored and the flag stays false, so the button
					// keeps its camera drawable.
					if (mCamera == null)
						return;
					// Stop preview.
					mCamera.stopPreview();
					// Set resource.
					mTakePicture.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.retake_m_butt, R.drawable.retake_butt));

					isCapturedImage = true;
				}
			}
		});
	}

	private void setTakePictureButton() {
		mTakePicture.setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.camera_m_butt, R.drawable.camera_butt));
	}

	/** Camera. */
	private void initCamera(View view) {
		// If Camera.open throws, mCamera stays null and a toast is shown; surfaceCreated tries to
		// open it again.
		if (mCamera == null) {
			try {
				// Open camera.
				mCamera = Camera.open();

			} catch (Exception ex) {
				Toast.makeText(getActivity(), "No camera detected", Toast.LENGTH_LONG).show();
			}
		}

		// Init surface view.
		mSurfaceView = (SurfaceView) view.findViewById(R.id.surfaceView);
		mSurfaceView.setOnClickListener(null);
		mSurfaceHolder = mSurfaceView.getHolder();
		// Registering the callback makes the surface lifecycle drive the preview through
		// surfaceCreated, surfaceChanged and surfaceDestroyed.
		mSurfaceHolder.addCallback(this);
	}

	private void setSelectedSkinTone() {
		for (RelativeLayout skinTone : mSkinTones)
			skinTone.setBackgroundResource(0);

		// Example: tone 3 highlights index 2, while -1, 0 or 7 leave every swatch cleared.
		if (mSkinToneChoosen > 0 && mSkinToneChoosen <= mSkinTones.size())
			mSkinTones.get(mSkinToneChoosen - 1).setBackgroundResource(GeneralMethods.setResourceByGender(R.drawable.hair_circle_m, R.drawable.hair_circle_f));
	}

	/** Interface Methods. */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Any exception, including one from Camera.open or setPreviewDisplay, is caught and
		// ignored, so the surface simply shows no preview.
		try {
			// The camera released in surfaceDestroyed is opened again when the surface returns.
			if (mCamera == null)
				mCamera = Camera.open();
			if (mCamera != null) {
				// Set preview.
				mCamera.setDisplayOrientation(90);
				mCamera.setPreviewDisplay(holder);
				// Parameters are read, changed and written back, because the focus mode takes
				// effect only through setParameters.
				Camera.Parameters params = mCamera.getParameters();
				params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(params);

				// Start preview.
				mCamera.startPreview();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// On any size or format change, the preview is restarted on the same holder.
		refreshCamera();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this, mCamera is null until surfaceCreated opens it again.
		destyroyCamera();
	}

	/** Utils Methods. */
	private void destyroyCamera() {
		// Release camera.
		if (mCamera != null) {
			// The preview is stopped before release, and the field is cleared so that later null
			// checks see no camera.
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void refreshCamera() {
		// Without a surface there is nothing to attach the preview to.
		if (mSurfaceHolder.getSurface() == null) {
			// Preview not exists.
			return;
		}
		// Stopping has its own try block, so a failure here, such as a null camera or a preview
		// that is not running, does not skip the restart.
		try {
			// Stop preview.
			mCamera.stopPreview();
		} catch (Exception e) {
		}
		try {
			// Restart preview.
			mCamera.setPreviewDisplay(mSurfaceHolder);
			mCamera.startPreview();

		} catch (Exception e) {
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Interface Methods
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/** Interface Methods. */
	@Override
	public void onClick(View view) {
		// Only swatch views are handled. Example: imgSkinFour is index 3, which becomes tone 4.
		if (mSkinTones.contains(view)) {
			mSkinToneChoosen = mSkinTones.indexOf(view) + 1;
			// The highlight updates even without a listener; only an ISkinToneListener gets the
			// tone and closes the screen.
			setSelectedSkinTone();

			// If listener exists.
			if (mListener instanceof ISkinToneListener) {
				// Return chose values.
				((ISkinToneListener) mListener).onSkinToneChosen(mSkinToneChoosen);
				// Return to previous screen.
				getFragmentManager().popBackStack();
			}
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////
	// Life Cycle
	// /////////////////////////////////////////////////////////////////////////////////////////////////

	/** Life Cycle. */
	@Override
	public void onDestroy() {
		// Covers a teardown without surfaceDestroyed; a second call does nothing because
		// destyroyCamera checks for null.
		super.onDestroy();
		// Release camera when the fragment is destroyed.
		destyroyCamera();
	}

}
/******************************************************************************************/
