/*
 * Holds the MsgGridList message, an ordered list of ProtoGrid.MsgGrid values under field number 1,
 * along with its Builder and a read-only interface that both of them implement. Reads go straight
 * to the items_ list. Writes are private to the message and reach it through Builder methods: each
 * calls copyOnWrite first, then the matching private mutator, which makes items_ writable before
 * changing it. Parsing, the initialization check, merging and parser creation all pass through
 * dynamicMethod, chosen by the requested operation, while writeTo and getSerializedSize turn the
 * list back into bytes. One immutable DEFAULT_INSTANCE, built in the static block, is the starting
 * point for every parse and every new Builder.
 */
package com.garviria.algorithm.proto;

import f.i.f.q_2;
import f.i.f.w;

public final class ProtoGridList {
  private ProtoGridList() {}
  /**
   * The body is empty, so calling it leaves the given registry as it was.
   */
  public static void registerAllExtensions(
      f.i.f.l_2 registry) {
  }
  /**
   * Read-only view shared by MsgGridList and its Builder, so code that only reads items can accept
   * either one.
   */
  public interface MsgGridListOrBuilder extends
      // @@protoc_insertion_point(interface_extends:MsgGridList)
      f.i.f.x {

    @Override
    w getDefaultInstanceForType();

    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    java.util.List<ProtoGrid.MsgGrid> 
        getItemsList();
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    ProtoGrid.MsgGrid getItems(int index);
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    int getItemsCount();

    @Override
    boolean isInitialized();
  }
  /**
   * Protobuf type {@code MsgGridList}
   */
  public  static final class MsgGridList extends
      f.i.f.o_2<
        MsgGridList, MsgGridList.Builder> implements
      // @@protoc_insertion_point(message_implements:MsgGridList)
      MsgGridListOrBuilder {
    /**
     * Starting items_ at emptyProtobufList() means a new or default message reports zero items,
     * and getters never see a null list.
     */
    private MsgGridList() {
      items_ = emptyProtobufList();
    }
    /**
     * Cache for the IS_INITIALIZED check: -1 means not yet computed, 0 means the check failed, 1
     * means it passed. It changes only when that check is asked to memoize.
     */
    private byte memoizedIsInitialized = -1;
    public static final int ITEMS_FIELD_NUMBER = 1;
    /**
     * Holds the items in the order they were added or parsed. Every in-place change first passes
     * through ensureItemsIsMutable, which may swap in a copy.
     */
    private q_2.g_2<ProtoGrid.MsgGrid> items_;
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    public java.util.List<ProtoGrid.MsgGrid> getItemsList() {
      // Returns the backing list itself, not a copy; the Builder wraps it in an unmodifiable view
      // before handing it out.
      return items_;
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    public java.util.List<? extends ProtoGrid.MsgGridOrBuilder> 
        getItemsOrBuilderList() {
      return items_;
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    public int getItemsCount() {
      return items_.size();
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    public ProtoGrid.MsgGrid getItems(int index) {
      return items_.get(index);
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    public ProtoGrid.MsgGridOrBuilder getItemsOrBuilder(
        int index) {
      return items_.get(index);
    }
    /**
     * When H1() on the current list is false, items_ is replaced by mutableCopy of it, so the
     * write that follows lands on the new list and the list held before is left unchanged. When
     * H1() is true the list is kept as is.
     */
    private void ensureItemsIsMutable() {
      if (!items_.H1()) {
        items_ = f.i.f.o_2.mutableCopy(items_);
       }
    }

    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void setItems(
        int index, ProtoGrid.MsgGrid value) {
      // The null check runs before ensureItemsIsMutable, so a null value throws
      // NullPointerException without replacing items_ by a copy.
      java.util.Objects.requireNonNull(value);
      ensureItemsIsMutable();
      items_.set(index, value);
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void setItems(
        int index, ProtoGrid.MsgGrid.Builder builderForValue) {
      // Unlike the value overload there is no explicit null check, so a null builderForValue fails
      // at build() after any copy has already been made.
      ensureItemsIsMutable();
      items_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void addItems(ProtoGrid.MsgGrid value) {
      java.util.Objects.requireNonNull(value);
      ensureItemsIsMutable();
      items_.add(value);
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void addItems(
        int index, ProtoGrid.MsgGrid value) {
      java.util.Objects.requireNonNull(value);
      ensureItemsIsMutable();
      // Inserts at index and shifts the item there and all later ones up by one; an index equal to
      // the current size appends.
      items_.add(index, value);
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void addItems(
        ProtoGrid.MsgGrid.Builder builderForValue) {
      ensureItemsIsMutable();
      items_.add(builderForValue.build());
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void addItems(
        int index, ProtoGrid.MsgGrid.Builder builderForValue) {
      ensureItemsIsMutable();
      items_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void addAllItems(
        java.lang.Iterable<? extends ProtoGrid.MsgGrid> values) {
      // items_ is made writable before it is handed to addAll as the target for values.
      ensureItemsIsMutable();
      f.i.f.a.addAll(
          values, items_);
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void clearItems() {
      // Assigns a new empty list instead of clearing in place, so no copy is needed and the list
      // held before is not modified.
      items_ = emptyProtobufList();
    }
    /**
     * <code>repeated .MsgGrid items = 1;</code>
     */
    private void removeItems(int index) {
      ensureItemsIsMutable();
      // Removes the item at index and shifts later items down by one.
      items_.remove(index);
    }

    @Override
    public void writeTo(f.i.f.h_2 output)
                        throws java.io.IOException {
      // Items go out one by one under field number 1 in list order, so parsing the bytes back
      // appends them in the same order; unknownFields follows the items.
      for (int i = 0; i < items_.size(); i++) {
        output.K(1, items_.get(i));
      }
      unknownFields.n(output);
    }

    @Override
    public int getSerializedSize() {
      // A memoizedSerializedSize of -1 means not yet computed; once a value is stored, later calls
      // return it without walking items_ again.
      int size = memoizedSerializedSize;
      if (size != -1) return size;

      size = 0;
      for (int i = 0; i < items_.size(); i++) {
        // Each item adds what h_2.p reports for field number 1 and that item. With no items the
        // loop adds nothing and the result is only unknownFields.d().
        size += f.i.f.h_2.p(1, items_.get(i));
      }
      size += unknownFields.d();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Each parseFrom overload hands DEFAULT_INSTANCE to the inherited parseFrom together with its
     * input, plus extensionRegistry when given, so every overload starts from the same default
     * message.
     */
    public static MsgGridList parseFrom(
        f.i.f.f_2 data)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgGridList parseFrom(
        f.i.f.f_2 data,
        f.i.f.l_2 extensionRegistry)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgGridList parseFrom(byte[] data)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data);
    }
    public static MsgGridList parseFrom(
        byte[] data,
        f.i.f.l_2 extensionRegistry)
        throws f.i.f.r_2 {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static MsgGridList parseFrom(java.io.InputStream input)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgGridList parseFrom(
        java.io.InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    /**
     * The delimited variants also start from DEFAULT_INSTANCE and go through the inherited
     * parseDelimitedFrom.
     */
    public static MsgGridList parseDelimitedFrom(java.io.InputStream input)
        throws java.io.IOException {
      return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static MsgGridList parseDelimitedFrom(
        java.io.InputStream input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return parseDelimitedFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static MsgGridList parseFrom(
        f.i.f.g_2 input)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input);
    }
    public static MsgGridList parseFrom(
        f.i.f.g_2 input,
        f.i.f.l_2 extensionRegistry)
        throws java.io.IOException {
      return f.i.f.o_2.parseFrom(
          DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
      // newBuilder starts from DEFAULT_INSTANCE; the overload with a prototype then merges
      // prototype into that builder.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(MsgGridList prototype) {
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code MsgGridList}
     */
    public static final class Builder extends
        f.i.f.o_2.b<
          MsgGridList, Builder> implements
        // @@protoc_insertion_point(builder_implements:MsgGridList)
        MsgGridListOrBuilder {
      /**
       * The builder starts on DEFAULT_INSTANCE, which is shared and made immutable, so each
       * mutator below calls copyOnWrite before touching instance.
       */
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public java.util.List<ProtoGrid.MsgGrid> getItemsList() {
        // Wrapping in Collections.unmodifiableList makes writes through the returned list throw
        // UnsupportedOperationException, so all changes must come through the Builder methods that
        // call copyOnWrite.
        return java.util.Collections.unmodifiableList(
            instance.getItemsList());
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public int getItemsCount() {
        return instance.getItemsCount();
      }/**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public ProtoGrid.MsgGrid getItems(int index) {
        return instance.getItems(index);
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder setItems(
          int index, ProtoGrid.MsgGrid value) {
        // Every Builder mutator follows the same order: copyOnWrite, then the private mutator on
        // instance, then return this so calls can be chained.
        copyOnWrite();
        instance.setItems(index, value);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder setItems(
          int index, ProtoGrid.MsgGrid.Builder builderForValue) {
        copyOnWrite();
        instance.setItems(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder addItems(ProtoGrid.MsgGrid value) {
        copyOnWrite();
        instance.addItems(value);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder addItems(
          int index, ProtoGrid.MsgGrid value) {
        copyOnWrite();
        instance.addItems(index, value);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder addItems(
          ProtoGrid.MsgGrid.Builder builderForValue) {
        copyOnWrite();
        instance.addItems(builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder addItems(
          int index, ProtoGrid.MsgGrid.Builder builderForValue) {
        copyOnWrite();
        instance.addItems(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder addAllItems(
          java.lang.Iterable<? extends ProtoGrid.MsgGrid> values) {
        copyOnWrite();
        instance.addAllItems(values);
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder clearItems() {
        copyOnWrite();
        instance.clearItems();
        return this;
      }
      /**
       * <code>repeated .MsgGrid items = 1;</code>
       */
      public Builder removeItems(int index) {
        copyOnWrite();
        instance.removeItems(index);
        return this;
      }

      // @@protoc_insertion_point(builder_scope:MsgGridList)
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
        f.i.f.o_2.j_2 method,
        Object arg0, Object arg1) {
      // One entry point for the base-class operations, chosen by method. arg0 and arg1 mean
      // different things in each case, and any operation not listed throws
      // UnsupportedOperationException.
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new MsgGridList();
        }
        case IS_INITIALIZED: {
          // A cached result short-circuits the check: 1 returns DEFAULT_INSTANCE as the pass
          // result, and 0 returns null as the fail result.
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          // Each item's own isInitialized() must hold, and an empty list passes with no checks.
          // The first failing item returns null at once; with three items where the second fails,
          // the third is never checked.
          for (int i = 0; i < getItemsCount(); i++) {
            if (!getItems(i).isInitialized()) {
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
          // items_ is the only field, so this case acts only on that list.
          items_.E();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          f.i.f.o_2.k_2 visitor = (f.i.f.o_2.k_2) arg0;
          MsgGridList other = (MsgGridList) arg1;
          // visitor.f combines this list with other.items_, and its result replaces items_. The
          // case returns this, so the same object carries the outcome.
          items_= visitor.f(
              items_, other.items_);
          f.i.f.o_2.i_2 mergeFrom = f.i.f.o_2.i_2.a;
          return this;
        }
        case MERGE_FROM_STREAM: {
          f.i.f.g_2 input = (f.i.f.g_2) arg0;
          f.i.f.l_2 extensionRegistry = (f.i.f.l_2) arg1;
          try {
            boolean done = false;
            while (!done) {
              // Reads tags until one is 0 or parseUnknownField returns false. Tag 10 is field 1
              // with wire type 2, since (1 << 3) | 2 = 10, so each such entry is parsed as one
              // MsgGrid and appended. Every other tag goes to parseUnknownField.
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
                case 10: {
                  // Same check as ensureItemsIsMutable, written inline and run before each append.
                  if (!items_.H1()) {
                    items_ = f.i.f.o_2.mutableCopy(items_);
                  }
                  items_.add(
                      input.o(ProtoGrid.MsgGrid.parser(), extensionRegistry));
                  break;
                }
              }
            }
          } catch (f.i.f.r_2 e) {
            // Both failures call g(this) on an r_2 and rethrow it wrapped in RuntimeException. A
            // plain IOException is first converted into an r_2 carrying its message, so both paths
            // end the same way.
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
          // Reached both directly and by falling through after a successful parse, so
          // MERGE_FROM_STREAM also returns DEFAULT_INSTANCE.
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking: PARSER is volatile, so the unlocked read sees a fully built
          // parser, and the lock on MsgGridList.class stops two threads from each creating one.
          if (PARSER == null) {
            synchronized (MsgGridList.class) {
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


    // @@protoc_insertion_point(class_scope:MsgGridList)
    private static final MsgGridList DEFAULT_INSTANCE;
    static {
      // Built once when the class loads and made immutable right away, before any parse or builder
      // can use it.
      DEFAULT_INSTANCE = new MsgGridList();
      DEFAULT_INSTANCE.makeImmutable();
    }

    public static MsgGridList getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    /**
     * Starts null and is filled by the GET_PARSER case on first request; after that, each request
     * returns the same parser.
     */
    private static volatile f.i.f.z<MsgGridList> PARSER;

    public static f.i.f.z<MsgGridList> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }
  }


}
