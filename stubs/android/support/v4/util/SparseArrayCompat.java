// Stand-in for the Android Support Library's SparseArrayCompat, which no registry serves: the served AAR
// com.prolificinteractive:material-calendarview 1.4.3 calls it (new, get(int), put(int, E)); it hands on to
// androidx's SparseArrayCompat.
package android.support.v4.util;

public class SparseArrayCompat<E> extends androidx.collection.SparseArrayCompat<E> {
}
