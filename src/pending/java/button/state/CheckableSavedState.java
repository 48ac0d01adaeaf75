/*
 * Saved view state that adds a checked flag to the base state. The base fields are written first
 * and the flag goes last, and the parcel constructor reads them back in that order, so the two
 * must change together.
 */
package button.state;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.ParcelableCreator;
import state.SavedStateBase;

public final class CheckableSavedState extends SavedStateBase {
    public boolean checked;
    public static final Parcelable.Creator<CheckableSavedState> CREATOR = new ParcelableCreator(6);

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        out.writeInt(this.checked?1:0);
    }

    public CheckableSavedState(Parcel source, ClassLoader loader) {
        super(source, loader);
        loader = loader != null?loader:CheckableSavedState.class.getClassLoader();
        // Any stored int other than 1 reads back as unchecked.
        this.checked = source.readInt() == 1;
    }

    public CheckableSavedState(Parcelable superState) {
        super(superState);
    }
}
