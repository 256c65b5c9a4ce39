/*
 * Defines a protocol buffer message holding a required long id, a required string name and a
 * repeated list of MsgRectSlot entries, plus a Builder and static parse entry points. Reads on the
 * message go straight to its fields, and presence of id and name is tracked in bits of bitField0.
 * Changes go through a Builder, which calls copyOnWrite and then the message's private mutators.
 * Runtime operations such as creating instances, checking required fields, merging, stream parsing
 * and parser lookup are dispatched through the single dynamicMethod switch.
 */
package com.garviria.algorithm.proto;

import f.i.f.o_2;
import f.i.f.q_2;
import f.i.f.r_2;

import java.io.IOException;
import java.io.InputStream;

public final class ProtoGrid {
  private ProtoGrid() {}
  /**
   * The body is empty, so the registry passed in is left untouched.
   */
  public static void registerAllExtensions(f.i.f.l_2 registry) {
  }

  /**
   * Shared by MsgGrid and its Builder, so code that only reads fields can accept either one.
   */
  public interface MsgGridOrBuilder extends
      f.i.f.x {

    @Override
    f.i.f.w getDefaultInstanceForType();

    /**
     * <code>required int64 id = 1;</code>
     */
    boolean hasId();
    /**
     * <code>required int64 id = 1;</code>
     */
    long getId();

    /**
     * <code>required string name = 2;</code>
     */
    boolean hasName();
    /**
     * <code>required string name = 2;</code>
     */
    String getName();
    /**
     * <code>required string name = 2;</code>
     */
    f.i.f.f_2
        getNameBytes();

    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    java.util.List<ProtoRectSlot.MsgRectSlot> 
        getSlotsList();
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    ProtoRectSlot.MsgRectSlot getSlots(int index);
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    int getSlotsCount();

    @Override
    boolean isInitialized();
  }
  /**
   * Protobuf type {@code MsgGrid}
   */
  public  static final class MsgGrid extends
      f.i.f.o_2<
        MsgGrid, MsgGrid.Builder> implements
      MsgGridOrBuilder {
    /**
     * Private, so instances come only from the NEW_MUTABLE_INSTANCE case and the static
     * initializer.
     */
    private MsgGrid() {
    }
    /**
     * Bit 0x1 records that id was set and bit 0x2 that name was set; slots has no bit, and an
     * empty list is its unset state.
     */
    private int bitField0;
    /**
     * -1 means not yet checked, 0 means a required field was found missing, and 1 means all were
     * present; only IS_INITIALIZED writes it, and only when the caller asks for memoizing.
     */
    private byte memoizedIsInitialized = -1;
    public static final int ID_FIELD_NUMBER = 1;
    private long id_;
    /**
     * <code>required int64 id = 1;</code>
     */
    @Override
    public boolean hasId() {
      // Presence is kept apart from the value, so an id explicitly set to 0 reports true while an
      // untouched id, also 0, reports false.
      return ((bitField0 & 0x00000001) == 0x00000001);
    }
    /**
     * <code>required int64 id = 1;</code>
     */
    @Override
    public long getId() {
      return id_;
    }
    /**
     * <code>required int64 id = 1;</code>
     */
    private void setId(long value) {
      bitField0 |= 0x00000001;
      id_ = value;
    }
    /**
     * <code>required int64 id = 1;</code>
     */
    private void clearId() {
      // Clearing the bit as well as zeroing the value makes hasId false and makes writeTo and
      // getSerializedSize skip field 1.
      bitField0 = (bitField0 & ~0x00000001);
      id_ = 0L;
    }

    public static final int NAME_FIELD_NUMBER = 2;
    private String name_ = "";
    /**
     * <code>required string name = 2;</code>
     */
    @Override
    public boolean hasName() {
      return ((bitField0 & 0x00000002) == 0x00000002);
    }
    /**
     * <code>required string name = 2;</code>
     */
    @Override
    public String getName() {
      return name_;
    }
    /**
     * <code>required string name = 2;</code>
     */
    @Override
    public f.i.f.f_2
        getNameBytes() {
      return f.i.f.f_2.j(name_);
    }
    /**
     * <code>required string name = 2;</code>
     */
    private void setName(
        String value) {
      // The null check runs before the bit is set, so a rejected call leaves both bitField0 and
      // name_ unchanged.
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000002;
      name_ = value;
    }
    /**
     * <code>required string name = 2;</code>
     */
    private void clearName() {
      bitField0 = (bitField0 & ~0x00000002);
      // The value comes from the default instance rather than a literal, and bit 0x2 is cleared so
      // the field is no longer written.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>required string name = 2;</code>
     */
    private void setNameBytes(
        f.i.f.f_2 value) {
      // Null is rejected the same way as in setName, before any state changes.
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0 |= 0x00000002;
      name_ = value.y();
    }

    public static final int SLOTS_FIELD_NUMBER = 3;
    /**
     * Starts as the list from emptyProtobufList; every mutator except clearSlots goes through
     * ensureSlotsIsMutable before writing to it.
     */
    private f.i.f.q_2.g_2<ProtoRectSlot.MsgRectSlot> slots_ = o_2.emptyProtobufList();
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    @Override
    public java.util.List<ProtoRectSlot.MsgRectSlot> getSlotsList() {
      // Returns the internal list itself; the Builder's version wraps it in an unmodifiable view
      // instead.
      return slots_;
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    public java.util.List<? extends ProtoRectSlot.MsgRectSlotOrBuilder> 
        getSlotsOrBuilderList() {
      return slots_;
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    @Override
    public int getSlotsCount() {
      return slots_.size();
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    @Override
    public ProtoRectSlot.MsgRectSlot getSlots(int index) {
      return slots_.get(index);
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    public ProtoRectSlot.MsgRectSlotOrBuilder getSlotsOrBuilder(
        int index) {
      return slots_.get(index);
    }
    /**
     * Every slot mutator except clearSlots calls this first. When the current list fails the H1
     * check, slots_ is swapped for the result of mutableCopy, so the write lands on that copy
     * instead of on the list held before the call.
     */
    private void ensureSlotsIsMutable() {
      q_2.g_2<ProtoRectSlot.MsgRectSlot> tmp = slots_;
      if (!tmp.H1()) {
        slots_ =
            o_2.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void setSlots(
        int index, ProtoRectSlot.MsgRectSlot value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureSlotsIsMutable();
      slots_.set(index, value);
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void setSlots(
        int index, ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
      // Unlike the value form, there is no explicit null check; a null builder fails with a
      // NullPointerException when build() is called on it.
      ensureSlotsIsMutable();
      slots_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void addSlots(ProtoRectSlot.MsgRectSlot value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureSlotsIsMutable();
      slots_.add(value);
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void addSlots(
        int index, ProtoRectSlot.MsgRectSlot value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureSlotsIsMutable();
      slots_.add(index, value);
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void addSlots(
        ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
      ensureSlotsIsMutable();
      slots_.add(builderForValue.build());
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void addSlots(
        int index, ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
      ensureSlotsIsMutable();
      slots_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void addAllSlots(
        Iterable<? extends ProtoRectSlot.MsgRectSlot> values) {
      ensureSlotsIsMutable();
      f.i.f.a.addAll(
          values, slots_);
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void clearSlots() {
      // A fresh list is swapped in rather than cleared in place, which is why no mutability check
      // is needed here.
      slots_ = emptyProtobufList();
    }
    /**
     * <code>repeated .MsgRectSlot slots = 3;</code>
     */
    private void removeSlots(int index) {
      ensureSlotsIsMutable();
      slots_.remove(index);
    }

    @Override
    public void writeTo(f.i.f.h_2 output)
                        throws IOException {
      // Fields are written in field-number order, and each unset field is skipped. Slots are
      // written one field-3 entry per element in list order, and unknown fields come last;
      // getSerializedSize checks the same conditions so its total matches these bytes.
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        output.P(1, id_);
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        output.M(2, getName());
      }
      for (int i = 0; i < slots_.size(); i++) {
        output.K(3, slots_.get(i));
      }
      unknownFields.n(output);
    }

    @Override
    public int getSerializedSize() {
      // -1 marks a size not yet computed. After the first call the cached total is returned
      // unchanged, so the fields must not change once it has been read.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      if (((bitField0 & 0x00000001) == 0x00000001)) {
        size += f.i.f.h_2.x(1, id_);
      }
      if (((bitField0 & 0x00000002) == 0x00000002)) {
        size += f.i.f.h_2.t(2, getName());
      }
      for (int i = 0; i < slots_.size(); i++) {
        size += f.i.f.h_2.p(3, slots_.get(i));
      }
      size += unknownFields.d();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom overload hands DEFAULT_INSTANCE to o_2.parseFrom as the prototype; they
     * differ only in the input type and the optional extension registry.
     */
    public static MsgGrid parseFrom(
        f.i.f.f_2 data)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgGrid parseFrom(
        f.i.f.f_2 data,
        f.i.f.l_2 extensionRegistry)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgGrid parseFrom(byte[] data)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgGrid parseFrom(
        byte[] data,
        f.i.f.l_2 extensionRegistry)
        throws r_2 {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgGrid parseFrom(InputStream input)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgGrid parseFrom(
        InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * Delegates to the inherited static parseDelimitedFrom with DEFAULT_INSTANCE as the prototype.
     */
    public static MsgGrid parseDelimitedFrom(InputStream input)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MsgGrid parseDelimitedFrom(
        InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MsgGrid parseFrom(
        f.i.f.g_2 input)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgGrid parseFrom(
        f.i.f.g_2 input,
        f.i.f.l_2 extensionRegistry)
        throws IOException {
      return o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // The cast is needed because toBuilder is declared on the base class and returns the base
      // builder type.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MsgGrid prototype) {
      // Starts from an empty builder, then merges the prototype's fields into it.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MsgGrid}
     */
    public static final class Builder extends
        o_2.b<
          MsgGrid, Builder> implements
        MsgGridOrBuilder {
      // Construct using ProtoGrid.MsgGrid.newBuilder()
      private Builder() {
        // Read methods delegate straight to instance. Each mutator calls copyOnWrite, then the
        // matching private method on instance, then returns this so calls can be chained.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>required int64 id = 1;</code>
       */
      @Override
      public boolean hasId() {
        return instance.hasId();
      }
      /**
       * <code>required int64 id = 1;</code>
       */
      @Override
      public long getId() {
        return instance.getId();
      }
      /**
       * <code>required int64 id = 1;</code>
       */
      public Builder setId(long value) {
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      /**
       * <code>required int64 id = 1;</code>
       */
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }

      /**
       * <code>required string name = 2;</code>
       */
      @Override
      public boolean hasName() {
        return instance.hasName();
      }
      /**
       * <code>required string name = 2;</code>
       */
      @Override
      public String getName() {
        return instance.getName();
      }
      /**
       * <code>required string name = 2;</code>
       */
      @Override
      public f.i.f.f_2
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder setName(
          String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>required string name = 2;</code>
       */
      public Builder setNameBytes(
          f.i.f.f_2 value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      @Override
      public java.util.List<ProtoRectSlot.MsgRectSlot> getSlotsList() {
        // The wrap stops callers from adding or removing slots through the returned list, which
        // would bypass copyOnWrite and the null checks.
        return java.util.Collections.unmodifiableList(
            instance.getSlotsList());
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      @Override
      public int getSlotsCount() {
        return instance.getSlotsCount();
      }/**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      @Override
      public ProtoRectSlot.MsgRectSlot getSlots(int index) {
        return instance.getSlots(index);
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder setSlots(
          int index, ProtoRectSlot.MsgRectSlot value) {
        copyOnWrite();
        instance.setSlots(index, value);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder setSlots(
          int index, ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
        copyOnWrite();
        instance.setSlots(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder addSlots(ProtoRectSlot.MsgRectSlot value) {
        copyOnWrite();
        instance.addSlots(value);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder addSlots(
          int index, ProtoRectSlot.MsgRectSlot value) {
        copyOnWrite();
        instance.addSlots(index, value);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder addSlots(
          ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
        copyOnWrite();
        instance.addSlots(builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder addSlots(
          int index, ProtoRectSlot.MsgRectSlot.Builder builderForValue) {
        copyOnWrite();
        instance.addSlots(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder addAllSlots(
          Iterable<? extends ProtoRectSlot.MsgRectSlot> values) {
        copyOnWrite();
        instance.addAllSlots(values);
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder clearSlots() {
        copyOnWrite();
        instance.clearSlots();
        return this;
      }
      /**
       * <code>repeated .MsgRectSlot slots = 3;</code>
       */
      public Builder removeSlots(int index) {
        copyOnWrite();
        instance.removeSlots(index);
        return this;
      }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        o_2.j_2 method,
        Object arg0, Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          // Returns a new message with no bits set, an id of 0 and an empty slot list.
          return new MsgGrid();
        }
        case IS_INITIALIZED: {
          // A non-null return means initialized and null means not; a cached 1 or 0 returns
          // without rechecking anything.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 is a Boolean; when it is false, the answer is computed but memoizedIsInitialized
          // stays at -1, so the next call checks again.
          boolean shouldMemoize = ((Boolean) arg0);
          // Checks stop at the first failure. For example, with id set, name unset and three
          // slots, null comes back at the name check without any slot being examined, and with
          // memoizing on, 0 is stored.
          if (!hasId()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasName()) {
            if (shouldMemoize) {
              memoizedIsInitialized = 0;
            }
            return null;
          }
          // Slot checks recurse into each MsgRectSlot, so one slot missing its own required fields
          // makes the whole grid uninitialized.
          for (int i = 0; i < getSlotsCount(); i++) {
            if (!getSlots(i).isInitialized()) {
              if (shouldMemoize) {
                memoizedIsInitialized = 0;
              }
              return null;
            }
          }
          if (shouldMemoize) {
            memoizedIsInitialized = 1;
          }
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          slots_.E();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          // Each field is merged by the visitor, given both sides' presence flags and values, and
          // slots_ is combined with other.slots_. Presence bits from other are OR-ed into
          // bitField0 only when the visitor is o_2.i_2.a; for any other visitor, bitField0 is left
          // as it was.
          o_2.k_2 visitor = (o_2.k_2) arg0;
          MsgGrid other = (MsgGrid) arg1;
          id_ = visitor.h(hasId(), id_,
              other.hasId(), other.id_);
          name_ = visitor.d(hasName(), name_,
              other.hasName(), other.name_);
          slots_= visitor.f(slots_, other.slots_);
          if (visitor == o_2.i_2.a) {
            bitField0 |= other.bitField0;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          f.i.f.g_2 input =
              (f.i.f.g_2) arg0;
          f.i.f.l_2 extensionRegistry =
              (f.i.f.l_2) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Tags are the field number shifted left three bits OR the wire type: 8 is 1<<3|0
              // for id, 18 is 2<<3|2 for name and 26 is 3<<3|2 for slots. A tag of 0 ends the
              // loop, and any other tag goes to parseUnknownField, which ends the loop when it
              // returns false; placing default before the numbered cases does not change how Java
              // matches them.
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
                  bitField0 |= 0x00000001;
                  // If field 1 appears more than once, each later value overwrites the earlier
                  // one.
                  id_ = input.z();
                  break;
                }
                case 18: {
                  // The string is read before the bit is set, so an exception during the read
                  // leaves bit 0x2 as it was.
                  String s = input.x();
                  bitField0 |= 0x00000002;
                  name_ = s;
                  break;
                }
                case 26: {
                  // Repeats the ensureSlotsIsMutable check inline; each tag-26 occurrence appends
                  // one slot, so the list keeps growing across repeated entries.
                  if (!slots_.H1()) {
                    slots_ = o_2.mutableCopy(slots_);
                  }
                  slots_.add(
                      input.o(ProtoRectSlot.MsgRectSlot.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (r_2 e) {
            // Both failure paths end in a RuntimeException whose cause is an r_2; for an
            // IOException, a new r_2 is first built from its message.
            e.g(this);
            throw new RuntimeException(e);
          } catch (IOException e) {
            r_2 ex =
                new r_2(
                    e.getMessage());
            ex.g(this);
            throw new RuntimeException(ex);
          }
        }
        // after merging, falls through to return the default instance
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking on the volatile PARSER means it is created at most once even
          // when threads race, and the outer check skips the lock once it is set.
          if (PARSER == null) {    synchronized (MsgGrid.class) {
              if (PARSER == null) {
                PARSER = new o_2.c_2<MsgGrid>(
                    DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
        default: {
          // Any method value without a case here, which includes none of the ones handled above,
          // throws.
          throw new UnsupportedOperationException();
        }
      }
    }


    private static final MsgGrid DEFAULT_INSTANCE;
    static {
      // DEFAULT_INSTANCE is assigned before makeImmutable runs, and every parse method and Builder
      // constructor above uses this shared instance.
      MsgGrid defaultInstance = new MsgGrid();
      DEFAULT_INSTANCE = defaultInstance;
      defaultInstance.makeImmutable();
    }

    public static MsgGrid getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Stays null until the first GET_PARSER request assigns it.
     */
    private static volatile f.i.f.z<MsgGrid> PARSER;

    public static f.i.f.z<MsgGrid> parser() {
      // Reached through the default instance rather than by reading PARSER directly, because
      // PARSER is null until GET_PARSER has run.
      return DEFAULT_INSTANCE.getParserForType();
    }
  }
}
