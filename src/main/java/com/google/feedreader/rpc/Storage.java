/*
 * Defines immutable protocol-buffer lite messages and their builders: a subscription marker with a
 * required stream id and optional title, a list of labels, and a tree of subscription bundles
 * grouped by locale along with service definitions. Callers set fields on a mutable Builder, then
 * build() or buildPartial() copies values and presence bits into a new message. The static
 * parseFrom methods instead feed bytes through Builder.mergeFrom and then buildParsed. Nested
 * lists and messages are encoded as protobuf groups, and each nested parse loop ends when the
 * library meets the matching end-group tag. Presence of each singular field is tracked in an int
 * bitmask, required fields are enforced by isInitialized only when building or parsing, and string
 * fields hold either a String or a ByteString, converting lazily in whichever direction is asked
 * for.
 */
package com.google.feedreader.rpc;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectStreamException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer holder for the message types and their read-only interfaces; the private constructor means
 * it is never instantiated, so only its nested types and the static method are used.
 */
public final class Storage {
  private Storage() {}
  /**
   * The body is empty, so the registry passed in is left exactly as it was; the parse overloads
   * that take a registry still accept one.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }
  /**
   * Immutable message with a required stream_id (field 1) and an optional title (field 2); both
   * constructors are private, so instances come from the Builder, the parse methods or the static
   * default instance.
   */
  public static final class SubscriptionMarker extends
      GeneratedMessageLite implements SubscriptionMarkerOrBuilder {
    private static final long serialVersionUID = 0L;
    /**
     * Used by Builder.buildPartial, which assigns every field and the presence mask directly right
     * after this call.
     */
    private SubscriptionMarker(Builder builder) {
      super(builder);
    }
    /**
     * Leaves the string fields null; the static initializer is the one caller and calls initFields
     * at once, so the default instance is seen with empty strings rather than nulls.
     */
    private SubscriptionMarker(boolean noInit) {}
    
    /**
     * Shared empty message with every presence bit clear; mergeFrom compares against it by
     * identity to skip empty sources, and the builder's clear methods read their empty values from
     * it.
     */
    private static final SubscriptionMarker defaultInstance;
    public static SubscriptionMarker getDefaultInstance() {
      return defaultInstance;
    }
    
    public SubscriptionMarker getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    /**
     * Presence bits: 1 means stream_id was set and 2 means title was set; writeTo and
     * getSerializedSize emit a field only when its bit is on.
     */
    private int bitField0_;
    public static final int STREAM_ID_FIELD_NUMBER = 1;
    /**
     * Holds either a String or a ByteString of UTF-8 bytes, which is why it is typed Object; the
     * two getters below swap the stored form and cache whichever they last produced.
     */
    private Object streamId_;
    public boolean hasStreamId() { return (bitField0_ & 1) == 1; }
    /**
     * Bytes read off the wire are decoded on first call, and the String is cached only if the
     * bytes are valid UTF-8; invalid input keeps the original ByteString, so re-serializing writes
     * the same bytes but each call decodes again.
     */
    public String getStreamId() {
      Object ref = streamId_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          streamId_ = s;
        }
        return s;
      }
    }
    /**
     * Encodes a stored String once and keeps the ByteString in its place, so getSerializedSize
     * followed by writeTo encodes only once; a later getStreamId decodes back and caches the
     * String again.
     */
    private ByteString getStreamIdBytes() {
      Object ref = streamId_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        streamId_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    public static final int TITLE_FIELD_NUMBER = 2;
    private Object title_;
    public boolean hasTitle() { return (bitField0_ & 2) == 2; }
    /**
     * Same String/ByteString caching as getStreamId; with the title bit clear the result is the
     * empty string set by initFields or copied from the builder, not null.
     */
    public String getTitle() {
      Object ref = title_;
      if (ref instanceof String) {
        return (String) ref;
      } else {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        if (Internal.isValidUtf8(bs)) {
          title_ = s;
        }
        return s;
      }
    }
    private ByteString getTitleBytes() {
      Object ref = title_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8((String) ref);
        title_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    
    /**
     * Called for the default instance; built messages take their values from the builder, whose
     * own string fields start as empty strings.
     */
    private void initFields() {
      streamId_ = "";
      title_ = "";
    }
    /**
     * Tri-state cache: -1 means not yet computed, 0 means a required field is missing, 1 means
     * complete; the presence bits of a built message are not changed by any shown method, so the
     * cached answer stays valid.
     */
    private byte memoizedIsInitialized = -1;
    /**
     * Only stream_id is required: a marker holding a title but no stream_id fails here, which
     * makes build throw and every parse method fail.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      if (!hasStreamId()) {
        memoizedIsInitialized = 0;
        return false;
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Writes present fields in ascending field number, each as length-delimited bytes; calling
     * getSerializedSize first fills the size cache and, through getStreamIdBytes and
     * getTitleBytes, turns String fields into ByteString so the writes below reuse those bytes.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      if (hasStreamId()) {
        output.writeBytes(1, getStreamIdBytes());
      }
      if (hasTitle()) {
        output.writeBytes(2, getTitleBytes());
      }
    }
    
    /**
     * -1 marks the size as not yet computed; any real size is zero or more.
     */
    private int memoizedSerializedSize = -1;
    /**
     * Sums tag, length prefix and payload for each present field. Example: a 5-byte stream id and
     * no title give 1 tag byte + 1 length byte + 5 payload bytes = 7 bytes; a message with no
     * fields set is 0 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      if (hasStreamId()) {
        size += CodedOutputStream
          .computeBytesSize(1, getStreamIdBytes());
      }
      if (hasTitle()) {
        size += CodedOutputStream
          .computeBytesSize(2, getTitleBytes());
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    /**
     * Java serialization is handed to the superclass's replacement object.
     */
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Every parseFrom overload follows one path: a fresh builder merges the input, then
     * buildParsed turns a missing stream_id into InvalidProtocolBufferException instead of the
     * unchecked exception build would throw.
     */
    public static SubscriptionMarker parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SubscriptionMarker parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SubscriptionMarker parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SubscriptionMarker parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SubscriptionMarker parseFrom(InputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SubscriptionMarker parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Reads a varint length prefix and then that many bytes; returns null rather than throwing
     * when the builder reports that no message was available, so a caller reading a series of
     * markers can treat null as the end.
     */
    public static SubscriptionMarker parseDelimitedFrom(
        InputStream input)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SubscriptionMarker parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SubscriptionMarker parseFrom(
        CodedInputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SubscriptionMarker parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    /**
     * A new builder starts with every presence bit clear; newBuilder(prototype) and toBuilder copy
     * only the fields that are set in the prototype.
     */
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SubscriptionMarker prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Mutable counterpart of the marker; its presence mask uses the same bit layout as the
     * message, which buildPartial copies bit by bit.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<SubscriptionMarker, Builder>
        implements SubscriptionMarkerOrBuilder {
      private int bitField0_;
      private Object streamId_ = "";
      private Object title_ = "";
      
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private void maybeForceBuilderInitialization() {
      }
      
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Each field is reset together with its bit, so hasX and the stored value do not disagree
       * after clearing.
       */
      public Builder clear() {
        super.clear();
        streamId_ = "";
        bitField0_ &= ~1;
        title_ = "";
        bitField0_ &= ~2;
        return this;
      }
      
      /**
       * Snapshots the current state as a message and merges it into a fresh builder; fields whose
       * bits are clear hold empty values here anyway, so nothing set is lost.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public SubscriptionMarker getDefaultInstanceForType() {
        return SubscriptionMarker.getDefaultInstance();
      }
      
      /**
       * Throws the library's unchecked uninitialized-message exception when stream_id is unset;
       * buildPartial returns the message regardless.
       */
      public SubscriptionMarker build() {
        SubscriptionMarker result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      /**
       * Private to the parse path: the same missing-field failure is converted to the checked
       * InvalidProtocolBufferException that parseFrom callers handle.
       */
      private SubscriptionMarker buildParsed()
          throws InvalidProtocolBufferException {
        SubscriptionMarker result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Copies each value unconditionally but its bit only when set, so an unset field carries
       * whatever the builder holds, which the clear methods reset to empty; the new message then
       * reports hasX false.
       */
      public SubscriptionMarker buildPartial() {
        SubscriptionMarker result = new SubscriptionMarker(this);
        int from_bitField0_ = bitField0_;
        int to_bitField0_ = 0;
        if ((from_bitField0_ & 1) == 1) {
          to_bitField0_ |= 1;
        }
        result.streamId_ = streamId_;
        if ((from_bitField0_ & 2) == 2) {
          to_bitField0_ |= 2;
        }
        result.title_ = title_;
        result.bitField0_ = to_bitField0_;
        return result;
      }
      
      /**
       * Overwrites each field set in other and keeps the rest; getStreamId and getTitle on other
       * decode any raw bytes, so this builder receives Strings.
       */
      public Builder mergeFrom(SubscriptionMarker other) {
        if (other == SubscriptionMarker.getDefaultInstance()) return this;
        if (other.hasStreamId()) {
          setStreamId(other.getStreamId());
        }
        if (other.hasTitle()) {
          setTitle(other.getTitle());
        }
        return this;
      }
      
      /**
       * Checks the builder's own bit so it can be asked before building; unlike the message it
       * does not cache, since builder state keeps changing.
       */
      public final boolean isInitialized() {
        return hasStreamId();
      }
      
      /**
       * Reads tags until tag 0, meaning end of input. A tag is the field number shifted left three
       * bits OR the wire type: 10 = 1<<3|2 is stream_id as bytes and 18 = 2<<3|2 is title. A
       * repeated field overwrites the earlier value, so the last occurrence wins.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              // Unknown fields are skipped and not kept; parseUnknownField reports false on an
              // end-group tag, which ends the loop when this message is read inside a group.
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              bitField0_ |= 1;
              // Stores raw bytes without a UTF-8 check; decoding and validation happen lazily in
              // the getters.
              streamId_ = input.readBytes();
              break;
            }
            case 18: {
              bitField0_ |= 2;
              title_ = input.readBytes();
              break;
            }
          }
        }
      }
      
      // required string stream_id = 1;
      public boolean hasStreamId() {
        return (bitField0_ & 1) == 1;
      }
      /**
       * Unlike the message getter, this caches the decoded String even when the bytes are not
       * valid UTF-8, so a later build serializes the re-encoded String rather than the original
       * bytes.
       */
      public String getStreamId() {
        Object ref = streamId_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          streamId_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      /**
       * Rejects null at once because a null value would fail the instanceof dispatch in the
       * getters and size computation, casting to ByteString and then throwing on toStringUtf8.
       */
      public Builder setStreamId(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 1;
        streamId_ = value;
        return this;
      }
      /**
       * Clears the bit and restores the empty string read from the default instance.
       */
      public Builder clearStreamId() {
        bitField0_ &= ~1;
        streamId_ = getDefaultInstance().getStreamId();
        return this;
      }
      
      /**
       * Package-private raw setter that stores bytes as given, without the null check of the
       * String setter.
       */
      void setStreamId(ByteString value) {
        bitField0_ |= 1;
        streamId_ = value;
      }
      
      // optional string title = 2;
      public boolean hasTitle() {
        return (bitField0_ & 2) == 2;
      }
      public String getTitle() {
        Object ref = title_;
        if (!(ref instanceof String)) {
          String s = ((ByteString) ref).toStringUtf8();
          title_ = s;
          return s;
        } else {
          return (String) ref;
        }
      }
      public Builder setTitle(String value) {
        if (value == null) {
          throw new NullPointerException();
        }
        bitField0_ |= 2;
        title_ = value;
        return this;
      }
      public Builder clearTitle() {
        bitField0_ &= ~2;
        title_ = getDefaultInstance().getTitle();
        return this;
      }
      
      void setTitle(ByteString value) {
        bitField0_ |= 2;
        title_ = value;
      }
    }
    
    static {
      // Runs on first use of SubscriptionMarker; defaultInstance is final, so it is assigned
      // exactly once here, after the no-init constructor and before initFields fills the empty
      // strings.
      defaultInstance = new SubscriptionMarker(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view implemented by both the message and its builder, so code can accept either.
   */
  public interface SubscriptionMarkerOrBuilder extends MessageLiteOrBuilder {
    String getStreamId();

    String getTitle();

    boolean hasStreamId();

    boolean hasTitle();
  }
  
  /**
   * Message holding a repeated group of Label entries under field 1; a LabelData is complete when
   * every Label carries its stream_id, and an empty list is complete.
   */
  public static final class LabelData extends
      GeneratedMessageLite implements LabelDataOrBuilder {
    private static final long serialVersionUID = 0L;
    private LabelData(Builder builder) {
      super(builder);
    }
    private LabelData(boolean noInit) {}
    
    private static final LabelData defaultInstance;
    public static LabelData getDefaultInstance() {
      return defaultInstance;
    }
    
    public LabelData getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public interface LabelOrBuilder extends MessageLiteOrBuilder {
      boolean getDisabled();

      String getOldStreamId();

      String getStreamId();

      String getTitle();

      boolean hasDisabled();

      boolean hasOldStreamId();

      boolean hasStreamId();

      boolean hasTitle();
    }
    
    /**
     * Nested message with a required stream_id and optional old stream id, disabled flag and
     * title; presence bits follow declaration order (stream_id 1, oldStreamId 2, disabled 4, title
     * 8), which differs from the wire field numbers 5, 2, 3 and 4.
     */
    public static final class Label extends
        GeneratedMessageLite implements LabelOrBuilder {
      private static final long serialVersionUID = 0L;
      private Label(Builder builder) {
        super(builder);
      }
      private Label(boolean noInit) {}
      
      private static final Label defaultInstance;
      public static Label getDefaultInstance() {
        return defaultInstance;
      }
      
      public Label getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      private int bitField0_;
      public static final int STREAM_ID_FIELD_NUMBER = 5;
      private Object streamId_;
      public boolean hasStreamId() { return (bitField0_ & 1) == 1; }
      public String getStreamId() {
        Object ref = streamId_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (Internal.isValidUtf8(bs)) {
            streamId_ = s;
          }
          return s;
        }
      }
      private ByteString getStreamIdBytes() {
        Object ref = streamId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          streamId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public static final int OLD_STREAM_ID_FIELD_NUMBER = 2;
      private Object oldStreamId_;
      public boolean hasOldStreamId() { return (bitField0_ & 2) == 2; }
      /**
       * Same caching rule as the other string getters: valid UTF-8 is cached as a String, invalid
       * bytes stay as ByteString and are decoded again on each call.
       */
      public String getOldStreamId() {
        Object ref = oldStreamId_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (Internal.isValidUtf8(bs)) {
            oldStreamId_ = s;
          }
          return s;
        }
      }
      private ByteString getOldStreamIdBytes() {
        Object ref = oldStreamId_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          oldStreamId_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public static final int DISABLED_FIELD_NUMBER = 3;
      /**
       * getDisabled returns false both when disabled was never set and when it was set to false;
       * hasDisabled tells the two apart.
       */
      private boolean disabled_;
      public boolean hasDisabled() { return (bitField0_ & 4) == 4; }
      public boolean getDisabled() { return disabled_; }
      
      public static final int TITLE_FIELD_NUMBER = 4;
      private Object title_;
      public boolean hasTitle() { return (bitField0_ & 8) == 8; }
      public String getTitle() {
        Object ref = title_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (Internal.isValidUtf8(bs)) {
            title_ = s;
          }
          return s;
        }
      }
      private ByteString getTitleBytes() {
        Object ref = title_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          title_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      private void initFields() {
        streamId_ = "";
        oldStreamId_ = "";
        disabled_ = false;
        title_ = "";
      }
      private byte memoizedIsInitialized = -1;
      /**
       * Only stream_id is required: a Label holding just a title fails, and since LabelData checks
       * each element, one such Label makes the whole list fail to build or parse.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasStreamId()) {
          memoizedIsInitialized = 0;
          return false;
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      /**
       * Emits fields by field number rather than presence-bit order, so stream_id (field 5, bit 1)
       * goes last; the bool is written as a one-byte varint.
       */
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        getSerializedSize();
        if (hasOldStreamId()) {
          output.writeBytes(2, getOldStreamIdBytes());
        }
        if (hasDisabled()) {
          output.writeBool(3, getDisabled());
        }
        if (hasTitle()) {
          output.writeBytes(4, getTitleBytes());
        }
        if (hasStreamId()) {
          output.writeBytes(5, getStreamIdBytes());
        }
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Example: a 3-byte old stream id, disabled set and a 4-byte stream_id give (1+1+3) + (1+1)
       * + (1+1+4) = 13 bytes.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (hasOldStreamId()) {
          size += CodedOutputStream
            .computeBytesSize(2, getOldStreamIdBytes());
        }
        if (hasDisabled()) {
          size += CodedOutputStream
            .computeBoolSize(3, getDisabled());
        }
        if (hasTitle()) {
          size += CodedOutputStream
            .computeBytesSize(4, getTitleBytes());
        }
        if (hasStreamId()) {
          size += CodedOutputStream
            .computeBytesSize(5, getStreamIdBytes());
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      protected Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * Parsing fails with InvalidProtocolBufferException when the input has no field-5 stream_id,
       * even if the other fields are present.
       */
      public static Label parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static Label parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static Label parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static Label parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static Label parseFrom(InputStream input)
          throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static Label parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      public static Label parseDelimitedFrom(
          InputStream input)
          throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static Label parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static Label parseFrom(
          CodedInputStream input)
          throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static Label parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(Label prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      /**
       * Builder for Label; its presence mask has the same layout as the message's, with disabled_
       * declared first among the fields but still tracked by bit 4.
       */
      public static final class Builder extends
          GeneratedMessageLite.Builder<Label, Builder>
          implements LabelOrBuilder {
        private int bitField0_;
        private boolean disabled_;
        private Object streamId_ = "";
        private Object oldStreamId_ = "";
        private Object title_ = "";
        
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        private void maybeForceBuilderInitialization() {
        }
        
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * Resets all four fields and bits 1, 2, 4 and 8, leaving the mask at zero.
         */
        public Builder clear() {
          super.clear();
          streamId_ = "";
          bitField0_ &= ~1;
          oldStreamId_ = "";
          bitField0_ &= ~2;
          disabled_ = false;
          bitField0_ &= ~4;
          title_ = "";
          bitField0_ &= ~8;
          return this;
        }
        
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public Label getDefaultInstanceForType() {
          return Label.getDefaultInstance();
        }
        
        /**
         * Throws the unchecked uninitialized-message exception when stream_id is unset;
         * LabelData.Builder.addLabel(Label.Builder) and setLabel(int, Label.Builder) go through
         * this and so throw for such a Label.
         */
        public Label build() {
          Label result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        private Label buildParsed()
            throws InvalidProtocolBufferException {
          Label result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }
        
        /**
         * Bits pass straight through because message and builder share a layout: builder bits 1,
         * 2, 4 and 8 map to the same message bits. Example: builder mask 1|4 = 5 gives a message
         * with stream_id and disabled present.
         */
        public Label buildPartial() {
          Label result = new Label(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if ((from_bitField0_ & 1) == 1) {
            to_bitField0_ |= 1;
          }
          result.streamId_ = streamId_;
          if ((from_bitField0_ & 2) == 2) {
            to_bitField0_ |= 2;
          }
          result.oldStreamId_ = oldStreamId_;
          if ((from_bitField0_ & 4) == 4) {
            to_bitField0_ |= 4;
          }
          result.disabled_ = disabled_;
          if ((from_bitField0_ & 8) == 8) {
            to_bitField0_ |= 8;
          }
          result.title_ = title_;
          result.bitField0_ = to_bitField0_;
          return result;
        }
        
        /**
         * Copies each field set in other, including disabled when other set it to false, so
         * merging can turn this builder's true flag to false.
         */
        public Builder mergeFrom(Label other) {
          if (other == Label.getDefaultInstance()) return this;
          if (other.hasStreamId()) {
            setStreamId(other.getStreamId());
          }
          if (other.hasOldStreamId()) {
            setOldStreamId(other.getOldStreamId());
          }
          if (other.hasDisabled()) {
            setDisabled(other.getDisabled());
          }
          if (other.hasTitle()) {
            setTitle(other.getTitle());
          }
          return this;
        }
        
        public final boolean isInitialized() {
          return hasStreamId();
        }
        
        /**
         * Tags: 18 = 2<<3|2 old stream id, 24 = 3<<3|0 disabled as a varint, 34 = 4<<3|2 title, 42
         * = 5<<3|2 stream_id. Case order in the switch is irrelevant; fields are accepted in any
         * order.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          while (true) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                return this;
              default: {
                // When a Label is read as a group inside LabelData, the end-group tag for field 1
                // reaches this branch, parseUnknownField reports false, and control returns to
                // readGroup.
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  return this;
                }
                break;
              }
              case 18: {
                bitField0_ |= 2;
                oldStreamId_ = input.readBytes();
                break;
              }
              case 24: {
                bitField0_ |= 4;
                disabled_ = input.readBool();
                break;
              }
              case 34: {
                bitField0_ |= 8;
                title_ = input.readBytes();
                break;
              }
              case 42: {
                bitField0_ |= 1;
                streamId_ = input.readBytes();
                break;
              }
            }
          }
        }
        
        // required string stream_id = 5;
        public boolean hasStreamId() {
          return (bitField0_ & 1) == 1;
        }
        /**
         * Caches the decoded String whether or not the bytes were valid UTF-8, unlike the message
         * getter.
         */
        public String getStreamId() {
          Object ref = streamId_;
          if (!(ref instanceof String)) {
            String s = ((ByteString) ref).toStringUtf8();
            streamId_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public Builder setStreamId(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 1;
          streamId_ = value;
          return this;
        }
        public Builder clearStreamId() {
          bitField0_ &= ~1;
          streamId_ = getDefaultInstance().getStreamId();
          return this;
        }
        
        void setStreamId(ByteString value) {
          bitField0_ |= 1;
          streamId_ = value;
        }
        
        // optional string oldStreamId = 2;
        public boolean hasOldStreamId() {
          return (bitField0_ & 2) == 2;
        }
        public String getOldStreamId() {
          Object ref = oldStreamId_;
          if (!(ref instanceof String)) {
            String s = ((ByteString) ref).toStringUtf8();
            oldStreamId_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public Builder setOldStreamId(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 2;
          oldStreamId_ = value;
          return this;
        }
        public Builder clearOldStreamId() {
          bitField0_ &= ~2;
          oldStreamId_ = getDefaultInstance().getOldStreamId();
          return this;
        }
        
        void setOldStreamId(ByteString value) {
          bitField0_ |= 2;
          oldStreamId_ = value;
        }
        
        // optional bool disabled = 3;
        public boolean hasDisabled() {
          return (bitField0_ & 4) == 4;
        }
        public boolean getDisabled() {
          return disabled_;
        }
        /**
         * Sets bit 4 even for false, so an explicit false is written to the wire as field 3 while
         * an unset flag is not.
         */
        public Builder setDisabled(boolean value) {
          bitField0_ |= 4;
          disabled_ = value;
          return this;
        }
        public Builder clearDisabled() {
          bitField0_ &= ~4;
          disabled_ = false;
          return this;
        }
        
        // optional string title = 4;
        public boolean hasTitle() {
          return (bitField0_ & 8) == 8;
        }
        public String getTitle() {
          Object ref = title_;
          if (!(ref instanceof String)) {
            String s = ((ByteString) ref).toStringUtf8();
            title_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public Builder setTitle(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 8;
          title_ = value;
          return this;
        }
        public Builder clearTitle() {
          bitField0_ &= ~8;
          title_ = getDefaultInstance().getTitle();
          return this;
        }
        
        void setTitle(ByteString value) {
          bitField0_ |= 8;
          title_ = value;
        }
      }
      
      static {
        // Assigned once on first use of Label, after the no-init constructor, with empty strings
        // and disabled false.
        defaultInstance = new Label(true);
        defaultInstance.initFields();
      }
    }
    
    public static final int LABEL_FIELD_NUMBER = 1;
    /**
     * Holds either the shared empty list or an unmodifiable list handed over by the builder, so
     * callers of getLabelList cannot change a built message.
     */
    private List<Label> label_;
    public List<Label> getLabelList() {
      return label_;
    }
    public List<? extends LabelOrBuilder> getLabelOrBuilderList() {
      return label_;
    }
    public int getLabelCount() { return label_.size(); }
    /**
     * An index outside 0 to getLabelCount()-1 throws IndexOutOfBoundsException from the backing
     * list.
     */
    public Label getLabel(int index) {
      return label_.get(index);
    }
    public LabelOrBuilder getLabelOrBuilder(int index) {
      return label_.get(index);
    }
    
    private void initFields() {
      label_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Walks every Label; the first one lacking stream_id caches 0 and stops, while an empty list
     * caches 1.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      for (Label element : getLabelList()) {
        if (!element.isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Each Label is written as a group: start tag 11 = 1<<3|3, the Label's own fields, then end
     * tag 12 = 1<<3|4, with no length prefix.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      for (Label element : getLabelList()) {
        output.writeGroup(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * computeGroupSize counts both group tags plus the element's size. Example: a Label whose only
     * field is a 4-byte stream_id is 6 bytes, so its group costs 1 + 6 + 1 = 8 bytes.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      for (Label element : getLabelList()) {
        size += CodedOutputStream
          .computeGroupSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Each Label is built partially while it is read, so a Label missing stream_id surfaces only
     * when buildParsed checks the whole LabelData and throws InvalidProtocolBufferException.
     */
    public static LabelData parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static LabelData parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static LabelData parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static LabelData parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static LabelData parseFrom(InputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LabelData parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null instead of throwing when the builder reports that no delimited message was
     * available in the stream.
     */
    public static LabelData parseDelimitedFrom(
        InputStream input)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static LabelData parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static LabelData parseFrom(
        CodedInputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static LabelData parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(LabelData prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Bit 1 of bitField0_ does not mark presence here; it records that label_ is a private
     * ArrayList this builder may change in place. With the bit clear, label_ may be shared with a
     * built message or be the immutable empty list, and is copied before any change.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<LabelData, Builder>
        implements LabelDataOrBuilder {
      private int bitField0_;
      private List<Label> label_ = Collections.emptyList();
      
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private void maybeForceBuilderInitialization() {
      }
      
      private static Builder create() {
        return new Builder();
      }
      
      /**
       * Drops to the immutable empty list and clears the ownership bit, so the next add allocates
       * a new ArrayList instead of touching a list a built message may share.
       */
      public Builder clear() {
        super.clear();
        label_ = Collections.emptyList();
        bitField0_ &= ~1;
        return this;
      }
      
      /**
       * The snapshot freezes this builder's list and clears its bit, and the clone adopts that
       * list through mergeFrom; both builders then copy before their next change, so neither sees
       * the other's edits.
       */
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public LabelData getDefaultInstanceForType() {
        return LabelData.getDefaultInstance();
      }
      
      /**
       * Throws the unchecked uninitialized-message exception when any Label lacks stream_id.
       */
      public LabelData build() {
        LabelData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      private LabelData buildParsed()
          throws InvalidProtocolBufferException {
        LabelData result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Freezes the list by wrapping it unmodifiable and clearing bit 1, so message and builder
       * share it without a copy and the next builder change copies first. Example: add two labels,
       * build, add a third: the built message still has two.
       */
      public LabelData buildPartial() {
        LabelData result = new LabelData(this);
        if ((bitField0_ & 1) == 1) {
          label_ = Collections.unmodifiableList(label_);
          bitField0_ &= ~1;
        }
        result.label_ = label_;
        return result;
      }
      
      /**
       * When this builder's list is empty it adopts other's list outright and clears bit 1,
       * avoiding a copy; otherwise it copies on demand and appends, so merging [a] into [b] yields
       * [b, a].
       */
      public Builder mergeFrom(LabelData other) {
        if (other == LabelData.getDefaultInstance()) return this;
        if (!other.label_.isEmpty()) {
          if (label_.isEmpty()) {
            label_ = other.label_;
            bitField0_ &= ~1;
          } else {
            ensureLabelIsMutable();
            label_.addAll(other.label_);
          }
        }
        return this;
      }
      
      /**
       * Checks each accumulated Label; Labels added through addLabel(Label) or during parsing may
       * be partial, so this can be false after every add succeeded.
       */
      public final boolean isInitialized() {
        for (int i = 0; i < getLabelCount(); i++) {
          if (!getLabel(i).isInitialized()) {
            return false;
          }
        }
        return true;
      }
      
      /**
       * Tag 11 = 1<<3|3 opens a Label group; the sub-builder reads until the matching end-group
       * tag and its partial result is appended, leaving required-field checks to buildParsed on
       * the outer message.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 11: {
              Label.Builder subBuilder = Label.newBuilder();
              input.readGroup(1, subBuilder, extensionRegistry);
              addLabel(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      // repeated group label = 1 { ... };
      private void ensureLabelIsMutable() {
        // Copy-on-write step: the first change after construction, clear, clearLabel, adopting
        // another list in mergeFrom or buildPartial copies into a new ArrayList and sets bit 1, so
        // later changes reuse it.
        if ((bitField0_ & 1) != 1) {
          label_ = new ArrayList<Label>(label_);
          bitField0_ |= 1;
        }
      }
      
      public List<Label> getLabelList() {
        // Returns a read-only view over the live list, so it reflects later adds until the next
        // copy-on-write, after which it keeps showing the old list.
        return Collections.unmodifiableList(label_);
      }
      public int getLabelCount() {
        return label_.size();
      }
      public Label getLabel(int index) {
        return label_.get(index);
      }
      /**
       * Replaces the element at index, which must already exist; the list is copied first if
       * shared.
       */
      public Builder setLabel(int index, Label value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLabelIsMutable();
        label_.set(index, value);
        return this;
      }
      /**
       * Calls build on the given builder, so an incomplete Label throws here, unlike setLabel(int,
       * Label), which accepts a partial Label.
       */
      public Builder setLabel(int index, Label.Builder builderForValue) {
        ensureLabelIsMutable();
        label_.set(index, builderForValue.build());
        return this;
      }
      public Builder addLabel(Label value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLabelIsMutable();
        label_.add(value);
        return this;
      }
      /**
       * Inserts at index and shifts later elements up; index may equal getLabelCount() to append.
       */
      public Builder addLabel(int index, Label value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLabelIsMutable();
        label_.add(index, value);
        return this;
      }
      public Builder addLabel(Label.Builder builderForValue) {
        ensureLabelIsMutable();
        label_.add(builderForValue.build());
        return this;
      }
      public Builder addLabel(int index, Label.Builder builderForValue) {
        ensureLabelIsMutable();
        label_.add(index, builderForValue.build());
        return this;
      }
      /**
       * Copies the list first if it is shared, then appends the values in iteration order through
       * the library helper.
       */
      public Builder addAllLabel(
          Iterable<? extends Label> values) {
        ensureLabelIsMutable();
        GeneratedMessageLite.Builder.addAll(values, label_);
        return this;
      }
      /**
       * Swaps in the immutable empty list instead of clearing in place, because the current list
       * may be the one a built message holds.
       */
      public Builder clearLabel() {
        label_ = Collections.emptyList();
        bitField0_ &= ~1;
        return this;
      }
      /**
       * Later elements shift down by one; an out-of-range index throws IndexOutOfBoundsException
       * after the copy-on-write has already happened.
       */
      public Builder removeLabel(int index) {
        ensureLabelIsMutable();
        label_.remove(index);
        return this;
      }
    }
    
    static {
      defaultInstance = new LabelData(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by LabelData and its builder; the OrBuilder list accessor exists only on
   * the concrete types.
   */
  public interface LabelDataOrBuilder extends MessageLiteOrBuilder {
    LabelData.Label getLabel(int index);

    int getLabelCount();

    List<LabelData.Label> getLabelList();
  }
  
  /**
   * Root of a four-level tree: LocaleGroup entries (field 1), each holding a required locale,
   * Bundle entries and ServiceDefinition entries; each Bundle wraps a required Data group of
   * Subscription entries, and every level is encoded as a protobuf group.
   */
  public static final class SubscriptionBundles extends
      GeneratedMessageLite implements SubscriptionBundlesOrBuilder {
    private static final long serialVersionUID = 0L;
    private SubscriptionBundles(Builder builder) {
      super(builder);
    }
    private SubscriptionBundles(boolean noInit) {}
    
    private static final SubscriptionBundles defaultInstance;
    public static SubscriptionBundles getDefaultInstance() {
      return defaultInstance;
    }
    
    public SubscriptionBundles getDefaultInstanceForType() {
      return defaultInstance;
    }
    
    public interface LocaleGroupOrBuilder extends MessageLiteOrBuilder {
      LocaleGroup.Bundle getBundle(int index);

      int getBundleCount();

      List<LocaleGroup.Bundle> getBundleList();

      boolean getHideDirectoryCategories();

      String getLocale();

      LocaleGroup.ServiceDefinition getServiceDefinition(int index);

      int getServiceDefinitionCount();

      List<LocaleGroup.ServiceDefinition> getServiceDefinitionList();

      boolean hasHideDirectoryCategories();

      boolean hasLocale();
    }
    
    /**
     * Per-locale entry: required locale (field 2), repeated Bundle (3), repeated ServiceDefinition
     * (10) and an optional hideDirectoryCategories flag (13).
     */
    public static final class LocaleGroup extends
        GeneratedMessageLite implements LocaleGroupOrBuilder {
      private static final long serialVersionUID = 0L;
      private LocaleGroup(Builder builder) {
        super(builder);
      }
      private LocaleGroup(boolean noInit) {}
      
      private static final LocaleGroup defaultInstance;
      public static LocaleGroup getDefaultInstance() {
        return defaultInstance;
      }
      
      public LocaleGroup getDefaultInstanceForType() {
        return defaultInstance;
      }
      
      public interface BundleOrBuilder extends MessageLiteOrBuilder {
        Bundle.Data getData();

        String getId();

        String getTitle();

        boolean hasData();

        boolean hasId();

        boolean hasTitle();
      }
      
      /**
       * Bundle with a required id (4), title (5) and data group (6); it is complete only when data
       * is present and every Subscription inside it is complete.
       */
      public static final class Bundle extends
          GeneratedMessageLite implements BundleOrBuilder {
        private static final long serialVersionUID = 0L;
        private Bundle(Builder builder) {
          super(builder);
        }
        private Bundle(boolean noInit) {}
        
        private static final Bundle defaultInstance;
        public static Bundle getDefaultInstance() {
          return defaultInstance;
        }
        
        public Bundle getDefaultInstanceForType() {
          return defaultInstance;
        }
        
        public interface DataOrBuilder extends MessageLiteOrBuilder {
          Data.Subscription getSubscription(int index);

          int getSubscriptionCount();

          List<Data.Subscription> getSubscriptionList();
        }
        
        /**
         * Holds a repeated Subscription group under field 7; it has no required fields of its own
         * but is incomplete if any Subscription is.
         */
        public static final class Data extends
            GeneratedMessageLite implements DataOrBuilder {
          private static final long serialVersionUID = 0L;
          private Data(Builder builder) {
            super(builder);
          }
          private Data(boolean noInit) {}
          
          private static final Data defaultInstance;
          public static Data getDefaultInstance() {
            return defaultInstance;
          }
          
          public Data getDefaultInstanceForType() {
            return defaultInstance;
          }
          
          public interface SubscriptionOrBuilder extends MessageLiteOrBuilder {
            boolean getFixed();

            String getStreamId();

            String getTitle();

            boolean hasFixed();

            boolean hasStreamId();

            boolean hasTitle();
          }
          
          /**
           * Leaf message with a required stream_id (8) and title (9) and an optional fixed flag
           * (14).
           */
          public static final class Subscription extends
              GeneratedMessageLite implements SubscriptionOrBuilder {
            private static final long serialVersionUID = 0L;
            private Subscription(Builder builder) {
              super(builder);
            }
            private Subscription(boolean noInit) {}
            
            private static final Subscription defaultInstance;
            public static Subscription getDefaultInstance() {
              return defaultInstance;
            }
            
            public Subscription getDefaultInstanceForType() {
              return defaultInstance;
            }
            
            /**
             * Presence bits: 1 stream_id, 2 title, 4 fixed.
             */
            private int bitField0_;
            public static final int STREAM_ID_FIELD_NUMBER = 8;
            private Object streamId_;
            public boolean hasStreamId() { return (bitField0_ & 1) == 1; }
            public String getStreamId() {
              Object ref = streamId_;
              if (ref instanceof String) {
                return (String) ref;
              } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                  streamId_ = s;
                }
                return s;
              }
            }
            private ByteString getStreamIdBytes() {
              Object ref = streamId_;
              if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                streamId_ = b;
                return b;
              } else {
                return (ByteString) ref;
              }
            }
            
            public static final int TITLE_FIELD_NUMBER = 9;
            private Object title_;
            public boolean hasTitle() { return (bitField0_ & 2) == 2; }
            public String getTitle() {
              Object ref = title_;
              if (ref instanceof String) {
                return (String) ref;
              } else {
                ByteString bs = (ByteString) ref;
                String s = bs.toStringUtf8();
                if (Internal.isValidUtf8(bs)) {
                  title_ = s;
                }
                return s;
              }
            }
            private ByteString getTitleBytes() {
              Object ref = title_;
              if (ref instanceof String) {
                ByteString b = ByteString.copyFromUtf8((String) ref);
                title_ = b;
                return b;
              } else {
                return (ByteString) ref;
              }
            }
            
            public static final int FIXED_FIELD_NUMBER = 14;
            private boolean fixed_;
            public boolean hasFixed() { return (bitField0_ & 4) == 4; }
            /**
             * Returns false both for an unset flag and for one set to false; hasFixed
             * distinguishes them.
             */
            public boolean getFixed() { return fixed_; }
            
            private void initFields() {
              streamId_ = "";
              title_ = "";
              fixed_ = false;
            }
            private byte memoizedIsInitialized = -1;
            /**
             * Both strings are required and checked in order; the first one missing caches 0, so a
             * Subscription with a title but no stream_id fails on the first test.
             */
            public final boolean isInitialized() {
              byte isInitialized = memoizedIsInitialized;
              if (isInitialized != -1) return isInitialized == 1;
              
              if (!hasStreamId()) {
                memoizedIsInitialized = 0;
                return false;
              }
              if (!hasTitle()) {
                memoizedIsInitialized = 0;
                return false;
              }
              memoizedIsInitialized = 1;
              return true;
            }
            
            /**
             * Field 14's bool still takes a single tag byte, since 14<<3 = 112 is below 128.
             */
            public void writeTo(CodedOutputStream output)
                                throws IOException {
              getSerializedSize();
              if (hasStreamId()) {
                output.writeBytes(8, getStreamIdBytes());
              }
              if (hasTitle()) {
                output.writeBytes(9, getTitleBytes());
              }
              if (hasFixed()) {
                output.writeBool(14, getFixed());
              }
            }
            
            private int memoizedSerializedSize = -1;
            /**
             * Example: a 10-byte stream_id, a 6-byte title and fixed set give (1+1+10) + (1+1+6) +
             * (1+1) = 22 bytes.
             */
            public int getSerializedSize() {
              int size = memoizedSerializedSize;
              if (size != -1) return size;
            
              size = 0;
              if (hasStreamId()) {
                size += CodedOutputStream
                  .computeBytesSize(8, getStreamIdBytes());
              }
              if (hasTitle()) {
                size += CodedOutputStream
                  .computeBytesSize(9, getTitleBytes());
              }
              if (hasFixed()) {
                size += CodedOutputStream
                  .computeBoolSize(14, getFixed());
              }
              memoizedSerializedSize = size;
              return size;
            }
            
            protected Object writeReplace()
                throws ObjectStreamException {
              return super.writeReplace();
            }
            
            /**
             * Parsing fails with InvalidProtocolBufferException when either stream_id or title is
             * absent from the input.
             */
            public static Subscription parseFrom(
                ByteString data)
                throws InvalidProtocolBufferException {
              return newBuilder().mergeFrom(data).buildParsed();
            }
            public static Subscription parseFrom(
                ByteString data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
              return newBuilder().mergeFrom(data, extensionRegistry)
                       .buildParsed();
            }
            public static Subscription parseFrom(byte[] data)
                throws InvalidProtocolBufferException {
              return newBuilder().mergeFrom(data).buildParsed();
            }
            public static Subscription parseFrom(
                byte[] data,
                ExtensionRegistryLite extensionRegistry)
                throws InvalidProtocolBufferException {
              return newBuilder().mergeFrom(data, extensionRegistry)
                       .buildParsed();
            }
            public static Subscription parseFrom(InputStream input)
                throws IOException {
              return newBuilder().mergeFrom(input).buildParsed();
            }
            public static Subscription parseFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
              return newBuilder().mergeFrom(input, extensionRegistry)
                       .buildParsed();
            }
            public static Subscription parseDelimitedFrom(
                InputStream input)
                throws IOException {
              Builder builder = newBuilder();
              if (builder.mergeDelimitedFrom(input)) {
                return builder.buildParsed();
              } else {
                return null;
              }
            }
            public static Subscription parseDelimitedFrom(
                InputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
              Builder builder = newBuilder();
              if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
                return builder.buildParsed();
              } else {
                return null;
              }
            }
            public static Subscription parseFrom(
                CodedInputStream input)
                throws IOException {
              return newBuilder().mergeFrom(input).buildParsed();
            }
            public static Subscription parseFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
              return newBuilder().mergeFrom(input, extensionRegistry)
                       .buildParsed();
            }
            
            public static Builder newBuilder() { return Builder.create(); }
            public Builder newBuilderForType() { return newBuilder(); }
            public static Builder newBuilder(Subscription prototype) {
              return newBuilder().mergeFrom(prototype);
            }
            public Builder toBuilder() { return newBuilder(this); }
            
            /**
             * Builder for Subscription with the same bit layout as the message: 1 stream_id, 2
             * title, 4 fixed.
             */
            public static final class Builder extends
                GeneratedMessageLite.Builder<Subscription, Builder>
                implements SubscriptionOrBuilder {
              private int bitField0_;
              private boolean fixed_;
              private Object streamId_ = "";
              private Object title_ = "";
              
              private Builder() {
                maybeForceBuilderInitialization();
              }
              
              private void maybeForceBuilderInitialization() {
              }
              
              private static Builder create() {
                return new Builder();
              }
              
              public Builder clear() {
                super.clear();
                streamId_ = "";
                bitField0_ &= ~1;
                title_ = "";
                bitField0_ &= ~2;
                fixed_ = false;
                bitField0_ &= ~4;
                return this;
              }
              
              public Builder clone() {
                return create().mergeFrom(buildPartial());
              }
              
              public Subscription getDefaultInstanceForType() {
                return Subscription.getDefaultInstance();
              }
              
              public Subscription build() {
                Subscription result = buildPartial();
                if (!result.isInitialized()) {
                  throw newUninitializedMessageException(result);
                }
                return result;
              }
              
              private Subscription buildParsed()
                  throws InvalidProtocolBufferException {
                Subscription result = buildPartial();
                if (!result.isInitialized()) {
                  throw newUninitializedMessageException(
                    result).asInvalidProtocolBufferException();
                }
                return result;
              }
              
              /**
               * Copies every value and maps bits 1, 2 and 4 one to one, so builder mask 3 gives a
               * message with both strings present and fixed absent.
               */
              public Subscription buildPartial() {
                Subscription result = new Subscription(this);
                int from_bitField0_ = bitField0_;
                int to_bitField0_ = 0;
                if ((from_bitField0_ & 1) == 1) {
                  to_bitField0_ |= 1;
                }
                result.streamId_ = streamId_;
                if ((from_bitField0_ & 2) == 2) {
                  to_bitField0_ |= 2;
                }
                result.title_ = title_;
                if ((from_bitField0_ & 4) == 4) {
                  to_bitField0_ |= 4;
                }
                result.fixed_ = fixed_;
                result.bitField0_ = to_bitField0_;
                return result;
              }
              
              /**
               * fixed is copied only when other set it, so merging a Subscription with fixed unset
               * keeps this builder's fixed value and bit.
               */
              public Builder mergeFrom(Subscription other) {
                if (other == Subscription.getDefaultInstance()) return this;
                if (other.hasStreamId()) {
                  setStreamId(other.getStreamId());
                }
                if (other.hasTitle()) {
                  setTitle(other.getTitle());
                }
                if (other.hasFixed()) {
                  setFixed(other.getFixed());
                }
                return this;
              }
              
              public final boolean isInitialized() {
                // Same rule as the message without caching: both strings must have been set on
                // this builder.
                return hasStreamId() && hasTitle();
              }
              
              /**
               * Tags: 66 = 8<<3|2 stream_id, 74 = 9<<3|2 title, 112 = 14<<3|0 fixed as a varint.
               */
              public Builder mergeFrom(
                  CodedInputStream input,
                  ExtensionRegistryLite extensionRegistry)
                  throws IOException {
                while (true) {
                  int tag = input.readTag();
                  switch (tag) {
                    case 0:
                      return this;
                    default: {
                      // An end-group tag for field 7 reaches this branch and parseUnknownField
                      // reports false, returning control to Data's readGroup.
                      if (!parseUnknownField(input, extensionRegistry, tag)) {
                        return this;
                      }
                      break;
                    }
                    case 66: {
                      bitField0_ |= 1;
                      streamId_ = input.readBytes();
                      break;
                    }
                    case 74: {
                      bitField0_ |= 2;
                      title_ = input.readBytes();
                      break;
                    }
                    case 112: {
                      bitField0_ |= 4;
                      fixed_ = input.readBool();
                      break;
                    }
                  }
                }
              }
              
              // required string stream_id = 8;
              public boolean hasStreamId() {
                return (bitField0_ & 1) == 1;
              }
              public String getStreamId() {
                Object ref = streamId_;
                if (!(ref instanceof String)) {
                  // Caches the decoded String even for bytes that are not valid UTF-8, unlike the
                  // message getter.
                  String s = ((ByteString) ref).toStringUtf8();
                  streamId_ = s;
                  return s;
                } else {
                  return (String) ref;
                }
              }
              public Builder setStreamId(String value) {
                if (value == null) {
                  throw new NullPointerException();
                }
                bitField0_ |= 1;
                streamId_ = value;
                return this;
              }
              public Builder clearStreamId() {
                bitField0_ &= ~1;
                streamId_ = getDefaultInstance().getStreamId();
                return this;
              }
              
              void setStreamId(ByteString value) {
                bitField0_ |= 1;
                streamId_ = value;
              }
              
              // required string title = 9;
              public boolean hasTitle() {
                return (bitField0_ & 2) == 2;
              }
              public String getTitle() {
                Object ref = title_;
                if (!(ref instanceof String)) {
                  String s = ((ByteString) ref).toStringUtf8();
                  title_ = s;
                  return s;
                } else {
                  return (String) ref;
                }
              }
              public Builder setTitle(String value) {
                if (value == null) {
                  throw new NullPointerException();
                }
                bitField0_ |= 2;
                title_ = value;
                return this;
              }
              public Builder clearTitle() {
                bitField0_ &= ~2;
                title_ = getDefaultInstance().getTitle();
                return this;
              }
              
              void setTitle(ByteString value) {
                bitField0_ |= 2;
                title_ = value;
              }
              
              // optional bool fixed = 14;
              public boolean hasFixed() {
                return (bitField0_ & 4) == 4;
              }
              public boolean getFixed() {
                return fixed_;
              }
              /**
               * Sets bit 4 even for false, so an explicit false is serialized as field 14.
               */
              public Builder setFixed(boolean value) {
                bitField0_ |= 4;
                fixed_ = value;
                return this;
              }
              public Builder clearFixed() {
                bitField0_ &= ~4;
                fixed_ = false;
                return this;
              }
            }
            
            static {
              // Assigned once on first use of Subscription, with empty strings, fixed false and no
              // bits set.
              defaultInstance = new Subscription(true);
              defaultInstance.initFields();
            }
          }
          
          public static final int SUBSCRIPTION_FIELD_NUMBER = 7;
          /**
           * Either the shared empty list or an unmodifiable list from the builder, so
           * getSubscriptionList hands out a list callers cannot change.
           */
          private List<Subscription> subscription_;
          public List<Subscription> getSubscriptionList() {
            return subscription_;
          }
          public List<? extends SubscriptionOrBuilder> getSubscriptionOrBuilderList() {
            return subscription_;
          }
          public int getSubscriptionCount() { return subscription_.size(); }
          public Subscription getSubscription(int index) {
            return subscription_.get(index);
          }
          public SubscriptionOrBuilder getSubscriptionOrBuilder(int index) {
            return subscription_.get(index);
          }
          
          private void initFields() {
            subscription_ = Collections.emptyList();
          }
          private byte memoizedIsInitialized = -1;
          /**
           * Walks every Subscription; an empty Data caches 1, so a Bundle can meet its data
           * requirement with a Data holding no subscriptions.
           */
          public final boolean isInitialized() {
            byte isInitialized = memoizedIsInitialized;
            if (isInitialized != -1) return isInitialized == 1;
            
            for (Subscription element : getSubscriptionList()) {
              if (!element.isInitialized()) {
                memoizedIsInitialized = 0;
                return false;
              }
            }
            memoizedIsInitialized = 1;
            return true;
          }
          
          /**
           * Group tags for field 7 are 59 = 7<<3|3 to open and 60 = 7<<3|4 to close each
           * Subscription.
           */
          public void writeTo(CodedOutputStream output)
                              throws IOException {
            getSerializedSize();
            for (Subscription element : getSubscriptionList()) {
              output.writeGroup(7, element);
            }
          }
          
          private int memoizedSerializedSize = -1;
          /**
           * Example: two Subscriptions of 22 and 10 bytes cost (1+22+1) + (1+10+1) = 36 bytes.
           */
          public int getSerializedSize() {
            int size = memoizedSerializedSize;
            if (size != -1) return size;
          
            size = 0;
            for (Subscription element : getSubscriptionList()) {
              size += CodedOutputStream
                .computeGroupSize(7, element);
            }
            memoizedSerializedSize = size;
            return size;
          }
          
          protected Object writeReplace()
              throws ObjectStreamException {
            return super.writeReplace();
          }
          
          /**
           * Each Subscription is built partially while reading; buildParsed then checks them all
           * and throws if any lacks stream_id or title.
           */
          public static Data parseFrom(
              ByteString data)
              throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
          }
          public static Data parseFrom(
              ByteString data,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                     .buildParsed();
          }
          public static Data parseFrom(byte[] data)
              throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data).buildParsed();
          }
          public static Data parseFrom(
              byte[] data,
              ExtensionRegistryLite extensionRegistry)
              throws InvalidProtocolBufferException {
            return newBuilder().mergeFrom(data, extensionRegistry)
                     .buildParsed();
          }
          public static Data parseFrom(InputStream input)
              throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
          }
          public static Data parseFrom(
              InputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
          }
          public static Data parseDelimitedFrom(
              InputStream input)
              throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input)) {
              return builder.buildParsed();
            } else {
              return null;
            }
          }
          public static Data parseDelimitedFrom(
              InputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            Builder builder = newBuilder();
            if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
              return builder.buildParsed();
            } else {
              return null;
            }
          }
          public static Data parseFrom(
              CodedInputStream input)
              throws IOException {
            return newBuilder().mergeFrom(input).buildParsed();
          }
          public static Data parseFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            return newBuilder().mergeFrom(input, extensionRegistry)
                     .buildParsed();
          }
          
          public static Builder newBuilder() { return Builder.create(); }
          public Builder newBuilderForType() { return newBuilder(); }
          public static Builder newBuilder(Data prototype) {
            return newBuilder().mergeFrom(prototype);
          }
          public Builder toBuilder() { return newBuilder(this); }
          
          /**
           * Same copy-on-write scheme as the label list: bit 1 means subscription_ is this
           * builder's own ArrayList and may be changed in place.
           */
          public static final class Builder extends
              GeneratedMessageLite.Builder<Data, Builder>
              implements DataOrBuilder {
            private int bitField0_;
            private List<Subscription> subscription_ = Collections.emptyList();
            
            private Builder() {
              maybeForceBuilderInitialization();
            }
            
            private void maybeForceBuilderInitialization() {
            }
            
            private static Builder create() {
              return new Builder();
            }
            
            public Builder clear() {
              super.clear();
              subscription_ = Collections.emptyList();
              bitField0_ &= ~1;
              return this;
            }
            
            public Builder clone() {
              return create().mergeFrom(buildPartial());
            }
            
            public Data getDefaultInstanceForType() {
              return Data.getDefaultInstance();
            }
            
            public Data build() {
              Data result = buildPartial();
              if (!result.isInitialized()) {
                throw newUninitializedMessageException(result);
              }
              return result;
            }
            
            private Data buildParsed()
                throws InvalidProtocolBufferException {
              Data result = buildPartial();
              if (!result.isInitialized()) {
                throw newUninitializedMessageException(
                  result).asInvalidProtocolBufferException();
              }
              return result;
            }
            
            /**
             * Freezing the list here lets a Bundle keep this Data unchanged while this builder
             * goes on adding, because the next add copies first.
             */
            public Data buildPartial() {
              Data result = new Data(this);
              if ((bitField0_ & 1) == 1) {
                subscription_ = Collections.unmodifiableList(subscription_);
                bitField0_ &= ~1;
              }
              result.subscription_ = subscription_;
              return result;
            }
            
            /**
             * Appends other's subscriptions after this builder's own; Bundle.mergeData and a
             * repeated data group rely on this, so merging two Data values concatenates their
             * lists.
             */
            public Builder mergeFrom(Data other) {
              if (other == Data.getDefaultInstance()) return this;
              if (!other.subscription_.isEmpty()) {
                if (subscription_.isEmpty()) {
                  subscription_ = other.subscription_;
                  bitField0_ &= ~1;
                } else {
                  ensureSubscriptionIsMutable();
                  subscription_.addAll(other.subscription_);
                }
              }
              return this;
            }
            
            public final boolean isInitialized() {
              for (int i = 0; i < getSubscriptionCount(); i++) {
                if (!getSubscription(i).isInitialized()) {
                  return false;
                }
              }
              return true;
            }
            
            /**
             * Tag 59 opens a Subscription group; each one read is appended even when it repeats an
             * earlier stream_id, since entries are not de-duplicated.
             */
            public Builder mergeFrom(
                CodedInputStream input,
                ExtensionRegistryLite extensionRegistry)
                throws IOException {
              while (true) {
                int tag = input.readTag();
                switch (tag) {
                  case 0:
                    return this;
                  default: {
                    if (!parseUnknownField(input, extensionRegistry, tag)) {
                      return this;
                    }
                    break;
                  }
                  case 59: {
                    Subscription.Builder subBuilder = Subscription.newBuilder();
                    input.readGroup(7, subBuilder, extensionRegistry);
                    addSubscription(subBuilder.buildPartial());
                    break;
                  }
                }
              }
            }
            
            // repeated group subscription = 7 { ... };
            private void ensureSubscriptionIsMutable() {
              // Copies into a new ArrayList the first time a change follows construction, clear,
              // clearSubscription, adopting another list or buildPartial, then sets bit 1.
              if ((bitField0_ & 1) != 1) {
                subscription_ = new ArrayList<Subscription>(subscription_);
                bitField0_ |= 1;
              }
            }
            
            public List<Subscription> getSubscriptionList() {
              // Read-only view over the live list; it reflects later adds until the next
              // copy-on-write replaces the list.
              return Collections.unmodifiableList(subscription_);
            }
            public int getSubscriptionCount() {
              return subscription_.size();
            }
            public Subscription getSubscription(int index) {
              return subscription_.get(index);
            }
            public Builder setSubscription(int index, Subscription value) {
              if (value == null) {
                throw new NullPointerException();
              }
              ensureSubscriptionIsMutable();
              subscription_.set(index, value);
              return this;
            }
            /**
             * Calls build on the given builder, so a Subscription missing stream_id or title
             * throws here instead of being stored partially.
             */
            public Builder setSubscription(int index, Subscription.Builder builderForValue) {
              ensureSubscriptionIsMutable();
              subscription_.set(index, builderForValue.build());
              return this;
            }
            public Builder addSubscription(Subscription value) {
              if (value == null) {
                throw new NullPointerException();
              }
              ensureSubscriptionIsMutable();
              subscription_.add(value);
              return this;
            }
            public Builder addSubscription(int index, Subscription value) {
              if (value == null) {
                throw new NullPointerException();
              }
              ensureSubscriptionIsMutable();
              subscription_.add(index, value);
              return this;
            }
            public Builder addSubscription(Subscription.Builder builderForValue) {
              ensureSubscriptionIsMutable();
              subscription_.add(builderForValue.build());
              return this;
            }
            public Builder addSubscription(int index, Subscription.Builder builderForValue) {
              ensureSubscriptionIsMutable();
              subscription_.add(index, builderForValue.build());
              return this;
            }
            public Builder addAllSubscription(
                Iterable<? extends Subscription> values) {
              ensureSubscriptionIsMutable();
              GeneratedMessageLite.Builder.addAll(values, subscription_);
              return this;
            }
            /**
             * Swaps in the immutable empty list rather than clearing in place, since a built Data
             * may hold the current list.
             */
            public Builder clearSubscription() {
              subscription_ = Collections.emptyList();
              bitField0_ &= ~1;
              return this;
            }
            public Builder removeSubscription(int index) {
              ensureSubscriptionIsMutable();
              subscription_.remove(index);
              return this;
            }
          }
          
          static {
            defaultInstance = new Data(true);
            defaultInstance.initFields();
          }
        }
        
        /**
         * Presence bits: 1 id, 2 title, 4 data.
         */
        private int bitField0_;
        public static final int ID_FIELD_NUMBER = 4;
        private Object id_;
        public boolean hasId() { return (bitField0_ & 1) == 1; }
        /**
         * Valid UTF-8 is cached as a String; invalid bytes stay as ByteString so serialization
         * writes them back unchanged.
         */
        public String getId() {
          Object ref = id_;
          if (ref instanceof String) {
            return (String) ref;
          } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
              id_ = s;
            }
            return s;
          }
        }
        private ByteString getIdBytes() {
          Object ref = id_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            id_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public static final int TITLE_FIELD_NUMBER = 5;
        private Object title_;
        public boolean hasTitle() { return (bitField0_ & 2) == 2; }
        public String getTitle() {
          Object ref = title_;
          if (ref instanceof String) {
            return (String) ref;
          } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
              title_ = s;
            }
            return s;
          }
        }
        private ByteString getTitleBytes() {
          Object ref = title_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            title_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public static final int DATA_FIELD_NUMBER = 6;
        /**
         * Starts as Data's default instance, so getData on a Bundle without data returns an empty
         * Data; hasData tells an absent group from an empty one.
         */
        private Data data_;
        public boolean hasData() { return (bitField0_ & 4) == 4; }
        public Data getData() { return data_; }
        
        private void initFields() {
          id_ = "";
          title_ = "";
          data_ = Data.getDefaultInstance();
        }
        private byte memoizedIsInitialized = -1;
        /**
         * Checks id, title and data presence before recursing into data, so an absent data never
         * reaches the nested check; the nested Data then checks each Subscription.
         */
        public final boolean isInitialized() {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized != -1) return isInitialized == 1;
          
          if (!hasId()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!hasTitle()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!hasData()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!getData().isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
          }
          memoizedIsInitialized = 1;
          return true;
        }
        
        /**
         * data is written as group 6: start tag 51 = 6<<3|3, then Data's subscription groups, then
         * end tag 52 = 6<<3|4.
         */
        public void writeTo(CodedOutputStream output)
                            throws IOException {
          getSerializedSize();
          if (hasId()) {
            output.writeBytes(4, getIdBytes());
          }
          if (hasTitle()) {
            output.writeBytes(5, getTitleBytes());
          }
          if (hasData()) {
            output.writeGroup(6, getData());
          }
        }
        
        private int memoizedSerializedSize = -1;
        /**
         * Example: a 2-byte id, a 3-byte title and a 36-byte data give (1+1+2) + (1+1+3) +
         * (1+36+1) = 47 bytes.
         */
        public int getSerializedSize() {
          int size = memoizedSerializedSize;
          if (size != -1) return size;
        
          size = 0;
          if (hasId()) {
            size += CodedOutputStream
              .computeBytesSize(4, getIdBytes());
          }
          if (hasTitle()) {
            size += CodedOutputStream
              .computeBytesSize(5, getTitleBytes());
          }
          if (hasData()) {
            size += CodedOutputStream
              .computeGroupSize(6, getData());
          }
          memoizedSerializedSize = size;
          return size;
        }
        
        protected Object writeReplace()
            throws ObjectStreamException {
          return super.writeReplace();
        }
        
        /**
         * Fails with InvalidProtocolBufferException when id, title or the data group is missing,
         * or when any Subscription inside data is incomplete.
         */
        public static Bundle parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static Bundle parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static Bundle parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static Bundle parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static Bundle parseFrom(InputStream input)
            throws IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static Bundle parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        public static Bundle parseDelimitedFrom(
            InputStream input)
            throws IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static Bundle parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static Bundle parseFrom(
            CodedInputStream input)
            throws IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static Bundle parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(Bundle prototype) {
          return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        /**
         * Builder for Bundle; data_ starts as Data's default instance, which mergeData treats as
         * empty.
         */
        public static final class Builder extends
            GeneratedMessageLite.Builder<Bundle, Builder>
            implements BundleOrBuilder {
          private int bitField0_;
          private Object id_ = "";
          private Object title_ = "";
          private Data data_ = Data.getDefaultInstance();
          
          private Builder() {
            maybeForceBuilderInitialization();
          }
          
          private void maybeForceBuilderInitialization() {
          }
          
          private static Builder create() {
            return new Builder();
          }
          
          /**
           * Resets data to the default instance and clears bit 4 along with the string fields and
           * their bits.
           */
          public Builder clear() {
            super.clear();
            id_ = "";
            bitField0_ &= ~1;
            title_ = "";
            bitField0_ &= ~2;
            data_ = Data.getDefaultInstance();
            bitField0_ &= ~4;
            return this;
          }
          
          public Builder clone() {
            return create().mergeFrom(buildPartial());
          }
          
          public Bundle getDefaultInstanceForType() {
            return Bundle.getDefaultInstance();
          }
          
          public Bundle build() {
            Bundle result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(result);
            }
            return result;
          }
          
          private Bundle buildParsed()
              throws InvalidProtocolBufferException {
            Bundle result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(
                result).asInvalidProtocolBufferException();
            }
            return result;
          }
          
          /**
           * Passes the Data message by reference without copying, and maps bits 1, 2 and 4 one to
           * one.
           */
          public Bundle buildPartial() {
            Bundle result = new Bundle(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
              to_bitField0_ |= 1;
            }
            result.id_ = id_;
            if ((from_bitField0_ & 2) == 2) {
              to_bitField0_ |= 2;
            }
            result.title_ = title_;
            if ((from_bitField0_ & 4) == 4) {
              to_bitField0_ |= 4;
            }
            result.data_ = data_;
            result.bitField0_ = to_bitField0_;
            return result;
          }
          
          /**
           * Scalars overwrite, but data goes through mergeData, so subscriptions from both Bundles
           * end up concatenated in one Data.
           */
          public Builder mergeFrom(Bundle other) {
            if (other == Bundle.getDefaultInstance()) return this;
            if (other.hasId()) {
              setId(other.getId());
            }
            if (other.hasTitle()) {
              setTitle(other.getTitle());
            }
            if (other.hasData()) {
              mergeData(other.getData());
            }
            return this;
          }
          
          public final boolean isInitialized() {
            // Short-circuits left to right, so getData is inspected only once hasData is true.
            return hasId() && hasTitle() && hasData() && getData().isInitialized();
          }
          
          /**
           * Tags 34 = 4<<3|2 id and 42 = 5<<3|2 title; tag 51 opens the data group.
           */
          public Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            while (true) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  return this;
                default: {
                  if (!parseUnknownField(input, extensionRegistry, tag)) {
                    return this;
                  }
                  break;
                }
                case 34: {
                  bitField0_ |= 1;
                  id_ = input.readBytes();
                  break;
                }
                case 42: {
                  bitField0_ |= 2;
                  title_ = input.readBytes();
                  break;
                }
                // A second data group merges into the first instead of replacing it, because the
                // sub-builder is seeded with the current Data; groups holding 2 and then 3
                // subscriptions yield 5.
                case 51: {
                  Data.Builder subBuilder = Data.newBuilder();
                  if (hasData()) {
                    subBuilder.mergeFrom(getData());
                  }
                  input.readGroup(6, subBuilder, extensionRegistry);
                  setData(subBuilder.buildPartial());
                  break;
                }
              }
            }
          }
          
          // required string id = 4;
          public boolean hasId() {
            return (bitField0_ & 1) == 1;
          }
          /**
           * Caches the decoded String whether or not the bytes were valid UTF-8.
           */
          public String getId() {
            Object ref = id_;
            if (!(ref instanceof String)) {
              String s = ((ByteString) ref).toStringUtf8();
              id_ = s;
              return s;
            } else {
              return (String) ref;
            }
          }
          public Builder setId(String value) {
            if (value == null) {
              throw new NullPointerException();
            }
            bitField0_ |= 1;
            id_ = value;
            return this;
          }
          public Builder clearId() {
            bitField0_ &= ~1;
            id_ = getDefaultInstance().getId();
            return this;
          }
          
          void setId(ByteString value) {
            bitField0_ |= 1;
            id_ = value;
          }
          
          // required string title = 5;
          public boolean hasTitle() {
            return (bitField0_ & 2) == 2;
          }
          public String getTitle() {
            Object ref = title_;
            if (!(ref instanceof String)) {
              String s = ((ByteString) ref).toStringUtf8();
              title_ = s;
              return s;
            } else {
              return (String) ref;
            }
          }
          public Builder setTitle(String value) {
            if (value == null) {
              throw new NullPointerException();
            }
            bitField0_ |= 2;
            title_ = value;
            return this;
          }
          public Builder clearTitle() {
            bitField0_ &= ~2;
            title_ = getDefaultInstance().getTitle();
            return this;
          }
          
          void setTitle(ByteString value) {
            bitField0_ |= 2;
            title_ = value;
          }
          
          // required group data = 6 { ... };
          public boolean hasData() {
            // Bit 4 set means data was given explicitly, even if it is an empty Data.
            return (bitField0_ & 4) == 4;
          }
          public Data getData() {
            return data_;
          }
          /**
           * Replaces any existing Data entirely, unlike mergeData.
           */
          public Builder setData(Data value) {
            if (value == null) {
              throw new NullPointerException();
            }
            data_ = value;
            bitField0_ |= 4;
            return this;
          }
          /**
           * Calls build, so a Data containing an incomplete Subscription throws here.
           */
          public Builder setData(Data.Builder builderForValue) {
            data_ = builderForValue.build();
            bitField0_ |= 4;
            return this;
          }
          /**
           * Merges only when data is present and is not the default instance; otherwise the value
           * is stored as given, avoiding a copy into an empty Data. Example: existing [a] merged
           * with [b] produces a new Data [a, b].
           */
          public Builder mergeData(Data value) {
            if ((bitField0_ & 4) == 4 &&
                data_ != Data.getDefaultInstance()) {
              data_ =
                Data.newBuilder(data_).mergeFrom(value).buildPartial();
            } else {
              data_ = value;
            }
            bitField0_ |= 4;
            return this;
          }
          /**
           * Restores the default instance and clears bit 4, so hasData becomes false.
           */
          public Builder clearData() {
            data_ = Data.getDefaultInstance();
            bitField0_ &= ~4;
            return this;
          }
        }
        
        static {
          defaultInstance = new Bundle(true);
          defaultInstance.initFields();
        }
      }
      
      public interface ServiceDefinitionOrBuilder extends MessageLiteOrBuilder {
        String getName();

        boolean getSearch();

        String getUrlPattern();

        boolean hasName();

        boolean hasSearch();

        boolean hasUrlPattern();
      }
      
      /**
       * Entry with a required name (11) and urlPattern (12) and an optional search flag (15).
       */
      public static final class ServiceDefinition extends
          GeneratedMessageLite implements ServiceDefinitionOrBuilder {
        private static final long serialVersionUID = 0L;
        private ServiceDefinition(Builder builder) {
          super(builder);
        }
        private ServiceDefinition(boolean noInit) {}
        
        private static final ServiceDefinition defaultInstance;
        public static ServiceDefinition getDefaultInstance() {
          return defaultInstance;
        }
        
        public ServiceDefinition getDefaultInstanceForType() {
          return defaultInstance;
        }
        
        /**
         * Presence bits: 1 name, 2 urlPattern, 4 search.
         */
        private int bitField0_;
        public static final int NAME_FIELD_NUMBER = 11;
        private Object name_;
        public boolean hasName() { return (bitField0_ & 1) == 1; }
        public String getName() {
          Object ref = name_;
          if (ref instanceof String) {
            return (String) ref;
          } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
              name_ = s;
            }
            return s;
          }
        }
        private ByteString getNameBytes() {
          Object ref = name_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            name_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public static final int URL_PATTERN_FIELD_NUMBER = 12;
        private Object urlPattern_;
        public boolean hasUrlPattern() { return (bitField0_ & 2) == 2; }
        public String getUrlPattern() {
          Object ref = urlPattern_;
          if (ref instanceof String) {
            return (String) ref;
          } else {
            ByteString bs = (ByteString) ref;
            String s = bs.toStringUtf8();
            if (Internal.isValidUtf8(bs)) {
              urlPattern_ = s;
            }
            return s;
          }
        }
        private ByteString getUrlPatternBytes() {
          Object ref = urlPattern_;
          if (ref instanceof String) {
            ByteString b = ByteString.copyFromUtf8((String) ref);
            urlPattern_ = b;
            return b;
          } else {
            return (ByteString) ref;
          }
        }
        
        public static final int SEARCH_FIELD_NUMBER = 15;
        private boolean search_;
        public boolean hasSearch() { return (bitField0_ & 4) == 4; }
        public boolean getSearch() { return search_; }
        
        private void initFields() {
          name_ = "";
          urlPattern_ = "";
          search_ = false;
        }
        private byte memoizedIsInitialized = -1;
        /**
         * Requires both name and urlPattern; a definition with only search set fails, and
         * LocaleGroup then fails too.
         */
        public final boolean isInitialized() {
          byte isInitialized = memoizedIsInitialized;
          if (isInitialized != -1) return isInitialized == 1;
          
          if (!hasName()) {
            memoizedIsInitialized = 0;
            return false;
          }
          if (!hasUrlPattern()) {
            memoizedIsInitialized = 0;
            return false;
          }
          memoizedIsInitialized = 1;
          return true;
        }
        
        /**
         * Field 15's tag 120 = 15<<3|0 still fits in one byte; field numbers of 16 or more would
         * need two.
         */
        public void writeTo(CodedOutputStream output)
                            throws IOException {
          getSerializedSize();
          if (hasName()) {
            output.writeBytes(11, getNameBytes());
          }
          if (hasUrlPattern()) {
            output.writeBytes(12, getUrlPatternBytes());
          }
          if (hasSearch()) {
            output.writeBool(15, getSearch());
          }
        }
        
        private int memoizedSerializedSize = -1;
        /**
         * Example: a 6-byte name, a 20-byte urlPattern and search set give (1+1+6) + (1+1+20) +
         * (1+1) = 31 bytes.
         */
        public int getSerializedSize() {
          int size = memoizedSerializedSize;
          if (size != -1) return size;
        
          size = 0;
          if (hasName()) {
            size += CodedOutputStream
              .computeBytesSize(11, getNameBytes());
          }
          if (hasUrlPattern()) {
            size += CodedOutputStream
              .computeBytesSize(12, getUrlPatternBytes());
          }
          if (hasSearch()) {
            size += CodedOutputStream
              .computeBoolSize(15, getSearch());
          }
          memoizedSerializedSize = size;
          return size;
        }
        
        protected Object writeReplace()
            throws ObjectStreamException {
          return super.writeReplace();
        }
        
        /**
         * Fails with InvalidProtocolBufferException when name or urlPattern is absent from the
         * input.
         */
        public static ServiceDefinition parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static ServiceDefinition parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static ServiceDefinition parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data).buildParsed();
        }
        public static ServiceDefinition parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
          return newBuilder().mergeFrom(data, extensionRegistry)
                   .buildParsed();
        }
        public static ServiceDefinition parseFrom(InputStream input)
            throws IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static ServiceDefinition parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        public static ServiceDefinition parseDelimitedFrom(
            InputStream input)
            throws IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static ServiceDefinition parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          Builder builder = newBuilder();
          if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
            return builder.buildParsed();
          } else {
            return null;
          }
        }
        public static ServiceDefinition parseFrom(
            CodedInputStream input)
            throws IOException {
          return newBuilder().mergeFrom(input).buildParsed();
        }
        public static ServiceDefinition parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          return newBuilder().mergeFrom(input, extensionRegistry)
                   .buildParsed();
        }
        
        public static Builder newBuilder() { return Builder.create(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public static Builder newBuilder(ServiceDefinition prototype) {
          return newBuilder().mergeFrom(prototype);
        }
        public Builder toBuilder() { return newBuilder(this); }
        
        public static final class Builder extends
            GeneratedMessageLite.Builder<ServiceDefinition, Builder>
            implements ServiceDefinitionOrBuilder {
          private int bitField0_;
          private boolean search_;
          private Object name_ = "";
          private Object urlPattern_ = "";
          
          private Builder() {
            maybeForceBuilderInitialization();
          }
          
          private void maybeForceBuilderInitialization() {
          }
          
          private static Builder create() {
            return new Builder();
          }
          
          public Builder clear() {
            super.clear();
            name_ = "";
            bitField0_ &= ~1;
            urlPattern_ = "";
            bitField0_ &= ~2;
            search_ = false;
            bitField0_ &= ~4;
            return this;
          }
          
          public Builder clone() {
            return create().mergeFrom(buildPartial());
          }
          
          public ServiceDefinition getDefaultInstanceForType() {
            return ServiceDefinition.getDefaultInstance();
          }
          
          public ServiceDefinition build() {
            ServiceDefinition result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(result);
            }
            return result;
          }
          
          private ServiceDefinition buildParsed()
              throws InvalidProtocolBufferException {
            ServiceDefinition result = buildPartial();
            if (!result.isInitialized()) {
              throw newUninitializedMessageException(
                result).asInvalidProtocolBufferException();
            }
            return result;
          }
          
          public ServiceDefinition buildPartial() {
            ServiceDefinition result = new ServiceDefinition(this);
            int from_bitField0_ = bitField0_;
            int to_bitField0_ = 0;
            if ((from_bitField0_ & 1) == 1) {
              to_bitField0_ |= 1;
            }
            result.name_ = name_;
            if ((from_bitField0_ & 2) == 2) {
              to_bitField0_ |= 2;
            }
            result.urlPattern_ = urlPattern_;
            if ((from_bitField0_ & 4) == 4) {
              to_bitField0_ |= 4;
            }
            result.search_ = search_;
            result.bitField0_ = to_bitField0_;
            return result;
          }
          
          /**
           * search is copied only when other set it, so an unset flag in other leaves this
           * builder's flag alone.
           */
          public Builder mergeFrom(ServiceDefinition other) {
            if (other == ServiceDefinition.getDefaultInstance()) return this;
            if (other.hasName()) {
              setName(other.getName());
            }
            if (other.hasUrlPattern()) {
              setUrlPattern(other.getUrlPattern());
            }
            if (other.hasSearch()) {
              setSearch(other.getSearch());
            }
            return this;
          }
          
          public final boolean isInitialized() {
            return hasName() && hasUrlPattern();
          }
          
          /**
           * Tags: 90 = 11<<3|2 name, 98 = 12<<3|2 urlPattern, 120 = 15<<3|0 search as a varint.
           */
          public Builder mergeFrom(
              CodedInputStream input,
              ExtensionRegistryLite extensionRegistry)
              throws IOException {
            while (true) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  return this;
                default: {
                  // An end-group tag for field 10 lands here and parseUnknownField reports false,
                  // returning to LocaleGroup's readGroup.
                  if (!parseUnknownField(input, extensionRegistry, tag)) {
                    return this;
                  }
                  break;
                }
                case 90: {
                  bitField0_ |= 1;
                  name_ = input.readBytes();
                  break;
                }
                case 98: {
                  bitField0_ |= 2;
                  urlPattern_ = input.readBytes();
                  break;
                }
                case 120: {
                  bitField0_ |= 4;
                  search_ = input.readBool();
                  break;
                }
              }
            }
          }
          
          // required string name = 11;
          public boolean hasName() {
            return (bitField0_ & 1) == 1;
          }
          public String getName() {
            Object ref = name_;
            if (!(ref instanceof String)) {
              String s = ((ByteString) ref).toStringUtf8();
              name_ = s;
              return s;
            } else {
              return (String) ref;
            }
          }
          public Builder setName(String value) {
            if (value == null) {
              throw new NullPointerException();
            }
            bitField0_ |= 1;
            name_ = value;
            return this;
          }
          public Builder clearName() {
            bitField0_ &= ~1;
            name_ = getDefaultInstance().getName();
            return this;
          }
          
          void setName(ByteString value) {
            bitField0_ |= 1;
            name_ = value;
          }
          
          // required string urlPattern = 12;
          public boolean hasUrlPattern() {
            return (bitField0_ & 2) == 2;
          }
          public String getUrlPattern() {
            Object ref = urlPattern_;
            if (!(ref instanceof String)) {
              String s = ((ByteString) ref).toStringUtf8();
              urlPattern_ = s;
              return s;
            } else {
              return (String) ref;
            }
          }
          public Builder setUrlPattern(String value) {
            if (value == null) {
              throw new NullPointerException();
            }
            bitField0_ |= 2;
            urlPattern_ = value;
            return this;
          }
          public Builder clearUrlPattern() {
            bitField0_ &= ~2;
            urlPattern_ = getDefaultInstance().getUrlPattern();
            return this;
          }
          
          void setUrlPattern(ByteString value) {
            bitField0_ |= 2;
            urlPattern_ = value;
          }
          
          // optional bool search = 15;
          public boolean hasSearch() {
            return (bitField0_ & 4) == 4;
          }
          public boolean getSearch() {
            return search_;
          }
          /**
           * Sets bit 4 even for false, so an explicit false is written as field 15.
           */
          public Builder setSearch(boolean value) {
            bitField0_ |= 4;
            search_ = value;
            return this;
          }
          public Builder clearSearch() {
            bitField0_ &= ~4;
            search_ = false;
            return this;
          }
        }
        
        static {
          defaultInstance = new ServiceDefinition(true);
          defaultInstance.initFields();
        }
      }
      
      /**
       * Message presence bits: 1 locale and 2 hideDirectoryCategories; the repeated fields take no
       * bit here, and the builder uses a different layout that buildPartial maps onto this one.
       */
      private int bitField0_;
      public static final int LOCALE_FIELD_NUMBER = 2;
      private Object locale_;
      public boolean hasLocale() { return (bitField0_ & 1) == 1; }
      /**
       * Valid UTF-8 is cached as a String; invalid bytes remain a ByteString and are decoded on
       * each call.
       */
      public String getLocale() {
        Object ref = locale_;
        if (ref instanceof String) {
          return (String) ref;
        } else {
          ByteString bs = (ByteString) ref;
          String s = bs.toStringUtf8();
          if (Internal.isValidUtf8(bs)) {
            locale_ = s;
          }
          return s;
        }
      }
      private ByteString getLocaleBytes() {
        Object ref = locale_;
        if (ref instanceof String) {
          ByteString b = ByteString.copyFromUtf8((String) ref);
          locale_ = b;
          return b;
        } else {
          return (ByteString) ref;
        }
      }
      
      public static final int BUNDLE_FIELD_NUMBER = 3;
      private List<Bundle> bundle_;
      public List<Bundle> getBundleList() {
        return bundle_;
      }
      public List<? extends BundleOrBuilder> getBundleOrBuilderList() {
        return bundle_;
      }
      public int getBundleCount() { return bundle_.size(); }
      public Bundle getBundle(int index) {
        return bundle_.get(index);
      }
      public BundleOrBuilder getBundleOrBuilder(int index) {
        return bundle_.get(index);
      }
      
      public static final int SERVICEDEFINITION_FIELD_NUMBER = 10;
      private List<ServiceDefinition> serviceDefinition_;
      public List<ServiceDefinition> getServiceDefinitionList() {
        return serviceDefinition_;
      }
      public List<? extends ServiceDefinitionOrBuilder> getServiceDefinitionOrBuilderList() {
        return serviceDefinition_;
      }
      public int getServiceDefinitionCount() { return serviceDefinition_.size(); }
      public ServiceDefinition getServiceDefinition(int index) {
        return serviceDefinition_.get(index);
      }
      public ServiceDefinitionOrBuilder getServiceDefinitionOrBuilder(int index) {
        return serviceDefinition_.get(index);
      }
      
      public static final int HIDE_DIRECTORY_CATEGORIES_FIELD_NUMBER = 13;
      private boolean hideDirectoryCategories_;
      /**
       * Reads bit 2 of the message mask, which buildPartial fills from builder bit 8.
       */
      public boolean hasHideDirectoryCategories() { return (bitField0_ & 2) == 2; }
      public boolean getHideDirectoryCategories() { return hideDirectoryCategories_; }
      
      private void initFields() {
        locale_ = "";
        bundle_ = Collections.emptyList();
        serviceDefinition_ = Collections.emptyList();
        hideDirectoryCategories_ = false;
      }
      private byte memoizedIsInitialized = -1;
      /**
       * Requires locale, then every Bundle (which recurses into Data and each Subscription) and
       * every ServiceDefinition; the first failure caches 0.
       */
      public final boolean isInitialized() {
        byte isInitialized = memoizedIsInitialized;
        if (isInitialized != -1) return isInitialized == 1;
        
        if (!hasLocale()) {
          memoizedIsInitialized = 0;
          return false;
        }
        for (Bundle element : getBundleList()) {
          if (!element.isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
          }
        }
        for (ServiceDefinition element : getServiceDefinitionList()) {
          if (!element.isInitialized()) {
            memoizedIsInitialized = 0;
            return false;
          }
        }
        memoizedIsInitialized = 1;
        return true;
      }
      
      /**
       * Writes locale (2), each Bundle as group 3, each ServiceDefinition as group 10, then the
       * flag (13); readers accept any order, but this follows field-number order.
       */
      public void writeTo(CodedOutputStream output)
                          throws IOException {
        getSerializedSize();
        if (hasLocale()) {
          output.writeBytes(2, getLocaleBytes());
        }
        for (Bundle element : getBundleList()) {
          output.writeGroup(3, element);
        }
        for (ServiceDefinition element : getServiceDefinitionList()) {
          output.writeGroup(10, element);
        }
        if (hasHideDirectoryCategories()) {
          output.writeBool(13, getHideDirectoryCategories());
        }
      }
      
      private int memoizedSerializedSize = -1;
      /**
       * Example: a 2-byte locale, one 47-byte Bundle, one 31-byte ServiceDefinition and the flag
       * give (1+1+2) + (1+47+1) + (1+31+1) + (1+1) = 88 bytes.
       */
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
      
        size = 0;
        if (hasLocale()) {
          size += CodedOutputStream
            .computeBytesSize(2, getLocaleBytes());
        }
        for (Bundle element : getBundleList()) {
          size += CodedOutputStream
            .computeGroupSize(3, element);
        }
        for (ServiceDefinition element : getServiceDefinitionList()) {
          size += CodedOutputStream
            .computeGroupSize(10, element);
        }
        if (hasHideDirectoryCategories()) {
          size += CodedOutputStream
            .computeBoolSize(13, getHideDirectoryCategories());
        }
        memoizedSerializedSize = size;
        return size;
      }
      
      protected Object writeReplace()
          throws ObjectStreamException {
        return super.writeReplace();
      }
      
      /**
       * Fails with InvalidProtocolBufferException when locale is missing or any nested Bundle or
       * ServiceDefinition is incomplete.
       */
      public static LocaleGroup parseFrom(
          ByteString data)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static LocaleGroup parseFrom(
          ByteString data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static LocaleGroup parseFrom(byte[] data)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data).buildParsed();
      }
      public static LocaleGroup parseFrom(
          byte[] data,
          ExtensionRegistryLite extensionRegistry)
          throws InvalidProtocolBufferException {
        return newBuilder().mergeFrom(data, extensionRegistry)
                 .buildParsed();
      }
      public static LocaleGroup parseFrom(InputStream input)
          throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static LocaleGroup parseFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      public static LocaleGroup parseDelimitedFrom(
          InputStream input)
          throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static LocaleGroup parseDelimitedFrom(
          InputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        Builder builder = newBuilder();
        if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
          return builder.buildParsed();
        } else {
          return null;
        }
      }
      public static LocaleGroup parseFrom(
          CodedInputStream input)
          throws IOException {
        return newBuilder().mergeFrom(input).buildParsed();
      }
      public static LocaleGroup parseFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        return newBuilder().mergeFrom(input, extensionRegistry)
                 .buildParsed();
      }
      
      public static Builder newBuilder() { return Builder.create(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public static Builder newBuilder(LocaleGroup prototype) {
        return newBuilder().mergeFrom(prototype);
      }
      public Builder toBuilder() { return newBuilder(this); }
      
      /**
       * Builder mask differs from the message: 1 locale set, 2 bundle_ privately mutable, 4
       * serviceDefinition_ privately mutable, 8 hideDirectoryCategories set.
       */
      public static final class Builder extends
          GeneratedMessageLite.Builder<LocaleGroup, Builder>
          implements LocaleGroupOrBuilder {
        private int bitField0_;
        private boolean hideDirectoryCategories_;
        private Object locale_ = "";
        private List<Bundle> bundle_ = Collections.emptyList();
        private List<ServiceDefinition> serviceDefinition_ = Collections.emptyList();
        
        private Builder() {
          maybeForceBuilderInitialization();
        }
        
        private void maybeForceBuilderInitialization() {
        }
        
        private static Builder create() {
          return new Builder();
        }
        
        /**
         * Clearing bits 2 and 4 with the lists marks them as no longer owned, so the next add
         * allocates fresh ArrayLists.
         */
        public Builder clear() {
          super.clear();
          locale_ = "";
          bitField0_ &= ~1;
          bundle_ = Collections.emptyList();
          bitField0_ &= ~2;
          serviceDefinition_ = Collections.emptyList();
          bitField0_ &= ~4;
          hideDirectoryCategories_ = false;
          bitField0_ &= ~8;
          return this;
        }
        
        public Builder clone() {
          return create().mergeFrom(buildPartial());
        }
        
        public LocaleGroup getDefaultInstanceForType() {
          return LocaleGroup.getDefaultInstance();
        }
        
        public LocaleGroup build() {
          LocaleGroup result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
          }
          return result;
        }
        
        private LocaleGroup buildParsed()
            throws InvalidProtocolBufferException {
          LocaleGroup result = buildPartial();
          if (!result.isInitialized()) {
            throw newUninitializedMessageException(
              result).asInvalidProtocolBufferException();
          }
          return result;
        }
        
        /**
         * Reads presence from the snapshot from_bitField0_ but tests list bits on the live field,
         * because freezing a list clears its bit; builder bit 8 becomes message bit 2. Example:
         * builder mask 1|2|8 = 11 yields message mask 1|2 = 3 and leaves the builder at 9.
         */
        public LocaleGroup buildPartial() {
          LocaleGroup result = new LocaleGroup(this);
          int from_bitField0_ = bitField0_;
          int to_bitField0_ = 0;
          if ((from_bitField0_ & 1) == 1) {
            to_bitField0_ |= 1;
          }
          result.locale_ = locale_;
          if ((bitField0_ & 2) == 2) {
            bundle_ = Collections.unmodifiableList(bundle_);
            bitField0_ &= ~2;
          }
          result.bundle_ = bundle_;
          if ((bitField0_ & 4) == 4) {
            serviceDefinition_ = Collections.unmodifiableList(serviceDefinition_);
            bitField0_ &= ~4;
          }
          result.serviceDefinition_ = serviceDefinition_;
          if ((from_bitField0_ & 8) == 8) {
            to_bitField0_ |= 2;
          }
          result.hideDirectoryCategories_ = hideDirectoryCategories_;
          result.bitField0_ = to_bitField0_;
          return result;
        }
        
        /**
         * Locale and flag overwrite when set in other; each list adopts or appends on its own, so
         * merging two bundles into a builder holding one yields three, in the order [own, other's
         * two].
         */
        public Builder mergeFrom(LocaleGroup other) {
          if (other == LocaleGroup.getDefaultInstance()) return this;
          if (other.hasLocale()) {
            setLocale(other.getLocale());
          }
          if (!other.bundle_.isEmpty()) {
            if (bundle_.isEmpty()) {
              bundle_ = other.bundle_;
              bitField0_ &= ~2;
            } else {
              ensureBundleIsMutable();
              bundle_.addAll(other.bundle_);
            }
          }
          if (!other.serviceDefinition_.isEmpty()) {
            if (serviceDefinition_.isEmpty()) {
              serviceDefinition_ = other.serviceDefinition_;
              bitField0_ &= ~4;
            } else {
              ensureServiceDefinitionIsMutable();
              serviceDefinition_.addAll(other.serviceDefinition_);
            }
          }
          if (other.hasHideDirectoryCategories()) {
            setHideDirectoryCategories(other.getHideDirectoryCategories());
          }
          return this;
        }
        
        /**
         * Same checks as the message without caching: locale set, then each Bundle and each
         * ServiceDefinition complete.
         */
        public final boolean isInitialized() {
          if (!hasLocale()) {
            return false;
          }
          for (int i = 0; i < getBundleCount(); i++) {
            if (!getBundle(i).isInitialized()) {
              return false;
            }
          }
          for (int i = 0; i < getServiceDefinitionCount(); i++) {
            if (!getServiceDefinition(i).isInitialized()) {
              return false;
            }
          }
          return true;
        }
        
        /**
         * Tags: 18 = 2<<3|2 locale, 27 = 3<<3|3 opens a Bundle group, 83 = 10<<3|3 opens a
         * ServiceDefinition group, 104 = 13<<3|0 the flag.
         */
        public Builder mergeFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
          while (true) {
            int tag = input.readTag();
            switch (tag) {
              case 0:
                return this;
              default: {
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  return this;
                }
                break;
              }
              case 18: {
                bitField0_ |= 1;
                locale_ = input.readBytes();
                break;
              }
              // Each Bundle group is appended as a partial message; one missing id, title or data
              // is reported only when the top-level buildParsed runs isInitialized.
              case 27: {
                Bundle.Builder subBuilder = Bundle.newBuilder();
                input.readGroup(3, subBuilder, extensionRegistry);
                addBundle(subBuilder.buildPartial());
                break;
              }
              case 83: {
                ServiceDefinition.Builder subBuilder = ServiceDefinition.newBuilder();
                input.readGroup(10, subBuilder, extensionRegistry);
                addServiceDefinition(subBuilder.buildPartial());
                break;
              }
              // Sets builder bit 8, which buildPartial maps to message bit 2.
              case 104: {
                bitField0_ |= 8;
                hideDirectoryCategories_ = input.readBool();
                break;
              }
            }
          }
        }
        
        // required string locale = 2;
        public boolean hasLocale() {
          return (bitField0_ & 1) == 1;
        }
        public String getLocale() {
          Object ref = locale_;
          if (!(ref instanceof String)) {
            String s = ((ByteString) ref).toStringUtf8();
            locale_ = s;
            return s;
          } else {
            return (String) ref;
          }
        }
        public Builder setLocale(String value) {
          if (value == null) {
            throw new NullPointerException();
          }
          bitField0_ |= 1;
          locale_ = value;
          return this;
        }
        public Builder clearLocale() {
          bitField0_ &= ~1;
          locale_ = getDefaultInstance().getLocale();
          return this;
        }
        
        void setLocale(ByteString value) {
          bitField0_ |= 1;
          locale_ = value;
        }
        
        // repeated group bundle = 3 { ... };
        private void ensureBundleIsMutable() {
          // Uses bit 2 to mark bundle_ as this builder's own ArrayList; the first change after
          // construction, clear, clearBundle, adopting a list or buildPartial copies first.
          if ((bitField0_ & 2) != 2) {
            bundle_ = new ArrayList<Bundle>(bundle_);
            bitField0_ |= 2;
          }
        }
        
        public List<Bundle> getBundleList() {
          return Collections.unmodifiableList(bundle_);
        }
        public int getBundleCount() {
          return bundle_.size();
        }
        public Bundle getBundle(int index) {
          return bundle_.get(index);
        }
        public Builder setBundle(int index, Bundle value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBundleIsMutable();
          bundle_.set(index, value);
          return this;
        }
        /**
         * Calls build, so a Bundle missing id, title or complete data throws here.
         */
        public Builder setBundle(int index, Bundle.Builder builderForValue) {
          ensureBundleIsMutable();
          bundle_.set(index, builderForValue.build());
          return this;
        }
        public Builder addBundle(Bundle value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBundleIsMutable();
          bundle_.add(value);
          return this;
        }
        public Builder addBundle(int index, Bundle value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureBundleIsMutable();
          bundle_.add(index, value);
          return this;
        }
        public Builder addBundle(Bundle.Builder builderForValue) {
          ensureBundleIsMutable();
          bundle_.add(builderForValue.build());
          return this;
        }
        public Builder addBundle(int index, Bundle.Builder builderForValue) {
          ensureBundleIsMutable();
          bundle_.add(index, builderForValue.build());
          return this;
        }
        public Builder addAllBundle(
            Iterable<? extends Bundle> values) {
          ensureBundleIsMutable();
          GeneratedMessageLite.Builder.addAll(values, bundle_);
          return this;
        }
        /**
         * Swaps in the immutable empty list, since a built LocaleGroup may hold the current one.
         */
        public Builder clearBundle() {
          bundle_ = Collections.emptyList();
          bitField0_ &= ~2;
          return this;
        }
        public Builder removeBundle(int index) {
          ensureBundleIsMutable();
          bundle_.remove(index);
          return this;
        }
        
        // repeated group serviceDefinition = 10 { ... };
        private void ensureServiceDefinitionIsMutable() {
          // Uses bit 4, separate from the bundle bit, so freezing or copying one list never
          // affects the other.
          if ((bitField0_ & 4) != 4) {
            serviceDefinition_ = new ArrayList<ServiceDefinition>(serviceDefinition_);
            bitField0_ |= 4;
          }
        }
        
        public List<ServiceDefinition> getServiceDefinitionList() {
          return Collections.unmodifiableList(serviceDefinition_);
        }
        public int getServiceDefinitionCount() {
          return serviceDefinition_.size();
        }
        public ServiceDefinition getServiceDefinition(int index) {
          return serviceDefinition_.get(index);
        }
        public Builder setServiceDefinition(int index, ServiceDefinition value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.set(index, value);
          return this;
        }
        /**
         * Calls build, so a definition missing name or urlPattern throws here.
         */
        public Builder setServiceDefinition(int index, ServiceDefinition.Builder builderForValue) {
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.set(index, builderForValue.build());
          return this;
        }
        public Builder addServiceDefinition(ServiceDefinition value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.add(value);
          return this;
        }
        public Builder addServiceDefinition(int index, ServiceDefinition value) {
          if (value == null) {
            throw new NullPointerException();
          }
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.add(index, value);
          return this;
        }
        public Builder addServiceDefinition(ServiceDefinition.Builder builderForValue) {
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.add(builderForValue.build());
          return this;
        }
        public Builder addServiceDefinition(int index, ServiceDefinition.Builder builderForValue) {
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.add(index, builderForValue.build());
          return this;
        }
        public Builder addAllServiceDefinition(
            Iterable<? extends ServiceDefinition> values) {
          ensureServiceDefinitionIsMutable();
          GeneratedMessageLite.Builder.addAll(values, serviceDefinition_);
          return this;
        }
        public Builder clearServiceDefinition() {
          serviceDefinition_ = Collections.emptyList();
          bitField0_ &= ~4;
          return this;
        }
        public Builder removeServiceDefinition(int index) {
          ensureServiceDefinitionIsMutable();
          serviceDefinition_.remove(index);
          return this;
        }
        
        // optional bool hideDirectoryCategories = 13;
        public boolean hasHideDirectoryCategories() {
          // Builder bit 8, not the message's bit 2.
          return (bitField0_ & 8) == 8;
        }
        public boolean getHideDirectoryCategories() {
          return hideDirectoryCategories_;
        }
        public Builder setHideDirectoryCategories(boolean value) {
          bitField0_ |= 8;
          hideDirectoryCategories_ = value;
          return this;
        }
        public Builder clearHideDirectoryCategories() {
          bitField0_ &= ~8;
          hideDirectoryCategories_ = false;
          return this;
        }
      }
      
      static {
        defaultInstance = new LocaleGroup(true);
        defaultInstance.initFields();
      }
    }
    
    public static final int LOCALEGROUP_FIELD_NUMBER = 1;
    /**
     * Either the shared empty list or an unmodifiable list from the builder.
     */
    private List<LocaleGroup> localeGroup_;
    public List<LocaleGroup> getLocaleGroupList() {
      return localeGroup_;
    }
    public List<? extends LocaleGroupOrBuilder> getLocaleGroupOrBuilderList() {
      return localeGroup_;
    }
    public int getLocaleGroupCount() { return localeGroup_.size(); }
    public LocaleGroup getLocaleGroup(int index) {
      return localeGroup_.get(index);
    }
    public LocaleGroupOrBuilder getLocaleGroupOrBuilder(int index) {
      return localeGroup_.get(index);
    }
    
    private void initFields() {
      localeGroup_ = Collections.emptyList();
    }
    private byte memoizedIsInitialized = -1;
    /**
     * Recursing through every level means one Subscription missing its title fails the whole
     * SubscriptionBundles and makes parseFrom throw.
     */
    public final boolean isInitialized() {
      byte isInitialized = memoizedIsInitialized;
      if (isInitialized != -1) return isInitialized == 1;
      
      for (LocaleGroup element : getLocaleGroupList()) {
        if (!element.isInitialized()) {
          memoizedIsInitialized = 0;
          return false;
        }
      }
      memoizedIsInitialized = 1;
      return true;
    }
    
    /**
     * Group tags 11 = 1<<3|3 and 12 = 1<<3|4 wrap each LocaleGroup.
     */
    public void writeTo(CodedOutputStream output)
                        throws IOException {
      getSerializedSize();
      for (LocaleGroup element : getLocaleGroupList()) {
        output.writeGroup(1, element);
      }
    }
    
    private int memoizedSerializedSize = -1;
    /**
     * Example: one LocaleGroup of 88 bytes costs 1 + 88 + 1 = 90 bytes; an empty list gives 0.
     */
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
    
      size = 0;
      for (LocaleGroup element : getLocaleGroupList()) {
        size += CodedOutputStream
          .computeGroupSize(1, element);
      }
      memoizedSerializedSize = size;
      return size;
    }
    
    protected Object writeReplace()
        throws ObjectStreamException {
      return super.writeReplace();
    }
    
    /**
     * Entry point for reading the whole tree: each nested level is built partially while reading
     * and checked once at the end by buildParsed.
     */
    public static SubscriptionBundles parseFrom(
        ByteString data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SubscriptionBundles parseFrom(
        ByteString data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SubscriptionBundles parseFrom(byte[] data)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data).buildParsed();
    }
    public static SubscriptionBundles parseFrom(
        byte[] data,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      return newBuilder().mergeFrom(data, extensionRegistry)
               .buildParsed();
    }
    public static SubscriptionBundles parseFrom(InputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SubscriptionBundles parseFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    /**
     * Returns null rather than throwing when the builder reports that no delimited message was
     * available.
     */
    public static SubscriptionBundles parseDelimitedFrom(
        InputStream input)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SubscriptionBundles parseDelimitedFrom(
        InputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      Builder builder = newBuilder();
      if (builder.mergeDelimitedFrom(input, extensionRegistry)) {
        return builder.buildParsed();
      } else {
        return null;
      }
    }
    public static SubscriptionBundles parseFrom(
        CodedInputStream input)
        throws IOException {
      return newBuilder().mergeFrom(input).buildParsed();
    }
    public static SubscriptionBundles parseFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      return newBuilder().mergeFrom(input, extensionRegistry)
               .buildParsed();
    }
    
    public static Builder newBuilder() { return Builder.create(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public static Builder newBuilder(SubscriptionBundles prototype) {
      return newBuilder().mergeFrom(prototype);
    }
    public Builder toBuilder() { return newBuilder(this); }
    
    /**
     * Bit 1 marks localeGroup_ as this builder's own ArrayList, as with the other list builders.
     */
    public static final class Builder extends
        GeneratedMessageLite.Builder<SubscriptionBundles, Builder>
        implements SubscriptionBundlesOrBuilder {
      private int bitField0_;
      private List<LocaleGroup> localeGroup_ = Collections.emptyList();
      
      private Builder() {
        maybeForceBuilderInitialization();
      }
      
      private void maybeForceBuilderInitialization() {
      }
      
      private static Builder create() {
        return new Builder();
      }
      
      public Builder clear() {
        super.clear();
        localeGroup_ = Collections.emptyList();
        bitField0_ &= ~1;
        return this;
      }
      
      public Builder clone() {
        return create().mergeFrom(buildPartial());
      }
      
      public SubscriptionBundles getDefaultInstanceForType() {
        return SubscriptionBundles.getDefaultInstance();
      }
      
      public SubscriptionBundles build() {
        SubscriptionBundles result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(result);
        }
        return result;
      }
      
      private SubscriptionBundles buildParsed()
          throws InvalidProtocolBufferException {
        SubscriptionBundles result = buildPartial();
        if (!result.isInitialized()) {
          throw newUninitializedMessageException(
            result).asInvalidProtocolBufferException();
        }
        return result;
      }
      
      /**
       * Freezes the list and clears bit 1; LocaleGroup elements are shared by reference with the
       * built message.
       */
      public SubscriptionBundles buildPartial() {
        SubscriptionBundles result = new SubscriptionBundles(this);
        if ((bitField0_ & 1) == 1) {
          localeGroup_ = Collections.unmodifiableList(localeGroup_);
          bitField0_ &= ~1;
        }
        result.localeGroup_ = localeGroup_;
        return result;
      }
      
      /**
       * Adopts other's list when this one is empty, otherwise appends after its own entries.
       */
      public Builder mergeFrom(SubscriptionBundles other) {
        if (other == SubscriptionBundles.getDefaultInstance()) return this;
        if (!other.localeGroup_.isEmpty()) {
          if (localeGroup_.isEmpty()) {
            localeGroup_ = other.localeGroup_;
            bitField0_ &= ~1;
          } else {
            ensureLocaleGroupIsMutable();
            localeGroup_.addAll(other.localeGroup_);
          }
        }
        return this;
      }
      
      public final boolean isInitialized() {
        for (int i = 0; i < getLocaleGroupCount(); i++) {
          if (!getLocaleGroup(i).isInitialized()) {
            return false;
          }
        }
        return true;
      }
      
      /**
       * Tag 11 = 1<<3|3 opens each LocaleGroup; a zero-byte input returns at once with an empty
       * list, which counts as complete.
       */
      public Builder mergeFrom(
          CodedInputStream input,
          ExtensionRegistryLite extensionRegistry)
          throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 11: {
              LocaleGroup.Builder subBuilder = LocaleGroup.newBuilder();
              input.readGroup(1, subBuilder, extensionRegistry);
              addLocaleGroup(subBuilder.buildPartial());
              break;
            }
          }
        }
      }
      
      // repeated group localeGroup = 1 { ... };
      private void ensureLocaleGroupIsMutable() {
        // Copy-on-write for the root list: copies once after construction, clear,
        // clearLocaleGroup, adopting a list or buildPartial, then sets bit 1.
        if ((bitField0_ & 1) != 1) {
          localeGroup_ = new ArrayList<LocaleGroup>(localeGroup_);
          bitField0_ |= 1;
        }
      }
      
      public List<LocaleGroup> getLocaleGroupList() {
        return Collections.unmodifiableList(localeGroup_);
      }
      public int getLocaleGroupCount() {
        return localeGroup_.size();
      }
      public LocaleGroup getLocaleGroup(int index) {
        return localeGroup_.get(index);
      }
      public Builder setLocaleGroup(int index, LocaleGroup value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocaleGroupIsMutable();
        localeGroup_.set(index, value);
        return this;
      }
      public Builder setLocaleGroup(int index, LocaleGroup.Builder builderForValue) {
        ensureLocaleGroupIsMutable();
        localeGroup_.set(index, builderForValue.build());
        return this;
      }
      public Builder addLocaleGroup(LocaleGroup value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocaleGroupIsMutable();
        localeGroup_.add(value);
        return this;
      }
      public Builder addLocaleGroup(int index, LocaleGroup value) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLocaleGroupIsMutable();
        localeGroup_.add(index, value);
        return this;
      }
      public Builder addLocaleGroup(LocaleGroup.Builder builderForValue) {
        ensureLocaleGroupIsMutable();
        localeGroup_.add(builderForValue.build());
        return this;
      }
      public Builder addLocaleGroup(int index, LocaleGroup.Builder builderForValue) {
        ensureLocaleGroupIsMutable();
        localeGroup_.add(index, builderForValue.build());
        return this;
      }
      public Builder addAllLocaleGroup(
          Iterable<? extends LocaleGroup> values) {
        ensureLocaleGroupIsMutable();
        GeneratedMessageLite.Builder.addAll(values, localeGroup_);
        return this;
      }
      public Builder clearLocaleGroup() {
        localeGroup_ = Collections.emptyList();
        bitField0_ &= ~1;
        return this;
      }
      public Builder removeLocaleGroup(int index) {
        ensureLocaleGroupIsMutable();
        localeGroup_.remove(index);
        return this;
      }
    }
    
    static {
      defaultInstance = new SubscriptionBundles(true);
      defaultInstance.initFields();
    }
  }
  
  /**
   * Read-only view shared by SubscriptionBundles and its builder.
   */
  public interface SubscriptionBundlesOrBuilder extends MessageLiteOrBuilder {
    SubscriptionBundles.LocaleGroup getLocaleGroup(int index);

    int getLocaleGroupCount();

    List<SubscriptionBundles.LocaleGroup> getLocaleGroupList();
  }
}
