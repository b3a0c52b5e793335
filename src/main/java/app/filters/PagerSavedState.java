/*
 * Extends a parent saved state with a string-keyed map of Bundles, written to and read back from a
 * Parcel. After the parent state, the parcel holds an entry count, then every key as one string
 * array, then every bundle as one typed array in the same order. The reading constructor must
 * consume exactly that sequence.
 */
package app.filters;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.SimpleArrayMap;
import android.support.v4.view.AbsSavedState;

/**
 * Saved state that also keeps a map of named {@link Bundle}s.
 */
public final class PagerSavedState extends AbsSavedState {

	/**
	 * Both createFromParcel overloads go to the private constructor, and the overload without a
	 * loader passes null.
	 */
	public static final Parcelable.Creator<PagerSavedState> CREATOR = new Parcelable.ClassLoaderCreator<PagerSavedState>() {

		@Override
		public final PagerSavedState createFromParcel(final Parcel in, final ClassLoader loader) {
			return new PagerSavedState(in, loader);
		}

		@Override
		public final PagerSavedState[] newArray(final int size) {
			return new PagerSavedState[size];
		}

		@Override
		public final PagerSavedState createFromParcel(final Parcel in) {
			return new PagerSavedState(in, null);
		}
	};

	public final SimpleArrayMap<String, Bundle> bundles;

	public PagerSavedState(final Parcelable superState) {
		super(superState);
		bundles = new SimpleArrayMap<>();
	}

	private PagerSavedState(final Parcel source, final ClassLoader loader) {
		super(source, loader);
		final int size = source.readInt();
		final String[] keys = new String[size];
		source.readStringArray(keys);
		final Bundle[] bundles = new Bundle[size];
		source.readTypedArray(bundles, Bundle.CREATOR);

		// Keys and bundles pair up by array index, so a repeated key keeps the later bundle.
		this.bundles = new SimpleArrayMap<>(size);
		for (int i = 0; i < size; i++) {
			this.bundles.put(keys[i], bundles[i]);
		}
	}

	@Override
	public final void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);

		final int N = bundles.size();
		out.writeInt(N);
		final String[] keys = new String[N];
		final Bundle[] values = new Bundle[N];
		for (int i = 0; i < N; i++) {
			keys[i] = this.bundles.keyAt(i);
			values[i] = this.bundles.valueAt(i);
		}
		out.writeStringArray(keys);
		// Each bundle is written with flag 0, whatever flags were passed in.
		out.writeTypedArray(values, 0);
	}

	@Override
	public final String toString() {
		return "ExtendableSavedState{" + Integer.toHexString(System.identityHashCode(this)) +
						" states=" + bundles +
						"}";
	}
}
