/*
 * Defines a protobuf-lite message that holds a boolean fill mode (field 1) and a string path
 * (field 2), together with its builder and static parse entry points. The presence of each field
 * is kept as a bit in bitField0_. The getters, the serializer, the size computation, the merge
 * visitor and the stream parser all read or set those bits. The lite runtime drives most behaviour
 * through dynamicMethod, and the immutable DEFAULT_INSTANCE serves as the prototype for parsing
 * and for builders. A message counts as initialized only when both fields are set.
 */
package com.garviria.algorithm.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class ProtoSvgConfig {
    private ProtoSvgConfig() {}
    /**
     * Registers nothing: the message declares no extensions, so the registry is left unchanged.
     */
    public static void registerAllExtensions(
            ExtensionRegistryLite registry) {
    }
    /**
     * Read-only view shared by the message and its Builder, so callers can query either one
     * through a single type.
     */
    public interface MsgSvgConfigOrBuilder extends
            MessageLiteOrBuilder {

        @Override
        MessageLite getDefaultInstanceForType();

        boolean hasFillmode();

        boolean getFillmode();

        boolean hasPath();

        String getPath();
        ByteString
        getPathBytes();

        @Override
        boolean isInitialized();
    }
    public static final class MsgSvgConfig extends
            GeneratedMessageLite<MsgSvgConfig, MsgSvgConfig.Builder> implements
            MsgSvgConfigOrBuilder {
        /**
         * Starting path_ as an empty string keeps getPath non-null before any value is set. It
         * also gives clearPath its reset value through the default instance.
         */
        private MsgSvgConfig() {
            path_ = "";
        }
        /**
         * Bit 0x1 marks fillmode as set and bit 0x2 marks path as set. The values alone can't tell
         * false or "" apart from absent.
         */
        private int bitField0_;
        /**
         * Cached result of the required-field check: -1 means not yet computed, 0 means a field is
         * missing, 1 means complete.
         */
        private byte memoizedIsInitialized = -1;
        public static final int FILLMODE_FIELD_NUMBER = 1;
        private boolean fillmode_;

        @Override
        public boolean hasFillmode() {
            return ((bitField0_ & 0x00000001) == 0x00000001);
        }

        @Override
        public boolean getFillmode() {
            return fillmode_;
        }

        /**
         * Private so that mutation only happens through the Builder, which copies the instance
         * first.
         */
        private void setFillmode(boolean value) {
            bitField0_ |= 0x00000001;
            fillmode_ = value;
        }

        private void clearFillmode() {
            // Clearing drops the presence bit as well as the value, so writeTo and
            // getSerializedSize skip the field afterwards.
            bitField0_ = (bitField0_ & ~0x00000001);
            fillmode_ = false;
        }

        public static final int PATH_FIELD_NUMBER = 2;
        private String path_;

        @Override
        public boolean hasPath() {
            return ((bitField0_ & 0x00000002) == 0x00000002);
        }

        @Override
        public String getPath() {
            return path_;
        }

        @Override
        public ByteString
        getPathBytes() {
            // Encodes path_ to UTF-8 on every call; the bytes are not cached.
            return ByteString.copyFromUtf8(path_);
        }

        private void setPath(
                String value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000002;
            path_ = value;
        }

        private void clearPath() {
            bitField0_ = (bitField0_ & ~0x00000002);
            path_ = getDefaultInstance().getPath();
        }

        private void setPathBytes(
                ByteString value) {
            if (value == null) {
                throw new NullPointerException();
            }
            bitField0_ |= 0x00000002;
            // Decodes the bytes as UTF-8 and marks the field present, just as setPath does.
            path_ = value.toStringUtf8();
        }

        @Override
        public void writeTo(CodedOutputStream output)
                throws IOException {
            // Only fields whose presence bit is set are written, in field-number order. Any
            // unknown fields kept from parsing follow, so they survive a round trip.
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                output.writeBool(1, fillmode_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                output.writeString(2, getPath());
            }
            unknownFields.writeTo(output);
        }

        @Override
        public int getSerializedSize() {
            // memoizedSerializedSize holds -1 until the size is first computed; after that the
            // stored size is returned directly, which relies on the message not changing once
            // built.
            int size = memoizedSerializedSize;
            if (size != -1) return size;

            size = 0;
            if (((bitField0_ & 0x00000001) == 0x00000001)) {
                // Worked example: fillmode true and path "a" give 2 bytes for the bool (one tag
                // byte, one value byte) plus 3 for the string (tag, length, one UTF-8 byte), so 5
                // before unknown fields.
                size += CodedOutputStream
                        .computeBoolSize(1, fillmode_);
            }
            if (((bitField0_ & 0x00000002) == 0x00000002)) {
                size += CodedOutputStream
                        .computeStringSize(2, getPath());
            }
            size += unknownFields.getSerializedSize();
            memoizedSerializedSize = size;
            return size;
        }

        public static MsgSvgConfig parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
            // Every parse overload hands DEFAULT_INSTANCE to the runtime as the prototype;
            // malformed input raises InvalidProtocolBufferException.
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MsgSvgConfig parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MsgSvgConfig parseFrom(
                byte[] data)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
        }

        public static MsgSvgConfig parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
        }

        public static MsgSvgConfig parseFrom(
                InputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MsgSvgConfig parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        /**
         * Reads a varint length prefix first, then exactly that many bytes as the message.
         */
        public static MsgSvgConfig parseDelimitedFrom(
                InputStream input)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input);
        }

        public static MsgSvgConfig parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static MsgSvgConfig parseFrom(
                CodedInputStream input)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
        }

        public static MsgSvgConfig parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
            return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
        }

        public static Builder newBuilder() {
            // Builders start from the empty default instance; the overload below then merges in
            // the prototype's set fields.
            return (Builder) DEFAULT_INSTANCE.toBuilder();
        }
        public static Builder newBuilder(MsgSvgConfig prototype) {
            return (Builder) ((Builder) DEFAULT_INSTANCE.toBuilder()).mergeFrom(prototype);
        }
        /**
         * Each setter calls copyOnWrite before mutating the wrapped instance, so a message already
         * returned by build is not changed by later builder calls.
         */
        public static final class Builder extends
                GeneratedMessageLite.Builder<
                        MsgSvgConfig, Builder> implements
                MsgSvgConfigOrBuilder {
            private Builder() {
                super(DEFAULT_INSTANCE);
            }

            @Override
            public boolean hasFillmode() {
                return instance.hasFillmode();
            }
            @Override
            public boolean getFillmode() {
                return instance.getFillmode();
            }
            public Builder setFillmode(boolean value) {
                copyOnWrite();
                instance.setFillmode(value);
                return this;
            }
            public Builder clearFillmode() {
                copyOnWrite();
                instance.clearFillmode();
                return this;
            }

            @Override
            public boolean hasPath() {
                return instance.hasPath();
            }
            @Override
            public String getPath() {
                return instance.getPath();
            }
            @Override
            public ByteString
            getPathBytes() {
                return instance.getPathBytes();
            }
            public Builder setPath(
                    String value) {
                copyOnWrite();
                instance.setPath(value);
                return this;
            }
            public Builder clearPath() {
                copyOnWrite();
                instance.clearPath();
                return this;
            }
            public Builder setPathBytes(
                    ByteString value) {
                copyOnWrite();
                instance.setPathBytes(value);
                return this;
            }
        }
        @SuppressWarnings("unchecked") @Override
        protected final Object dynamicMethod(
                GeneratedMessageLite.MethodToInvoke method,
                Object arg0, Object arg1) {
            // Single dispatch point the lite runtime calls for construction, initialization
            // checks, merging, stream parsing and parser lookup; any other operation throws
            // UnsupportedOperationException.
            switch (method) {
                case NEW_MUTABLE_INSTANCE: {
                    return new MsgSvgConfig();
                }
                case IS_INITIALIZED: {
                    // Returning DEFAULT_INSTANCE signals initialized and null signals not; the
                    // cached byte short-circuits repeated checks.
                    byte isInitialized = memoizedIsInitialized;
                    if (isInitialized == 1) return DEFAULT_INSTANCE;
                    if (isInitialized == 0) return null;

                    // The result is cached only when arg0 is true; otherwise each call recomputes
                    // it.
                    boolean dataInitialized = (Boolean) arg0;
                    if (!hasFillmode()) {
                        if (dataInitialized) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    if (!hasPath()) {
                        if (dataInitialized) {
                            memoizedIsInitialized = 0;
                        }
                        return null;
                    }
                    if (dataInitialized) {
                        memoizedIsInitialized = 1;
                    }
                    return DEFAULT_INSTANCE;
                }
                case MAKE_IMMUTABLE: {
                    return null;
                }
                case NEW_BUILDER: {
                    return new Builder();
                }
                case VISIT: {
                    GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
                    MsgSvgConfig other = (MsgSvgConfig) arg1;
                    // The visitor combines each field using both sides' presence flags; during a
                    // merge, a field set in other replaces this one's value.
                    fillmode_ = visitor.visitBoolean(hasFillmode(), fillmode_,
                            other.hasFillmode(), other.fillmode_);
                    path_ = visitor.visitString(hasPath(), path_,
                            other.hasPath(), other.path_);
                    // Only a merge ORs in the other message's presence bits, so fields taken from
                    // it report as set.
                    if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
                        bitField0_ |= other.bitField0_;
                    }
                    return this;
                }
                case MERGE_FROM_STREAM: {
                    CodedInputStream input = (CodedInputStream) arg0;
                    ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
                    boolean done = false;
                    while (!done) {
                        try {
                            // A tag packs field number and wire type as (number << 3) | type. So 0
                            // means end of input, 8 is field 1 as a varint and 18 is field 2 as
                            // length-delimited. Any other tag is stored as an unknown field, and
                            // parseUnknownField returning false (an end-group tag) ends the loop.
                            int tag = input.readTag();
                            switch (tag) {
                                case 0:
                                    done = true;
                                    break;
                                default: {
                                    if (!parseUnknownField(tag, input)) {
                                        done = true;
                                    }
                                    break;
                                }
                                case 8: {
                                    bitField0_ |= 0x00000001;
                                    fillmode_ = input.readBool();
                                    break;
                                }
                                case 18: {
                                    // The string is read before the presence bit is set, so a
                                    // failed read leaves path unmarked.
                                    String s = input.readString();
                                    bitField0_ |= 0x00000002;
                                    path_ = s;
                                    break;
                                }
                            }
                        } catch (InvalidProtocolBufferException e) {
                            // Parse errors leave as RuntimeException with the partly filled
                            // message attached via setUnfinishedMessage. Plain IOExceptions are
                            // first converted to InvalidProtocolBufferException, so both surface
                            // the same way.
                            throw new RuntimeException(e.setUnfinishedMessage(this));
                        } catch (IOException e) {
                            throw new RuntimeException(new InvalidProtocolBufferException(
                                    e.getMessage()).setUnfinishedMessage(this));
                        }
                    }
                }
                // Once the parse loop ends, control falls through into this case and returns
                // DEFAULT_INSTANCE.
                case GET_DEFAULT_INSTANCE: {
                    return DEFAULT_INSTANCE;
                }
                case GET_PARSER: {
                    // Double-checked locking: PARSER is volatile and is built lazily, once, under
                    // the class lock, from DEFAULT_INSTANCE.
                    if (PARSER == null) {
                        synchronized (MsgSvgConfig.class) {
                            if (PARSER == null) {
                                PARSER
                                        = new GeneratedMessageLite.DefaultInstanceBasedParser(DEFAULT_INSTANCE);
                            }
                        }
                    }
                    return PARSER;
                }
            }
            throw new UnsupportedOperationException();
        }

        private static final MsgSvgConfig DEFAULT_INSTANCE;
        static {
            DEFAULT_INSTANCE = new MsgSvgConfig();
            // Freezes the shared default instance so it cannot be modified through any reference.
            DEFAULT_INSTANCE.makeImmutable();
        }

        public static MsgSvgConfig getDefaultInstance() {
            return DEFAULT_INSTANCE;
        }

        private static volatile Parser<MsgSvgConfig> PARSER;

        /**
         * Resolves through the GET_PARSER case of dynamicMethod, so the parser is created on the
         * first call.
         */
        public static Parser<MsgSvgConfig> parser() {
            return DEFAULT_INSTANCE.getParserForType();
        }
    }

}
