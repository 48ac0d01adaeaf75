/*
 * Rebuilds objects from a Parcel, with an integer kind fixed at construction choosing the type.
 * Kinds 0 to 28 each map to one type, and any other value, negative ones included, falls through
 * to SenderLaunchRequest. createFromParcel either reads the fields itself in a fixed sequence or
 * passes the parcel to the type's constructor. newArray chooses its element type by the same kind
 * values. An instance holds no state besides kind, so it can serve any number of parcels.
 */
package app.parcel

import android.app.PendingIntent
import android.content.Intent
import android.content.IntentSender
import android.media.MediaDescription
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.RatingCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.support.v4.media.session.MediaSessionCompat.ResultReceiverWrapper
import android.support.v4.media.session.MediaSessionCompat.Token
import android.support.v4.media.session.ParcelableVolumeInfo
import android.support.v4.media.session.PlaybackStateCompat

import androidx.fragment.app.d0_2
import androidx.fragment.app.j0_2
import androidx.fragment.app.n0_2
import androidx.preference.J_2
import androidx.preference.K_2
import androidx.preference.m_2
import androidx.preference.y_2
import androidx.versionedparcelable.ParcelImpl

import com.google.android.material.datepicker.n_2

import remote.RemoteCallback
import remote.RemoteCallbackHolder
import remote.RemoteCallbackProxy
import remote.RemoteCallbackStub
import results.IntentResult
import results.SenderLaunchRequest
import state.IntParcelState

class ParcelCreatorImpl(
    val kind: Int,
) : Parcelable.Creator<Any?> {
    /**
     * Each branch must consume values in exactly the order the writer wrote them, because Parcel
     * reads are positional and carry no field names. Reading one value too many or too few
     * misaligns whatever is read after this object.
     */
    @Suppress("DEPRECATION")
    override fun createFromParcel(source: Parcel): Any? {
        when (kind) {
            0 -> {
                // Reads a PendingIntent with PendingIntentInfoBase's class loader, then one int in
                // which any non-zero value becomes true, so 1 and -1 both give true and 0 gives
                // false.
                return PendingIntentInfo(
                    source.readParcelable<PendingIntent>(PendingIntentInfoBase::class.java.classLoader),
                    source.readInt() != 0,
                )
            }

            // Here and in kinds 3, 5, 7, 11, 12, 13 and 16 to 23, the parcel goes straight to the
            // type's constructor, so this method reads nothing itself for those kinds.
            1 -> {
                return ParcelImpl(
                    source,
                )
            }

            2 -> {
                // IntParcelState's constructor reads from the parcel first, and only then does
                // apply read one more int into intValue, so that int must come after the
                // constructor's data.
                return IntParcelState(source).apply {
                    intValue = source.readInt()
                }
            }

            3 -> {
                return MediaItem(source)
            }

            4 -> {
                // A null framework description ends this branch with null instead of building an
                // empty compat object.
                val items =
                    MediaDescription.CREATOR.createFromParcel(
                        source,
                    ) ?: return null
                val mediaId = items.mediaId
                val title = items.title
                val subtitle = items.subtitle
                val description = items.description
                val icon = items.iconBitmap
                val iconUri = items.iconUri
                var extras = items.extras

                // Favor the URI provided in extras, if present.
                var mediaUri: Uri? = null
                if (extras != null) {
                    // The class loader is set before getParcelable, so the bundle's values are
                    // unparcelled with that class's loader.
                    extras.classLoader = android.support.v4.media.session.a_2::class.java.classLoader
                    mediaUri =
                        extras.getParcelable(
                            "android.support.v4.media.description.MEDIA_URI",
                        )
                }
                if (mediaUri != null) {
                    // For example, extras holding just MEDIA_URI and NULL_BUNDLE_FLAG have size 2
                    // and collapse to null, while extras holding those two keys plus one more keep
                    // only the extra key. The !! holds because mediaUri can be non-null here only
                    // when extras was non-null.
                    if (extras!!.containsKey("android.support.v4.media.description.NULL_BUNDLE_FLAG") &&
                        extras.size() == 2
                    ) {
                        // The extras held only the media URI and the null bundle flag.
                        extras = null
                    } else {
                        // Remove the media URI and null bundle flag from the extras bundle.
                        extras.remove("android.support.v4.media.description.MEDIA_URI")
                        extras.remove("android.support.v4.media.description.NULL_BUNDLE_FLAG")
                    }
                } else {
                    // Use the media URI of the framework description.
                    mediaUri = items.mediaUri
                }

                val descCompat =
                    MediaDescriptionCompat(
                        mediaId,
                        title,
                        subtitle,
                        description,
                        icon,
                        iconUri,
                        extras,
                        mediaUri,
                    )
                descCompat.q = items
                return descCompat
            }

            5 -> {
                // MediaMetadataCompat
                return MediaMetadataCompat(source)
            }

            // Kotlin evaluates arguments left to right, so the int is read before the float,
            // matching a writer that wrote them in that order.
            6 -> {
                // RatingCompat
                return RatingCompat(source.readInt(), source.readFloat())
            }

            7 -> {
                return QueueItem(source)
            }

            8 -> {
                // Builds an empty wrapper, then sets its i field to a ResultReceiver read through
                // the framework creator.
                return ResultReceiverWrapper().apply {
                    i = ResultReceiver.CREATOR.createFromParcel(source)
                }
            }

            9 -> {
                // A null class loader makes readParcelable fall back to the default loader; the
                // result, which may be null, goes straight to Token.
                return Token(
                    source.readParcelable<Parcelable>(null),
                )
            }

            10 -> {
                // Five ints are read into i, k, l, m and j in that order, not alphabetically, so j
                // receives the last int written.
                return ParcelableVolumeInfo().apply {
                    i = source.readInt()
                    k = source.readInt()
                    l = source.readInt()
                    m = source.readInt()
                    j = source.readInt()
                }
            }

            11 -> {
                return PlaybackStateCompat(source)
            }

            12 -> {
                return androidx.fragment.app
                    .b_2(source)
            }

            13 -> {
                return androidx.fragment.app
                    .c_2(source)
            }

            14 -> {
                return d0_2().apply {
                    i = source.readString()
                    j = source.readInt()
                }
            }

            15 -> {
                // Fields are filled in this fixed parcel order: two string lists into i and j, a
                // fragment.app.b_2 array into k, an int into l, a string into m, a string list
                // into n, then typed lists of fragment.app.c_2 into o and d0_2 into p.
                return j0_2().apply {
                    m = null
                    n = ArrayList()
                    o = ArrayList()
                    i = source.createStringArrayList()
                    j = source.createStringArrayList()
                    k = source.createTypedArray(androidx.fragment.app.b_2.CREATOR)
                    l = source.readInt()
                    m = source.readString()
                    n = source.createStringArrayList()
                    o = source.createTypedArrayList(androidx.fragment.app.c_2.CREATOR)
                    p = source.createTypedArrayList(d0_2.CREATOR)
                }
            }

            16 -> {
                return n0_2(source)
            }

            17 -> {
                return androidx.preference
                    .c_2(source)
            }

            18 -> {
                return androidx.preference
                    .f_2(source)
            }

            19 -> {
                return androidx.preference
                    .i_2(source)
            }

            20 -> {
                return m_2(source)
            }

            21 -> {
                return y_2(source)
            }

            22 -> {
                return J_2(source)
            }

            23 -> {
                return K_2(source)
            }

            24 -> {
                return RemoteCallbackHolder().apply {
                    val binder = source.readStrongBinder()
                    @Suppress("UNUSED_VARIABLE")
                    val transactionCode = RemoteCallbackStub.transactionCode
                    // A null binder leaves callback null. Otherwise, if the binder's local
                    // interface for DESCRIPTOR is a RemoteCallback in this process, that object is
                    // used directly; if not, a new RemoteCallbackProxy holds the binder in its
                    // remote field.
                    callback =
                        if (binder == null) {
                            null
                        } else {
                            (
                                binder.queryLocalInterface(
                                    RemoteCallback.DESCRIPTOR,
                                ) as? RemoteCallback ?: RemoteCallbackProxy().apply {
                                    remote = binder
                                }
                            )
                        }
                }
            }

            25 -> {
                // Three n_2 values and then one d_2 value are read in that order, each possibly
                // null, each with its own type's class loader.
                val first = source.readParcelable<n_2>(
                    n_2::class.java.classLoader,
                )
                val second = source.readParcelable<n_2>(
                    n_2::class.java.classLoader,
                )
                val third = source.readParcelable<n_2>(
                    n_2::class.java.classLoader,
                )
                val fourth = source.readParcelable<com.google.android.material.datepicker.d_2>(
                    com.google.android.material.datepicker.d_2::class.java.classLoader,
                )
                // The fourth value read is passed as the third argument and the third value read
                // as the fourth; one trailing int is read last, after all four parcelables.
                return com.google.android.material.datepicker.b_2(
                    first,
                    second,
                    fourth,
                    third,
                    source.readInt(),
                )
            }

            26 -> {
                return com.google.android.material.datepicker.d_2(
                    source.readLong(),
                )
            }

            27 -> {
                // Two ints are read left to right and passed to n_2.a in that order.
                return n_2.a(
                    source.readInt(),
                    source.readInt(),
                )
            }

            28 -> {
                // An int comes first, then a presence flag: non-zero means an Intent follows and
                // is read with Intent.CREATOR, while zero means nothing follows and the intent is
                // null.
                val re = source.readInt()
                val intent = if (source.readInt() != 0) Intent.CREATOR.createFromParcel(source) else null
                return IntentResult(re, intent)
            }

            else -> {
                // This branch is reached for any kind outside 0 to 28. The IntentSender must be
                // present, since a null one makes !! throw NullPointerException; the Intent may be
                // null, and two ints follow in that order.
                return SenderLaunchRequest(
                    source.readParcelable<IntentSender>(IntentSender::class.java.classLoader)!!,
                    source.readParcelable(Intent::class.java.classLoader),
                    source.readInt(),
                    source.readInt(),
                )
            }
        }
    }

    /**
     * Allocates a null-filled array of the kind's element type, so size 0 gives an empty array.
     * The cast succeeds at runtime because JVM object arrays are covariant.
     */
    @Suppress("UNCHECKED_CAST")
    override fun newArray(size: Int): Array<Any?> {
        return when (kind) {
            0 -> arrayOfNulls<PendingIntentInfoBase>(size)
            1 -> arrayOfNulls<ParcelImpl>(size)
            2 -> arrayOfNulls<IntParcelState>(size)
            3 -> arrayOfNulls<MediaItem>(size)
            4 -> arrayOfNulls<MediaDescriptionCompat>(size)
            5 -> arrayOfNulls<MediaMetadataCompat>(size)
            6 -> arrayOfNulls<RatingCompat>(size)
            7 -> arrayOfNulls<QueueItem>(size)
            8 -> arrayOfNulls<ResultReceiverWrapper>(size)
            9 -> arrayOfNulls<Token>(size)
            10 -> arrayOfNulls<ParcelableVolumeInfo>(size)
            11 -> arrayOfNulls<PlaybackStateCompat>(size)
            12 -> arrayOfNulls<androidx.fragment.app.b_2>(size)
            13 -> arrayOfNulls<androidx.fragment.app.c_2>(size)
            14 -> arrayOfNulls<d0_2>(size)
            15 -> arrayOfNulls<j0_2>(size)
            16 -> arrayOfNulls<n0_2>(size)
            17 -> arrayOfNulls<androidx.preference.c_2>(size)
            18 -> arrayOfNulls<androidx.preference.f_2>(size)
            19 -> arrayOfNulls<androidx.preference.i_2>(size)
            20 -> arrayOfNulls<m_2>(size)
            21 -> arrayOfNulls<y_2>(size)
            22 -> arrayOfNulls<J_2>(size)
            23 -> arrayOfNulls<K_2>(size)
            24 -> arrayOfNulls<RemoteCallbackHolder>(size)
            25 -> arrayOfNulls<com.google.android.material.datepicker.b_2>(size)
            26 -> arrayOfNulls<com.google.android.material.datepicker.d_2>(size)
            27 -> arrayOfNulls<n_2>(size)
            28 -> arrayOfNulls<IntentResult>(size)
            else -> arrayOfNulls<SenderLaunchRequest>(size)
        } as Array<Any?>
    }
}
