/*
 * Declares lite protobuf message types for the service's answers, each with getters, wire
 * serialization and a single-use Builder; the types read as a whole answer also offer parseFrom.
 * Parsing runs through a builder whose mergeFrom loop reads tags until the input ends. It assigns
 * scalar fields, so the last occurrence wins, appends repeated elements, and merges a repeated
 * embedded singular message into the one already read. buildPartial then freezes the lists and
 * hands the message out. Each message tracks presence in bitField0_, one bit per singular field in
 * declaration order, and that bit, not the value, decides what writeTo and getSerializedSize emit.
 */
package com.google.feedreader.extrpc;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for the message types of the web service's protobuf answers, in the form of protobuf 2.4
 * lite code with only the members the app's content handlers use. It is never instantiated. Field
 * numbers follow the service's wire contract; every field is optional, and nested messages are
 * embedded with a length prefix (wire type 2), not groups. int64 fields are plain varints.
 */
public final class Client {
  private Client() {}

  /** The signed-in user. */
  public static final class UserInfo extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private UserInfo() {}
    /**
     * The shared empty message, with all fields unset and every getter returning its default.
     * getDefaultInstance hands out this one object, so it must never be changed.
     */
    private static final UserInfo defaultInstance = new UserInfo();
    public static UserInfo getDefaultInstance() { return defaultInstance; }
    public UserInfo getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Presence bits in field order: 1 userId, 2 userName, 4 userProfileId, 8 userEmail, 16
     * isBloggerUser, 32 signupTimeSec. Only builders set them.
     */
    private int bitField0_;

    // optional string user_id = 1;
    private String userId_ = "";
    /**
     * Gives "" both when the field was not sent and when it was sent empty; there is no has method
     * to tell the two apart.
     */
    public String getUserId() { return userId_; }

    // optional string user_name = 2;
    private String userName_ = "";
    public String getUserName() { return userName_; }

    // optional string user_profile_id = 3;
    private String userProfileId_ = "";
    public String getUserProfileId() { return userProfileId_; }

    // optional string user_email = 4;
    private String userEmail_ = "";
    public String getUserEmail() { return userEmail_; }

    // optional bool is_blogger_user = 5;
    private boolean isBloggerUser_ = false;
    /**
     * False when absent.
     */
    public boolean getIsBloggerUser() { return isBloggerUser_; }

    // optional int64 signup_time_sec = 6;
    private long signupTimeSec_ = 0L;
    /**
     * A signed 64-bit varint; 0 when absent.
     */
    public long getSignupTimeSec() { return signupTimeSec_; }

    /**
     * No field is required, so every instance is complete and build never refuses one.
     */
    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Fills the size cache before writing. Messages that embed others rely on this, because
      // computeMessageSize caches each nested size, and writeMessage then reuses it for the length
      // prefix.
      getSerializedSize();
      // Fields go out in field-number order, each only when its bit is set. A field set to "" or 0
      // on purpose is still written, while an absent one is not.
      if ((bitField0_ & 1) == 1) {
        output.writeString(1, userId_);
      }
      if ((bitField0_ & 2) == 2) {
        output.writeString(2, userName_);
      }
      if ((bitField0_ & 4) == 4) {
        output.writeString(3, userProfileId_);
      }
      if ((bitField0_ & 8) == 8) {
        output.writeString(4, userEmail_);
      }
      if ((bitField0_ & 16) == 16) {
        output.writeBool(5, isBloggerUser_);
      }
      if ((bitField0_ & 32) == 32) {
        output.writeInt64(6, signupTimeSec_);
      }
    }

    /**
     * -1 marks a size not yet computed. Real sizes are never negative, so a size of 0, for a
     * message with no fields present, is cached too.
     */
    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      // Reused because a message handed out by its builder is not changed afterwards, so the
      // cached size cannot go stale.
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // A string costs one tag byte, a length varint and its UTF-8 bytes. "abc" takes 1 + 1 + 3
        // = 5 bytes, and a 200-byte string takes 1 + 2 + 200 = 203, since lengths from 128 up need
        // two bytes.
        size += CodedOutputStream.computeStringSize(1, userId_);
      }
      if ((bitField0_ & 2) == 2) {
        size += CodedOutputStream.computeStringSize(2, userName_);
      }
      if ((bitField0_ & 4) == 4) {
        size += CodedOutputStream.computeStringSize(3, userProfileId_);
      }
      if ((bitField0_ & 8) == 8) {
        size += CodedOutputStream.computeStringSize(4, userEmail_);
      }
      if ((bitField0_ & 16) == 16) {
        // Always 2 bytes: the tag and one varint byte.
        size += CodedOutputStream.computeBoolSize(5, isBloggerUser_);
      }
      if ((bitField0_ & 32) == 32) {
        // A tag byte plus a varint. 0 takes 2 bytes, 1,300,000,000 (31 bits, five 7-bit groups)
        // takes 6, and any negative value takes 11.
        size += CodedOutputStream.computeInt64Size(6, signupTimeSec_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static UserInfo parseFrom(InputStream input) throws IOException {
      // The library's mergeFrom(InputStream) wraps the stream and runs the tag loop below until
      // the end of input. buildPartial is enough because nothing is required. Malformed or
      // truncated input surfaces as an IOException.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    /**
     * Every call returns a new builder around a new empty message.
     */
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * Copies the present fields into a fresh builder and leaves this message unchanged.
     */
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<UserInfo, Builder> {
      /**
       * The message being filled in, written through its private fields. It becomes null once
       * buildPartial has handed it out.
       */
      private UserInfo result = new UserInfo();

      private Builder() {}
      /**
       * Also revives a builder after build, because it replaces the handed-out message with a new
       * empty one.
       */
      public Builder clear() { result = new UserInfo(); return this; }
      public UserInfo getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      /**
       * Same as buildPartial; with nothing required, there is nothing to check.
       */
      public UserInfo build() { return buildPartial(); }

      public UserInfo buildPartial() {
        // A second build fails here instead of returning the same object twice, which would let
        // later merges change a message already given away.
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        UserInfo returnMe = result;
        // Dropping the reference means later calls on this builder cannot reach the returned
        // message.
        result = null;
        return returnMe;
      }

      /**
       * Copies only the fields whose bit is set in other and sets the same bits here; the rest
       * keep their values. If result holds userName "a" and other holds only userEmail "b", the
       * result ends with both.
       */
      public Builder mergeFrom(UserInfo other) {
        if ((other.bitField0_ & 1) == 1) {
          result.userId_ = other.userId_;
          result.bitField0_ |= 1;
        }
        if ((other.bitField0_ & 2) == 2) {
          result.userName_ = other.userName_;
          result.bitField0_ |= 2;
        }
        if ((other.bitField0_ & 4) == 4) {
          result.userProfileId_ = other.userProfileId_;
          result.bitField0_ |= 4;
        }
        if ((other.bitField0_ & 8) == 8) {
          result.userEmail_ = other.userEmail_;
          result.bitField0_ |= 8;
        }
        if ((other.bitField0_ & 16) == 16) {
          result.isBloggerUser_ = other.isBloggerUser_;
          result.bitField0_ |= 16;
        }
        if ((other.bitField0_ & 32) == 32) {
          result.signupTimeSec_ = other.signupTimeSec_;
          result.bitField0_ |= 32;
        }
        return this;
      }

      /**
       * Reads tags until readTag returns 0 at the end of the input or of the enclosing record. A
       * tag is the field number times 8 plus the wire type: 10 is field 1 with a length prefix,
       * and 40 is field 5 as a varint. A field seen twice is assigned twice, so the later value
       * wins.
       */
      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        while (true) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              return this;
            // Java tries every listed case before default, whatever its position in the switch.
            // Unknown field numbers are skipped, and so are known ones with another wire type,
            // such as 8 (field 1 as a varint), which leaves that field unset. A false return,
            // which an end-group tag gives, ends the message.
            default: {
              if (!parseUnknownField(input, extensionRegistry, tag)) {
                return this;
              }
              break;
            }
            case 10: {
              // Decoded as UTF-8.
              result.userId_ = input.readString();
              result.bitField0_ |= 1;
              break;
            }
            case 18: {
              result.userName_ = input.readString();
              result.bitField0_ |= 2;
              break;
            }
            case 26: {
              result.userProfileId_ = input.readString();
              result.bitField0_ |= 4;
              break;
            }
            case 34: {
              result.userEmail_ = input.readString();
              result.bitField0_ |= 8;
              break;
            }
            case 40: {
              // Any nonzero varint reads as true.
              result.isBloggerUser_ = input.readBool();
              result.bitField0_ |= 16;
              break;
            }
            case 48: {
              result.signupTimeSec_ = input.readInt64();
              result.bitField0_ |= 32;
              break;
            }
          }
        }
      }
    }
  }

  /** The account's tags (labels and states). */
  public static final class TagListContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private TagListContent() {}
    /**
     * The shared empty list message. Its tags field is the immutable empty list, so getTagsList on
     * it returns an empty list, never null.
     */
    private static final TagListContent defaultInstance = new TagListContent();
    public static TagListContent getDefaultInstance() { return defaultInstance; }
    public TagListContent getDefaultInstanceForType() { return defaultInstance; }

    // repeated TagEntry tags = 1;
    private List<TagEntry> tags_ = Collections.emptyList();
    /**
     * Read-only once built: either the shared empty list or the builder's list, wrapped by
     * buildPartial.
     */
    public List<TagEntry> getTagsList() { return tags_; }
    public int getTagsCount() { return tags_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches the size of every entry first, so each writeMessage below finds its length prefix
      // already computed.
      getSerializedSize();
      // Writes one field-1 record per tag in list order: tag byte 10, then the entry's length and
      // bytes. An empty list writes nothing at all.
      for (TagEntry value : tags_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (TagEntry value : tags_) {
        // A nested entry costs its tag, a length varint and its own size, so an entry of 12 bytes
        // adds 1 + 1 + 12 = 14.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static TagListContent parseFrom(InputStream input) throws IOException {
      // Reads a whole answer until the end of input; tags are appended in the order their records
      // arrive.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    /**
     * The copy's builder gets its own ArrayList through addTags, so changing the builder leaves
     * this message's read-only list alone.
     */
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<TagListContent, Builder> {
      private TagListContent result = new TagListContent();

      private Builder() {}
      public Builder clear() { result = new TagListContent(); return this; }
      public TagListContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public TagListContent build() { return buildPartial(); }

      public TagListContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // An identity test. Collections.emptyList() returns this same object, so an untouched
        // field stays shared, while any list the builder created is wrapped read-only.
        if (result.tags_ != Collections.EMPTY_LIST) {
          result.tags_ = Collections.unmodifiableList(result.tags_);
        }
        TagListContent returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(TagListContent other) {
        // Appends other's tags after those already held. Nothing is replaced or deduplicated, so
        // merging the same message twice doubles the list.
        addTags(other.tags_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // Each field-1 record is parsed by its own builder, limited to the record's length,
              // then added as one element. Three records give three tags in wire order.
              TagEntry.Builder subBuilder = TagEntry.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addTags(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addTags(List<TagEntry> values) {
        // The starting list is the immutable shared empty list, which cannot be added to, so any
        // empty list is swapped for a new ArrayList first. A non-empty list is already this
        // builder's own ArrayList.
        if (result.tags_.isEmpty()) {
          result.tags_ = new ArrayList<TagEntry>();
        }
        result.tags_.addAll(values);
      }
    }

    /** One tag: its stream id and 8-character sort id. */
    public static final class TagEntry extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private TagEntry() {}
      /**
       * The empty entry, in which id and sortid read "".
       */
      private static final TagEntry defaultInstance = new TagEntry();
      public static TagEntry getDefaultInstance() { return defaultInstance; }
      public TagEntry getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 id, 2 sortid.
       */
      private int bitField0_;

      // optional string id = 1;
      private String id_ = "";
      /**
       * "" both when absent and when sent empty.
       */
      public String getId() { return id_; }

      // optional string sortid = 2;
      private String sortid_ = "";
      /**
       * No length is enforced here; any string is stored exactly as read.
       */
      public String getSortid() { return sortid_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        // Written only when its bit is set, id before sortid.
        if ((bitField0_ & 1) == 1) {
          output.writeString(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          output.writeString(2, sortid_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          // An id of 20 bytes and a sortid of 8 give (1 + 1 + 20) + (1 + 1 + 8) = 32 bytes.
          size += CodedOutputStream.computeStringSize(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          size += CodedOutputStream.computeStringSize(2, sortid_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      /**
       * There is no parseFrom here; entries are read inside TagListContent records through
       * newBuilder and readMessage.
       */
      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<TagEntry, Builder> {
        private TagEntry result = new TagEntry();

        private Builder() {}
        public Builder clear() { result = new TagEntry(); return this; }
        public TagEntry getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public TagEntry build() { return buildPartial(); }

        public TagEntry buildPartial() {
          // A second build on a spent builder fails here; clear() gives the builder a new entry.
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          TagEntry returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * Copies present fields only, so an other carrying just sortid leaves this entry's id as
         * it was.
         */
        public Builder mergeFrom(TagEntry other) {
          if ((other.bitField0_ & 1) == 1) {
            result.id_ = other.id_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            result.sortid_ = other.sortid_;
            result.bitField0_ |= 2;
          }
          return this;
        }

        /**
         * Tags 10 and 18 are fields 1 and 2, both length-prefixed; a repeated id or sortid
         * replaces the earlier one.
         */
        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              case 10: {
                result.id_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                result.sortid_ = input.readString();
                result.bitField0_ |= 2;
                break;
              }
            }
          }
        }
      }
    }
  }

  /** The account's subscriptions. */
  public static final class SubscriptionList extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private SubscriptionList() {}
    /**
     * The empty list message; getSubscriptionsList on it returns an empty list, not null.
     */
    private static final SubscriptionList defaultInstance = new SubscriptionList();
    public static SubscriptionList getDefaultInstance() { return defaultInstance; }
    public SubscriptionList getDefaultInstanceForType() { return defaultInstance; }

    // repeated SubscriptionData subscriptions = 1;
    private List<SubscriptionData> subscriptions_ = Collections.emptyList();
    /**
     * Read-only after build, in wire order.
     */
    public List<SubscriptionData> getSubscriptionsList() { return subscriptions_; }
    public int getSubscriptionsCount() { return subscriptions_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Sizes every subscription first, including its categories, so the length prefixes below
      // come from the cache.
      getSerializedSize();
      // Each subscription becomes its own field-1 record, so the output keeps the list order.
      for (SubscriptionData value : subscriptions_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (SubscriptionData value : subscriptions_) {
        // A subscription of 300 bytes costs 1 tag byte, 2 length bytes and the 300 bytes
        // themselves: 303.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Reads until the end of input; each field-1 record adds one subscription.
     */
    public static SubscriptionList parseFrom(InputStream input) throws IOException {
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<SubscriptionList, Builder> {
      private SubscriptionList result = new SubscriptionList();

      private Builder() {}
      public Builder clear() { result = new SubscriptionList(); return this; }
      public SubscriptionList getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public SubscriptionList build() { return buildPartial(); }

      public SubscriptionList buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the list unless it is still the shared empty one.
        if (result.subscriptions_ != Collections.EMPTY_LIST) {
          result.subscriptions_ = Collections.unmodifiableList(result.subscriptions_);
        }
        SubscriptionList returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(SubscriptionList other) {
        // Appends other's subscriptions to ours without checking for repeated ids.
        addSubscriptions(other.subscriptions_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // readMessage limits the sub-parser to the record's length, so the nested loop ends
              // at the record's end and parsing resumes here with the next tag.
              SubscriptionData.Builder subBuilder = SubscriptionData.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addSubscriptions(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addSubscriptions(List<SubscriptionData> values) {
        // Replaces the immutable starting list with a new ArrayList before the first add.
        if (result.subscriptions_.isEmpty()) {
          result.subscriptions_ = new ArrayList<SubscriptionData>();
        }
        result.subscriptions_.addAll(values);
      }
    }
  }

  /** One subscription, with the tags it is filed under. */
  public static final class SubscriptionData extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private SubscriptionData() {}
    /**
     * The empty subscription: all strings are "", firstitemmsec is 0 and there are no categories.
     */
    private static final SubscriptionData defaultInstance = new SubscriptionData();
    public static SubscriptionData getDefaultInstance() { return defaultInstance; }
    public SubscriptionData getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Presence bits: 1 id, 2 title, 4 sortid, 8 htmlUrl, 16 firstitemmsec. Categories have no bit;
     * they count as present when the list is non-empty.
     */
    private int bitField0_;

    // optional string id = 1;
    private String id_ = "";
    public String getId() { return id_; }

    // optional string title = 2;
    private String title_ = "";
    /**
     * "" when absent and when sent empty alike.
     */
    public String getTitle() { return title_; }

    // optional string sortid = 3;
    private String sortid_ = "";
    public String getSortid() { return sortid_; }

    // optional string html_url = 4;
    private String htmlUrl_ = "";
    public String getHtmlUrl() { return htmlUrl_; }

    // optional int64 firstitemmsec = 5;
    private long firstitemmsec_ = 0L;
    /**
     * A signed 64-bit value; 0 when absent.
     */
    public long getFirstitemmsec() { return firstitemmsec_; }

    // repeated Category categories = 6;
    private List<Category> categories_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are no categories.
     */
    public List<Category> getCategoriesList() { return categories_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches this message's size and each category's size before anything is written.
      getSerializedSize();
      // Singular fields are written in field order 1 to 5 when their bits are set, and the
      // categories follow.
      if ((bitField0_ & 1) == 1) {
        output.writeString(1, id_);
      }
      if ((bitField0_ & 2) == 2) {
        output.writeString(2, title_);
      }
      if ((bitField0_ & 4) == 4) {
        output.writeString(3, sortid_);
      }
      if ((bitField0_ & 8) == 8) {
        output.writeString(4, htmlUrl_);
      }
      if ((bitField0_ & 16) == 16) {
        output.writeInt64(5, firstitemmsec_);
      }
      // Each category is a field-6 record (tag byte 50), written in list order.
      for (Category value : categories_) {
        output.writeMessage(6, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        size += CodedOutputStream.computeStringSize(1, id_);
      }
      if ((bitField0_ & 2) == 2) {
        size += CodedOutputStream.computeStringSize(2, title_);
      }
      if ((bitField0_ & 4) == 4) {
        size += CodedOutputStream.computeStringSize(3, sortid_);
      }
      if ((bitField0_ & 8) == 8) {
        size += CodedOutputStream.computeStringSize(4, htmlUrl_);
      }
      if ((bitField0_ & 16) == 16) {
        // A millisecond time near 1.3 trillion needs 41 bits, which is six varint bytes, so seven
        // with the tag.
        size += CodedOutputStream.computeInt64Size(5, firstitemmsec_);
      }
      for (Category value : categories_) {
        // A category whose id is 30 bytes is 32 bytes inside, so with its tag and length it costs
        // 34 here.
        size += CodedOutputStream.computeMessageSize(6, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<SubscriptionData, Builder> {
      private SubscriptionData result = new SubscriptionData();

      private Builder() {}
      public Builder clear() { result = new SubscriptionData(); return this; }
      public SubscriptionData getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public SubscriptionData build() { return buildPartial(); }

      public SubscriptionData buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the categories unless the list is untouched.
        if (result.categories_ != Collections.EMPTY_LIST) {
          result.categories_ = Collections.unmodifiableList(result.categories_);
        }
        SubscriptionData returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Present scalars in other overwrite ours, and its categories are appended after ours, so
       * the same category can end up listed twice.
       */
      public Builder mergeFrom(SubscriptionData other) {
        if ((other.bitField0_ & 1) == 1) {
          result.id_ = other.id_;
          result.bitField0_ |= 1;
        }
        if ((other.bitField0_ & 2) == 2) {
          result.title_ = other.title_;
          result.bitField0_ |= 2;
        }
        if ((other.bitField0_ & 4) == 4) {
          result.sortid_ = other.sortid_;
          result.bitField0_ |= 4;
        }
        if ((other.bitField0_ & 8) == 8) {
          result.htmlUrl_ = other.htmlUrl_;
          result.bitField0_ |= 8;
        }
        if ((other.bitField0_ & 16) == 16) {
          result.firstitemmsec_ = other.firstitemmsec_;
          result.bitField0_ |= 16;
        }
        addCategories(other.categories_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        // Tags 10, 18, 26 and 34 are the four strings, 40 is firstitemmsec as a varint, and 50 is
        // a category record.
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
            case 10: {
              result.id_ = input.readString();
              result.bitField0_ |= 1;
              break;
            }
            case 18: {
              result.title_ = input.readString();
              result.bitField0_ |= 2;
              break;
            }
            case 26: {
              result.sortid_ = input.readString();
              result.bitField0_ |= 4;
              break;
            }
            case 34: {
              result.htmlUrl_ = input.readString();
              result.bitField0_ |= 8;
              break;
            }
            case 40: {
              result.firstitemmsec_ = input.readInt64();
              result.bitField0_ |= 16;
              break;
            }
            case 50: {
              // Each record becomes a separate Category, even when its id repeats one already
              // read.
              Category.Builder subBuilder = Category.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addCategories(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addCategories(List<Category> values) {
        // Swaps the immutable starting list for an ArrayList before the first category is added.
        if (result.categories_.isEmpty()) {
          result.categories_ = new ArrayList<Category>();
        }
        result.categories_.addAll(values);
      }
    }
  }

  /** A tag a subscription is filed under. */
  public static final class Category extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private Category() {}
    /**
     * The empty category, with id "".
     */
    private static final Category defaultInstance = new Category();
    public static Category getDefaultInstance() { return defaultInstance; }
    public Category getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Bit 1 marks id.
     */
    private int bitField0_;

    // optional string id = 1;
    private String id_ = "";
    /**
     * "" when absent.
     */
    public String getId() { return id_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      getSerializedSize();
      // Nothing is written when the bit is clear, so an empty Category takes zero bytes.
      if ((bitField0_ & 1) == 1) {
        output.writeString(1, id_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // An id of 30 bytes gives 1 + 1 + 30 = 32. An unset id gives 0, so the enclosing record
        // shrinks to its tag and a zero length: 2 bytes.
        size += CodedOutputStream.computeStringSize(1, id_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<Category, Builder> {
      private Category result = new Category();

      private Builder() {}
      public Builder clear() { result = new Category(); return this; }
      public Category getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public Category build() { return buildPartial(); }

      public Category buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        Category returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Copies id only if it is present in other.
       */
      public Builder mergeFrom(Category other) {
        if ((other.bitField0_ & 1) == 1) {
          result.id_ = other.id_;
          result.bitField0_ |= 1;
        }
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            // Tag 10 is field 1, length-prefixed; a second id overwrites the first.
            case 10: {
              result.id_ = input.readString();
              result.bitField0_ |= 1;
              break;
            }
          }
        }
      }
    }
  }

  /** Unread counts per stream, capped at max. */
  public static final class UnreadCountsContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private UnreadCountsContent() {}
    /**
     * The empty answer: max 0 and no entries.
     */
    private static final UnreadCountsContent defaultInstance = new UnreadCountsContent();
    public static UnreadCountsContent getDefaultInstance() { return defaultInstance; }
    public UnreadCountsContent getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Bit 1 marks max; the list needs no bit.
     */
    private int bitField0_;

    // optional int32 max = 1;
    private int max_ = 0;
    /**
     * 0 when absent. With no has method, an absent max and a max of 0 look alike to callers.
     */
    public int getMax() { return max_; }

    // repeated UnreadCountEntry unreadcounts = 2;
    private List<UnreadCountEntry> unreadcounts_ = Collections.emptyList();
    public List<UnreadCountEntry> getUnreadcountsList() { return unreadcounts_; }
    public int getUnreadcountsCount() { return unreadcounts_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches the size of every entry before writing, so each length prefix is ready.
      getSerializedSize();
      if ((bitField0_ & 1) == 1) {
        // A negative int32 is written sign-extended to 64 bits, as a 10-byte varint.
        output.writeInt32(1, max_);
      }
      for (UnreadCountEntry value : unreadcounts_) {
        output.writeMessage(2, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // A max of 1000 needs two varint bytes (1000 ≥ 128), three with its tag; a negative max
        // takes eleven.
        size += CodedOutputStream.computeInt32Size(1, max_);
      }
      for (UnreadCountEntry value : unreadcounts_) {
        // Each entry is a field-2 record, tag byte 18, written after max.
        size += CodedOutputStream.computeMessageSize(2, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static UnreadCountsContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input; entries keep their wire order.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<UnreadCountsContent, Builder> {
      private UnreadCountsContent result = new UnreadCountsContent();

      private Builder() {}
      public Builder clear() { result = new UnreadCountsContent(); return this; }
      public UnreadCountsContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public UnreadCountsContent build() { return buildPartial(); }

      public UnreadCountsContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the entries unless the list is untouched.
        if (result.unreadcounts_ != Collections.EMPTY_LIST) {
          result.unreadcounts_ = Collections.unmodifiableList(result.unreadcounts_);
        }
        UnreadCountsContent returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Other's max replaces ours only if present, and its entries are appended after ours.
       */
      public Builder mergeFrom(UnreadCountsContent other) {
        if ((other.bitField0_ & 1) == 1) {
          result.max_ = other.max_;
          result.bitField0_ |= 1;
        }
        addUnreadcounts(other.unreadcounts_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            // Tag 8 is field 1 as a varint; if max is sent twice, the later one is kept.
            case 8: {
              result.max_ = input.readInt32();
              result.bitField0_ |= 1;
              break;
            }
            case 18: {
              // Each field-2 record is parsed within its length and appended as one entry.
              UnreadCountEntry.Builder subBuilder = UnreadCountEntry.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addUnreadcounts(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addUnreadcounts(List<UnreadCountEntry> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.unreadcounts_.isEmpty()) {
          result.unreadcounts_ = new ArrayList<UnreadCountEntry>();
        }
        result.unreadcounts_.addAll(values);
      }
    }

    /** One stream's unread count and item times in microseconds. */
    public static final class UnreadCountEntry extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private UnreadCountEntry() {}
      /**
       * The empty entry: id "" and all numbers 0.
       */
      private static final UnreadCountEntry defaultInstance = new UnreadCountEntry();
      public static UnreadCountEntry getDefaultInstance() { return defaultInstance; }
      public UnreadCountEntry getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 id, 2 count, 4 newestItemTimestampUsec, 8 lastReadItemTimestampUsec.
       */
      private int bitField0_;

      // optional string id = 1;
      private String id_ = "";
      public String getId() { return id_; }

      // optional int32 count = 2;
      private int count_ = 0;
      /**
       * 0 when absent.
       */
      public int getCount() { return count_; }

      // optional int64 newest_item_timestamp_usec = 3;
      private long newestItemTimestampUsec_ = 0L;
      public long getNewestItemTimestampUsec() { return newestItemTimestampUsec_; }

      // optional int64 last_read_item_timestamp_usec = 4;
      private long lastReadItemTimestampUsec_ = 0L;
      /**
       * 0 when absent, like the newest time.
       */
      public long getLastReadItemTimestampUsec() { return lastReadItemTimestampUsec_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
          output.writeString(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          // Written only when bit 2 is set, so a count sent as 0 is kept on the way out.
          output.writeInt32(2, count_);
        }
        if ((bitField0_ & 4) == 4) {
          output.writeInt64(3, newestItemTimestampUsec_);
        }
        if ((bitField0_ & 8) == 8) {
          output.writeInt64(4, lastReadItemTimestampUsec_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          size += CodedOutputStream.computeStringSize(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          size += CodedOutputStream.computeInt32Size(2, count_);
        }
        if ((bitField0_ & 4) == 4) {
          // A time near 1.3 × 10^15 needs 51 bits, which is eight varint bytes, nine with the tag.
          size += CodedOutputStream.computeInt64Size(3, newestItemTimestampUsec_);
        }
        if ((bitField0_ & 8) == 8) {
          size += CodedOutputStream.computeInt64Size(4, lastReadItemTimestampUsec_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<UnreadCountEntry, Builder> {
        private UnreadCountEntry result = new UnreadCountEntry();

        private Builder() {}
        public Builder clear() { result = new UnreadCountEntry(); return this; }
        public UnreadCountEntry getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public UnreadCountEntry build() { return buildPartial(); }

        public UnreadCountEntry buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          UnreadCountEntry returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * Copies present fields one by one, so an other with only count set keeps our id and
         * times.
         */
        public Builder mergeFrom(UnreadCountEntry other) {
          if ((other.bitField0_ & 1) == 1) {
            result.id_ = other.id_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            result.count_ = other.count_;
            result.bitField0_ |= 2;
          }
          if ((other.bitField0_ & 4) == 4) {
            result.newestItemTimestampUsec_ = other.newestItemTimestampUsec_;
            result.bitField0_ |= 4;
          }
          if ((other.bitField0_ & 8) == 8) {
            result.lastReadItemTimestampUsec_ = other.lastReadItemTimestampUsec_;
            result.bitField0_ |= 8;
          }
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
              throws IOException {
          // Tags 16, 24 and 32 are fields 2 to 4 as varints. If field 2 arrives length-prefixed
          // (tag 18), it falls to default and is skipped, so count stays 0.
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
              case 10: {
                result.id_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 16: {
                result.count_ = input.readInt32();
                result.bitField0_ |= 2;
                break;
              }
              case 24: {
                result.newestItemTimestampUsec_ = input.readInt64();
                result.bitField0_ |= 4;
                break;
              }
              case 32: {
                result.lastReadItemTimestampUsec_ = input.readInt64();
                result.bitField0_ |= 8;
                break;
              }
            }
          }
        }
      }
    }
  }

  /** The item ids of a stream, in display order. */
  public static final class StreamItemsContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private StreamItemsContent() {}
    /**
     * The empty answer, with no item refs.
     */
    private static final StreamItemsContent defaultInstance = new StreamItemsContent();
    public static StreamItemsContent getDefaultInstance() { return defaultInstance; }
    public StreamItemsContent getDefaultInstanceForType() { return defaultInstance; }

    // repeated ItemRef item_refs = 1;
    private List<ItemRef> itemRefs_ = Collections.emptyList();
    /**
     * 0 for an empty answer.
     */
    public int getItemRefsCount() { return itemRefs_.size(); }
    /**
     * Indexed access only; an index outside 0 to count - 1 throws IndexOutOfBoundsException.
     */
    public ItemRef getItemRefs(int index) { return itemRefs_.get(index); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches each ref's size first, so the loop below only writes.
      getSerializedSize();
      // One field-1 record per ref, in index order.
      for (ItemRef value : itemRefs_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (ItemRef value : itemRefs_) {
        // A ref with id 5 is 2 bytes inside, so it costs 1 + 1 + 2 = 4 bytes; 100 such refs add
        // 400.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static StreamItemsContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input; refs land in the order their records arrive, which becomes
      // the index order.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<StreamItemsContent, Builder> {
      private StreamItemsContent result = new StreamItemsContent();

      private Builder() {}
      public Builder clear() { result = new StreamItemsContent(); return this; }
      public StreamItemsContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public StreamItemsContent build() { return buildPartial(); }

      public StreamItemsContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the refs unless the list is untouched.
        if (result.itemRefs_ != Collections.EMPTY_LIST) {
          result.itemRefs_ = Collections.unmodifiableList(result.itemRefs_);
        }
        StreamItemsContent returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(StreamItemsContent other) {
        // Appends other's refs after ours, preserving both orders.
        addItemRefs(other.itemRefs_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // Each ref record is parsed within its length and appended.
              ItemRef.Builder subBuilder = ItemRef.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addItemRefs(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addItemRefs(List<ItemRef> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.itemRefs_.isEmpty()) {
          result.itemRefs_ = new ArrayList<ItemRef>();
        }
        result.itemRefs_.addAll(values);
      }
    }

    /** One item's numeric id. */
    public static final class ItemRef extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private ItemRef() {}
      /**
       * The empty ref, with id 0.
       */
      private static final ItemRef defaultInstance = new ItemRef();
      public static ItemRef getDefaultInstance() { return defaultInstance; }
      public ItemRef getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Bit 1 marks id.
       */
      private int bitField0_;

      // optional int64 id = 1;
      private long id_ = 0L;
      /**
       * A signed 64-bit value; a negative id reads back negative.
       */
      public long getId() { return id_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        // Written only when the bit is set, so an explicit id of 0 is still sent.
        if ((bitField0_ & 1) == 1) {
          output.writeInt64(1, id_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          // An id of 300 needs two varint bytes (300 ≥ 128), three with the tag. A negative id
          // needs eleven, and an unset id leaves the ref at 0 bytes.
          size += CodedOutputStream.computeInt64Size(1, id_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<ItemRef, Builder> {
        private ItemRef result = new ItemRef();

        private Builder() {}
        public Builder clear() { result = new ItemRef(); return this; }
        public ItemRef getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public ItemRef build() { return buildPartial(); }

        public ItemRef buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          ItemRef returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * Copies id only if it is present.
         */
        public Builder mergeFrom(ItemRef other) {
          if ((other.bitField0_ & 1) == 1) {
            result.id_ = other.id_;
            result.bitField0_ |= 1;
          }
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              // Tag 8 is field 1 as a varint; a later id overwrites an earlier one.
              case 8: {
                result.id_ = input.readInt64();
                result.bitField0_ |= 1;
                break;
              }
            }
          }
        }
      }
    }
  }

  /** The overview: segment streams, then the optional special streams. */
  public static final class OverviewContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private OverviewContent() {}
    /**
     * The empty overview: no segments and no special streams.
     */
    private static final OverviewContent defaultInstance = new OverviewContent();
    public static OverviewContent getDefaultInstance() { return defaultInstance; }
    public OverviewContent getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Presence bits: 1 broadcast, 2 starred, 4 keptUnread, 8 read, 16 cool. The segment list has
     * no bit.
     */
    private int bitField0_;

    // repeated Stream segment_streams = 1;
    private List<Stream> segmentStreams_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are no segments.
     */
    public List<Stream> getSegmentStreamsList() { return segmentStreams_; }

    // optional Stream broadcast_stream = 2;
    private Stream broadcastStream_ = Stream.getDefaultInstance();
    /**
     * Presence is kept apart from the value: without the bit, the getter returns the shared empty
     * Stream, never null. The other four special streams follow the same rule with their own bits.
     */
    public boolean hasBroadcastStream() { return (bitField0_ & 1) == 1; }
    public Stream getBroadcastStream() { return broadcastStream_; }

    // optional Stream starred_stream = 3;
    private Stream starredStream_ = Stream.getDefaultInstance();
    public boolean hasStarredStream() { return (bitField0_ & 2) == 2; }
    public Stream getStarredStream() { return starredStream_; }

    // optional Stream kept_unread_stream = 4;
    private Stream keptUnreadStream_ = Stream.getDefaultInstance();
    public boolean hasKeptUnreadStream() { return (bitField0_ & 4) == 4; }
    public Stream getKeptUnreadStream() { return keptUnreadStream_; }

    // optional Stream read_stream = 5;
    private Stream readStream_ = Stream.getDefaultInstance();
    public boolean hasReadStream() { return (bitField0_ & 8) == 8; }
    public Stream getReadStream() { return readStream_; }

    // optional Stream cool_stream = 6;
    private Stream coolStream_ = Stream.getDefaultInstance();
    public boolean hasCoolStream() { return (bitField0_ & 16) == 16; }
    public Stream getCoolStream() { return coolStream_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches the sizes of all segments and special streams, and of their images and items,
      // before writing.
      getSerializedSize();
      // Segments come first, in list order, then each special stream whose bit is set, in field
      // order 2 to 6.
      for (Stream value : segmentStreams_) {
        output.writeMessage(1, value);
      }
      if ((bitField0_ & 1) == 1) {
        // An unset special stream is left out, even though its getter still returns a Stream.
        output.writeMessage(2, broadcastStream_);
      }
      if ((bitField0_ & 2) == 2) {
        output.writeMessage(3, starredStream_);
      }
      if ((bitField0_ & 4) == 4) {
        output.writeMessage(4, keptUnreadStream_);
      }
      if ((bitField0_ & 8) == 8) {
        output.writeMessage(5, readStream_);
      }
      if ((bitField0_ & 16) == 16) {
        output.writeMessage(6, coolStream_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (Stream value : segmentStreams_) {
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      if ((bitField0_ & 1) == 1) {
        // A broadcast Stream holding only id "x" is 3 bytes inside, so it costs 1 + 1 + 3 = 5
        // here.
        size += CodedOutputStream.computeMessageSize(2, broadcastStream_);
      }
      if ((bitField0_ & 2) == 2) {
        size += CodedOutputStream.computeMessageSize(3, starredStream_);
      }
      if ((bitField0_ & 4) == 4) {
        size += CodedOutputStream.computeMessageSize(4, keptUnreadStream_);
      }
      if ((bitField0_ & 8) == 8) {
        size += CodedOutputStream.computeMessageSize(5, readStream_);
      }
      if ((bitField0_ & 16) == 16) {
        size += CodedOutputStream.computeMessageSize(6, coolStream_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static OverviewContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input, merging special streams that occur more than once.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<OverviewContent, Builder> {
      private OverviewContent result = new OverviewContent();

      private Builder() {}
      public Builder clear() { result = new OverviewContent(); return this; }
      public OverviewContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public OverviewContent build() { return buildPartial(); }

      public OverviewContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Only the segment list needs freezing; the special streams are already finished Stream
        // objects.
        if (result.segmentStreams_ != Collections.EMPTY_LIST) {
          result.segmentStreams_ = Collections.unmodifiableList(result.segmentStreams_);
        }
        OverviewContent returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(OverviewContent other) {
        // Segments are appended. Each special stream present in other is merged into ours by the
        // helpers below rather than replacing it.
        addSegmentStreams(other.segmentStreams_);
        if ((other.bitField0_ & 1) == 1) {
          mergeBroadcastStream(other.broadcastStream_);
        }
        if ((other.bitField0_ & 2) == 2) {
          mergeStarredStream(other.starredStream_);
        }
        if ((other.bitField0_ & 4) == 4) {
          mergeKeptUnreadStream(other.keptUnreadStream_);
        }
        if ((other.bitField0_ & 8) == 8) {
          mergeReadStream(other.readStream_);
        }
        if ((other.bitField0_ & 16) == 16) {
          mergeCoolStream(other.coolStream_);
        }
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
            throws IOException {
        while (true) {
          // Tag 10 adds a segment; 18, 26, 34, 42 and 50 are the five special streams, each
          // length-prefixed.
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
            case 10: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addSegmentStreams(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
            case 18: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              // Combined with any broadcast stream read earlier from the same input.
              mergeBroadcastStream(subBuilder.buildPartial());
              break;
            }
            case 26: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              mergeStarredStream(subBuilder.buildPartial());
              break;
            }
            case 34: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              mergeKeptUnreadStream(subBuilder.buildPartial());
              break;
            }
            case 42: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              mergeReadStream(subBuilder.buildPartial());
              break;
            }
            case 50: {
              Stream.Builder subBuilder = Stream.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              mergeCoolStream(subBuilder.buildPartial());
              break;
            }
          }
        }
      }

      private void addSegmentStreams(List<Stream> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.segmentStreams_.isEmpty()) {
          result.segmentStreams_ = new ArrayList<Stream>();
        }
        result.segmentStreams_.addAll(values);
      }

      /** A field that occurs twice is merged, as protobuf does for embedded messages. */
      private void mergeBroadcastStream(Stream value) {
        if ((result.bitField0_ & 1) == 1) {
          // Builds a new Stream from the stored one plus the new one. A stored id "a" with two
          // items and a new id "b" with one item give id "b" and three items, since Stream's merge
          // overwrites the id and appends the items.
          value = Stream.newBuilder().mergeFrom(result.broadcastStream_).mergeFrom(value).buildPartial();
        }
        result.broadcastStream_ = value;
        // The bit is set only after the check, so the first occurrence takes the plain assignment.
        result.bitField0_ |= 1;
      }

      /** A field that occurs twice is merged, as protobuf does for embedded messages. */
      private void mergeStarredStream(Stream value) {
        if ((result.bitField0_ & 2) == 2) {
          // A starred stream sent twice, first with an image and then with only an id, keeps the
          // image and takes the new id.
          value = Stream.newBuilder().mergeFrom(result.starredStream_).mergeFrom(value).buildPartial();
        }
        result.starredStream_ = value;
        result.bitField0_ |= 2;
      }

      /** A field that occurs twice is merged, as protobuf does for embedded messages. */
      private void mergeKeptUnreadStream(Stream value) {
        if ((result.bitField0_ & 4) == 4) {
          // Two kept-unread records of three items each leave six items, the first record's items
          // first.
          value = Stream.newBuilder().mergeFrom(result.keptUnreadStream_).mergeFrom(value).buildPartial();
        }
        result.keptUnreadStream_ = value;
        result.bitField0_ |= 4;
      }

      /** A field that occurs twice is merged, as protobuf does for embedded messages. */
      private void mergeReadStream(Stream value) {
        if ((result.bitField0_ & 8) == 8) {
          // A second read-stream record without an id keeps the id of the first.
          value = Stream.newBuilder().mergeFrom(result.readStream_).mergeFrom(value).buildPartial();
        }
        result.readStream_ = value;
        result.bitField0_ |= 8;
      }

      /** A field that occurs twice is merged, as protobuf does for embedded messages. */
      private void mergeCoolStream(Stream value) {
        if ((result.bitField0_ & 16) == 16) {
          // Under bit 16, the cool stream combines its occurrences like the other four special
          // streams.
          value = Stream.newBuilder().mergeFrom(result.coolStream_).mergeFrom(value).buildPartial();
        }
        result.coolStream_ = value;
        result.bitField0_ |= 16;
      }
    }

    /** One stream of the overview with its image and top items. */
    public static final class Stream extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private Stream() {}
      /**
       * The empty stream, which is also what OverviewContent's unset special streams return.
       */
      private static final Stream defaultInstance = new Stream();
      public static Stream getDefaultInstance() { return defaultInstance; }
      public Stream getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 id, 2 image. Items have none.
       */
      private int bitField0_;

      // optional string id = 1;
      private String id_ = "";
      /**
       * "" when absent and when sent empty alike.
       */
      public String getId() { return id_; }

      // optional Image image = 2;
      private Image image_ = Image.getDefaultInstance();
      /**
       * Without bit 2, getImage returns the shared empty Image, never null.
       */
      public boolean hasImage() { return (bitField0_ & 2) == 2; }
      public Image getImage() { return image_; }

      // repeated Item items = 3;
      private List<Item> items_ = Collections.emptyList();
      public List<Item> getItemsList() { return items_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        // Caches the image and item sizes first, so writeMessage finds its length prefixes ready.
        getSerializedSize();
        // Id, image and then the items, each only when present.
        if ((bitField0_ & 1) == 1) {
          output.writeString(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          output.writeMessage(2, image_);
        }
        for (Item value : items_) {
          output.writeMessage(3, value);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          size += CodedOutputStream.computeStringSize(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          // An image whose source is 40 bytes is 42 bytes inside, so it costs 1 + 1 + 42 = 44
          // here.
          size += CodedOutputStream.computeMessageSize(2, image_);
        }
        for (Item value : items_) {
          // Each item is a field-3 record, tag byte 26.
          size += CodedOutputStream.computeMessageSize(3, value);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<Stream, Builder> {
        private Stream result = new Stream();

        private Builder() {}
        public Builder clear() { result = new Stream(); return this; }
        public Stream getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public Stream build() { return buildPartial(); }

        public Stream buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          // Freezes the items unless the list is untouched.
          if (result.items_ != Collections.EMPTY_LIST) {
            result.items_ = Collections.unmodifiableList(result.items_);
          }
          Stream returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * The id overwrites if present, the image is merged, and the items are appended.
         */
        public Builder mergeFrom(Stream other) {
          if ((other.bitField0_ & 1) == 1) {
            result.id_ = other.id_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            mergeImage(other.image_);
          }
          addItems(other.items_);
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
              throws IOException {
          while (true) {
            int tag = input.readTag();
            // Tags 10 (id), 18 (image) and 26 (item), all length-prefixed.
            switch (tag) {
              case 0:
                return this;
              default: {
                if (!parseUnknownField(input, extensionRegistry, tag)) {
                  return this;
                }
                break;
              }
              case 10: {
                result.id_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                Image.Builder subBuilder = Image.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                // Merged with any image read earlier rather than replacing it.
                mergeImage(subBuilder.buildPartial());
                break;
              }
              case 26: {
                Item.Builder subBuilder = Item.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                addItems(Collections.singletonList(subBuilder.buildPartial()));
                break;
              }
            }
          }
        }

        /** A field that occurs twice is merged, as protobuf does for embedded messages. */
        private void mergeImage(Image value) {
          if ((result.bitField0_ & 2) == 2) {
            // Image has a single field, so the merge keeps the later source if it was sent and the
            // earlier source otherwise.
            value = Image.newBuilder().mergeFrom(result.image_).mergeFrom(value).buildPartial();
          }
          result.image_ = value;
          result.bitField0_ |= 2;
        }

        private void addItems(List<Item> values) {
          // Swaps the immutable empty list for an ArrayList on first use.
          if (result.items_.isEmpty()) {
            result.items_ = new ArrayList<Item>();
          }
          result.items_.addAll(values);
        }
      }

      /** A stream's image. */
      public static final class Image extends GeneratedMessageLite {
        private static final long serialVersionUID = 0L;
        private Image() {}
        /**
         * The empty image, with no source.
         */
        private static final Image defaultInstance = new Image();
        public static Image getDefaultInstance() { return defaultInstance; }
        public Image getDefaultInstanceForType() { return defaultInstance; }
        /**
         * Bit 1 marks source.
         */
        private int bitField0_;

        // optional string source = 1;
        private String source_ = "";
        /**
         * Tells an absent source from an empty one, which getSource alone cannot do.
         */
        public boolean hasSource() { return (bitField0_ & 1) == 1; }
        public String getSource() { return source_; }

        public final boolean isInitialized() { return true; }

        public void writeTo(CodedOutputStream output) throws IOException {
          getSerializedSize();
          if ((bitField0_ & 1) == 1) {
            output.writeString(1, source_);
          }
        }

        private int memoizedSerializedSize = -1;
        public int getSerializedSize() {
          int size = memoizedSerializedSize;
          if (size != -1) return size;
          size = 0;
          if ((bitField0_ & 1) == 1) {
            // A 100-byte source costs 1 + 1 + 100 = 102, and a 150-byte one costs 1 + 2 + 150 =
            // 153.
            size += CodedOutputStream.computeStringSize(1, source_);
          }
          memoizedSerializedSize = size;
          return size;
        }

        public static Builder newBuilder() { return new Builder(); }
        public Builder newBuilderForType() { return newBuilder(); }
        public Builder toBuilder() { return newBuilder().mergeFrom(this); }

        public static final class Builder extends
            GeneratedMessageLite.Builder<Image, Builder> {
          private Image result = new Image();

          private Builder() {}
          public Builder clear() { result = new Image(); return this; }
          public Image getDefaultInstanceForType() { return defaultInstance; }
          public boolean isInitialized() { return true; }
          public Image build() { return buildPartial(); }

          public Image buildPartial() {
            if (result == null) {
              throw new IllegalStateException("build() has already been called on this Builder.");
            }
            Image returnMe = result;
            result = null;
            return returnMe;
          }

          /**
           * Copies the source only when present, which is what lets mergeImage keep an earlier
           * source.
           */
          public Builder mergeFrom(Image other) {
            if ((other.bitField0_ & 1) == 1) {
              result.source_ = other.source_;
              result.bitField0_ |= 1;
            }
            return this;
          }

          public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
                // Tag 10 is field 1, length-prefixed.
                case 10: {
                  result.source_ = input.readString();
                  result.bitField0_ |= 1;
                  break;
                }
              }
            }
          }
        }
      }
    }

    /** One item of an overview stream. */
    public static final class Item extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private Item() {}
      /**
       * The empty item.
       */
      private static final Item defaultInstance = new Item();
      public static Item getDefaultInstance() { return defaultInstance; }
      public Item getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 id, 2 titleText, 4 summaryText.
       */
      private int bitField0_;

      // optional int64 id = 1;
      private long id_ = 0L;
      /**
       * An id sent as 0 still counts as present.
       */
      public boolean hasId() { return (bitField0_ & 1) == 1; }

      // optional string title_text = 2;
      private String titleText_ = "";
      public boolean hasTitleText() { return (bitField0_ & 2) == 2; }
      /**
       * "" when absent; hasTitleText tells an absent title from an empty one.
       */
      public String getTitleText() { return titleText_; }

      // optional string summary_text = 3;
      private String summaryText_ = "";
      public boolean hasSummaryText() { return (bitField0_ & 4) == 4; }
      public String getSummaryText() { return summaryText_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
          // The varint id first, then the two texts, each only if present.
          output.writeInt64(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          output.writeString(2, titleText_);
        }
        if ((bitField0_ & 4) == 4) {
          output.writeString(3, summaryText_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          // An id of 300 costs 3 bytes, while titles and summaries cost a tag, a length and their
          // bytes.
          size += CodedOutputStream.computeInt64Size(1, id_);
        }
        if ((bitField0_ & 2) == 2) {
          size += CodedOutputStream.computeStringSize(2, titleText_);
        }
        if ((bitField0_ & 4) == 4) {
          size += CodedOutputStream.computeStringSize(3, summaryText_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<Item, Builder> {
        private Item result = new Item();

        private Builder() {}
        public Builder clear() { result = new Item(); return this; }
        public Item getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public Item build() { return buildPartial(); }

        public Item buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          Item returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * Copies each present field; absent ones keep their current values.
         */
        public Builder mergeFrom(Item other) {
          if ((other.bitField0_ & 1) == 1) {
            result.id_ = other.id_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            result.titleText_ = other.titleText_;
            result.bitField0_ |= 2;
          }
          if ((other.bitField0_ & 4) == 4) {
            result.summaryText_ = other.summaryText_;
            result.bitField0_ |= 4;
          }
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              // Tag 8 is the id as a varint; 18 and 26 are the two texts.
              case 8: {
                result.id_ = input.readInt64();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                result.titleText_ = input.readString();
                result.bitField0_ |= 2;
                break;
              }
              case 26: {
                result.summaryText_ = input.readString();
                result.bitField0_ |= 4;
                break;
              }
            }
          }
        }
      }
    }
  }

  /** Recommended streams. */
  public static final class RecommendationList extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private RecommendationList() {}
    /**
     * The empty list of recommendations.
     */
    private static final RecommendationList defaultInstance = new RecommendationList();
    public static RecommendationList getDefaultInstance() { return defaultInstance; }
    public RecommendationList getDefaultInstanceForType() { return defaultInstance; }

    // repeated Recommendation recs = 1;
    private List<Recommendation> recs_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are none.
     */
    public List<Recommendation> getRecsList() { return recs_; }
    public int getRecsCount() { return recs_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches each recommendation's size before writing.
      getSerializedSize();
      // One field-1 record per recommendation, in list order.
      for (Recommendation value : recs_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (Recommendation value : recs_) {
        // A recommendation of 60 bytes costs 1 + 1 + 60 = 62.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static RecommendationList parseFrom(InputStream input) throws IOException {
      // Reads until the end of input; the order on the wire becomes the list order.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<RecommendationList, Builder> {
      private RecommendationList result = new RecommendationList();

      private Builder() {}
      public Builder clear() { result = new RecommendationList(); return this; }
      public RecommendationList getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public RecommendationList build() { return buildPartial(); }

      public RecommendationList buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the list unless it is untouched.
        if (result.recs_ != Collections.EMPTY_LIST) {
          result.recs_ = Collections.unmodifiableList(result.recs_);
        }
        RecommendationList returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(RecommendationList other) {
        // Appends other's recommendations; entries with repeated stream ids are not merged.
        addRecs(other.recs_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // Each record is parsed within its length and appended.
              Recommendation.Builder subBuilder = Recommendation.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addRecs(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addRecs(List<Recommendation> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.recs_.isEmpty()) {
          result.recs_ = new ArrayList<Recommendation>();
        }
        result.recs_.addAll(values);
      }
    }

    /** One recommended stream. */
    public static final class Recommendation extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private Recommendation() {}
      /**
       * The empty recommendation.
       */
      private static final Recommendation defaultInstance = new Recommendation();
      public static Recommendation getDefaultInstance() { return defaultInstance; }
      public Recommendation getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 streamId, 2 title, 4 snippet.
       */
      private int bitField0_;

      // optional string stream_id = 1;
      private String streamId_ = "";
      /**
       * "" when absent and when sent empty alike.
       */
      public String getStreamId() { return streamId_; }

      // optional string title = 2;
      private String title_ = "";
      public String getTitle() { return title_; }

      // optional string snippet = 3;
      private String snippet_ = "";
      /**
       * Only the snippet can be checked for presence; a snippet sent empty still returns true
       * here.
       */
      public boolean hasSnippet() { return (bitField0_ & 4) == 4; }
      public String getSnippet() { return snippet_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
          // Fields are written in order 1 to 3, each only when present.
          output.writeString(1, streamId_);
        }
        if ((bitField0_ & 2) == 2) {
          output.writeString(2, title_);
        }
        if ((bitField0_ & 4) == 4) {
          output.writeString(3, snippet_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          size += CodedOutputStream.computeStringSize(1, streamId_);
        }
        if ((bitField0_ & 2) == 2) {
          size += CodedOutputStream.computeStringSize(2, title_);
        }
        if ((bitField0_ & 4) == 4) {
          // A stream id of 30 bytes, a title of 20 and no snippet make 32 + 22 = 54 bytes.
          size += CodedOutputStream.computeStringSize(3, snippet_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<Recommendation, Builder> {
        private Recommendation result = new Recommendation();

        private Builder() {}
        public Builder clear() { result = new Recommendation(); return this; }
        public Recommendation getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public Recommendation build() { return buildPartial(); }

        public Recommendation buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          Recommendation returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * Copies present fields, so an other without a snippet leaves ours in place.
         */
        public Builder mergeFrom(Recommendation other) {
          if ((other.bitField0_ & 1) == 1) {
            result.streamId_ = other.streamId_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            result.title_ = other.title_;
            result.bitField0_ |= 2;
          }
          if ((other.bitField0_ & 4) == 4) {
            result.snippet_ = other.snippet_;
            result.bitField0_ |= 4;
          }
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              // Tags 10, 18 and 26 are fields 1 to 3, all length-prefixed.
              case 10: {
                result.streamId_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                result.title_ = input.readString();
                result.bitField0_ |= 2;
                break;
              }
              case 26: {
                result.snippet_ = input.readString();
                result.bitField0_ |= 4;
                break;
              }
            }
          }
        }
      }
    }
  }

  /** Details of one stream. */
  public static final class StreamDetailsContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private StreamDetailsContent() {}
    /**
     * The empty details: nothing present and no charts.
     */
    private static final StreamDetailsContent defaultInstance = new StreamDetailsContent();
    public static StreamDetailsContent getDefaultInstance() { return defaultInstance; }
    public StreamDetailsContent getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Presence bits: 1 subscribers, 2 successfulCrawlTimeUsec, 4 feedUrl. Charts have none.
     */
    private int bitField0_;

    // optional int32 subscribers = 1;
    private int subscribers_ = 0;
    /**
     * With a has method, an unknown subscriber count can be told apart from zero.
     */
    public boolean hasSubscribers() { return (bitField0_ & 1) == 1; }
    public int getSubscribers() { return subscribers_; }

    // optional int64 successful_crawl_time_usec = 2;
    private long successfulCrawlTimeUsec_ = 0L;
    /**
     * Tells a missing crawl time apart from 0.
     */
    public boolean hasSuccessfulCrawlTimeUsec() { return (bitField0_ & 2) == 2; }
    public long getSuccessfulCrawlTimeUsec() { return successfulCrawlTimeUsec_; }

    // optional string feed_url = 3;
    private String feedUrl_ = "";
    public boolean hasFeedUrl() { return (bitField0_ & 4) == 4; }
    public String getFeedUrl() { return feedUrl_; }

    // repeated TrendsChart trends_charts = 4;
    private List<TrendsChart> trendsCharts_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are no charts.
     */
    public List<TrendsChart> getTrendsChartsList() { return trendsCharts_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches the sizes of the charts and their values before writing.
      getSerializedSize();
      if ((bitField0_ & 1) == 1) {
        // Scalars in field order, then the charts.
        output.writeInt32(1, subscribers_);
      }
      if ((bitField0_ & 2) == 2) {
        output.writeInt64(2, successfulCrawlTimeUsec_);
      }
      if ((bitField0_ & 4) == 4) {
        output.writeString(3, feedUrl_);
      }
      for (TrendsChart value : trendsCharts_) {
        output.writeMessage(4, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // 5000 subscribers need two varint bytes (128 ≤ 5000 < 16384), three with the tag.
        size += CodedOutputStream.computeInt32Size(1, subscribers_);
      }
      if ((bitField0_ & 2) == 2) {
        // A microsecond time near 1.3 × 10^15 costs nine bytes with its tag.
        size += CodedOutputStream.computeInt64Size(2, successfulCrawlTimeUsec_);
      }
      if ((bitField0_ & 4) == 4) {
        size += CodedOutputStream.computeStringSize(3, feedUrl_);
      }
      for (TrendsChart value : trendsCharts_) {
        // Each chart is a field-4 record, tag byte 34.
        size += CodedOutputStream.computeMessageSize(4, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static StreamDetailsContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<StreamDetailsContent, Builder> {
      private StreamDetailsContent result = new StreamDetailsContent();

      private Builder() {}
      public Builder clear() { result = new StreamDetailsContent(); return this; }
      public StreamDetailsContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public StreamDetailsContent build() { return buildPartial(); }

      public StreamDetailsContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the charts unless the list is untouched.
        if (result.trendsCharts_ != Collections.EMPTY_LIST) {
          result.trendsCharts_ = Collections.unmodifiableList(result.trendsCharts_);
        }
        StreamDetailsContent returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Present scalars overwrite, and charts are appended, so two charts with the same key can
       * both be held.
       */
      public Builder mergeFrom(StreamDetailsContent other) {
        if ((other.bitField0_ & 1) == 1) {
          result.subscribers_ = other.subscribers_;
          result.bitField0_ |= 1;
        }
        if ((other.bitField0_ & 2) == 2) {
          result.successfulCrawlTimeUsec_ = other.successfulCrawlTimeUsec_;
          result.bitField0_ |= 2;
        }
        if ((other.bitField0_ & 4) == 4) {
          result.feedUrl_ = other.feedUrl_;
          result.bitField0_ |= 4;
        }
        addTrendsCharts(other.trendsCharts_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            // Tags 8 and 16 are varints (fields 1 and 2), 26 is the feed URL, and 34 is a chart
            // record.
            case 8: {
              result.subscribers_ = input.readInt32();
              result.bitField0_ |= 1;
              break;
            }
            case 16: {
              result.successfulCrawlTimeUsec_ = input.readInt64();
              result.bitField0_ |= 2;
              break;
            }
            case 26: {
              result.feedUrl_ = input.readString();
              result.bitField0_ |= 4;
              break;
            }
            case 34: {
              // Each chart record is parsed within its length and appended.
              TrendsChart.Builder subBuilder = TrendsChart.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addTrendsCharts(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addTrendsCharts(List<TrendsChart> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.trendsCharts_.isEmpty()) {
          result.trendsCharts_ = new ArrayList<TrendsChart>();
        }
        result.trendsCharts_.addAll(values);
      }
    }

    /** A chart keyed by dayChart, hourChart or dowChart. */
    public static final class TrendsChart extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private TrendsChart() {}
      /**
       * The empty chart.
       */
      private static final TrendsChart defaultInstance = new TrendsChart();
      public static TrendsChart getDefaultInstance() { return defaultInstance; }
      public TrendsChart getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Presence bits: 1 key, 2 value.
       */
      private int bitField0_;

      // optional string key = 1;
      private String key_ = "";
      /**
       * "" when absent.
       */
      public String getKey() { return key_; }

      // optional TrendsData value = 2;
      private TrendsData value_ = TrendsData.getDefaultInstance();
      /**
       * The shared empty TrendsData when absent, never null. With no has method, an absent value
       * looks like one whose chart URL is "".
       */
      public TrendsData getValue() { return value_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        // Caches the value's size so its length prefix is ready.
        getSerializedSize();
        if ((bitField0_ & 1) == 1) {
          output.writeString(1, key_);
        }
        if ((bitField0_ & 2) == 2) {
          // The value is written only when bit 2 is set.
          output.writeMessage(2, value_);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          size += CodedOutputStream.computeStringSize(1, key_);
        }
        if ((bitField0_ & 2) == 2) {
          // A value with a 50-byte chart URL is 52 bytes inside, so it costs 1 + 1 + 52 = 54 here.
          size += CodedOutputStream.computeMessageSize(2, value_);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<TrendsChart, Builder> {
        private TrendsChart result = new TrendsChart();

        private Builder() {}
        public Builder clear() { result = new TrendsChart(); return this; }
        public TrendsChart getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public TrendsChart build() { return buildPartial(); }

        public TrendsChart buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          TrendsChart returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * The key overwrites if present, and the value is merged.
         */
        public Builder mergeFrom(TrendsChart other) {
          if ((other.bitField0_ & 1) == 1) {
            result.key_ = other.key_;
            result.bitField0_ |= 1;
          }
          if ((other.bitField0_ & 2) == 2) {
            mergeValue(other.value_);
          }
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              // Tag 10 is the key and tag 18 the value record.
              case 10: {
                result.key_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                TrendsData.Builder subBuilder = TrendsData.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                mergeValue(subBuilder.buildPartial());
                break;
              }
            }
          }
        }

        /** A field that occurs twice is merged, as protobuf does for embedded messages. */
        private void mergeValue(TrendsData value) {
          if ((result.bitField0_ & 2) == 2) {
            // A second value record that carries a chart URL replaces the first URL; one without a
            // URL keeps it.
            value = TrendsData.newBuilder().mergeFrom(result.value_).mergeFrom(value).buildPartial();
          }
          result.value_ = value;
          result.bitField0_ |= 2;
        }
      }
    }
  }

  /** A chart's image URL. */
  public static final class TrendsData extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private TrendsData() {}
    /**
     * The empty data.
     */
    private static final TrendsData defaultInstance = new TrendsData();
    public static TrendsData getDefaultInstance() { return defaultInstance; }
    public TrendsData getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Bit 1 marks chartUrl.
     */
    private int bitField0_;

    // optional string chart_url = 1;
    private String chartUrl_ = "";
    /**
     * "" when absent.
     */
    public String getChartUrl() { return chartUrl_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      getSerializedSize();
      if ((bitField0_ & 1) == 1) {
        output.writeString(1, chartUrl_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // A 50-byte URL costs 1 + 1 + 50 = 52.
        size += CodedOutputStream.computeStringSize(1, chartUrl_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<TrendsData, Builder> {
      private TrendsData result = new TrendsData();

      private Builder() {}
      public Builder clear() { result = new TrendsData(); return this; }
      public TrendsData getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public TrendsData build() { return buildPartial(); }

      public TrendsData buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        TrendsData returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Copies the URL only if present, so merging an empty TrendsData changes nothing.
       */
      public Builder mergeFrom(TrendsData other) {
        if ((other.bitField0_ & 1) == 1) {
          result.chartUrl_ = other.chartUrl_;
          result.bitField0_ |= 1;
        }
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            // Tag 10 is field 1, length-prefixed.
            case 10: {
              result.chartUrl_ = input.readString();
              result.bitField0_ |= 1;
              break;
            }
          }
        }
      }
    }
  }

  /** The account's preferences. */
  public static final class PrefsContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private PrefsContent() {}
    /**
     * The empty set of preferences.
     */
    private static final PrefsContent defaultInstance = new PrefsContent();
    public static PrefsContent getDefaultInstance() { return defaultInstance; }
    public PrefsContent getDefaultInstanceForType() { return defaultInstance; }

    // repeated PrefPair prefs = 1;
    private List<PrefPair> prefs_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are none.
     */
    public List<PrefPair> getPrefsList() { return prefs_; }
    public int getPrefsCount() { return prefs_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches each pair's size before writing.
      getSerializedSize();
      // One field-1 record per pair, in list order.
      for (PrefPair value : prefs_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (PrefPair value : prefs_) {
        // A pair with a 10-byte key and a 4-byte value is 18 bytes inside, so 20 here.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static PrefsContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<PrefsContent, Builder> {
      private PrefsContent result = new PrefsContent();

      private Builder() {}
      public Builder clear() { result = new PrefsContent(); return this; }
      public PrefsContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public PrefsContent build() { return buildPartial(); }

      public PrefsContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the pairs unless the list is untouched.
        if (result.prefs_ != Collections.EMPTY_LIST) {
          result.prefs_ = Collections.unmodifiableList(result.prefs_);
        }
        PrefsContent returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(PrefsContent other) {
        // Appends pairs as they are: a key sent twice stays in the list twice, in order, and
        // nothing here picks one.
        addPrefs(other.prefs_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // Each pair record is parsed within its length and appended.
              PrefPair.Builder subBuilder = PrefPair.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addPrefs(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addPrefs(List<PrefPair> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.prefs_.isEmpty()) {
          result.prefs_ = new ArrayList<PrefPair>();
        }
        result.prefs_.addAll(values);
      }
    }
  }

  /** One preference: key and string value. */
  public static final class PrefPair extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private PrefPair() {}
    /**
     * The empty pair.
     */
    private static final PrefPair defaultInstance = new PrefPair();
    public static PrefPair getDefaultInstance() { return defaultInstance; }
    public PrefPair getDefaultInstanceForType() { return defaultInstance; }
    /**
     * Presence bits: 1 id, 2 value.
     */
    private int bitField0_;

    // optional string id = 1;
    private String id_ = "";
    /**
     * The key; "" when absent.
     */
    public String getId() { return id_; }

    // optional string value = 2;
    private String value_ = "";
    /**
     * Always a string, whatever the preference holds; "" when absent.
     */
    public String getValue() { return value_; }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      getSerializedSize();
      if ((bitField0_ & 1) == 1) {
        // Key then value, each only when present.
        output.writeString(1, id_);
      }
      if ((bitField0_ & 2) == 2) {
        output.writeString(2, value_);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      if ((bitField0_ & 1) == 1) {
        // A key of 10 bytes and a value of 4 give (1 + 1 + 10) + (1 + 1 + 4) = 18.
        size += CodedOutputStream.computeStringSize(1, id_);
      }
      if ((bitField0_ & 2) == 2) {
        size += CodedOutputStream.computeStringSize(2, value_);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<PrefPair, Builder> {
      private PrefPair result = new PrefPair();

      private Builder() {}
      public Builder clear() { result = new PrefPair(); return this; }
      public PrefPair getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public PrefPair build() { return buildPartial(); }

      public PrefPair buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        PrefPair returnMe = result;
        result = null;
        return returnMe;
      }

      /**
       * Copies present fields, so a pair with just a value leaves our key in place.
       */
      public Builder mergeFrom(PrefPair other) {
        if ((other.bitField0_ & 1) == 1) {
          result.id_ = other.id_;
          result.bitField0_ |= 1;
        }
        if ((other.bitField0_ & 2) == 2) {
          result.value_ = other.value_;
          result.bitField0_ |= 2;
        }
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            // Tag 10 is the key and tag 18 the value.
            case 10: {
              result.id_ = input.readString();
              result.bitField0_ |= 1;
              break;
            }
            case 18: {
              result.value_ = input.readString();
              result.bitField0_ |= 2;
              break;
            }
          }
        }
      }
    }
  }

  /** Preferences per stream. */
  public static final class StreamPrefsContent extends GeneratedMessageLite {
    private static final long serialVersionUID = 0L;
    private StreamPrefsContent() {}
    /**
     * The empty answer, with no per-stream entries.
     */
    private static final StreamPrefsContent defaultInstance = new StreamPrefsContent();
    public static StreamPrefsContent getDefaultInstance() { return defaultInstance; }
    public StreamPrefsContent getDefaultInstanceForType() { return defaultInstance; }

    // repeated StreamPrefsEntry streamprefs = 1;
    private List<StreamPrefsEntry> streamprefs_ = Collections.emptyList();
    /**
     * Read-only once built, and an empty list, never null, when there are none.
     */
    public List<StreamPrefsEntry> getStreamprefsList() { return streamprefs_; }
    public int getStreamprefsCount() { return streamprefs_.size(); }

    public final boolean isInitialized() { return true; }

    public void writeTo(CodedOutputStream output) throws IOException {
      // Caches the sizes of the entries and their pairs before writing.
      getSerializedSize();
      // One field-1 record per stream, in list order.
      for (StreamPrefsEntry value : streamprefs_) {
        output.writeMessage(1, value);
      }
    }

    private int memoizedSerializedSize = -1;
    public int getSerializedSize() {
      int size = memoizedSerializedSize;
      if (size != -1) return size;
      size = 0;
      for (StreamPrefsEntry value : streamprefs_) {
        // An entry of 40 bytes costs 1 + 1 + 40 = 42.
        size += CodedOutputStream.computeMessageSize(1, value);
      }
      memoizedSerializedSize = size;
      return size;
    }

    public static StreamPrefsContent parseFrom(InputStream input) throws IOException {
      // Reads until the end of input.
      return newBuilder().mergeFrom(input).buildPartial();
    }
    public static Builder newBuilder() { return new Builder(); }
    public Builder newBuilderForType() { return newBuilder(); }
    public Builder toBuilder() { return newBuilder().mergeFrom(this); }

    public static final class Builder extends
        GeneratedMessageLite.Builder<StreamPrefsContent, Builder> {
      private StreamPrefsContent result = new StreamPrefsContent();

      private Builder() {}
      public Builder clear() { result = new StreamPrefsContent(); return this; }
      public StreamPrefsContent getDefaultInstanceForType() { return defaultInstance; }
      public boolean isInitialized() { return true; }
      public StreamPrefsContent build() { return buildPartial(); }

      public StreamPrefsContent buildPartial() {
        if (result == null) {
          throw new IllegalStateException("build() has already been called on this Builder.");
        }
        // Freezes the entries unless the list is untouched.
        if (result.streamprefs_ != Collections.EMPTY_LIST) {
          result.streamprefs_ = Collections.unmodifiableList(result.streamprefs_);
        }
        StreamPrefsContent returnMe = result;
        result = null;
        return returnMe;
      }

      public Builder mergeFrom(StreamPrefsContent other) {
        // Appends other's entries; two entries for one stream id both stay.
        addStreamprefs(other.streamprefs_);
        return this;
      }

      public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
            case 10: {
              // Each record is parsed within its length and appended.
              StreamPrefsEntry.Builder subBuilder = StreamPrefsEntry.newBuilder();
              input.readMessage(subBuilder, extensionRegistry);
              addStreamprefs(Collections.singletonList(subBuilder.buildPartial()));
              break;
            }
          }
        }
      }

      private void addStreamprefs(List<StreamPrefsEntry> values) {
        // Swaps the immutable empty list for an ArrayList on first use.
        if (result.streamprefs_.isEmpty()) {
          result.streamprefs_ = new ArrayList<StreamPrefsEntry>();
        }
        result.streamprefs_.addAll(values);
      }
    }

    /** One stream's preferences. */
    public static final class StreamPrefsEntry extends GeneratedMessageLite {
      private static final long serialVersionUID = 0L;
      private StreamPrefsEntry() {}
      /**
       * The empty entry.
       */
      private static final StreamPrefsEntry defaultInstance = new StreamPrefsEntry();
      public static StreamPrefsEntry getDefaultInstance() { return defaultInstance; }
      public StreamPrefsEntry getDefaultInstanceForType() { return defaultInstance; }
      /**
       * Bit 1 marks streamid; the prefs list needs no bit.
       */
      private int bitField0_;

      // optional string streamid = 1;
      private String streamid_ = "";
      /**
       * "" when absent.
       */
      public String getStreamid() { return streamid_; }

      // repeated PrefPair prefs = 2;
      private List<PrefPair> prefs_ = Collections.emptyList();
      /**
       * Read-only once built, and an empty list, never null, when there are no pairs.
       */
      public List<PrefPair> getPrefsList() { return prefs_; }

      public final boolean isInitialized() { return true; }

      public void writeTo(CodedOutputStream output) throws IOException {
        // Caches the pairs' sizes so their length prefixes are ready.
        getSerializedSize();
        // The stream id first, then each pair as a field-2 record, tag byte 18.
        if ((bitField0_ & 1) == 1) {
          output.writeString(1, streamid_);
        }
        for (PrefPair value : prefs_) {
          output.writeMessage(2, value);
        }
      }

      private int memoizedSerializedSize = -1;
      public int getSerializedSize() {
        int size = memoizedSerializedSize;
        if (size != -1) return size;
        size = 0;
        if ((bitField0_ & 1) == 1) {
          // A stream id of 25 bytes and one 18-byte pair give 27 + 20 = 47 bytes.
          size += CodedOutputStream.computeStringSize(1, streamid_);
        }
        for (PrefPair value : prefs_) {
          size += CodedOutputStream.computeMessageSize(2, value);
        }
        memoizedSerializedSize = size;
        return size;
      }

      public static Builder newBuilder() { return new Builder(); }
      public Builder newBuilderForType() { return newBuilder(); }
      public Builder toBuilder() { return newBuilder().mergeFrom(this); }

      public static final class Builder extends
          GeneratedMessageLite.Builder<StreamPrefsEntry, Builder> {
        private StreamPrefsEntry result = new StreamPrefsEntry();

        private Builder() {}
        public Builder clear() { result = new StreamPrefsEntry(); return this; }
        public StreamPrefsEntry getDefaultInstanceForType() { return defaultInstance; }
        public boolean isInitialized() { return true; }
        public StreamPrefsEntry build() { return buildPartial(); }

        public StreamPrefsEntry buildPartial() {
          if (result == null) {
            throw new IllegalStateException("build() has already been called on this Builder.");
          }
          // Freezes the pairs unless the list is untouched.
          if (result.prefs_ != Collections.EMPTY_LIST) {
            result.prefs_ = Collections.unmodifiableList(result.prefs_);
          }
          StreamPrefsEntry returnMe = result;
          result = null;
          return returnMe;
        }

        /**
         * The stream id overwrites if present, and the pairs are appended.
         */
        public Builder mergeFrom(StreamPrefsEntry other) {
          if ((other.bitField0_ & 1) == 1) {
            result.streamid_ = other.streamid_;
            result.bitField0_ |= 1;
          }
          addPrefs(other.prefs_);
          return this;
        }

        public Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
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
              // Tag 10 is the stream id and tag 18 a PrefPair record.
              case 10: {
                result.streamid_ = input.readString();
                result.bitField0_ |= 1;
                break;
              }
              case 18: {
                // The same PrefPair type that PrefsContent holds, here under field 2.
                PrefPair.Builder subBuilder = PrefPair.newBuilder();
                input.readMessage(subBuilder, extensionRegistry);
                addPrefs(Collections.singletonList(subBuilder.buildPartial()));
                break;
              }
            }
          }
        }

        private void addPrefs(List<PrefPair> values) {
          // Swaps the immutable empty list for an ArrayList on first use.
          if (result.prefs_.isEmpty()) {
            result.prefs_ = new ArrayList<PrefPair>();
          }
          result.prefs_.addAll(values);
        }
      }
    }
  }
}
