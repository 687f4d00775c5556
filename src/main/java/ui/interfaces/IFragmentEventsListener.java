/*
 * Callback run when a fragment is destroyed, plus a shared TAG string; Serializable and
 * Parcelable.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IFragmentEventsListener extends Serializable , Parcelable
{
    String TAG = "FragmentEventListener";

    void doOnFragmentDestroy();
}
