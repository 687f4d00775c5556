/*
 * Gives each subclass fragment a shared outer layout: onCreateView inflates a base layout, asks
 * the subclass for its content through setMyContentView and places that view inside the base
 * layout's body frame. It also picks up an optional destroy listener from the arguments under
 * "FragmentEventsListener". When the fragment is destroyed, it calls that listener's
 * doOnFragmentDestroy on the UI thread.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ewavemobile.silkn.R;

import ui.activities.MainActivity;
import ui.interfaces.IFragmentEventsListener;

public abstract class ABaseFragment extends Fragment
{
	private static final String TAG = "SilknFragment";
	private View mRootView;
	private FrameLayout mBodyFrame;
	private IFragmentEventsListener mFragmentEvents;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mainLayout = getActivity().getLayoutInflater().inflate(R.layout.fragment_base,container,false);
		
		Log.d(TAG, getClass().getSimpleName());
		((MainActivity)getActivity()).getFragmentSwapper().printStackStatus();
		
		// Called before onCreateView returns, so getView() is still null inside setMyContentView;
		// a null result leaves the body frame empty.
		mRootView = setMyContentView();
		
		if (mRootView != null && getActivity() != null)
		{
			initBaseFragment(mainLayout);
		}
		
		tryGetFragmentsEventListenerFromExtra();
		
		// The wrapper, not the subclass view, becomes the fragment's view, so subclasses reach
		// their own widgets through getView().findViewById.
		return mainLayout;
	}
	
	private void tryGetFragmentsEventListenerFromExtra()
	{
		Bundle bundle = getArguments();
		
		if (bundle != null)
		{
			mFragmentEvents = (IFragmentEventsListener) bundle.getSerializable("FragmentEventsListener");
		}
	}
	
	private void initBaseFragment(View mainLayout)
	{
		mBodyFrame = (FrameLayout) mainLayout.findViewById(R.id.frame_body);
		mBodyFrame.addView(mRootView);
	}
	
	protected abstract View setMyContentView();

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// notify the listener on the UI thread
		if (mFragmentEvents != null)
		{
			try
			{
				// If the fragment is already detached, getActivity() is null and the thrown
				// exception is caught below, so the listener is not called.
				getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						mFragmentEvents.doOnFragmentDestroy();
					}
				});
			}
			catch (Exception e)
			{
				Log.e("FragmentEventListener", "doOnFragmentDestroyException");
			}
		}
	}

	public View getRootView()
	{
		return mRootView;
	}
}
