/*
 * Callback for a chosen side effect id and name; Serializable and Parcelable, so it fits in a
 * Bundle.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface ISideEffectListener extends Serializable , Parcelable
{
    void onSideEffectChosen(int sideEffectId,String sideEffectName);
}
