/*
 * Rebuilds one of several Parcelable types from a Parcel, chosen by the int passed at
 * construction. Type 0 reads a ParcelableList through readValues, and type 2 yields the shared
 * R1.b_2.j instance. Types 1 and 3 to 9 call the matching class's (Parcel, ClassLoader)
 * constructor, and any other value does the same with y4.c_2. newArray follows the same mapping,
 * and the overload without a class loader acts like the other one given null.
 */
package app.core;

import A4.J_2;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.H_2;

import p.V0_2;

public final class ParcelableCreator implements Parcelable.ClassLoaderCreator {
    /**
     * Keep the three switches in step: a type value must map to the same class in both
     * createFromParcel overloads and in newArray.
     */
    public final int type;

    @Override
    public final Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        switch (type) {
            case 0:
                return ParcelableCreator.readValues(parcel, classLoader);
            case 1:
                return new J_2(parcel, classLoader);
            case 2:
                // Case 2 expects the parcel to carry a null super state; anything non-null aborts,
                // and no further data is read.
                Parcelable readParcelable = parcel.readParcelable(classLoader);
                if (readParcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return R1.b_2.j;
            case 3:
                return new H_2(parcel, classLoader);
            case 4:
                return new androidx.viewpager.widget.j_2(parcel, classLoader);
            case 5:
                return new j4.c_2(parcel, classLoader);
            case 6:
                return new k4.c_2(parcel, classLoader);
            case 7:
                return new V0_2(parcel, classLoader);
            case 8:
                return new s4.a_2(parcel, classLoader);
            case 9:
                return new y1.f_2(parcel, classLoader);
            default:
                return new y4.c_2(parcel, classLoader);
        }
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        switch (type) {
            case 0:
                return ParcelableCreator.readValues(parcel, null);
            case 1:
                return new J_2(parcel, null);
            case 2:
                Parcelable readParcelable = parcel.readParcelable(null);
                if (readParcelable != null) {
                    throw new IllegalStateException("superState must be null");
                }
                return R1.b_2.j;
            case 3:
                return new H_2(parcel, null);
            case 4:
                return new androidx.viewpager.widget.j_2(parcel, null);
            case 5:
                return new j4.c_2(parcel, null);
            case 6:
                return new k4.c_2(parcel, null);
            case 7:
                return new V0_2(parcel, null);
            case 8:
                return new s4.a_2(parcel, null);
            case 9:
                return new y1.f_2(parcel, null);
            default:
                return new y4.c_2(parcel, null);
        }
    }

    public ParcelableCreator(int type) {
        this.type = type;
    }

    /**
     * Expects an int count followed by that many values, each read in order with readValue; for a
     * count of 3 the builder receives three values and the list wraps builder.f().
     */
    public static ParcelableList readValues(Parcel in, ClassLoader classloader) {
        if (classloader == null) {
            classloader = ParcelableCreator.class.getClassLoader();
        }
        int size = in.readInt();
        // A count of 0 returns an empty list without touching the builder; a negative count skips
        // the loop and wraps the result of an empty builder.
        if (size == 0) {
            return new ParcelableList();
        }
        h0.f_2 builder = h0.i_2.j.i();
        int i = 0;
        while (i < size) {
            builder.add(in.readValue(classloader));
            i++;
        }
        return new ParcelableList(builder.f());
    }

    @Override
    public final Object[] newArray(int size) {
        switch (type) {
            case 0:
                return new ParcelableList[size];
            case 1:
                return new J_2[size];
            case 2:
                return new R1.b_2[size];
            case 3:
                return new H_2[size];
            case 4:
                return new androidx.viewpager.widget.j_2[size];
            case 5:
                return new j4.c_2[size];
            case 6:
                return new k4.c_2[size];
            case 7:
                return new V0_2[size];
            case 8:
                return new s4.a_2[size];
            case 9:
                return new y1.f_2[size];
            default:
                return new y4.c_2[size];
        }
    }
}
