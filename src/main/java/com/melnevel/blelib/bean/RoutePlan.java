package com.melnevel.blelib.bean;

/**
 * Holder for the route plan message and enum types; the private constructor means it is never
 * instantiated.
 */
public final class RoutePlan {
  private RoutePlan() {}
  /**
   * No extensions are declared here, so this call has no effect.
   */
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
  /**
   * The read-only view shared by the message and its Builder.
   */
  public interface route_plan_info_messageOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional uint32 id = 1;</code>
     * @return Whether the id field is set.
     */
    boolean hasId();
    /**
     * <code>optional uint32 id = 1;</code>
     * @return The id.
     */
    int getId();

    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     * @return Whether the fileType field is set.
     */
    boolean hasFileType();
    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     * @return The fileType.
     */
    ROUTE_PLAN_FILE_TYPE getFileType();

    /**
     * <code>optional string name = 3;</code>
     * @return Whether the name field is set.
     */
    boolean hasName();
    /**
     * <code>optional string name = 3;</code>
     * @return The name.
     */
    java.lang.String getName();
    /**
     * <code>optional string name = 3;</code>
     * @return The bytes for name.
     */
    com.google.protobuf.ByteString
        getNameBytes();

    /**
     * <code>optional uint32 total_distance = 4;</code>
     * @return Whether the totalDistance field is set.
     */
    boolean hasTotalDistance();
    /**
     * <code>optional uint32 total_distance = 4;</code>
     * @return The totalDistance.
     */
    int getTotalDistance();

    /**
     * <code>optional double longitude_start = 5;</code>
     * @return Whether the longitudeStart field is set.
     */
    boolean hasLongitudeStart();
    /**
     * <code>optional double longitude_start = 5;</code>
     * @return The longitudeStart.
     */
    double getLongitudeStart();

    /**
     * <code>optional double latitude_start = 6;</code>
     * @return Whether the latitudeStart field is set.
     */
    boolean hasLatitudeStart();
    /**
     * <code>optional double latitude_start = 6;</code>
     * @return The latitudeStart.
     */
    double getLatitudeStart();

    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     * @return Whether the status field is set.
     */
    boolean hasStatus();
    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     * @return The status.
     */
    ROUTE_PLAN_FILE_STATUS getStatus();
  }
  /**
   * Protobuf type {@code route_plan_info_message}
   */
  public  static final class route_plan_info_message extends
      com.google.protobuf.GeneratedMessageLite<
          route_plan_info_message, route_plan_info_message.Builder> implements
      route_plan_info_messageOrBuilder {
    private route_plan_info_message() {
      // name_ starts non-null, so getName and writeTo never meet a null string.
      name_ = "";
    }
    /**
     * The presence bits 0x01 through 0x40 belong to fields 1 through 7 in order. A set bit means
     * writeTo emits the field even when its value is 0 or 0.0.
     */
    private int bitField0_;
    public static final int ID_FIELD_NUMBER = 1;
    private int id_;
    /**
     * <code>optional uint32 id = 1;</code>
     * @return Whether the id field is set.
     */
    @java.lang.Override
    public boolean hasId() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional uint32 id = 1;</code>
     * @return The id.
     */
    @java.lang.Override
    public int getId() {
      // uint32 is held in a Java int. Values of 2^31 and above read back negative, so use
      // Integer.toUnsignedLong to get the real value. For example, 4294967295 is returned as -1.
      return id_;
    }
    /**
     * <code>optional uint32 id = 1;</code>
     * @param value The id to set.
     */
    private void setId(int value) {
      // The bit is set even for 0, so an explicit id of 0 is still written and hasId() returns
      // true.
      bitField0_ |= 0x00000001;
      id_ = value;
    }
    /**
     * <code>optional uint32 id = 1;</code>
     */
    private void clearId() {
      // Clearing both drops the bit and restores 0, so writeTo skips the field and getId() reads
      // 0.
      bitField0_ = (bitField0_ & ~0x00000001);
      id_ = 0;
    }

    public static final int FILE_TYPE_FIELD_NUMBER = 2;
    private int fileType_;
    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     * @return Whether the fileType field is set.
     */
    @java.lang.Override
    public boolean hasFileType() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     * @return The fileType.
     */
    @java.lang.Override
    public ROUTE_PLAN_FILE_TYPE getFileType() {
      ROUTE_PLAN_FILE_TYPE result = ROUTE_PLAN_FILE_TYPE.forNumber(fileType_);
      // This returns INVALID instead of null for any number that has no constant. Parsing never
      // stores such numbers here, so this only covers the 0 default and values set by the Builder.
      return result == null ? ROUTE_PLAN_FILE_TYPE.enum_ROUTE_PLAN_FILE_TYPE_INVALID : result;
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     * @param value The fileType to set.
     */
    private void setFileType(ROUTE_PLAN_FILE_TYPE value) {  fileType_ = value.getNumber();
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
     */
    private void clearFileType() {
      bitField0_ = (bitField0_ & ~0x00000002);
      fileType_ = 0;
    }

    public static final int NAME_FIELD_NUMBER = 3;
    private java.lang.String name_;
    /**
     * <code>optional string name = 3;</code>
     * @return Whether the name field is set.
     */
    @java.lang.Override
    public boolean hasName() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional string name = 3;</code>
     * @return The name.
     */
    @java.lang.Override
    public java.lang.String getName() {
      return name_;
    }
    /**
     * <code>optional string name = 3;</code>
     * @return The bytes for name.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getNameBytes() {
      // A new UTF-8 ByteString is made on every call; cache it if it is needed repeatedly.
      return com.google.protobuf.ByteString.copyFromUtf8(name_);
    }
    /**
     * <code>optional string name = 3;</code>
     * @param value The name to set.
     */
    private void setName(
        java.lang.String value) {
      // The null check comes before the bit is set, so a rejected call leaves the message
      // unchanged.
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      name_ = value;
    }
    /**
     * <code>optional string name = 3;</code>
     */
    private void clearName() {
      bitField0_ = (bitField0_ & ~0x00000004);
      // Resets to the default instance's name, which is non-null, so getName never returns null.
      name_ = getDefaultInstance().getName();
    }
    /**
     * <code>optional string name = 3;</code>
     * @param value The bytes for name to set.
     */
    private void setNameBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      name_ = value.toStringUtf8();
    }

    public static final int TOTAL_DISTANCE_FIELD_NUMBER = 4;
    private int totalDistance_;
    /**
     * <code>optional uint32 total_distance = 4;</code>
     * @return Whether the totalDistance field is set.
     */
    @java.lang.Override
    public boolean hasTotalDistance() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional uint32 total_distance = 4;</code>
     * @return The totalDistance.
     */
    @java.lang.Override
    public int getTotalDistance() {
      // Same unsigned rule as id: a distance of 2^31 or more comes back as a negative int.
      return totalDistance_;
    }
    /**
     * <code>optional uint32 total_distance = 4;</code>
     * @param value The totalDistance to set.
     */
    private void setTotalDistance(int value) {
      bitField0_ |= 0x00000008;
      totalDistance_ = value;
    }
    /**
     * <code>optional uint32 total_distance = 4;</code>
     */
    private void clearTotalDistance() {
      bitField0_ = (bitField0_ & ~0x00000008);
      totalDistance_ = 0;
    }

    public static final int LONGITUDE_START_FIELD_NUMBER = 5;
    private double longitudeStart_;
    /**
     * <code>optional double longitude_start = 5;</code>
     * @return Whether the longitudeStart field is set.
     */
    @java.lang.Override
    public boolean hasLongitudeStart() {
      return ((bitField0_ & 0x00000010) == 0x00000010);
    }
    /**
     * <code>optional double longitude_start = 5;</code>
     * @return The longitudeStart.
     */
    @java.lang.Override
    public double getLongitudeStart() {
      return longitudeStart_;
    }
    /**
     * <code>optional double longitude_start = 5;</code>
     * @param value The longitudeStart to set.
     */
    private void setLongitudeStart(double value) {
      bitField0_ |= 0x00000010;
      longitudeStart_ = value;
    }
    /**
     * <code>optional double longitude_start = 5;</code>
     */
    private void clearLongitudeStart() {
      bitField0_ = (bitField0_ & ~0x00000010);
      longitudeStart_ = 0D;
    }

    public static final int LATITUDE_START_FIELD_NUMBER = 6;
    private double latitudeStart_;
    /**
     * <code>optional double latitude_start = 6;</code>
     * @return Whether the latitudeStart field is set.
     */
    @java.lang.Override
    public boolean hasLatitudeStart() {
      return ((bitField0_ & 0x00000020) == 0x00000020);
    }
    /**
     * <code>optional double latitude_start = 6;</code>
     * @return The latitudeStart.
     */
    @java.lang.Override
    public double getLatitudeStart() {
      return latitudeStart_;
    }
    /**
     * <code>optional double latitude_start = 6;</code>
     * @param value The latitudeStart to set.
     */
    private void setLatitudeStart(double value) {
      bitField0_ |= 0x00000020;
      latitudeStart_ = value;
    }
    /**
     * <code>optional double latitude_start = 6;</code>
     */
    private void clearLatitudeStart() {
      bitField0_ = (bitField0_ & ~0x00000020);
      latitudeStart_ = 0D;
    }

    public static final int STATUS_FIELD_NUMBER = 7;
    private int status_;
    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     * @return Whether the status field is set.
     */
    @java.lang.Override
    public boolean hasStatus() {
      return ((bitField0_ & 0x00000040) == 0x00000040);
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     * @return The status.
     */
    @java.lang.Override
    public ROUTE_PLAN_FILE_STATUS getStatus() {
      ROUTE_PLAN_FILE_STATUS result = ROUTE_PLAN_FILE_STATUS.forNumber(status_);
      // If the status is unset, this reads as INVALID_STATUS (number 0); use hasStatus() to tell
      // unset apart from a sent 0.
      return result == null ? ROUTE_PLAN_FILE_STATUS.enum_INVALID_STATUS : result;
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     * @param value The status to set.
     */
    private void setStatus(ROUTE_PLAN_FILE_STATUS value) {  status_ = value.getNumber();
      bitField0_ |= 0x00000040;
    }
    /**
     * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
     */
    private void clearStatus() {
      bitField0_ = (bitField0_ & ~0x00000040);
      status_ = 0;
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) {
      try {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeUInt32(1, id_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeEnum(2, fileType_);
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeString(3, getName());
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          output.writeUInt32(4, totalDistance_);
        }
        if (((bitField0_ & 0x00000010) == 0x00000010)) {
          output.writeDouble(5, longitudeStart_);
        }
        if (((bitField0_ & 0x00000020) == 0x00000020)) {
          output.writeDouble(6, latitudeStart_);
        }
        if (((bitField0_ & 0x00000040) == 0x00000040)) {
          output.writeEnum(7, status_);
        }
        // Unknown fields, including unrecognized enum numbers, are always written last, after the
        // known fields in field-number order.
        unknownFields.writeTo(output);
      } catch (java.io.IOException e) {
        // writeTo declares no checked exception, so the IOException is rethrown unchecked. Java
        // will not compile a catch of IOException directly around this call; callers must catch
        // Exception or Throwable.
        throw sneakyThrow(e);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // The size is computed once and cached; -1 means it has not been computed yet. The cache is
      // only correct because setters run on the fresh copy that Builder.copyOnWrite makes.
      // Changing this instance after the size was read would make writeTo and the cached size
      // disagree.
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        // uint32 is written as an unsigned varint. For example, id 300 needs 1 tag byte plus 2
        // value bytes, 3 bytes in all. Any negative int takes 5 value bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(1, id_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, fileType_);
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeStringSize(3, getName());
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeUInt32Size(4, totalDistance_);
      }
      if (((bitField0_ & 0x00000010) == 0x00000010)) {
        // A double always takes 1 tag byte plus 8 fixed bytes, so 9 bytes per coordinate field.
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(5, longitudeStart_);
      }
      if (((bitField0_ & 0x00000020) == 0x00000020)) {
        size += com.google.protobuf.CodedOutputStream
          .computeDoubleSize(6, latitudeStart_);
      }
      if (((bitField0_ & 0x00000040) == 0x00000040)) {
        // Enum numbers 0 to 8 each fit in one varint byte, so the field takes 2 bytes.
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(7, status_);
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Bad input throws InvalidProtocolBufferException, unchecked through sneakyThrow. This message
     * has no required fields, so any well-formed input parses.
     */
    public static route_plan_info_message parseFrom(
        com.google.protobuf.ByteString data) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(byte[] data) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(java.io.InputStream input) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    /**
     * Reads a varint length first, then exactly that many bytes. It returns null when the stream
     * is already at its end.
     */
    public static route_plan_info_message parseDelimitedFrom(java.io.InputStream input) {
      try {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(
        com.google.protobuf.CodedInputStream input) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_info_message parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }

    public static Builder newBuilder() {
      // Starts from the shared default instance; nothing is copied until the first setter runs.
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(route_plan_info_message prototype) {
      // Merges the prototype's set fields onto an empty default, so presence bits and unknown
      // fields carry over.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code route_plan_info_message}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          route_plan_info_message, Builder> implements
        route_plan_info_messageOrBuilder {
      // Construct using RoutePlan.route_plan_info_message.newBuilder()
      private Builder() {
        // The Builder begins by pointing at the frozen default instance and copies it on first
        // write.
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional uint32 id = 1;</code>
       * @return Whether the id field is set.
       */
      @java.lang.Override
      public boolean hasId() {
        return instance.hasId();
      }
      /**
       * <code>optional uint32 id = 1;</code>
       * @return The id.
       */
      @java.lang.Override
      public int getId() {
        return instance.getId();
      }
      /**
       * <code>optional uint32 id = 1;</code>
       * @param value The id to set.
       * @return This builder for chaining.
       */
      public Builder setId(int value) {
        // copyOnWrite gives the builder its own instance before the change, so messages already
        // built from this builder stay unchanged.
        copyOnWrite();
        instance.setId(value);
        return this;
      }
      /**
       * <code>optional uint32 id = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearId() {
        copyOnWrite();
        instance.clearId();
        return this;
      }

      /**
       * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
       * @return Whether the fileType field is set.
       */
      @java.lang.Override
      public boolean hasFileType() {
        return instance.hasFileType();
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
       * @return The fileType.
       */
      @java.lang.Override
      public ROUTE_PLAN_FILE_TYPE getFileType() {
        return instance.getFileType();
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
       * @param value The fileType to set.
       * @return This builder for chaining.
       */
      public Builder setFileType(ROUTE_PLAN_FILE_TYPE value) {
        copyOnWrite();
        instance.setFileType(value);
        return this;
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_TYPE file_type = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearFileType() {
        copyOnWrite();
        instance.clearFileType();
        return this;
      }

      /**
       * <code>optional string name = 3;</code>
       * @return Whether the name field is set.
       */
      @java.lang.Override
      public boolean hasName() {
        return instance.hasName();
      }
      /**
       * <code>optional string name = 3;</code>
       * @return The name.
       */
      @java.lang.Override
      public java.lang.String getName() {
        return instance.getName();
      }
      /**
       * <code>optional string name = 3;</code>
       * @return The bytes for name.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getNameBytes() {
        return instance.getNameBytes();
      }
      /**
       * <code>optional string name = 3;</code>
       * @param value The name to set.
       * @return This builder for chaining.
       */
      public Builder setName(
          java.lang.String value) {
        copyOnWrite();
        instance.setName(value);
        return this;
      }
      /**
       * <code>optional string name = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearName() {
        copyOnWrite();
        instance.clearName();
        return this;
      }
      /**
       * <code>optional string name = 3;</code>
       * @param value The bytes for name to set.
       * @return This builder for chaining.
       */
      public Builder setNameBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setNameBytes(value);
        return this;
      }

      /**
       * <code>optional uint32 total_distance = 4;</code>
       * @return Whether the totalDistance field is set.
       */
      @java.lang.Override
      public boolean hasTotalDistance() {
        return instance.hasTotalDistance();
      }
      /**
       * <code>optional uint32 total_distance = 4;</code>
       * @return The totalDistance.
       */
      @java.lang.Override
      public int getTotalDistance() {
        return instance.getTotalDistance();
      }
      /**
       * <code>optional uint32 total_distance = 4;</code>
       * @param value The totalDistance to set.
       * @return This builder for chaining.
       */
      public Builder setTotalDistance(int value) {
        copyOnWrite();
        instance.setTotalDistance(value);
        return this;
      }
      /**
       * <code>optional uint32 total_distance = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearTotalDistance() {
        copyOnWrite();
        instance.clearTotalDistance();
        return this;
      }

      /**
       * <code>optional double longitude_start = 5;</code>
       * @return Whether the longitudeStart field is set.
       */
      @java.lang.Override
      public boolean hasLongitudeStart() {
        return instance.hasLongitudeStart();
      }
      /**
       * <code>optional double longitude_start = 5;</code>
       * @return The longitudeStart.
       */
      @java.lang.Override
      public double getLongitudeStart() {
        return instance.getLongitudeStart();
      }
      /**
       * <code>optional double longitude_start = 5;</code>
       * @param value The longitudeStart to set.
       * @return This builder for chaining.
       */
      public Builder setLongitudeStart(double value) {
        copyOnWrite();
        instance.setLongitudeStart(value);
        return this;
      }
      /**
       * <code>optional double longitude_start = 5;</code>
       * @return This builder for chaining.
       */
      public Builder clearLongitudeStart() {
        copyOnWrite();
        instance.clearLongitudeStart();
        return this;
      }

      /**
       * <code>optional double latitude_start = 6;</code>
       * @return Whether the latitudeStart field is set.
       */
      @java.lang.Override
      public boolean hasLatitudeStart() {
        return instance.hasLatitudeStart();
      }
      /**
       * <code>optional double latitude_start = 6;</code>
       * @return The latitudeStart.
       */
      @java.lang.Override
      public double getLatitudeStart() {
        return instance.getLatitudeStart();
      }
      /**
       * <code>optional double latitude_start = 6;</code>
       * @param value The latitudeStart to set.
       * @return This builder for chaining.
       */
      public Builder setLatitudeStart(double value) {
        copyOnWrite();
        instance.setLatitudeStart(value);
        return this;
      }
      /**
       * <code>optional double latitude_start = 6;</code>
       * @return This builder for chaining.
       */
      public Builder clearLatitudeStart() {
        copyOnWrite();
        instance.clearLatitudeStart();
        return this;
      }

      /**
       * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
       * @return Whether the status field is set.
       */
      @java.lang.Override
      public boolean hasStatus() {
        return instance.hasStatus();
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
       * @return The status.
       */
      @java.lang.Override
      public ROUTE_PLAN_FILE_STATUS getStatus() {
        return instance.getStatus();
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
       * @param value The status to set.
       * @return This builder for chaining.
       */
      public Builder setStatus(ROUTE_PLAN_FILE_STATUS value) {
        copyOnWrite();
        instance.setStatus(value);
        return this;
      }
      /**
       * <code>optional .ROUTE_PLAN_FILE_STATUS status = 7;</code>
       * @return This builder for chaining.
       */
      public Builder clearStatus() {
        copyOnWrite();
        instance.clearStatus();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new route_plan_info_message();
        }
        // This message has no required fields, so it is always initialized.
        case IS_INITIALIZED: {
          return DEFAULT_INSTANCE;
        }
        case MAKE_IMMUTABLE: {
          // There are no repeated fields, so there is nothing to freeze.
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          route_plan_info_message other = (route_plan_info_message) arg1;
          // visitInt receives both presence flags so a merge takes other's value only when other
          // has it set.
          id_ = visitor.visitInt(hasId(), id_,
              other.hasId(), other.id_);
          fileType_ = visitor.visitInt(hasFileType(), fileType_,
              other.hasFileType(), other.fileType_);
          name_ = visitor.visitString(
              hasName(), name_,
              other.hasName(), other.name_);
          totalDistance_ = visitor.visitInt(hasTotalDistance(), totalDistance_,
              other.hasTotalDistance(), other.totalDistance_);
          longitudeStart_ = visitor.visitDouble(hasLongitudeStart(), longitudeStart_,
              other.hasLongitudeStart(), other.longitudeStart_);
          latitudeStart_ = visitor.visitDouble(hasLatitudeStart(), latitudeStart_,
              other.hasLatitudeStart(), other.latitudeStart_);
          status_ = visitor.visitInt(hasStatus(), status_,
              other.hasStatus(), other.status_);
          // Presence bits are combined only when merging. Other visitors compare or hash the
          // fields and must leave this instance's bits unchanged.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          try {
            boolean done = false;
            // Reading stops on tag 0, which is the end of input, or when parseUnknownField returns
            // false, which ends a group. Every other tag is consumed, so unknown fields never stop
            // the parse.
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                // Tag = (field number << 3) | wire type. So 8 is field 1 varint, 16 field 2, 26
                // field 3 length-delimited, 32 field 4 and 56 field 7. If a field number changes,
                // these cases must change with it.
                case 8: {
                  bitField0_ |= 0x00000001;
                  id_ = input.readUInt32();
                  break;
                }
                case 16: {
                  int rawValue = input.readEnum();
                    // A number that is not a ROUTE_PLAN_FILE_TYPE constant is not stored in
                    // fileType_. It is kept as an unknown varint under field 2, and the presence
                    // bit stays clear, so hasFileType() reports false. writeTo still sends the
                    // number again through unknownFields.
                    if (ROUTE_PLAN_FILE_TYPE.forNumber(rawValue) == null) {
                      super.mergeVarintField(2, rawValue);
                    } else {
                      bitField0_ |= 0x00000002;
                      fileType_ = rawValue;
                    }
                  break;
                }
                case 26: {
                  java.lang.String s = input.readString();
                  bitField0_ |= 0x00000004;
                  name_ = s;
                  break;
                }
                case 32: {
                  bitField0_ |= 0x00000008;
                  totalDistance_ = input.readUInt32();
                  break;
                }
                // Tag 41 = (5 << 3) | 1, a 64-bit fixed field. Tag 49 below is (6 << 3) | 1. If
                // the wire type is wrong, the value falls through to unknown fields.
                case 41: {
                  bitField0_ |= 0x00000010;
                  longitudeStart_ = input.readDouble();
                  break;
                }
                case 49: {
                  bitField0_ |= 0x00000020;
                  latitudeStart_ = input.readDouble();
                  break;
                }
                case 56: {
                  int rawValue = input.readEnum();
                    if (ROUTE_PLAN_FILE_STATUS.forNumber(rawValue) == null) {
                      super.mergeVarintField(7, rawValue);
                    } else {
                      bitField0_ |= 0x00000040;
                      status_ = rawValue;
                    }
                  break;
                }
                default: {
                  // Fields this type does not know are kept in unknownFields. writeTo sends them
                  // after all known fields, so re-serialized output may order fields differently
                  // from the input.
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Parse errors leave as a RuntimeException that wraps an
            // InvalidProtocolBufferException, with the partly filled message attached. Any other
            // IOException is turned into the same form, so callers handle only one kind of
            // failure.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Double-checked locking. PARSER is volatile, so a thread that sees it non-null also
          // sees a fully built parser, and only one parser is ever kept.
          if (PARSER == null) {    synchronized (route_plan_info_message.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<route_plan_info_message>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Any operation the switch does not handle is rejected.
      throw new UnsupportedOperationException();
    }


    /**
     * This single shared instance is frozen in the static block. It is the starting point for
     * newBuilder, and clear methods copy default values from it, so it must never be changed.
     */
    private static final route_plan_info_message DEFAULT_INSTANCE;
    static {
      route_plan_info_message defaultInstance = new route_plan_info_message();
      DEFAULT_INSTANCE = defaultInstance;
      defaultInstance.makeImmutable();
    }

    public static route_plan_info_message getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<route_plan_info_message> PARSER;

    /**
     * Ends in the GET_PARSER branch of dynamicMethod, which creates the parser on first use.
     */
    public static com.google.protobuf.Parser<route_plan_info_message> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    /** Rethrows a checked exception without declaring it. */
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
      // This never returns normally. The RuntimeException return type only lets callers write
      // "throw sneakyThrow(e)" so the compiler sees the branch end.
      throw (T) thrown;
    }
  }

  /**
   * The read-only view shared by route_plan_data_msg and its Builder.
   */
  public interface route_plan_data_msgOrBuilder extends
      com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>optional .service_type_index service_type = 1;</code>
     * @return Whether the serviceType field is set.
     */
    boolean hasServiceType();
    /**
     * <code>optional .service_type_index service_type = 1;</code>
     * @return The serviceType.
     */
    Common.service_type_index getServiceType();

    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     * @return Whether the routePlanOperateType field is set.
     */
    boolean hasRoutePlanOperateType();
    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     * @return The routePlanOperateType.
     */
    ROUTE_PLAN_OPERATE_TYPE getRoutePlanOperateType();

    /**
     * <code>repeated string line_id = 3;</code>
     * @return A list containing the lineId.
     */
    java.util.List<java.lang.String>
        getLineIdList();
    /**
     * <code>repeated string line_id = 3;</code>
     * @return The count of lineId.
     */
    int getLineIdCount();
    /**
     * <code>repeated string line_id = 3;</code>
     * @param index The index of the element to return.
     * @return The lineId at the given index.
     */
    java.lang.String getLineId(int index);
    /**
     * <code>repeated string line_id = 3;</code>
     * @param index The index of the value to return.
     * @return The bytes of the lineId at the given index.
     */
    com.google.protobuf.ByteString
        getLineIdBytes(int index);

    /**
     * <code>optional bytes file_content = 4;</code>
     * @return Whether the fileContent field is set.
     */
    boolean hasFileContent();
    /**
     * <code>optional bytes file_content = 4;</code>
     * @return The fileContent.
     */
    com.google.protobuf.ByteString getFileContent();

    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    java.util.List<route_plan_info_message>
        getRoutePlanInfoMsgList();
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    route_plan_info_message getRoutePlanInfoMsg(int index);
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    int getRoutePlanInfoMsgCount();

    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     * @return Whether the routeListGetMsg field is set.
     */
    boolean hasRouteListGetMsg();
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     * @return The routeListGetMsg.
     */
    Common.file_list_get_message getRouteListGetMsg();
  }
  /**
   * Protobuf type {@code route_plan_data_msg}
   */
  public  static final class route_plan_data_msg extends
      com.google.protobuf.GeneratedMessageLite<
          route_plan_data_msg, route_plan_data_msg.Builder> implements
      route_plan_data_msgOrBuilder {
    private route_plan_data_msg() {
      // While the presence bit is clear, service_type holds 7 rather than 0. clearServiceType
      // resets it to the same 7, so the constructor and clear must stay in step. Because the bit
      // stays clear, writeTo skips the field and isInitialized fails until setServiceType is
      // called, even when 7 is the wanted value.
      serviceType_ = 7;
      lineId_ = emptyProtobufList();
      // Starts as the empty ByteString so getFileContent never returns null; hasFileContent tells
      // whether it was sent.
      fileContent_ = com.google.protobuf.ByteString.EMPTY;
      routePlanInfoMsg_ = emptyProtobufList();
    }
    /**
     * The presence bits are 0x1 service_type, 0x2 route_plan_operate_type, 0x4 file_content and
     * 0x8 route_list_get_msg. They do not follow field numbers; for example field 12 uses 0x8.
     * Repeated fields have no bit; an empty list simply means absent.
     */
    private int bitField0_;
    /**
     * -1 means not yet checked, 0 means required fields are missing, and 1 means all present.
     */
    private byte memoizedIsInitialized = -1;
    public static final int SERVICE_TYPE_FIELD_NUMBER = 1;
    private int serviceType_;
    /**
     * <code>optional .service_type_index service_type = 1;</code>
     * @return Whether the serviceType field is set.
     */
    @java.lang.Override
    public boolean hasServiceType() {
      return ((bitField0_ & 0x00000001) == 0x00000001);
    }
    /**
     * <code>optional .service_type_index service_type = 1;</code>
     * @return The serviceType.
     */
    @java.lang.Override
    public Common.service_type_index getServiceType() {
      Common.service_type_index result = Common.service_type_index.forNumber(serviceType_);
      // If the stored number has no constant in Common.service_type_index, this returns the
      // ROUTE_PLAN constant instead of null. Callers therefore never see null here, but they also
      // cannot tell that fallback apart from a real value without hasServiceType().
      return result == null ? Common.service_type_index.enum_SERVICE_TYPE_INDEX_ROUTE_PLAN : result;
    }
    /**
     * <code>optional .service_type_index service_type = 1;</code>
     * @param value The serviceType to set.
     */
    private void setServiceType(Common.service_type_index value) {  serviceType_ = value.getNumber();
      bitField0_ |= 0x00000001;
    }
    /**
     * <code>optional .service_type_index service_type = 1;</code>
     */
    private void clearServiceType() {
      bitField0_ = (bitField0_ & ~0x00000001);
      // This must equal the 7 set in the constructor, so a cleared message reads back the same as
      // a new one.
      serviceType_ = 7;
    }

    public static final int ROUTE_PLAN_OPERATE_TYPE_FIELD_NUMBER = 2;
    private int routePlanOperateType_;
    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     * @return Whether the routePlanOperateType field is set.
     */
    @java.lang.Override
    public boolean hasRoutePlanOperateType() {
      return ((bitField0_ & 0x00000002) == 0x00000002);
    }
    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     * @return The routePlanOperateType.
     */
    @java.lang.Override
    public ROUTE_PLAN_OPERATE_TYPE getRoutePlanOperateType() {
      ROUTE_PLAN_OPERATE_TYPE result = ROUTE_PLAN_OPERATE_TYPE.forNumber(routePlanOperateType_);
      // If the type is unset or unknown, this reads as NONE. clearRoutePlanOperateType stores 0,
      // which is NONE.
      return result == null ? ROUTE_PLAN_OPERATE_TYPE.enum_ROUTE_PLAN_OPERATE_TYPE_NONE : result;
    }
    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     * @param value The routePlanOperateType to set.
     */
    private void setRoutePlanOperateType(ROUTE_PLAN_OPERATE_TYPE value) {  routePlanOperateType_ = value.getNumber();
      bitField0_ |= 0x00000002;
    }
    /**
     * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
     */
    private void clearRoutePlanOperateType() {
      bitField0_ = (bitField0_ & ~0x00000002);
      // Resets to 0, which matches the NONE fallback in the getter.
      routePlanOperateType_ = 0;
    }

    public static final int LINE_ID_FIELD_NUMBER = 3;
    private com.google.protobuf.Internal.ProtobufList<java.lang.String> lineId_;
    /**
     * <code>repeated string line_id = 3;</code>
     * @return A list containing the lineId.
     */
    @java.lang.Override
    public java.util.List<java.lang.String>
        getLineIdList() {
      // This is the live internal list; it is frozen after makeImmutable, so adding to it from
      // outside throws.
      return lineId_;
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @return The count of lineId.
     */
    @java.lang.Override
    public int getLineIdCount() {
      return lineId_.size();
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param index The index of the element to return.
     * @return The lineId at the given index.
     */
    @java.lang.Override
    public java.lang.String getLineId(int index) {
      return lineId_.get(index);
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param index The index of the value to return.
     * @return The bytes of the lineId at the given index.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getLineIdBytes(int index) {
      // The id is encoded to UTF-8 on every call. An index out of range throws from the list.
      return com.google.protobuf.ByteString.copyFromUtf8(
          lineId_.get(index));
    }
    /**
     * Lists start out shared and frozen, either the empty default or a list frozen by
     * makeImmutable. The first write after that copies the list, so other messages that share it
     * are never changed.
     */
    private void ensureLineIdIsMutable() {
      com.google.protobuf.Internal.ProtobufList<java.lang.String> tmp = lineId_;
      if (!tmp.isModifiable()) {
        lineId_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param index The index to set the value at.
     * @param value The lineId to set.
     */
    private void setLineId(
        int index, java.lang.String value) {
      // A null id is rejected before the list is copied or changed. The index must already exist,
      // or the list throws IndexOutOfBoundsException.
      if (value == null) {
    throw new NullPointerException();
  }
  ensureLineIdIsMutable();
      // Replaces an existing element and never grows the list; use addLineId to append.
      lineId_.set(index, value);
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param value The lineId to add.
     */
    private void addLineId(
        java.lang.String value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureLineIdIsMutable();
      lineId_.add(value);
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param values The lineId to add.
     */
    private void addAllLineId(
        java.lang.Iterable<java.lang.String> values) {
      ensureLineIdIsMutable();
      // Appends every element of the Iterable in order onto the writable copy.
      com.google.protobuf.AbstractMessageLite.addAll(
          values, lineId_);
    }
    /**
     * <code>repeated string line_id = 3;</code>
     */
    private void clearLineId() {
      // This swaps in the shared empty list instead of clearing in place, so a list shared with
      // another message is left untouched.
      lineId_ = emptyProtobufList();
    }
    /**
     * <code>repeated string line_id = 3;</code>
     * @param value The bytes of the lineId to add.
     */
    private void addLineIdBytes(
        com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureLineIdIsMutable();
      lineId_.add(value.toStringUtf8());
    }

    public static final int FILE_CONTENT_FIELD_NUMBER = 4;
    private com.google.protobuf.ByteString fileContent_;
    /**
     * <code>optional bytes file_content = 4;</code>
     * @return Whether the fileContent field is set.
     */
    @java.lang.Override
    public boolean hasFileContent() {
      return ((bitField0_ & 0x00000004) == 0x00000004);
    }
    /**
     * <code>optional bytes file_content = 4;</code>
     * @return The fileContent.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString getFileContent() {
      return fileContent_;
    }
    /**
     * <code>optional bytes file_content = 4;</code>
     * @param value The fileContent to set.
     */
    private void setFileContent(com.google.protobuf.ByteString value) {
      if (value == null) {
    throw new NullPointerException();
  }
  bitField0_ |= 0x00000004;
      fileContent_ = value;
    }
    /**
     * <code>optional bytes file_content = 4;</code>
     */
    private void clearFileContent() {
      bitField0_ = (bitField0_ & ~0x00000004);
      // Restores the default instance's content, so the getter stays non-null after a clear.
      fileContent_ = getDefaultInstance().getFileContent();
    }

    public static final int ROUTE_PLAN_INFO_MSG_FIELD_NUMBER = 5;
    private com.google.protobuf.Internal.ProtobufList<route_plan_info_message> routePlanInfoMsg_;
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    @java.lang.Override
    public java.util.List<route_plan_info_message> getRoutePlanInfoMsgList() {
      return routePlanInfoMsg_;
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    public java.util.List<? extends route_plan_info_messageOrBuilder>
        getRoutePlanInfoMsgOrBuilderList() {
      // Same list as getRoutePlanInfoMsgList, typed as the read-only interface.
      return routePlanInfoMsg_;
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    @java.lang.Override
    public int getRoutePlanInfoMsgCount() {
      return routePlanInfoMsg_.size();
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    @java.lang.Override
    public route_plan_info_message getRoutePlanInfoMsg(int index) {
      return routePlanInfoMsg_.get(index);
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    public route_plan_info_messageOrBuilder getRoutePlanInfoMsgOrBuilder(
        int index) {
      return routePlanInfoMsg_.get(index);
    }
    private void ensureRoutePlanInfoMsgIsMutable() {
      com.google.protobuf.Internal.ProtobufList<route_plan_info_message> tmp = routePlanInfoMsg_;
      if (!tmp.isModifiable()) {
        routePlanInfoMsg_ =
            com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
       }
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void setRoutePlanInfoMsg(
        int index, route_plan_info_message value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.set(index, value);
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void setRoutePlanInfoMsg(
        int index, route_plan_info_message.Builder builderForValue) {
      // There is no null check; a null builder throws when build() is called, after the list has
      // been made writable but before any element changes.
      ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.set(index, builderForValue.build());
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void addRoutePlanInfoMsg(route_plan_info_message value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.add(value);
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void addRoutePlanInfoMsg(
        int index, route_plan_info_message value) {
      if (value == null) {
    throw new NullPointerException();
  }
  ensureRoutePlanInfoMsgIsMutable();
      // Inserts at index, which may be anything from 0 to the current size. Later elements shift
      // up by one.
      routePlanInfoMsg_.add(index, value);
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void addRoutePlanInfoMsg(
        route_plan_info_message.Builder builderForValue) {
      ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.add(builderForValue.build());
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void addRoutePlanInfoMsg(
        int index, route_plan_info_message.Builder builderForValue) {
      ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.add(index, builderForValue.build());
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void addAllRoutePlanInfoMsg(
        java.lang.Iterable<? extends route_plan_info_message> values) {
      ensureRoutePlanInfoMsgIsMutable();
      com.google.protobuf.AbstractMessageLite.addAll(
          values, routePlanInfoMsg_);
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void clearRoutePlanInfoMsg() {
      routePlanInfoMsg_ = emptyProtobufList();
    }
    /**
     * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
     */
    private void removeRoutePlanInfoMsg(int index) {
      // Removes the element and shifts later ones down. An index outside 0 to size-1 throws.
      ensureRoutePlanInfoMsgIsMutable();
      routePlanInfoMsg_.remove(index);
    }

    public static final int ROUTE_LIST_GET_MSG_FIELD_NUMBER = 12;
    private Common.file_list_get_message routeListGetMsg_;
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     * @return Whether the routeListGetMsg field is set.
     */
    @java.lang.Override
    public boolean hasRouteListGetMsg() {
      return ((bitField0_ & 0x00000008) == 0x00000008);
    }
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     * @return The routeListGetMsg.
     */
    @java.lang.Override
    public Common.file_list_get_message getRouteListGetMsg() {
      // Never returns null. When the field is unset, this returns the default
      // file_list_get_message, so use hasRouteListGetMsg() to tell whether it was sent.
      return routeListGetMsg_ == null ? Common.file_list_get_message.getDefaultInstance() : routeListGetMsg_;
    }
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     */
    private void setRouteListGetMsg(Common.file_list_get_message value) {
      // Null is rejected. clearRouteListGetMsg is the only way back to the unset state.
      if (value == null) {
    throw new NullPointerException();
  }
  routeListGetMsg_ = value;
      bitField0_ |= 0x00000008;
    }
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     */
    private void setRouteListGetMsg(
        Common.file_list_get_message.Builder builderForValue) {
      // Calls build() on the sub-builder, so the sub-message's own initialization rules apply
      // before anything here changes. A null builder throws NullPointerException.
      routeListGetMsg_ = builderForValue.build();
      bitField0_ |= 0x00000008;
    }
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     */
    private void mergeRouteListGetMsg(Common.file_list_get_message value) {
      // If nothing is set yet, or the field still holds the shared default instance, the given
      // value is taken as is. Otherwise its set fields are merged over the current ones. In both
      // cases the presence bit ends up set.
      if (routeListGetMsg_ != null &&
          routeListGetMsg_ != Common.file_list_get_message.getDefaultInstance()) {
        routeListGetMsg_ =
          Common.file_list_get_message.newBuilder(routeListGetMsg_).mergeFrom(value).buildPartial();
      } else {
        routeListGetMsg_ = value;
      }
      bitField0_ |= 0x00000008;
    }
    /**
     * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
     */
    private void clearRouteListGetMsg() {  routeListGetMsg_ = null;
      bitField0_ = (bitField0_ & ~0x00000008);
    }

    @java.lang.Override
    public void writeTo(com.google.protobuf.CodedOutputStream output) {
      try {
        if (((bitField0_ & 0x00000001) == 0x00000001)) {
          output.writeEnum(1, serviceType_);
        }
        if (((bitField0_ & 0x00000002) == 0x00000002)) {
          output.writeEnum(2, routePlanOperateType_);
        }
        // Each id is written as its own field-3 entry; an empty list writes nothing.
        for (int i = 0; i < lineId_.size(); i++) {
          output.writeString(3, lineId_.get(i));
        }
        if (((bitField0_ & 0x00000004) == 0x00000004)) {
          output.writeBytes(4, fileContent_);
        }
        // Each entry is written as a separate length-delimited field-5 record, in list order.
        for (int i = 0; i < routePlanInfoMsg_.size(); i++) {
          output.writeMessage(5, routePlanInfoMsg_.get(i));
        }
        if (((bitField0_ & 0x00000008) == 0x00000008)) {
          // Reads through the getter, but the presence bit is only set together with a non-null
          // value, so the stored sub-message is what gets written.
          output.writeMessage(12, getRouteListGetMsg());
        }
        unknownFields.writeTo(output);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }

    @java.lang.Override
    public int getSerializedSize() {
      // Same caching as in route_plan_info_message. Changes must go through the Builder, which
      // works on a new copy, so a stale cached size cannot be used.
      int size = memoizedSerializedSize;
      if (size != -1) {
        return size;
      }

      size = 0;
      if (((bitField0_ & 0x00000001) == 0x00000001)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(1, serviceType_);
      }
      if (((bitField0_ & 0x00000002) == 0x00000002)) {
        size += com.google.protobuf.CodedOutputStream
          .computeEnumSize(2, routePlanOperateType_);
      }
      {
        // Only the string bytes with their length prefixes are counted here; the tag bytes are
        // added once below.
        int dataSize = 0;
        for (int i = 0; i < lineId_.size(); i++) {
          dataSize += com.google.protobuf.CodedOutputStream
            .computeStringSizeNoTag(lineId_.get(i));
        }
        size += dataSize;
        // Each line_id needs a one-byte tag, because (3 << 3) | 2 = 26 fits in seven bits.
        // Example: ids "ab" and "xyz" give data (1+2) + (1+3) = 7, plus 2 tag bytes, for 9 bytes
        // in total.
        size += 1 * getLineIdList().size();
      }
      if (((bitField0_ & 0x00000004) == 0x00000004)) {
        size += com.google.protobuf.CodedOutputStream
          .computeBytesSize(4, fileContent_);
      }
      for (int i = 0; i < routePlanInfoMsg_.size(); i++) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(5, routePlanInfoMsg_.get(i));
      }
      if (((bitField0_ & 0x00000008) == 0x00000008)) {
        size += com.google.protobuf.CodedOutputStream
          .computeMessageSize(12, getRouteListGetMsg());
      }
      size += unknownFields.getSerializedSize();
      memoizedSerializedSize = size;
      return size;
    }

    /**
     * Besides malformed input, this fails when service_type or route_plan_operate_type is missing.
     */
    public static route_plan_data_msg parseFrom(
        com.google.protobuf.ByteString data) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(
        com.google.protobuf.ByteString data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(byte[] data) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(
        byte[] data,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, data, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(java.io.InputStream input) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseDelimitedFrom(java.io.InputStream input) {
      try {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseDelimitedFrom(
        java.io.InputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(
        com.google.protobuf.CodedInputStream input) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }
    public static route_plan_data_msg parseFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry) {
      try {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
            DEFAULT_INSTANCE, input, extensionRegistry);
      } catch (java.io.IOException e) {
        throw sneakyThrow(e);
      }
    }

    public static Builder newBuilder() {
      return (Builder) DEFAULT_INSTANCE.toBuilder();
    }
    public static Builder newBuilder(route_plan_data_msg prototype) {
      // Same as above. Merge rules apply, so repeated fields are appended onto the empty lists.
      return (Builder) DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
    }

    /**
     * Protobuf type {@code route_plan_data_msg}
     */
    public static final class Builder extends
        com.google.protobuf.GeneratedMessageLite.Builder<
          route_plan_data_msg, Builder> implements
        route_plan_data_msgOrBuilder {
      // Construct using RoutePlan.route_plan_data_msg.newBuilder()
      private Builder() {
        super(DEFAULT_INSTANCE);
      }


      /**
       * <code>optional .service_type_index service_type = 1;</code>
       * @return Whether the serviceType field is set.
       */
      @java.lang.Override
      public boolean hasServiceType() {
        return instance.hasServiceType();
      }
      /**
       * <code>optional .service_type_index service_type = 1;</code>
       * @return The serviceType.
       */
      @java.lang.Override
      public Common.service_type_index getServiceType() {
        return instance.getServiceType();
      }
      /**
       * <code>optional .service_type_index service_type = 1;</code>
       * @param value The serviceType to set.
       * @return This builder for chaining.
       */
      public Builder setServiceType(Common.service_type_index value) {
        copyOnWrite();
        instance.setServiceType(value);
        return this;
      }
      /**
       * <code>optional .service_type_index service_type = 1;</code>
       * @return This builder for chaining.
       */
      public Builder clearServiceType() {
        copyOnWrite();
        instance.clearServiceType();
        return this;
      }

      /**
       * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
       * @return Whether the routePlanOperateType field is set.
       */
      @java.lang.Override
      public boolean hasRoutePlanOperateType() {
        return instance.hasRoutePlanOperateType();
      }
      /**
       * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
       * @return The routePlanOperateType.
       */
      @java.lang.Override
      public ROUTE_PLAN_OPERATE_TYPE getRoutePlanOperateType() {
        return instance.getRoutePlanOperateType();
      }
      /**
       * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
       * @param value The routePlanOperateType to set.
       * @return This builder for chaining.
       */
      public Builder setRoutePlanOperateType(ROUTE_PLAN_OPERATE_TYPE value) {
        copyOnWrite();
        instance.setRoutePlanOperateType(value);
        return this;
      }
      /**
       * <code>optional .ROUTE_PLAN_OPERATE_TYPE route_plan_operate_type = 2;</code>
       * @return This builder for chaining.
       */
      public Builder clearRoutePlanOperateType() {
        copyOnWrite();
        instance.clearRoutePlanOperateType();
        return this;
      }

      /**
       * <code>repeated string line_id = 3;</code>
       * @return A list containing the lineId.
       */
      @java.lang.Override
      public java.util.List<java.lang.String>
          getLineIdList() {
        // The Builder wraps the list read-only, because its instance is still changeable and
        // writes must go through copyOnWrite.
        return java.util.Collections.unmodifiableList(
            instance.getLineIdList());
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @return The count of lineId.
       */
      @java.lang.Override
      public int getLineIdCount() {
        return instance.getLineIdCount();
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param index The index of the element to return.
       * @return The lineId at the given index.
       */
      @java.lang.Override
      public java.lang.String getLineId(int index) {
        return instance.getLineId(index);
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param index The index of the value to return.
       * @return The bytes of the lineId at the given index.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString
          getLineIdBytes(int index) {
        return instance.getLineIdBytes(index);
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param index The index to set the value at.
       * @param value The lineId to set.
       * @return This builder for chaining.
       */
      public Builder setLineId(
          int index, java.lang.String value) {
        copyOnWrite();
        instance.setLineId(index, value);
        return this;
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param value The lineId to add.
       * @return This builder for chaining.
       */
      public Builder addLineId(
          java.lang.String value) {
        copyOnWrite();
        instance.addLineId(value);
        return this;
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param values The lineId to add.
       * @return This builder for chaining.
       */
      public Builder addAllLineId(
          java.lang.Iterable<java.lang.String> values) {
        copyOnWrite();
        instance.addAllLineId(values);
        return this;
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @return This builder for chaining.
       */
      public Builder clearLineId() {
        copyOnWrite();
        instance.clearLineId();
        return this;
      }
      /**
       * <code>repeated string line_id = 3;</code>
       * @param value The bytes of the lineId to add.
       * @return This builder for chaining.
       */
      public Builder addLineIdBytes(
          com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.addLineIdBytes(value);
        return this;
      }

      /**
       * <code>optional bytes file_content = 4;</code>
       * @return Whether the fileContent field is set.
       */
      @java.lang.Override
      public boolean hasFileContent() {
        return instance.hasFileContent();
      }
      /**
       * <code>optional bytes file_content = 4;</code>
       * @return The fileContent.
       */
      @java.lang.Override
      public com.google.protobuf.ByteString getFileContent() {
        return instance.getFileContent();
      }
      /**
       * <code>optional bytes file_content = 4;</code>
       * @param value The fileContent to set.
       * @return This builder for chaining.
       */
      public Builder setFileContent(com.google.protobuf.ByteString value) {
        copyOnWrite();
        instance.setFileContent(value);
        return this;
      }
      /**
       * <code>optional bytes file_content = 4;</code>
       * @return This builder for chaining.
       */
      public Builder clearFileContent() {
        copyOnWrite();
        instance.clearFileContent();
        return this;
      }

      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      @java.lang.Override
      public java.util.List<route_plan_info_message> getRoutePlanInfoMsgList() {
        // Read-only view for the same reason as getLineIdList.
        return java.util.Collections.unmodifiableList(
            instance.getRoutePlanInfoMsgList());
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      @java.lang.Override
      public int getRoutePlanInfoMsgCount() {
        return instance.getRoutePlanInfoMsgCount();
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      @java.lang.Override
      public route_plan_info_message getRoutePlanInfoMsg(int index) {
        return instance.getRoutePlanInfoMsg(index);
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder setRoutePlanInfoMsg(
          int index, route_plan_info_message value) {
        copyOnWrite();
        instance.setRoutePlanInfoMsg(index, value);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder setRoutePlanInfoMsg(
          int index, route_plan_info_message.Builder builderForValue) {
        copyOnWrite();
        instance.setRoutePlanInfoMsg(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder addRoutePlanInfoMsg(route_plan_info_message value) {
        copyOnWrite();
        instance.addRoutePlanInfoMsg(value);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder addRoutePlanInfoMsg(
          int index, route_plan_info_message value) {
        copyOnWrite();
        instance.addRoutePlanInfoMsg(index, value);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder addRoutePlanInfoMsg(
          route_plan_info_message.Builder builderForValue) {
        copyOnWrite();
        instance.addRoutePlanInfoMsg(builderForValue);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder addRoutePlanInfoMsg(
          int index, route_plan_info_message.Builder builderForValue) {
        copyOnWrite();
        instance.addRoutePlanInfoMsg(index, builderForValue);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder addAllRoutePlanInfoMsg(
          java.lang.Iterable<? extends route_plan_info_message> values) {
        copyOnWrite();
        instance.addAllRoutePlanInfoMsg(values);
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder clearRoutePlanInfoMsg() {
        copyOnWrite();
        instance.clearRoutePlanInfoMsg();
        return this;
      }
      /**
       * <code>repeated .route_plan_info_message route_plan_info_msg = 5;</code>
       */
      public Builder removeRoutePlanInfoMsg(int index) {
        copyOnWrite();
        instance.removeRoutePlanInfoMsg(index);
        return this;
      }

      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       * @return Whether the routeListGetMsg field is set.
       */
      @java.lang.Override
      public boolean hasRouteListGetMsg() {
        return instance.hasRouteListGetMsg();
      }
      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       * @return The routeListGetMsg.
       */
      @java.lang.Override
      public Common.file_list_get_message getRouteListGetMsg() {
        return instance.getRouteListGetMsg();
      }
      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       */
      public Builder setRouteListGetMsg(Common.file_list_get_message value) {
        // Copies first, then sets, so earlier built messages keep their value.
        copyOnWrite();
        instance.setRouteListGetMsg(value);
        return this;
        }
      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       */
      public Builder setRouteListGetMsg(
          Common.file_list_get_message.Builder builderForValue) {
        copyOnWrite();
        instance.setRouteListGetMsg(builderForValue);
        return this;
      }
      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       */
      public Builder mergeRouteListGetMsg(Common.file_list_get_message value) {
        // Copies first; the merge rules in mergeRouteListGetMsg then apply to the copy.
        copyOnWrite();
        instance.mergeRouteListGetMsg(value);
        return this;
      }
      /**
       * <code>optional .file_list_get_message route_list_get_msg = 12;</code>
       */
      public Builder clearRouteListGetMsg() {  copyOnWrite();
        instance.clearRouteListGetMsg();
        return this;
      }
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
        com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
        java.lang.Object arg0, java.lang.Object arg1) {
      switch (method) {
        case NEW_MUTABLE_INSTANCE: {
          return new route_plan_data_msg();
        }
        // Treats service_type and route_plan_operate_type as required even though the field
        // comments above say optional. If either presence bit is clear, the message is not
        // initialized. Builder.build() then throws, and the static parseFrom methods fail. A null
        // return means "not initialized"; returning DEFAULT_INSTANCE (any non-null value) means
        // "initialized".
        case IS_INITIALIZED: {
          byte isInitialized = memoizedIsInitialized;
          // Returning the cached answer skips checking again.
          if (isInitialized == 1) return DEFAULT_INSTANCE;
          if (isInitialized == 0) return null;

          // arg0 says whether the answer may be cached in memoizedIsInitialized. Once cached, the
          // result is kept for the life of this instance.
          boolean shouldMemoize = ((Boolean) arg0).booleanValue();
          if (!hasServiceType()) {
            if (shouldMemoize) {
              // A missing required field is cached as 0, and later checks on this instance return
              // null at once.
              memoizedIsInitialized = 0;
            }
            return null;
          }
          if (!hasRoutePlanOperateType()) {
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
          // Freezes both lists once building ends. Any later write must first go through
          // ensure*IsMutable, which makes a copy. The default instance is frozen this way in its
          // static block.
          lineId_.makeImmutable();
          routePlanInfoMsg_.makeImmutable();
          return null;
        }
        case NEW_BUILDER: {
          return new Builder();
        }
        case VISIT: {
          Visitor visitor = (Visitor) arg0;
          route_plan_data_msg other = (route_plan_data_msg) arg1;
          serviceType_ = visitor.visitInt(hasServiceType(), serviceType_,
              other.hasServiceType(), other.serviceType_);
          routePlanOperateType_ = visitor.visitInt(hasRoutePlanOperateType(), routePlanOperateType_,
              other.hasRoutePlanOperateType(), other.routePlanOperateType_);
          // Merging appends other's ids after these ones; nothing is deduplicated.
          lineId_= visitor.visitList(lineId_, other.lineId_);
          fileContent_ = visitor.visitByteString(
              hasFileContent(), fileContent_,
              other.hasFileContent(), other.fileContent_);
          routePlanInfoMsg_= visitor.visitList(routePlanInfoMsg_, other.routePlanInfoMsg_);
          routeListGetMsg_ = visitor.visitMessage(routeListGetMsg_, other.routeListGetMsg_);
          // During a merge, the repeated lists above are concatenated, this instance's elements
          // first. A set singular field in other replaces the value here, and sub-messages are
          // merged.
          if (visitor == com.google.protobuf.GeneratedMessageLite.MergeFromVisitor
              .INSTANCE) {
            bitField0_ |= other.bitField0_;
          }
          return this;
        }
        case MERGE_FROM_STREAM: {
          com.google.protobuf.CodedInputStream input =
              (com.google.protobuf.CodedInputStream) arg0;
          com.google.protobuf.ExtensionRegistryLite extensionRegistry =
              (com.google.protobuf.ExtensionRegistryLite) arg1;
          try {
            boolean done = false;
            while (!done) {
              int tag = input.readTag();
              switch (tag) {
                case 0:
                  done = true;
                  break;
                case 8: {
                  int rawValue = input.readEnum();
                    // Same rule as the other enum fields: an unknown service type number goes to
                    // unknown fields and leaves serviceType_ at its default of 7. Since the
                    // presence bit stays clear, a message whose only service_type is unknown fails
                    // the initialization check.
                    if (Common.service_type_index.forNumber(rawValue) == null) {
                      super.mergeVarintField(1, rawValue);
                    } else {
                      bitField0_ |= 0x00000001;
                      serviceType_ = rawValue;
                    }
                  break;
                }
                case 16: {
                  int rawValue = input.readEnum();
                    if (ROUTE_PLAN_OPERATE_TYPE.forNumber(rawValue) == null) {
                      super.mergeVarintField(2, rawValue);
                    } else {
                      bitField0_ |= 0x00000002;
                      routePlanOperateType_ = rawValue;
                    }
                  break;
                }
                // Each occurrence of tag 26 appends one id, so duplicates and input order are
                // kept.
                case 26: {
                  java.lang.String s = input.readString();
                  ensureLineIdIsMutable();
                  lineId_.add(s);
                  break;
                }
                // Tag 34 = (4 << 3) | 2. If file_content appears more than once, the last
                // occurrence wins.
                case 34: {
                  bitField0_ |= 0x00000004;
                  fileContent_ = input.readBytes();
                  break;
                }
                // Tag 42 = (5 << 3) | 2. Each occurrence appends one route_plan_info_message in
                // input order. This is the same copy-before-write step that
                // ensureRoutePlanInfoMsgIsMutable does.
                case 42: {
                  if (!routePlanInfoMsg_.isModifiable()) {
                    routePlanInfoMsg_ =
                        com.google.protobuf.GeneratedMessageLite.mutableCopy(routePlanInfoMsg_);
                   }
                  routePlanInfoMsg_.add(
                      input.readMessage(route_plan_info_message.parser(), extensionRegistry));
                  break;
                }
                // Tag 98 = (12 << 3) | 2. When route_list_get_msg appears more than once in the
                // input, the later copy is merged into the earlier one instead of replacing it.
                // The presence-bit check guards toBuilder(), because routeListGetMsg_ is null
                // until the first occurrence is read.
                case 98: {
                  Common.file_list_get_message.Builder subBuilder = null;
                  if (((bitField0_ & 0x00000008) == 0x00000008)) {
                    // The existing sub-message is copied into a builder so the newly read one can
                    // be merged over it.
                    subBuilder = routeListGetMsg_.toBuilder();
                  }
                  routeListGetMsg_ = input.readMessage(Common.file_list_get_message.parser(), extensionRegistry);
                  if (subBuilder != null) {
                    subBuilder.mergeFrom(routeListGetMsg_);
                    // buildPartial skips the sub-message's own initialization check, so a merged
                    // result that is still incomplete is kept rather than thrown.
                    routeListGetMsg_ = subBuilder.buildPartial();
                  }
                  // The bit is set whichever path was taken, because readMessage always returns a
                  // non-null message.
                  bitField0_ |= 0x00000008;
                  break;
                }
                default: {
                  if (!parseUnknownField(tag, input)) {
                    done = true;
                  }
                  break;
                }
              }
            }
          } catch (com.google.protobuf.InvalidProtocolBufferException e) {
            // Same error path as route_plan_info_message: the partly read message travels inside
            // the wrapped InvalidProtocolBufferException.
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (java.io.IOException e) {
            throw new RuntimeException(
                new com.google.protobuf.InvalidProtocolBufferException(
                    e.getMessage()).setUnfinishedMessage(this));
          }
        }
        case GET_DEFAULT_INSTANCE: {
          return DEFAULT_INSTANCE;
        }
        case GET_PARSER: {
          // Same lazy, lock-guarded creation of the single parser as in route_plan_info_message.
          if (PARSER == null) {    synchronized (route_plan_data_msg.class) {
              if (PARSER == null) {
                PARSER = new DefaultInstanceBasedParser<route_plan_data_msg>(DEFAULT_INSTANCE);
              }
            }
          }
          return PARSER;
        }
      }
      // Any operation not handled above is rejected.
      throw new UnsupportedOperationException();
    }


    /**
     * This is the frozen shared instance; its lists were made immutable by makeImmutable.
     */
    private static final route_plan_data_msg DEFAULT_INSTANCE;
    static {
      route_plan_data_msg defaultInstance = new route_plan_data_msg();
      DEFAULT_INSTANCE = defaultInstance;
      defaultInstance.makeImmutable();
    }

    public static route_plan_data_msg getDefaultInstance() {
      return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<route_plan_data_msg> PARSER;

    public static com.google.protobuf.Parser<route_plan_data_msg> parser() {
      return DEFAULT_INSTANCE.getParserForType();
    }

    /** Rethrows a checked exception without declaring it. */
    @java.lang.SuppressWarnings("unchecked")
    private static <T extends java.lang.Throwable> RuntimeException sneakyThrow(java.lang.Throwable thrown) throws T {
      throw (T) thrown;
    }
  }


  /**
   * Protobuf enum {@code ROUTE_PLAN_OPERATE_TYPE}
   */
  public enum ROUTE_PLAN_OPERATE_TYPE
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_NONE = 0;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_NONE(0),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET = 1;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET(1),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND = 2;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND(2),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL = 3;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL(3),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND = 4;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND(4),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE = 5;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE(5),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL = 6;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL(6),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET = 7;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET(7),
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_RENAME = 8;</code>
     */
    enum_ROUTE_PLAN_OPERATE_TYPE_RENAME(8),
    ;

    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_NONE = 0;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_NONE_VALUE = 0;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET = 1;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET_VALUE = 1;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND = 2;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND_VALUE = 2;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL = 3;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL_VALUE = 3;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND = 4;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND_VALUE = 4;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE = 5;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE_VALUE = 5;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL = 6;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL_VALUE = 6;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET = 7;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET_VALUE = 7;
    /**
     * <code>enum_ROUTE_PLAN_OPERATE_TYPE_RENAME = 8;</code>
     */
    public static final int enum_ROUTE_PLAN_OPERATE_TYPE_RENAME_VALUE = 8;


    @java.lang.Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static ROUTE_PLAN_OPERATE_TYPE valueOf(int value) {
      // Kept only as an alias; it behaves exactly like forNumber, including returning null.
      return forNumber(value);
    }

    /**
     * Returns null for any number without a constant. The parser relies on that null to send the
     * value to unknown fields. A new constant needs a matching case here, or parsed values of it
     * will be kept as unknown.
     */
    public static ROUTE_PLAN_OPERATE_TYPE forNumber(int value) {
      switch (value) {
        case 0: return enum_ROUTE_PLAN_OPERATE_TYPE_NONE;
        case 1: return enum_ROUTE_PLAN_OPERATE_TYPE_LIST_GET;
        case 2: return enum_ROUTE_PLAN_OPERATE_TYPE_LIST_SEND;
        case 3: return enum_ROUTE_PLAN_OPERATE_TYPE_FILE_DEL;
        case 4: return enum_ROUTE_PLAN_OPERATE_TYPE_FILE_SEND;
        case 5: return enum_ROUTE_PLAN_OPERATE_TYPE_FILE_USE;
        case 6: return enum_ROUTE_PLAN_OPERATE_TYPE_FILES_DEL;
        case 7: return enum_ROUTE_PLAN_OPERATE_TYPE_LIST_NUM_GET;
        case 8: return enum_ROUTE_PLAN_OPERATE_TYPE_RENAME;
        default: return null;
      }
    }

    /**
     * Lookup table from wire number to constant; it delegates to forNumber, so both agree on which
     * numbers are known.
     */
    public static com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_OPERATE_TYPE>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ROUTE_PLAN_OPERATE_TYPE> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_OPERATE_TYPE>() {
            @java.lang.Override
            public ROUTE_PLAN_OPERATE_TYPE findValueByNumber(int number) {
              return ROUTE_PLAN_OPERATE_TYPE.forNumber(number);
            }
          };

    /**
     * This holds the number sent on the wire, not the ordinal. getNumber returns it, and it must
     * match the _VALUE constant and the case in forNumber.
     */
    private final int value;

    private ROUTE_PLAN_OPERATE_TYPE(int value) {
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code ROUTE_PLAN_FILE_TYPE}
   */
  public enum ROUTE_PLAN_FILE_TYPE
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_INVALID = 0;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_INVALID(0),
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_CNX = 1;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_CNX(1),
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_GPX = 2;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_GPX(2),
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_FIT = 3;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_FIT(3),
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_TCX = 4;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_TCX(4),
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_XML = 5;</code>
     */
    enum_ROUTE_PLAN_FILE_TYPE_XML(5),
    ;

    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_INVALID = 0;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_INVALID_VALUE = 0;
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_CNX = 1;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_CNX_VALUE = 1;
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_GPX = 2;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_GPX_VALUE = 2;
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_FIT = 3;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_FIT_VALUE = 3;
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_TCX = 4;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_TCX_VALUE = 4;
    /**
     * <code>enum_ROUTE_PLAN_FILE_TYPE_XML = 5;</code>
     */
    public static final int enum_ROUTE_PLAN_FILE_TYPE_XML_VALUE = 5;


    @java.lang.Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static ROUTE_PLAN_FILE_TYPE valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Same rule: a number without a case here is treated as unknown by every parser above that
     * reads file_type.
     */
    public static ROUTE_PLAN_FILE_TYPE forNumber(int value) {
      switch (value) {
        case 0: return enum_ROUTE_PLAN_FILE_TYPE_INVALID;
        case 1: return enum_ROUTE_PLAN_FILE_TYPE_CNX;
        case 2: return enum_ROUTE_PLAN_FILE_TYPE_GPX;
        case 3: return enum_ROUTE_PLAN_FILE_TYPE_FIT;
        case 4: return enum_ROUTE_PLAN_FILE_TYPE_TCX;
        case 5: return enum_ROUTE_PLAN_FILE_TYPE_XML;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_FILE_TYPE>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ROUTE_PLAN_FILE_TYPE> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_FILE_TYPE>() {
            @java.lang.Override
            public ROUTE_PLAN_FILE_TYPE findValueByNumber(int number) {
              return ROUTE_PLAN_FILE_TYPE.forNumber(number);
            }
          };

    private final int value;

    private ROUTE_PLAN_FILE_TYPE(int value) {
      this.value = value;
    }
  }

  /**
   * Protobuf enum {@code ROUTE_PLAN_FILE_STATUS}
   */
  public enum ROUTE_PLAN_FILE_STATUS
      implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>enum_INVALID_STATUS = 0;</code>
     */
    enum_INVALID_STATUS(0),
    /**
     * <code>enum_USED_STATUS = 1;</code>
     */
    enum_USED_STATUS(1),
    /**
     * <code>enum_UNUSED_STATUS = 2;</code>
     */
    enum_UNUSED_STATUS(2),
    ;

    /**
     * <code>enum_INVALID_STATUS = 0;</code>
     */
    public static final int enum_INVALID_STATUS_VALUE = 0;
    /**
     * <code>enum_USED_STATUS = 1;</code>
     */
    public static final int enum_USED_STATUS_VALUE = 1;
    /**
     * <code>enum_UNUSED_STATUS = 2;</code>
     */
    public static final int enum_UNUSED_STATUS_VALUE = 2;


    @java.lang.Override
    public final int getNumber() {
      return value;
    }

    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static ROUTE_PLAN_FILE_STATUS valueOf(int value) {
      return forNumber(value);
    }

    /**
     * Only 0, 1 and 2 are known; any other status number stays in unknown fields when parsing.
     */
    public static ROUTE_PLAN_FILE_STATUS forNumber(int value) {
      switch (value) {
        case 0: return enum_INVALID_STATUS;
        case 1: return enum_USED_STATUS;
        case 2: return enum_UNUSED_STATUS;
        default: return null;
      }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_FILE_STATUS>
        internalGetValueMap() {
      return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
        ROUTE_PLAN_FILE_STATUS> internalValueMap =
          new com.google.protobuf.Internal.EnumLiteMap<ROUTE_PLAN_FILE_STATUS>() {
            @java.lang.Override
            public ROUTE_PLAN_FILE_STATUS findValueByNumber(int number) {
              return ROUTE_PLAN_FILE_STATUS.forNumber(number);
            }
          };

    private final int value;

    private ROUTE_PLAN_FILE_STATUS(int value) {
      this.value = value;
    }
  }
}
