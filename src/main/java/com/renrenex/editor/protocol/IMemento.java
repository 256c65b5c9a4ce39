/*
 * Contract for parcelable objects that save their state to a Bundle and later restore it from one.
 */
package com.renrenex.editor.protocol;

import android.os.Bundle;
import android.os.Parcelable;

public interface IMemento extends Parcelable {
    void restoreState(Bundle paramBundle);

    Bundle saveState();
}
