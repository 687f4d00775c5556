/*
 * Callback for a chosen discomfort id and name; Serializable and Parcelable, so it can travel in a
 * Bundle.
 */
package ui.interfaces;

import android.os.Parcelable;

import java.io.Serializable;

public interface IDiscomfortListener extends Serializable , Parcelable
{
    void onDiscomfortChosen(int discomfortId,String discomfortName);
}
