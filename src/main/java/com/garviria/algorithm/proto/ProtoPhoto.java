/*
 * Holds the MsgPhoto message: a 64-bit id as field 1 and float width and height as fields 2 and 3,
 * along with its Builder and a read-only interface that both implement. Each field has a presence
 * bit in bitField0_ that the setters, clears and parser keep in step with the stored value.
 * writeTo, getSerializedSize and the IS_INITIALIZED check read those bits rather than the values.
 * Writes are private to the message and arrive through Builder methods that call copyOnWrite
 * first. dynamicMethod handles parsing, merging, the required-field check and parser creation, and
 * the immutable DEFAULT_INSTANCE is the starting point for every parse and new Builder.
 */
package com.garviria.algorithm.proto;

import f.i.f.w;

public final class ProtoPhoto {
  private ProtoPhoto() {}
  public static void registerAllExtensions(
      f.i.f.l_2 registry) {
  }
  /**
   * Read-only view shared by MsgPhoto and its Builder; each field has a has method for presence
   * next to its getter.
   */
  public interface MsgPhotoOrBuilder extends
      // @@protoc_insertion_point(interface_extends:MsgPhoto)
      f.i.f.x {

    @Override
    w getDefaultInstanceForType();

    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    boolean hasId();
    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    long getId();

    /**
     * <code>required float width = 2;</code>
     */
    boolean hasWidth();
    /**
     * <code>required float width = 2;</code>
     */
    float getWidth();

    /**
     * <code>required float height = 3;</code>
     */
    boolean hasHeight();
    /**
     * <code>required float height = 3;</code>
     */
    float getHeight();

    @Override
    boolean isInitialized();
  }
  /**
   * Protobuf type {@code MsgPhoto}
   */
  public  static final class MsgPhoto extends
      f.i.f.o_2<
        MsgPhoto, MsgPhoto.Builder> implements
      // @@protoc_insertion_point(message_implements:MsgPhoto)
      MsgPhotoOrBuilder {
    /**
     * Fields start at Java defaults, so bitField0_ is 0 and hasId, hasWidth and hasHeight all
     * return false on a new or default message.
     */
    private MsgPhoto() {
    }
    /**
     * Presence bits: 0x1 for id, 0x2 for width, 0x4 for height. Presence is kept apart from the
     * value, so a field set to 0 still counts as present and is written out. For example, a
     * bitField0_ of 0x5 means id and height are set.
     */
    private int bitField0_;
    /**
     * Cache for the IS_INITIALIZED check: -1 means not computed, 0 means failed, 1 means passed.
     */
    private byte memoizedIsInitialized = -1;
    public static final int ID_FIELD_NUMBER = 1;
    private long id_;
    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    public long getId() {
      return id_;
    }
    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    private void setId(long value) {
      // Setting marks the field present whatever the value, so setId(0L) makes hasId true even
      // though getId still returns 0.
      bitField0_ |= 0x00000001;
      id_ = value;
    }
    /**
     * Required field 1, a varint-encoded 64-bit id.
     */
    private void clearId() {
      // Clearing resets the bit and the value together, so hasId turns false and getId returns 0
      // again.
      bitField0_ = (bitField0_ & ~0x00000001);
      id_ = 0L;
    }

    public static final int WIDTH_FIELD_NUMBER = 2;
    private float width_;
    /**
     * <code>required float width = 2;</code>
     */
    public boolean hasWidth() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required float width = 2;</code>
     */
    public float getWidth() {
      return width_;
    }
    /**
     * <code>required float width = 2;</code>
     */
    private void setWidth(float value) {
      bitField0_ |= 0x00000002;
      width_ = value;
    }
    /**
     * <code>required float width = 2;</code>
     */
    private void clearWidth() {
      // Clears only bit 0x2, leaving the id and height bits as they were.
      bitField0_ = (bitField0_ & ~0x00000002);
      width_ = 0F;
    }

    public static final int HEIGHT_FIELD_NUMBER = 3;
    private float height_;
    /**
     * <code>required float height = 3;</code>
     */
    public boolean hasHeight() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>required float height = 3;</code>
     */
    public float getHeight() {
      return height_;
    }
    /**
     * <code>required float height = 3;</code>
     */
    private void setHeight(float value) {
      // Height uses bit 0x4 with the same set and clear pattern as width.
      bitField0_ |= 0x00000004;
      height_ = value;
    }
    /**
     * <code>required float height = 3;</code>
     */
    private void clearHeight() {
      bitField0_ = (bitField0_ & ~0x00000004);
      height_ = 0F;
    }

    @Override
    public void writeTo(f.i.f.h_2 output)
                        throws java.io.IOException {
      // Only fields whose bit is set are written, in field order 1, 2, 3, followed by
      // unknownFields. With bitField0_ = 0x5, id and height go out and width is skipped.
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        output.P(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        output.J(2, width_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        output.J(3, height_);
      }
      unknownFields.n(output);
    }

    @Override
    public int getSerializedSize() {
      // A value of -1 means not yet computed; after the first call the stored size is returned
      // without checking the bits again.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      // Each present field adds its encoded size, from h_2.x for the long and h_2.m for the
      // floats. A missing field adds nothing, so a message with no fields set comes to only
      // unknownFields.d().
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += f.i.f.h_2.x(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += f.i.f.h_2.m(2, width_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += f.i.f.h_2.m(3, height_);
      }
      size += unknownFields.d();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * All parse overloads start from DEFAULT_INSTANCE and pass the optional extensionRegistry
     * through.
     */
    public static MsgPhoto parseFrom(
        f.i.f.f_2 data)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgPhoto parseFrom(
        f.i.f.f_2 data,
        f.i.f.l_2 extensionRegistry)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgPhoto parseFrom(byte[] data)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgPhoto parseFrom(
        byte[] data,
        f.i.f.l_2 extensionRegistry)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgPhoto parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgPhoto parseFrom(
        java.io.InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MsgPhoto parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MsgPhoto parseDelimitedFrom(
        java.io.InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MsgPhoto parseFrom(
        f.i.f.g_2 input)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgPhoto parseFrom(
        f.i.f.g_2 input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    /**
     * New builders start from DEFAULT_INSTANCE; the prototype overload then merges prototype into
     * that builder.
     */
    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MsgPhoto prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MsgPhoto}
     */
    public static final class Builder extends
        f.i.f.o_2.b<
          MsgPhoto, Builder> implements
        // @@protoc_insertion_point(builder_implements:MsgPhoto)
        MsgPhotoOrBuilder {
      /**
       * The builder starts on the shared, immutable DEFAULT_INSTANCE, which is why each setter and
       * clear calls copyOnWrite before changing instance.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * Required field 1, a varint-encoded 64-bit id.
       */
      public boolean hasId() {
        // Reads pass straight to instance with no copyOnWrite.
        return instance.hasId();
      }
      /**
       * Required field 1, a varint-encoded 64-bit id.
       */
      public long getId() {
        return instance.getId();
      }
      /**
       * Required field 1, a varint-encoded 64-bit id.
       */
      public Builder setId(long value) {
        // copyOnWrite, then the private setter, then return this for chaining; the clear methods
        // follow the same order.
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      /**
       * Required field 1, a varint-encoded 64-bit id.
       */
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }

      /**
       * <code>required float width = 2;</code>
       */
      public boolean hasWidth() {
        return instance.hasWidth();
      }
      /**
       * <code>required float width = 2;</code>
       */
      public float getWidth() {
        return instance.getWidth();
      }
      /**
       * <code>required float width = 2;</code>
       */
      public Builder setWidth(float value) {
        copyOnWrite();
        instance.setWidth(value);
        return this;
      }
      /**
       * <code>required float width = 2;</code>
       */
      public Builder clearWidth() {
        copyOnWrite();
        instance.clearWidth();
        return this;
      }

      /**
       * <code>required float height = 3;</code>
       */
      public boolean hasHeight() {
        return instance.hasHeight();
      }
      /**
       * <code>required float height = 3;</code>
       */
      public float getHeight() {
        return instance.getHeight();
      }
      /**
       * <code>required float height = 3;</code>
       */
      public Builder setHeight(float value) {
        copyOnWrite();
        instance.setHeight(value);
        return this;
      }
      /**
       * <code>required float height = 3;</code>
       */
      public Builder clearHeight() {
        copyOnWrite();
        instance.clearHeight();
        return this;
      }

      // @@protoc_insertion_point(builder_scope:MsgPhoto)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        f.i.f.o_2.j_2 method,
        Object arg0, Object arg1) {
      // Dispatches the base-class operations by method; operations not listed throw
      // UnsupportedOperationException.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MsgPhoto();
        }
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Fields are checked in the order id, width, height, and the first missing one returns
          // null. With bitField0_ = 0x3, id and width pass and the check fails on height. Only
          // when all three bits are set does it return DEFAULT_INSTANCE.
          if (!hasId()) {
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
          // The fields are all primitives, so this case has no work and returns null.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          f.i.f.o_2.k_2 visitor = (f.i.f.o_2.k_2) arg0;
          MsgPhoto other = (MsgPhoto) arg1;
          // The visitor combines each field from both sides' presence flags and values: visitor.h
          // for the long id, visitor.e for the floats.
          id_ = visitor.h(hasId(), id_,
              other.hasId(), other.id_);
          width_ = visitor.e(hasWidth(), width_,
              other.hasWidth(), other.width_);
          height_ = visitor.e(hasHeight(), height_,
              other.hasHeight(), other.height_);
          // Presence bits from other are OR-ed in only when visitor is i_2.a; with any other
          // visitor, bitField0_ is left unchanged here.
          if (visitor == f.i.f.o_2.i_2.a) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          f.i.f.g_2 input = (f.i.f.g_2) arg0;
          f.i.f.l_2 extensionRegistry = (f.i.f.l_2) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tags carry field number and wire type as (field << 3) | type. Tag 8 is field 1 as
              // a varint, while 21 = (2 << 3) | 5 and 29 = (3 << 3) | 5 are the two floats as
              // fixed 32-bit values. Each case sets the presence bit along with the value, and tag
              // 0 or a false return from parseUnknownField ends the loop.
              int tag = input.y();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                default: {
                  if (!parseUnknownField(
                      tag, input)) {
                    done = true;
                  }
                  break;
                }
                case 8: {
                  bitField0_ |= 0x00000001;
                  id_ = input.z();
                  break;
                }
                case 21: {
                  bitField0_ |= 0x00000002;
                  width_ = input.m();
                  break;
                }
                case 29: {
                  bitField0_ |= 0x00000004;
                  height_ = input.m();
                  break;
                }
              }
            }
          } catch (f.i.f.r_2 e) {
            // Both failures call g(this) on an r_2 and rethrow it wrapped in RuntimeException; an
            // IOException is first converted into an r_2 carrying its message.
            e.g(this);
            throw new RuntimeException(e);
          } catch (java.io.IOException e) {
            f.i.f.r_2 exception =
                new f.i.f.r_2(e.getMessage());
            exception.g(this);
            throw new RuntimeException(exception);
          } finally {
          }
        }
        // fall through
        case GET_DEFAULT_INSTANCE: {
          // Also reached by falling through after a successful parse, so MERGE_FROM_STREAM returns
          // DEFAULT_INSTANCE too.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the volatile PARSER, so at most one parser is built even
          // when threads race here.
          if (PARSER == null) {
            synchronized (MsgPhoto.class) {
              if (PARSER == null) {
                PARSER = new f.i.f.o_2.c_2<>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      throw new UnsupportedOperationException();
    }


    // @@protoc_insertion_point(class_scope:MsgPhoto)
    private static final MsgPhoto DEFAULT_INSTANCE;
    static {
      // Built once at class load and made immutable before any parse or builder uses it.
      DEFAULT_INSTANCE = new MsgPhoto();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MsgPhoto getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the GET_PARSER case fills it; after that, the same parser is returned on
     * every request.
     */
    private static volatile f.i.f.z<MsgPhoto> PARSER;

    public static f.i.f.z<MsgPhoto> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
