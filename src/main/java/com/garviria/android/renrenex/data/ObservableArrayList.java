/*
 * A copy-on-write list of Parcelable items that reports each change made through its own methods.
 * Each overridden mutator first calls the CopyOnWriteArrayList method. It then emits the list
 * itself on changeSubject and calls notifyListeners, which runs the matching callback on every
 * registered listener. The single-element add methods refuse items once maxSize is reached.
 * Parceling writes maxSize and then the items, and the Parcel constructor reads them back in that
 * order; listeners are not written.
 */
package com.garviria.android.renrenex.data;

import android.os.Parcel;
import android.os.Parcelable;

import io.reactivex.subjects.Subject;
import io.reactivex.subjects.d_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An observable array list of parcelable items. This list is thread safe
 */
public class ObservableArrayList<T extends Parcelable> extends CopyOnWriteArrayList<T>
        implements Parcelable {
    /**
     * The default is Integer.MAX_VALUE, and only the two single-element add methods compare
     * against it.
     */
    private int maxSize = Integer.MAX_VALUE;
    private final Subject<ObservableArrayList<T>> changeSubject =
            d_2.L1();
    final List<ObservableListListener<T>> listeners = new ArrayList<>();

    public ObservableArrayList() {
        super();
    }

    public ObservableArrayList(final int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Callbacks run on the caller's thread while the lock on listeners is held. Each listener gets
     * added, removed, replaced, then cleared, skipping null arguments.
     */
    private void notifyListeners(Parcelable added, Parcelable removed, Parcelable replaced, boolean reset) {
        synchronized (this.listeners) {
            if (this.listeners.isEmpty()) {
                return;
            }

            for (final ObservableListListener<T> listener: this.listeners) {
                if (added != null) {
                    listener.onItemAdded(this, (T) added);
                }

                if (removed != null) {
                    listener.onItemRemoved(this, (T) removed);
                }

                if (replaced != null) {
                    listener.onItemReplaced(this, (T) replaced);
                }

                if (reset) {
                    listener.onListCleared(this);
                }
            }
        }
    }

    @Override
    public synchronized boolean add(final T object) {

        // additions are ignored once the list has reached its maximum size
        if (size() == maxSize) {
            return false;
        }

        final boolean result = super.add(object);
        // The subject sees the change before any listener does.
        changeSubject.onNext(this);
        notifyListeners(object, null, null, false);

        return result;
    }

    @Override
    public synchronized void add(final int index, final T object) {

        // additions are ignored once the list has reached its maximum size
        if (size() == maxSize) {
            return;
        }

        super.add(index, object);
        changeSubject.onNext(this);
        notifyListeners(object, null, null, false);
    }

    @Override
    public void clear() {
        super.clear();
        changeSubject.onNext(this);
        notifyListeners(null, null, null, true);
    }

    @Override
    public synchronized boolean remove(Object object) {
        final boolean result = super.remove(object);
        // Nothing is emitted when no equal element was found. Listeners receive the argument,
        // which equals the removed element.
        if (result) {
            changeSubject.onNext(this);
            notifyListeners(null, (T) object, null, false);
        }
        return result;
    }

    public void addListener(final ObservableListListener<T> listener) {
        // A null listener is rejected, and a listener already present by equals is not added
        // twice.
        Objects.requireNonNull(listener);
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public List<T> snapshot() {
        // The copy is a plain ArrayList that later changes to this list do not affect.
        final List<T> snapshot = new ArrayList<>();
        snapshot.addAll(this);
        return snapshot;
    }

    @Override
    public T remove(final int index) {
        // An invalid index throws from super.remove before anything is emitted.
        final T object = super.remove(index);
        changeSubject.onNext(this);
        notifyListeners(null, object, null, false);

        return object;
    }

    /**
     * Clear the listeners
     */
    public void clearListeners() {
        synchronized (this.listeners) {
            listeners.clear();
        }
    }

    @Override
    public T set(int index, T element) {
        final T object = super.set(index, element);
        changeSubject.onNext(this);
        // Listeners get the new element as the replaced item, while the caller gets the old one
        // back.
        notifyListeners(null, null, element, false);
        return object;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // maxSize is written first, followed by the items.
        dest.writeInt(maxSize);
        dest.writeList(this);
    }

    public static final Parcelable.Creator<ObservableArrayList> CREATOR =
            new Parcelable.Creator<ObservableArrayList>() {
                @Override
                public ObservableArrayList createFromParcel(final Parcel source) {
                    return new ObservableArrayList(source);
                }

                @Override
                public ObservableArrayList[] newArray(final int size) {
                    return new ObservableArrayList[size];
                }
            };

    protected ObservableArrayList(final Parcel in) {
        super();
        this.maxSize = in.readInt();
        // Items are restored with this class's loader so that their Parcelable creators can be
        // found.
        in.readList(this, ObservableArrayList.class.getClassLoader());
    }
}
