// android.os.Bundle is a framework parcelable; this declaration lets aidl resolve it.
package android.os;

parcelable Bundle;
