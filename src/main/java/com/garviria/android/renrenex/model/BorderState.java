/*
 * Holds a border's color and two flags (shadow, apply-all) as a value object that can travel
 * inside a Parcel. Instances are built directly, through the masked constructor that fills in
 * default values, through copy, or rebuilt from a Parcel by CREATOR. writeToParcel and the private
 * Parcel constructor must keep the same field order: int color, then one byte for each flag.
 * equals, hashCode and toString all look at the same three fields.
 */
package com.garviria.android.renrenex.model;

import android.os.Parcel;
import android.os.Parcelable;

public final class BorderState implements Parcelable {
  private int borderColor;
  private boolean hasShadow;
  private boolean hasApplyAll;

  public static final Companion Companion = new Companion(null);

  public BorderState() {
    // Mask 7 is bits 1, 2 and 4 together, so all three arguments are replaced by their defaults,
    // giving color 0 with both flags false.
    this(0, false, false, 7, (k.g0.d.DefaultConstructorMarker) null);
  }

  public BorderState(int borderColor, boolean hasShadow, boolean hasApplyAll) {
    this.borderColor = borderColor;
    this.hasShadow = hasShadow;
    this.hasApplyAll = hasApplyAll;
  }

  public static final Creator<BorderState> CREATOR = new Creator<BorderState>() {
    public BorderState createFromParcel(Parcel source) {
      return new BorderState(source, (k.g0.d.DefaultConstructorMarker) null);
    }

    public BorderState[] newArray(int size) {
      BorderState[] result = new BorderState[size];

      for (int i = 0; i < size; ++i) {
        // Fills every slot with a default instance instead of leaving the array full of nulls.
        result[i] = new BorderState(0, false, false, 7, (k.g0.d.DefaultConstructorMarker) null);
      }

      return result;
    }
  };

  public final int getBorderColor() {
    return this.borderColor;
  }

  public final boolean getHasApplyAll() {
    return this.hasApplyAll;
  }

  public final boolean getHasShadow() {
    return this.hasShadow;
  }

  public final BorderState copy(int borderColor, boolean hasShadow, boolean hasApplyAll) {
    return new BorderState(borderColor, hasShadow, hasApplyAll);
  }

  // Bits of mask select which values are taken from the given state instead of the arguments
  public static BorderState copy$default(BorderState state, int borderColor, boolean hasShadow,
      boolean hasApplyAll, int mask, Object marker) {
    // Example: mask 5 (bits 1 and 4) keeps borderColor and hasApplyAll from state and takes
    // hasShadow from the argument.
    return state.copy((mask & 1) != 0 ? state.borderColor : borderColor,
        (mask & 2) != 0 ? state.hasShadow : hasShadow,
        (mask & 4) != 0 ? state.hasApplyAll : hasApplyAll);
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    // The order here (int, byte, byte) must match the reads in the private Parcel constructor, or
    // the fields would swap or shift.
    dest.writeInt(this.borderColor);
    dest.writeByte((byte)(this.hasShadow ? 1 : 0));
    dest.writeByte((byte)(this.hasApplyAll ? 1 : 0));
  }

  public BorderState(Parcel parcel, k.g0.d.DefaultConstructorMarker marker) {
    this(parcel);
  }

  // Bits of mask select which arguments fall back to their default values
  public BorderState(int borderColor, boolean hasShadow, boolean hasApplyAll, int mask,
      k.g0.d.DefaultConstructorMarker marker) {
    this((mask & 1) != 0 ? 0 : borderColor,
        (mask & 2) != 0 ? false : hasShadow,
        (mask & 4) != 0 ? false : hasApplyAll);
  }

  private BorderState(Parcel parcel) {
    // Delegates to the default constructor first, then overwrites each field in the order
    // writeToParcel wrote them; any nonzero byte reads as true.
    this();
    this.borderColor = parcel.readInt();
    this.hasShadow = parcel.readByte() != (byte)0;
    this.hasApplyAll = parcel.readByte() != (byte)0;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof BorderState)) return false;

    BorderState state = (BorderState) o;
    return borderColor == state.borderColor
        && hasShadow == state.hasShadow
        && hasApplyAll == state.hasApplyAll;
  }

  @Override
  public int hashCode() {
    // Example: color 2, shadow true, apply-all false gives (2*31+1)*31+0 = 1953. Large colors wrap
    // on int overflow, which still stays consistent with equals.
    return (borderColor * 31 + (hasShadow ? 1 : 0)) * 31 + (hasApplyAll ? 1 : 0);
  }

  @Override
  public String toString() {
    return "BorderState(borderColor=" + borderColor + ", hasShadow=" + hasShadow
        + ", hasApplyAll=" + hasApplyAll + ")";
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(k.g0.d.DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
