/*
 * Defines a protobuf-style rectangle message with four required floats, x, y, width and height,
 * numbered 1 to 4. One bit of bitField0_ tracks whether each field is present, and writeTo,
 * getSerializedSize, the initialization check and stream merging all read those bits. Values are
 * changed through Builder, which calls copyOnWrite and then the message's private setters.
 * dynamicMethod answers each o_2.j_2 method kind. A single immutable DEFAULT_INSTANCE is the
 * starting point for builders, every parseFrom overload and the lazily created parser.
 */
package com.garviria.algorithm.proto;

import f.i.f.f_2;
import f.i.f.g_2;
import f.i.f.h_2;
import f.i.f.l_2;
import f.i.f.o_2;
import f.i.f.r_2;
import f.i.f.w;
import f.i.f.x;
import f.i.f.z;

import java.io.IOException;
import java.io.InputStream;

/**
 * Outer holder whose private constructor blocks instances, so it only groups the message type and
 * its read-only interface.
 */
public final class ProtoRectF {
  private ProtoRectF() {
  }
  /**
   * Adds nothing to the given registry, since no extensions are declared in this file.
   */
  public static void registerAllExtensions(
      l_2 registry) {
  }
  /**
   * Protobuf type {@code MsgRectF}
   */
  public  static final class MsgRectF extends
      o_2<
          MsgRectF, MsgRectF.Builder> implements
      MsgRectFOrBuilder {
    private MsgRectF() {
    }
    /**
     * Presence bits: 0x1 is x, 0x2 is y, 0x4 is width and 0x8 is height. A set bit means the field
     * was set or parsed, even when its value is 0F, which is how hasX and the other has methods
     * tell an explicit zero from an absent field.
     */
    private int bitField0_;
    public static final int X_FIELD_NUMBER = 1;
    private float x_;
    /**
     * <code>required float x = 1;</code>
     */
    public boolean hasX() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required float x = 1;</code>
     */
    public float getX() {
      // Gives 0F when x was never set or was cleared, so callers that care about presence must
      // check hasX first.
      return x_;
    }
    /**
     * <code>required float x = 1;</code>
     */
    private void setX(float value) {
      // Marks x present before storing the value. The setter is private, so other classes change x
      // only through Builder.setX, which calls copyOnWrite first.
      bitField0_ |= 0x00000001;
      x_ = value;
    }
    /**
     * <code>required float x = 1;</code>
     */
    private void clearX() {
      // Drops the bit and resets the value to 0F, so afterwards hasX is false and getX returns the
      // same value as for a never-set field.
      bitField0_ = (bitField0_ & ~0x00000001);
      x_ = 0F;
    }

    public static final int Y_FIELD_NUMBER = 2;
    private float y_;
    /**
     * <code>required float y = 2;</code>
     */
    public boolean hasY() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required float y = 2;</code>
     */
    public float getY() {
      return y_;
    }
    /**
     * <code>required float y = 2;</code>
     */
    private void setY(float value) {
      bitField0_ |= 0x00000002;
      y_ = value;
    }
    /**
     * <code>required float y = 2;</code>
     */
    private void clearY() {
      bitField0_ = (bitField0_ & ~0x00000002);
      y_ = 0F;
    }

    public static final int WIDTH_FIELD_NUMBER = 3;
    private float width_;
    /**
     * <code>required float width = 3;</code>
     */
    public boolean hasWidth() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required float width = 3;</code>
     */
    public float getWidth() {
      return width_;
    }
    /**
     * <code>required float width = 3;</code>
     */
    private void setWidth(float value) {
      bitField0_ |= 0x00000004;
      width_ = value;
    }
    /**
     * <code>required float width = 3;</code>
     */
    private void clearWidth() {
      bitField0_ = (bitField0_ & ~0x00000004);
      width_ = 0F;
    }

    public static final int HEIGHT_FIELD_NUMBER = 4;
    private float height_;
    /**
     * <code>required float height = 4;</code>
     */
    public boolean hasHeight() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>required float height = 4;</code>
     */
    public float getHeight() {
      return height_;
    }
    /**
     * <code>required float height = 4;</code>
     */
    private void setHeight(float value) {
      bitField0_ |= 0x00000008;
      height_ = value;
    }
    /**
     * <code>required float height = 4;</code>
     */
    private void clearHeight() {
      bitField0_ = (bitField0_ & ~0x00000008);
      height_ = 0F;
    }

    /**
     * Cached result of the required-field check: -1 means not yet computed, 0 means a field is
     * missing, 1 means all four are present. Only IS_INITIALIZED writes it, and only when asked to
     * memoize.
     */
    private byte memoizedIsInitialized = -1;

    /**
     * Passes each field to output with its field number, in order 1 to 4, only if its presence bit
     * is set, then writes unknownFields. An unset field therefore adds nothing to the output.
     */
    public void writeTo(h_2 output) throws IOException {
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.J(1, x_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.J(2, y_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.J(3, width_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        output.J(4, height_);
      }
      unknownFields.n(output);
    }

    /**
     * Returns any cached size other than -1 at once. Otherwise it adds one h_2.m term for each
     * present field plus unknownFields.d() and caches the total. Example: with only x and y set,
     * only the terms for fields 1 and 2 are added.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += h_2
          .m(1, x_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += h_2
          .m(2, y_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += h_2
          .m(3, width_);
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += h_2
          .m(4, height_);
      }
      size += unknownFields.d();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom overload passes DEFAULT_INSTANCE and its source to the matching
     * o_2.parseFrom; depending on the source, failures surface as r_2 or IOException.
     */
    public static MsgRectF parseFrom(
        f_2 data)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgRectF parseFrom(
        f_2 data,
        l_2 extensionRegistry)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgRectF parseFrom(byte[] data)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgRectF parseFrom(
        byte[] data,
        l_2 extensionRegistry)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgRectF parseFrom(InputStream input)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgRectF parseFrom(
        InputStream input,
        l_2 extensionRegistry)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Delegates to the inherited parseDelimitedFrom with DEFAULT_INSTANCE as the type template.
     */
    public static MsgRectF parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MsgRectF parseDelimitedFrom(
        InputStream input,
        l_2 extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MsgRectF parseFrom(
        g_2 input)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgRectF parseFrom(
        g_2 input,
        l_2 extensionRegistry)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * Builders are created from the default instance, so a new builder starts with no fields
     * present.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    /**
     * Starts from an empty builder and merges prototype into it, so the fields present in
     * prototype are present in the result.
     */
    public static Builder newBuilder(MsgRectF prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MsgRectF}
     */
    public static final class Builder extends
        o_2.b<
          MsgRectF, Builder> implements
        MsgRectFOrBuilder {
      // Construct using com.garviria.algorithm.proto.ProtoRectF.MsgRectF.newBuilder()
      private Builder() {
        // The builder starts on DEFAULT_INSTANCE; every setter and clear method below calls
        // copyOnWrite before changing instance.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required float x = 1;</code>
       */
      public boolean hasX() {
        // Reads go straight to the current instance without any copy.
        return instance.hasX();
      }
      /**
       * <code>required float x = 1;</code>
       */
      public float getX() {
        return instance.getX();
      }
      /**
       * <code>required float x = 1;</code>
       */
      public Builder setX(float value) {
        copyOnWrite();
        instance.setX(value);
        return this;
      }
      /**
       * <code>required float x = 1;</code>
       */
      public Builder clearX() {
        copyOnWrite();
        instance.clearX();
        return this;
      }

      /**
       * <code>required float y = 2;</code>
       */
      public boolean hasY() {
        return instance.hasY();
      }
      /**
       * <code>required float y = 2;</code>
       */
      public float getY() {
        return instance.getY();
      }
      /**
       * <code>required float y = 2;</code>
       */
      public Builder setY(float value) {
        copyOnWrite();
        instance.setY(value);
        return this;
      }
      /**
       * <code>required float y = 2;</code>
       */
      public Builder clearY() {
        copyOnWrite();
        instance.clearY();
        return this;
      }

      /**
       * <code>required float width = 3;</code>
       */
      public boolean hasWidth() {
        return instance.hasWidth();
      }
      /**
       * <code>required float width = 3;</code>
       */
      public float getWidth() {
        return instance.getWidth();
      }
      /**
       * <code>required float width = 3;</code>
       */
      public Builder setWidth(float value) {
        copyOnWrite();
        instance.setWidth(value);
        return this;
      }
      /**
       * <code>required float width = 3;</code>
       */
      public Builder clearWidth() {
        copyOnWrite();
        instance.clearWidth();
        return this;
      }

      /**
       * <code>required float height = 4;</code>
       */
      public boolean hasHeight() {
        return instance.hasHeight();
      }
      /**
       * <code>required float height = 4;</code>
       */
      public float getHeight() {
        return instance.getHeight();
      }
      /**
       * <code>required float height = 4;</code>
       */
      public Builder setHeight(float value) {
        copyOnWrite();
        instance.setHeight(value);
        return this;
      }
      /**
       * <code>required float height = 4;</code>
       */
      public Builder clearHeight() {
        copyOnWrite();
        instance.clearHeight();
        return this;
      }
    }

    /**
     * Handles each o_2.j_2 kind with up to two untyped arguments. MERGE_FROM_STREAM breaks out to
     * the final return, and any kind not listed throws UnsupportedOperationException.
     */
    @SuppressWarnings("unchecked")
    protected final Object dynamicMethod(
        o_2.j_2 method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MsgRectF();
        }
        case IS_INITIALIZED: {
          // A cached answer returns at once: 1 gives DEFAULT_INSTANCE as the true result, and 0
          // gives null as the false result.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 must be a Boolean; when it is false, the answer is computed but not cached.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Fields are checked in the order x, y, width, height, and the first missing one ends
          // the check. Example: x and y set but width absent returns null at the width test and,
          // if memoizing, stores 0.
          if (!hasX()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasY()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasWidth()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasHeight()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // Does no work for this kind and returns null.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // arg0 is the visitor and arg1 the other message. Each field's new value comes from v.e,
          // given both presence flags and both values.
          o_2.k_2 v = (o_2.k_2) arg0;
          MsgRectF other = (MsgRectF) arg1;
          x_ = v.e(
              hasX(), x_,
              other.hasX(), other.x_);
          y_ = v.e(
              hasY(), y_,
              other.hasY(), other.y_);
          width_ = v.e(
              hasWidth(), width_,
              other.hasWidth(), other.width_);
          height_ = v.e(
              hasHeight(), height_,
              other.hasHeight(), other.height_);
          // Presence bits are only combined when merging
          if (v == o_2.i_2.a) {
            // For any other visitor, bitField0_ keeps only this message's own bits.
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          g_2 input = (g_2) arg0;
          l_2 extensionRegistry = (l_2) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Reads tags until a 0 tag, or until parseUnknownField returns false. Tags follow
              // protobuf's field_number << 3 | wire type, with wire type 5 for 32-bit floats:
              // field 1 gives 8 + 5 = 13, field 2 gives 21, field 3 gives 29 and field 4 gives 37.
              int tag = input.y();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  // Any tag not listed here goes to parseUnknownField.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
                case 13: {
                  // The bit is set, so a parsed 0F still counts as present; a repeated tag
                  // overwrites the earlier value.
                  bitField0_ |= 0x00000001;
                  x_ = input.m();
                  break;
                }
                case 21: {
                  bitField0_ |= 0x00000002;
                  y_ = input.m();
                  break;
                }
                case 29: {
                  bitField0_ |= 0x00000004;
                  width_ = input.m();
                  break;
                }
                case 37: {
                  bitField0_ |= 0x00000008;
                  height_ = input.m();
                  break;
                }
              }
            }
            // On success this leaves the switch and reaches the final return of DEFAULT_INSTANCE.
            break;
          } catch (r_2 e) {
            // Parse failures leave as an unchecked RuntimeException wrapping the r_2.
            e.g(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            // An IOException is first turned into an r_2 carrying its message, so both catch
            // blocks throw the same wrapped type.
            r_2 ex = new r_2(
                e.getMessage());
            ex.g(this);
            throw new RuntimeException(ex);
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked lazy creation: PARSER is volatile and checked again under the class
          // lock, so concurrent first callers all end up with the same parser.
          if (PARSER == null) {    synchronized (MsgRectF.class) {
              if (PARSER == null) {
                PARSER = new o_2.c_2<MsgRectF>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default: {
          throw new UnsupportedOperationException();
        }
      }
      return DEFAULT_INSTANCE;
    }


    private static final MsgRectF DEFAULT_INSTANCE;
    static {
      // Created once at class load with no fields set, then makeImmutable is called on it.
      DEFAULT_INSTANCE = new MsgRectF();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MsgRectF getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the first GET_PARSER request creates it.
     */
    private static volatile z<MsgRectF> PARSER;

    public static z<MsgRectF> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }

  /**
   * Read-only view implemented by both MsgRectF and its Builder, so code that only reads the four
   * fields can accept either type.
   */
  public interface MsgRectFOrBuilder extends
      x {

    @Override
    w getDefaultInstanceForType();

    /**
     * <code>required float x = 1;</code>
     */
    boolean hasX();
    /**
     * <code>required float x = 1;</code>
     */
    float getX();

    /**
     * <code>required float y = 2;</code>
     */
    boolean hasY();
    /**
     * <code>required float y = 2;</code>
     */
    float getY();

    /**
     * <code>required float width = 3;</code>
     */
    boolean hasWidth();
    /**
     * <code>required float width = 3;</code>
     */
    float getWidth();

    /**
     * <code>required float height = 4;</code>
     */
    boolean hasHeight();
    /**
     * <code>required float height = 4;</code>
     */
    float getHeight();

    @Override
    boolean isInitialized();
  }

}
