/*
 * Wraps a FragmentManager to show fragments by class, to pop or clear the back stack, and to
 * inspect the fragments the manager holds. Fragments are tagged with their class's simple name,
 * which popToFragment later searches for. Several methods treat an index in getFragments() as
 * matching the back stack entry at that index, and they use 1-based positions, where -1 means not
 * found.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import java.util.List;

public class FragmentSwapper
{

	private FragmentManager mFragmentManager;

	public FragmentSwapper(FragmentManager supportFragmentManager)
	{
		mFragmentManager = supportFragmentManager;

	}

	/**
	 * Searches by tag, the same as findFragmentByTag.
	 */
	public Fragment findFragmentById(String tag)
	{
		return mFragmentManager.findFragmentByTag(tag);
	}

	// swapping -------------------------------------------------------------

	public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean shouldStack)
	{
		return swapToFragment(fragmentClass, arguments, containerId, shouldStack, true);
	}
	
	public Fragment swapToFragmentWithoutAnimation(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean shouldStack)
	{
		return swapToFragment(fragmentClass, arguments, containerId, shouldStack, false);
	}

	public Fragment swapToFragment(Class<? extends Fragment> fragmentClass, Bundle arguments, int containerId, boolean shouldStack, boolean withAnimation)
	{
		Fragment fragment = mFragmentManager.findFragmentByTag(fragmentClass.getSimpleName());
		FragmentTransaction ft = mFragmentManager.beginTransaction();

		try
		{
			// A new instance always replaces the one found by tag; if creating it fails, the
			// exception is printed and the tag lookup result, which may be null, is used.
			fragment = fragmentClass.newInstance();
			fragment.setArguments(arguments);
		}

		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}

		// Stacking adds over what the container shows and names the back stack entry after the
		// class; otherwise, replace removes the container's current fragments and the entry gets a
		// null name, which isBackStackTopValueIsNull detects.
		if (shouldStack)
		{
			ft.add(containerId, fragment, fragmentClass.getSimpleName());
			ft.addToBackStack(fragmentClass.getSimpleName());
		}
		else
		{
			ft.replace(containerId, fragment, fragmentClass.getSimpleName());
			ft.addToBackStack(null);
		}
		
		// commit is asynchronous, so the returned fragment is not yet attached when this method
		// returns.
		ft.commit();

		return fragment;
	}

	// clearing -------------------------------------------------------------

	public void clearFragments()
	{
		if (mFragmentManager.getBackStackEntryCount() > 0)
		{
			// Popping the oldest entry inclusively empties the whole back stack.
			FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(0);
			mFragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	public void clearFragmentsToPosition(int position)
	{
		int stacksSize = mFragmentManager.getBackStackEntryCount();
		// Pops the entry at position and all above it, leaving position entries; with 5 entries
		// and position 2, entries 0 and 1 remain.
		if (stacksSize > 0 && stacksSize > position)
		{
			FragmentManager.BackStackEntry entry = mFragmentManager.getBackStackEntryAt(position);
			mFragmentManager.popBackStack(entry.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
	}

	// popping --------------------------------------------------------------

	public void popFragment()
	{
		mFragmentManager.popBackStack();
	}
	
	public void popToFragment(String fragmentTag)
	{
		List<Fragment> list = mFragmentManager.getFragments();
		int fragmentPosition = -1;
		
		for (int i = 0; list != null && i < list.size(); i++)
		{
			if (list.get(i) != null && list.get(i).getTag() != null && list.get(i).getTag().equals(fragmentTag))
			{
				// The last matching fragment wins. A position of i + 1 keeps back stack entries 0
				// to i, and when the match is the last fragment, the position equals the list size
				// and popToFragmentInPosition does nothing.
				fragmentPosition = i + 1;
			}
		}
		popToFragmentInPosition(fragmentPosition);
	}

	public void popToFragmentInPosition(int position)
	{
		List<Fragment> list = mFragmentManager.getFragments();

		if (position > -1 && position < list.size())
		{
			clearFragmentsToPosition(position);
		}

	}

	public Fragment findFragmentByTag(String tag)
	{
		return mFragmentManager.findFragmentByTag(tag);
	}

	public Fragment findFragmentById(int fragmentId)
	{
		return mFragmentManager.findFragmentById(fragmentId);
	}

	public void printStackStatus()
	{
		String print = "null";
		String tag = "Fragment";

		Log.e(tag, "===========");
		Log.w(tag, "stackStatus");

		List<Fragment> list = mFragmentManager.getFragments();

		if (list != null)
		{
			for (int i = 0; i < list.size(); i++)
			{
				print = "null";

				if (list != null && list.get(i) != null && list.get(i).getTag() != null)
				{
					print = list.get(i).getTag();
				}
				Log.i(tag, i + " - " + print);
			}
		}
		Log.e(tag, "===========");
	}

	public int getTopFragmentExtendsClassPosition(Class<? extends Fragment> fragmentClass)
	{
		int result = -1;

		List<Fragment> list = mFragmentManager.getFragments();
		if (list != null)
		{
			for (int i = list.size() - 1; i >= 0; i--)
			{
				if (list.get(i) != null && fragmentClass.isAssignableFrom(list.get(i).getClass()))
				{
					// 1-based position of the newest fragment that is fragmentClass or a subclass
					// of it.
					result = i + 1;
					break;
				}
			}
		}

		return result;
	}

	public Fragment getTopFragment()
	{
		Fragment top = null;
		try
		{
			// With no fragments the position is -1, the index -2 throws, and the swallowed
			// exception leaves top null.
			top = mFragmentManager.getFragments().get(getTopFragmentExtendsClassPosition(Fragment.class) - 1);
		}
		catch (Exception e)
		{

		}

		return top;
	}

	public boolean isBackStackTopValueIsNull()
	{
		boolean result = false;

		// Requires a non-empty back stack; a null name marks an entry pushed by the replace path
		// of swapToFragment.
		FragmentManager.BackStackEntry back = mFragmentManager.getBackStackEntryAt(mFragmentManager.getBackStackEntryCount() - 1);
		if (back != null && back.getName() == null)
		{
			result = true;
		}

		return result;
	}

}
