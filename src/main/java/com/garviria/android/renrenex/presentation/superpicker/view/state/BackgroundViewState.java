/*
 * Holds one background choice for the picker view: a name, an optional file, and the
 * BackgroundData from which the label, enabled flag and score are read. Equality and hashing use
 * only name, background label and file, so two states that differ just in score or enabled flag
 * are equal. Parceling carries only the name and file path; the background is not written and
 * stays null in a restored instance.
 */
package com.garviria.android.renrenex.presentation.superpicker.view.state;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garviria.android.renrenex.presentation.superpicker.model.db.BackgroundData;

import java.io.File;

public class BackgroundViewState implements Parcelable {
    private final String name;
    private BackgroundData background;
    private File file;

    public BackgroundViewState(String name, File file, BackgroundData background) {
        this.name = name;
        this.file = file;
        this.background = background;
    }

    public String getLabel() {
        return background.getLabel();
    }

    public boolean isEnabled() {
        return background.isEnabled();
    }

    public String getName() {
        return name;
    }

    public float getScore() {
        return background.getScore();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || BackgroundViewState.class != o.getClass()) return false;

        BackgroundViewState that = (BackgroundViewState) o;

        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        // Both backgrounds and the receiver's label must be non-null here, since the label is
        // dereferenced without a check.
        if (!background.getLabel().equals(that.background.getLabel())) return false;
        return file != null ? file.equals(that.file) : that.file == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Mixes the same three fields that equals compares, so equal objects get equal hashes.
        result = 31 * result + background.getLabel().hashCode();
        result = 31 * result + (file != null ? file.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        // A null file is written as an empty string, which the Parcel constructor turns back into
        // a null file.
        dest.writeString(file == null ? "" : file.toString());
    }

    public static final Creator<BackgroundViewState> CREATOR = new Creator<BackgroundViewState>() {
        @Override
        public BackgroundViewState createFromParcel(Parcel source) {
            return new BackgroundViewState(source);
        }

        @Override
        public BackgroundViewState[] newArray(int size) {
            return new BackgroundViewState[size];
        }
    };

    protected BackgroundViewState(Parcel in) {
        this.name = in.readString();
        String filePath = in.readString();
        if (!TextUtils.isEmpty(filePath)) {
            this.file = new File(filePath);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
