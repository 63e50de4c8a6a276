/*
 * Holds one shortcut record and converts it to and from Thrift wire form. The record has four
 * required fields (id, friendly name, image URI and a pinned flag) and nine optional flags, times
 * and version fields. String fields count as present when non-null. The primitive fields record
 * presence in one shared bit mask, which every setter, unsetter, copy, comparison and serializer
 * reads. read and write choose a scheme from the protocol's scheme class: the field-tagged
 * standard scheme or the positional tuple scheme. Java serialization goes through the same write
 * and read over a compact protocol.
 */
package com.amazon.storm.lightning.services.v2;

import com.amazon.whisperplay.thrift.TFieldMetadata;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.BitSet;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.EncodingUtils;
import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.TFieldRequirementType;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.FieldValueMetaData;
import org.apache.thrift.protocol.TCompactProtocol;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TTupleProtocol;
import org.apache.thrift.protocol.TType;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;
import org.apache.thrift.scheme.TupleScheme;
import org.apache.thrift.transport.TIOStreamTransport;

/**
 * Implementing TBase lets generic Thrift code read, write, compare and copy instances through
 * _Fields. Java serialization is handled by the private writeObject and readObject below, so the
 * object travels as Thrift bytes and not as default field-by-field serialization.
 */
public class LShortcut implements Serializable, Cloneable, TBase<LShortcut, LShortcut._Fields> {
    /**
     * This name is written as the struct header when the standard scheme calls writeStructBegin.
     */
    private static final TStruct STRUCT_DESC = new TStruct("LShortcut");
    /**
     * Each descriptor pairs a field name with its wire type and numeric id. Ids 1 to 13 must match
     * findByThriftId and the standard scheme's read switch, or written fields would be read into
     * the wrong slot or skipped.
     */
    private static final TField ID_FIELD_DESC = new TField("id", TType.STRING, (short) 1);
    private static final TField FRIENDLY_NAME_FIELD_DESC = new TField("friendlyName", TType.STRING, (short) 2);
    private static final TField IMAGE_URI_FIELD_DESC = new TField("imageUri", TType.STRING, (short) 3);
    private static final TField PINNED_FIELD_DESC = new TField("pinned", TType.BOOL, (short) 4);
    private static final TField LAST_ACCESS_DATE_FIELD_DESC = new TField("lastAccessDate", TType.I64, (short) 5);
    private static final TField IS_INSTALLED_FIELD_DESC = new TField("isInstalled", TType.BOOL, (short) 6);
    private static final TField IS_ADULT_ASIN_FIELD_DESC = new TField("isAdultAsin", TType.BOOL, (short) 7);
    private static final TField IS_FAVORITE_FIELD_DESC = new TField("isFavorite", TType.BOOL, (short) 8);
    private static final TField IS_SIDELOADED_FIELD_DESC = new TField("isSideloaded", TType.BOOL, (short) 9);
    private static final TField LAST_UPDATE_TIME_FIELD_DESC = new TField("lastUpdateTime", TType.I64, (short) 10);
    private static final TField FIRST_INSTALL_TIME_FIELD_DESC = new TField("firstInstallTime", TType.I64, (short) 11);
    private static final TField VERSION_CODE_FIELD_DESC = new TField("versionCode", TType.I32, (short) 12);
    private static final TField VERSION_NAME_FIELD_DESC = new TField("versionName", TType.STRING, (short) 13);
    /**
     * Maps a scheme class to the factory that builds its codec. It is filled once in the static
     * block and looked up on every read and write using the protocol's getScheme() result. A
     * protocol whose scheme class has no entry makes get return null, and the call then fails.
     */
    private static final Map<Class<? extends IScheme>, SchemeFactory> schemes = new HashMap<Class<? extends IScheme>, SchemeFactory>();
    /**
     * Each TFieldMetadata annotation repeats the field's Thrift id. For primitive fields it also
     * gives isSetIndex, which equals that field's bit position among the __ISSET constants, for
     * example pinned at index 0 and versionCode at 8. String fields carry no index because their
     * presence is the non-null test.
     */
    @TFieldMetadata(id = 13)
    public String versionName;
    @TFieldMetadata(id = 9, isSetIndex = 5)
    public boolean isSideloaded;
    @TFieldMetadata(id = 2)
    public String friendlyName;
    @TFieldMetadata(id = 11, isSetIndex = 7)
    public long firstInstallTime;
    @TFieldMetadata(id = 3)
    public String imageUri;
    @TFieldMetadata(id = 7, isSetIndex = 3)
    public boolean isAdultAsin;
    @TFieldMetadata(id = 1)
    public String id;
    @TFieldMetadata(id = 5, isSetIndex = 1)
    public long lastAccessDate;
    @TFieldMetadata(id = 12, isSetIndex = 8)
    public int versionCode;
    /**
     * isFavorite's index 4 matches __ISFAVORITE_ISSET_ID, so annotation-driven tools and the
     * setters address the same bit.
     */
    @TFieldMetadata(id = 8, isSetIndex = 4)

    public boolean isFavorite;
    @TFieldMetadata(id = 6, isSetIndex = 2)
    public boolean isInstalled;
    @TFieldMetadata(id = 10, isSetIndex = 6)
    public long lastUpdateTime;
    @TFieldMetadata(id = 4, isSetIndex = 0)
    public boolean pinned;
    /**
     * Per-field name, requirement and type metadata, keyed by _Fields and wrapped read-only. The
     * first four entries are REQUIRED and the other nine OPTIONAL. validate, the standard read and
     * the tuple scheme's fixed prefix all follow this split.
     */
    public static final Map<LShortcut._Fields, FieldMetaData> metaDataMap;

    static {
        // StandardScheme serves field-tagged protocols such as binary and compact. TupleScheme
        // serves TTupleProtocol, whose getScheme returns TupleScheme.class.
        schemes.put(StandardScheme.class, new LShortcutStandardSchemeFactory());
        schemes.put(TupleScheme.class, new LShortcutTupleSchemeFactory());

        // An EnumMap keeps entries in _Fields declaration order, so iterating metaDataMap walks
        // the fields by id from 1 to 13.
        Map<LShortcut._Fields, FieldMetaData> tmpMap = new EnumMap<LShortcut._Fields, FieldMetaData>(LShortcut._Fields.class);
        tmpMap.put(LShortcut._Fields.ID, new FieldMetaData("id", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LShortcut._Fields.FRIENDLY_NAME, new FieldMetaData("friendlyName", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LShortcut._Fields.IMAGE_URI, new FieldMetaData("imageUri", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.STRING)));
        tmpMap.put(LShortcut._Fields.PINNED, new FieldMetaData("pinned", TFieldRequirementType.REQUIRED, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(LShortcut._Fields.LAST_ACCESS_DATE, new FieldMetaData("lastAccessDate", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        tmpMap.put(LShortcut._Fields.IS_INSTALLED, new FieldMetaData("isInstalled", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(LShortcut._Fields.IS_ADULT_ASIN, new FieldMetaData("isAdultAsin", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(LShortcut._Fields.IS_FAVORITE, new FieldMetaData("isFavorite", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(LShortcut._Fields.IS_SIDELOADED, new FieldMetaData("isSideloaded", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.BOOL)));
        tmpMap.put(LShortcut._Fields.LAST_UPDATE_TIME, new FieldMetaData("lastUpdateTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        tmpMap.put(LShortcut._Fields.FIRST_INSTALL_TIME, new FieldMetaData("firstInstallTime", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I64)));
        tmpMap.put(LShortcut._Fields.VERSION_CODE, new FieldMetaData("versionCode", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.I32)));
        tmpMap.put(LShortcut._Fields.VERSION_NAME, new FieldMetaData("versionName", TFieldRequirementType.OPTIONAL, new FieldValueMetaData(TType.STRING)));
        metaDataMap = Collections.unmodifiableMap(tmpMap);
        // Registers the map with FieldMetaData under this class, so generic code can look up this
        // struct's field metadata by class.
        FieldMetaData.addStructMetaDataMap(LShortcut.class, metaDataMap);
    }

    /**
     * Bit positions inside __isset_bitfield for the nine primitive fields; strings need none.
     * Example: after setPinned(true) and setVersionCode(3), bits 0 and 8 are set, so the mask is 1
     * + 256 = 257.
     */
    private static final int __PINNED_ISSET_ID = 0;
    private static final int __LASTACCESSDATE_ISSET_ID = 1;
    private static final int __ISINSTALLED_ISSET_ID = 2;
    private static final int __ISADULTASIN_ISSET_ID = 3;
    private static final int __ISFAVORITE_ISSET_ID = 4;
    private static final int __ISSIDELOADED_ISSET_ID = 5;
    private static final int __LASTUPDATETIME_ISSET_ID = 6;
    private static final int __FIRSTINSTALLTIME_ISSET_ID = 7;
    private static final int __VERSIONCODE_ISSET_ID = 8;
    /**
     * A short has 16 bits, enough for the nine positions 0 to 8 used here. Starting at 0 means no
     * primitive field counts as set.
     */
    private short __isset_bitfield = 0;

    /**
     * Lists the nine optional fields in the order that the tuple scheme uses for its bit indices 0
     * to 8.
     */
    private LShortcut._Fields optionals[] = new LShortcut._Fields[]{
            _Fields.LAST_ACCESS_DATE, _Fields.IS_INSTALLED,
            _Fields.IS_ADULT_ASIN, _Fields.IS_FAVORITE,
            _Fields.IS_SIDELOADED, _Fields.LAST_UPDATE_TIME,
            _Fields.FIRST_INSTALL_TIME, _Fields.VERSION_CODE,
            _Fields.VERSION_NAME};

    /**
     * Leaves every string null and the mask zero, so no field counts as set. An instance built
     * this way fails validate until id, friendlyName and imageUri are assigned.
     */
    public LShortcut() {
    }

    /**
     * Fills the four required fields and marks pinned as set. The result passes the standard
     * read's pinned check and, if the three strings are non-null, validate.
     */
    public LShortcut(
            String id,
            String friendlyName,
            String imageUri,
            boolean pinned) {
        // Runs the field initializers through the no-arg constructor, so the mask starts at zero
        // before pinned's bit is raised.
        this();
        this.id = id;
        this.friendlyName = friendlyName;
        this.imageUri = imageUri;
        this.pinned = pinned;
        setPinnedIsSet(true);
    }

    /**
     * Performs a deep copy on <i>other</i>.
     */
    public LShortcut(LShortcut other) {
        // Copying the whole mask first carries over the presence of every primitive field at once,
        // so the plain value copies below need no flag calls of their own.
        __isset_bitfield = other.__isset_bitfield;
        // Java strings are immutable, so sharing the reference is as good as a copy. The guard
        // leaves an unset string null in the copy as well.
        if (other.isSetId()) {
            this.id = other.id;
        }
        if (other.isSetFriendlyName()) {
            this.friendlyName = other.friendlyName;
        }
        if (other.isSetImageUri()) {
            this.imageUri = other.imageUri;
        }
        // Primitive values are copied whether or not their bit is set. An unset field's leftover
        // value comes along but stays unset under the copied mask.
        this.pinned = other.pinned;
        this.lastAccessDate = other.lastAccessDate;
        this.isInstalled = other.isInstalled;
        this.isAdultAsin = other.isAdultAsin;
        this.isFavorite = other.isFavorite;
        this.isSideloaded = other.isSideloaded;
        this.lastUpdateTime = other.lastUpdateTime;
        this.firstInstallTime = other.firstInstallTime;
        this.versionCode = other.versionCode;
        if (other.isSetVersionName()) {
            this.versionName = other.versionName;
        }
    }

    /**
     * Returns an independent instance built by the copy constructor. Later changes to the copy's
     * fields or bits do not reach the original.
     */
    public LShortcut deepCopy() {
        return new LShortcut(this);
    }

    /**
     * Puts the struct back in the state the no-arg constructor gives: strings null, every presence
     * bit clear and each primitive at its Java default.
     */
    public void clear() {
        this.id = null;
        this.friendlyName = null;
        this.imageUri = null;
        setPinnedIsSet(false);
        this.pinned = false;
        setLastAccessDateIsSet(false);
        this.lastAccessDate = 0;
        setIsInstalledIsSet(false);
        this.isInstalled = false;
        setIsAdultAsinIsSet(false);
        this.isAdultAsin = false;
        setIsFavoriteIsSet(false);
        this.isFavorite = false;
        setIsSideloadedIsSet(false);
        this.isSideloaded = false;
        setLastUpdateTimeIsSet(false);
        this.lastUpdateTime = 0;
        setFirstInstallTimeIsSet(false);
        this.firstInstallTime = 0;
        setVersionCodeIsSet(false);
        this.versionCode = 0;
        this.versionName = null;
    }

    public String getId() {
        return this.id;
    }

    /**
     * Passing null here is the same as calling unsetId, because a string field's presence is
     * defined as non-null. Returns this so calls can be chained.
     */
    public LShortcut setId(String id) {
        this.id = id;
        return this;
    }

    public void unsetId() {
        this.id = null;
    }

    /**
     * Returns true if field id is set (has been assigned a value) and false otherwise
     */
    public boolean isSetId() {
        // Presence and value are the same thing for string fields, so there is no separate flag to
        // keep in sync.
        return this.id != null;
    }

    /**
     * Passing true has no effect, because a string field only becomes set when a non-null value is
     * assigned. The read schemes call this with true right after assigning, which leaves the value
     * unchanged.
     */
    public void setIdIsSet(boolean value) {
        if (!value) {
            this.id = null;
        }
    }

    public String getFriendlyName() {
        return this.friendlyName;
    }

    public LShortcut setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
        return this;
    }

    public void unsetFriendlyName() {
        this.friendlyName = null;
    }

    /**
     * Returns true if field friendlyName is set (has been assigned a value) and false otherwise
     */
    public boolean isSetFriendlyName() {
        return this.friendlyName != null;
    }

    public void setFriendlyNameIsSet(boolean value) {
        if (!value) {
            this.friendlyName = null;
        }
    }

    public String getImageUri() {
        return this.imageUri;
    }

    public LShortcut setImageUri(String imageUri) {
        this.imageUri = imageUri;
        return this;
    }

    public void unsetImageUri() {
        this.imageUri = null;
    }

    /**
     * Returns true if field imageUri is set (has been assigned a value) and false otherwise
     */
    public boolean isSetImageUri() {
        return this.imageUri != null;
    }

    public void setImageUriIsSet(boolean value) {
        if (!value) {
            this.imageUri = null;
        }
    }

    public boolean isPinned() {
        return this.pinned;
    }

    /**
     * Unlike the string setters, each primitive setter must also raise its presence bit, since a
     * stored false or 0 alone cannot tell "set" from "never assigned".
     */
    public LShortcut setPinned(boolean pinned) {
        this.pinned = pinned;
        setPinnedIsSet(true);
        return this;
    }

    /**
     * Clears only the bit. The stored boolean keeps its last value, and isPinned still returns it,
     * so callers must check isSetPinned to know whether the value counts.
     */
    public void unsetPinned() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __PINNED_ISSET_ID);
    }

    /**
     * Returns true if field pinned is set (has been assigned a value) and false otherwise
     */
    public boolean isSetPinned() {
        // testBit reads bit 0 of the mask; for example, a mask of 257 gives true.
        return EncodingUtils.testBit(__isset_bitfield, __PINNED_ISSET_ID);
    }

    public void setPinnedIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __PINNED_ISSET_ID, value);
    }

    /**
     * Returns the stored long even when the field is unset. In that case it is 0 after
     * construction or clear, or the last value assigned before unsetLastAccessDate.
     */
    public long getLastAccessDate() {
        return this.lastAccessDate;
    }

    public LShortcut setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
        setLastAccessDateIsSet(true);
        return this;
    }

    /**
     * Leaves lastAccessDate's value in place, so both the standard and tuple writers will leave it
     * out while getLastAccessDate still returns it.
     */
    public void unsetLastAccessDate() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LASTACCESSDATE_ISSET_ID);
    }

    /**
     * Returns true if field lastAccessDate is set (has been assigned a value) and false otherwise
     */
    public boolean isSetLastAccessDate() {
        return EncodingUtils.testBit(__isset_bitfield, __LASTACCESSDATE_ISSET_ID);
    }

    /**
     * setBit with false clears bit 1 and with true sets it, returning the new mask without
     * touching the other eight bits.
     */
    public void setLastAccessDateIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LASTACCESSDATE_ISSET_ID, value);
    }

    public boolean isIsInstalled() {
        return this.isInstalled;
    }

    public LShortcut setIsInstalled(boolean isInstalled) {
        this.isInstalled = isInstalled;
        setIsInstalledIsSet(true);
        return this;
    }

    public void unsetIsInstalled() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ISINSTALLED_ISSET_ID);
    }

    /**
     * Returns true if field isInstalled is set (has been assigned a value) and false otherwise
     */
    public boolean isSetIsInstalled() {
        return EncodingUtils.testBit(__isset_bitfield, __ISINSTALLED_ISSET_ID);
    }

    public void setIsInstalledIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISINSTALLED_ISSET_ID, value);
    }

    public boolean isIsAdultAsin() {
        return this.isAdultAsin;
    }

    public LShortcut setIsAdultAsin(boolean isAdultAsin) {
        this.isAdultAsin = isAdultAsin;
        setIsAdultAsinIsSet(true);
        return this;
    }

    public void unsetIsAdultAsin() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ISADULTASIN_ISSET_ID);
    }

    /**
     * Returns true if field isAdultAsin is set (has been assigned a value) and false otherwise
     */
    public boolean isSetIsAdultAsin() {
        return EncodingUtils.testBit(__isset_bitfield, __ISADULTASIN_ISSET_ID);
    }

    public void setIsAdultAsinIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISADULTASIN_ISSET_ID, value);
    }

    public boolean isIsFavorite() {
        return this.isFavorite;
    }

    public LShortcut setIsFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
        setIsFavoriteIsSet(true);
        return this;
    }

    public void unsetIsFavorite() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ISFAVORITE_ISSET_ID);
    }

    /**
     * Returns true if field isFavorite is set (has been assigned a value) and false otherwise
     */
    public boolean isSetIsFavorite() {
        return EncodingUtils.testBit(__isset_bitfield, __ISFAVORITE_ISSET_ID);
    }

    public void setIsFavoriteIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISFAVORITE_ISSET_ID, value);
    }

    public boolean isIsSideloaded() {
        return this.isSideloaded;
    }

    public LShortcut setIsSideloaded(boolean isSideloaded) {
        this.isSideloaded = isSideloaded;
        setIsSideloadedIsSet(true);
        return this;
    }

    public void unsetIsSideloaded() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __ISSIDELOADED_ISSET_ID);
    }

    /**
     * Returns true if field isSideloaded is set (has been assigned a value) and false otherwise
     */
    public boolean isSetIsSideloaded() {
        return EncodingUtils.testBit(__isset_bitfield, __ISSIDELOADED_ISSET_ID);
    }

    public void setIsSideloadedIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __ISSIDELOADED_ISSET_ID, value);
    }

    public long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * As with the other optional setters, the bit is raised after the value is stored, so
     * isSetLastUpdateTime turns true only once a value is present.
     */
    public LShortcut setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
        setLastUpdateTimeIsSet(true);
        return this;
    }

    public void unsetLastUpdateTime() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID);
    }

    /**
     * Returns true if field lastUpdateTime is set (has been assigned a value) and false otherwise
     */
    public boolean isSetLastUpdateTime() {
        return EncodingUtils.testBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID);
    }

    public void setLastUpdateTimeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __LASTUPDATETIME_ISSET_ID, value);
    }

    public long getFirstInstallTime() {
        return this.firstInstallTime;
    }

    public LShortcut setFirstInstallTime(long firstInstallTime) {
        this.firstInstallTime = firstInstallTime;
        setFirstInstallTimeIsSet(true);
        return this;
    }

    public void unsetFirstInstallTime() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID);
    }

    /**
     * Returns true if field firstInstallTime is set (has been assigned a value) and false otherwise
     */
    public boolean isSetFirstInstallTime() {
        return EncodingUtils.testBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID);
    }

    public void setFirstInstallTimeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __FIRSTINSTALLTIME_ISSET_ID, value);
    }

    /**
     * A stored 0 looks the same whether versionCode was set to 0 or never set; only
     * isSetVersionCode tells the two apart.
     */
    public int getVersionCode() {
        return this.versionCode;
    }

    public LShortcut setVersionCode(int versionCode) {
        this.versionCode = versionCode;
        setVersionCodeIsSet(true);
        return this;
    }

    /**
     * After this call, a tuple write clears bit 7 of its optional mask and leaves the int out of
     * the stream.
     */
    public void unsetVersionCode() {
        __isset_bitfield = EncodingUtils.clearBit(__isset_bitfield, __VERSIONCODE_ISSET_ID);
    }

    /**
     * Returns true if field versionCode is set (has been assigned a value) and false otherwise
     */
    public boolean isSetVersionCode() {
        return EncodingUtils.testBit(__isset_bitfield, __VERSIONCODE_ISSET_ID);
    }

    public void setVersionCodeIsSet(boolean value) {
        __isset_bitfield = EncodingUtils.setBit(__isset_bitfield, __VERSIONCODE_ISSET_ID, value);
    }

    public String getVersionName() {
        return this.versionName;
    }

    /**
     * versionName is optional but, being a String, tracks presence by non-null just like the
     * required strings, so passing null unsets it.
     */
    public LShortcut setVersionName(String versionName) {
        this.versionName = versionName;
        return this;
    }

    public void unsetVersionName() {
        this.versionName = null;
    }

    /**
     * Returns true if field versionName is set (has been assigned a value) and false otherwise
     */
    public boolean isSetVersionName() {
        return this.versionName != null;
    }

    public void setVersionNameIsSet(boolean value) {
        if (!value) {
            this.versionName = null;
        }
    }

    /**
     * Generic setter used through the TBase interface. A null value unsets the field; any other
     * value is cast to the field's boxed type and passed to the typed setter, which also raises
     * the presence bit where there is one. A wrong boxed type, such as an Integer for
     * LAST_ACCESS_DATE, throws ClassCastException.
     */
    public void setFieldValue(LShortcut._Fields field, Object value) {
        switch (field) {
            case ID:
                if (value == null) {
                    unsetId();
                } else {
                    setId((String) value);
                }
                break;

            case FRIENDLY_NAME:
                if (value == null) {
                    unsetFriendlyName();
                } else {
                    setFriendlyName((String) value);
                }
                break;

            case IMAGE_URI:
                if (value == null) {
                    unsetImageUri();
                } else {
                    setImageUri((String) value);
                }
                break;

            case PINNED:
                if (value == null) {
                    unsetPinned();
                } else {
                    // The Boolean is unboxed, and setPinned then marks pinned as present.
                    setPinned((Boolean) value);
                }
                break;

            case LAST_ACCESS_DATE:
                if (value == null) {
                    unsetLastAccessDate();
                } else {
                    // The value must be a Long; an Integer fails the cast rather than widening.
                    setLastAccessDate((Long) value);
                }
                break;

            case IS_INSTALLED:
                if (value == null) {
                    unsetIsInstalled();
                } else {
                    setIsInstalled((Boolean) value);
                }
                break;

            case IS_ADULT_ASIN:
                if (value == null) {
                    unsetIsAdultAsin();
                } else {
                    setIsAdultAsin((Boolean) value);
                }
                break;

            case IS_FAVORITE:
                if (value == null) {
                    unsetIsFavorite();
                } else {
                    setIsFavorite((Boolean) value);
                }
                break;

            case IS_SIDELOADED:
                if (value == null) {
                    unsetIsSideloaded();
                } else {
                    setIsSideloaded((Boolean) value);
                }
                break;

            case LAST_UPDATE_TIME:
                if (value == null) {
                    unsetLastUpdateTime();
                } else {
                    setLastUpdateTime((Long) value);
                }
                break;

            case FIRST_INSTALL_TIME:
                if (value == null) {
                    unsetFirstInstallTime();
                } else {
                    setFirstInstallTime((Long) value);
                }
                break;

            case VERSION_CODE:
                if (value == null) {
                    unsetVersionCode();
                } else {
                    // The value must be an Integer, matching the i32 wire type of versionCode.
                    setVersionCode((Integer) value);
                }
                break;

            case VERSION_NAME:
                if (value == null) {
                    unsetVersionName();
                } else {
                    setVersionName((String) value);
                }
                break;

        }
    }

    /**
     * Returns primitive fields boxed, for example a Long for LAST_ACCESS_DATE, without looking at
     * presence bits. An unset optional therefore comes back as its stored default, not as null.
     */
    public Object getFieldValue(LShortcut._Fields field) {
        switch (field) {
            case ID:
                return getId();

            case FRIENDLY_NAME:
                return getFriendlyName();

            case IMAGE_URI:
                return getImageUri();

            case PINNED:
                return isPinned();

            case LAST_ACCESS_DATE:
                return getLastAccessDate();

            case IS_INSTALLED:
                return isIsInstalled();

            case IS_ADULT_ASIN:
                return isIsAdultAsin();

            case IS_FAVORITE:
                return isIsFavorite();

            case IS_SIDELOADED:
                return isIsSideloaded();

            case LAST_UPDATE_TIME:
                return getLastUpdateTime();

            case FIRST_INSTALL_TIME:
                return getFirstInstallTime();

            case VERSION_CODE:
                return getVersionCode();

            case VERSION_NAME:
                return getVersionName();

        }
        // Reached only if a _Fields constant has no case above. A null field already fails at the
        // switch with NullPointerException.
        throw new IllegalStateException();
    }

    /**
     * Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise
     */
    public boolean isSet(LShortcut._Fields field) {
        // Here a null field is rejected explicitly with IllegalArgumentException, unlike
        // getFieldValue and setFieldValue.
        if (field == null) {
            throw new IllegalArgumentException();
        }

        switch (field) {
            case ID:
                return isSetId();
            case FRIENDLY_NAME:
                return isSetFriendlyName();
            case IMAGE_URI:
                return isSetImageUri();
            case PINNED:
                return isSetPinned();
            case LAST_ACCESS_DATE:
                return isSetLastAccessDate();
            case IS_INSTALLED:
                return isSetIsInstalled();
            case IS_ADULT_ASIN:
                return isSetIsAdultAsin();
            case IS_FAVORITE:
                return isSetIsFavorite();
            case IS_SIDELOADED:
                return isSetIsSideloaded();
            case LAST_UPDATE_TIME:
                return isSetLastUpdateTime();
            case FIRST_INSTALL_TIME:
                return isSetFirstInstallTime();
            case VERSION_CODE:
                return isSetVersionCode();
            case VERSION_NAME:
                return isSetVersionName();
        }
        throw new IllegalStateException();
    }

    @Override
    public boolean equals(Object that) {
        if (that == null)
            return false;
        // Any LShortcut goes to the typed overload; null and objects of other types compare
        // unequal.
        if (that instanceof LShortcut)
            return this.equals((LShortcut) that);
        return false;
    }

    public boolean equals(LShortcut that) {
        if (that == null)
            return false;

        // Every field follows the same rule. Absent on both sides counts as equal, present on only
        // one side makes the structs unequal, and present on both compares the values. The "true
        // &&" does not change the result.
        boolean this_present_id = true && this.isSetId();
        boolean that_present_id = true && that.isSetId();
        if (this_present_id || that_present_id) {
            if (!(this_present_id && that_present_id))
                return false;
            // Both sides are non-null at this point, since both presence tests passed.
            if (!this.id.equals(that.id))
                return false;
        }

        boolean this_present_friendlyName = true && this.isSetFriendlyName();
        boolean that_present_friendlyName = true && that.isSetFriendlyName();
        if (this_present_friendlyName || that_present_friendlyName) {
            if (!(this_present_friendlyName && that_present_friendlyName))
                return false;
            if (!this.friendlyName.equals(that.friendlyName))
                return false;
        }

        boolean this_present_imageUri = true && this.isSetImageUri();
        boolean that_present_imageUri = true && that.isSetImageUri();
        if (this_present_imageUri || that_present_imageUri) {
            if (!(this_present_imageUri && that_present_imageUri))
                return false;
            if (!this.imageUri.equals(that.imageUri))
                return false;
        }

        // pinned is compared by value alone, because both present flags are fixed at true. Two
        // structs with pinned false are equal here even if only one has the pinned bit set.
        boolean this_present_pinned = true;
        boolean that_present_pinned = true;
        if (this_present_pinned || that_present_pinned) {
            if (!(this_present_pinned && that_present_pinned))
                return false;
            if (this.pinned != that.pinned)
                return false;
        }

        // Example: a has lastAccessDate set to 5 and b has it unset. this_present is true and
        // that_present false, so equals returns false even if b's stored value is also 5.
        boolean this_present_lastAccessDate = true && this.isSetLastAccessDate();
        boolean that_present_lastAccessDate = true && that.isSetLastAccessDate();
        if (this_present_lastAccessDate || that_present_lastAccessDate) {
            if (!(this_present_lastAccessDate && that_present_lastAccessDate))
                return false;
            if (this.lastAccessDate != that.lastAccessDate)
                return false;
        }

        boolean this_present_isInstalled = true && this.isSetIsInstalled();
        boolean that_present_isInstalled = true && that.isSetIsInstalled();
        if (this_present_isInstalled || that_present_isInstalled) {
            if (!(this_present_isInstalled && that_present_isInstalled))
                return false;
            if (this.isInstalled != that.isInstalled)
                return false;
        }

        boolean this_present_isAdultAsin = true && this.isSetIsAdultAsin();
        boolean that_present_isAdultAsin = true && that.isSetIsAdultAsin();
        if (this_present_isAdultAsin || that_present_isAdultAsin) {
            if (!(this_present_isAdultAsin && that_present_isAdultAsin))
                return false;
            if (this.isAdultAsin != that.isAdultAsin)
                return false;
        }

        boolean this_present_isFavorite = true && this.isSetIsFavorite();
        boolean that_present_isFavorite = true && that.isSetIsFavorite();
        if (this_present_isFavorite || that_present_isFavorite) {
            if (!(this_present_isFavorite && that_present_isFavorite))
                return false;
            if (this.isFavorite != that.isFavorite)
                return false;
        }

        boolean this_present_isSideloaded = true && this.isSetIsSideloaded();
        boolean that_present_isSideloaded = true && that.isSetIsSideloaded();
        if (this_present_isSideloaded || that_present_isSideloaded) {
            if (!(this_present_isSideloaded && that_present_isSideloaded))
                return false;
            if (this.isSideloaded != that.isSideloaded)
                return false;
        }

        boolean this_present_lastUpdateTime = true && this.isSetLastUpdateTime();
        boolean that_present_lastUpdateTime = true && that.isSetLastUpdateTime();
        if (this_present_lastUpdateTime || that_present_lastUpdateTime) {
            if (!(this_present_lastUpdateTime && that_present_lastUpdateTime))
                return false;
            if (this.lastUpdateTime != that.lastUpdateTime)
                return false;
        }

        boolean this_present_firstInstallTime = true && this.isSetFirstInstallTime();
        boolean that_present_firstInstallTime = true && that.isSetFirstInstallTime();
        if (this_present_firstInstallTime || that_present_firstInstallTime) {
            if (!(this_present_firstInstallTime && that_present_firstInstallTime))
                return false;
            if (this.firstInstallTime != that.firstInstallTime)
                return false;
        }

        boolean this_present_versionCode = true && this.isSetVersionCode();
        boolean that_present_versionCode = true && that.isSetVersionCode();
        if (this_present_versionCode || that_present_versionCode) {
            if (!(this_present_versionCode && that_present_versionCode))
                return false;
            if (this.versionCode != that.versionCode)
                return false;
        }

        boolean this_present_versionName = true && this.isSetVersionName();
        boolean that_present_versionName = true && that.isSetVersionName();
        if (this_present_versionName || that_present_versionName) {
            if (!(this_present_versionName && that_present_versionName))
                return false;
            // The last field checked; reaching the return below means all thirteen fields agree.
            if (!this.versionName.equals(that.versionName))
                return false;
        }

        return true;
    }

    /**
     * Returns the same value for every instance, so equal structs always share a hash code as the
     * Object contract requires. Hash-based collections then put every instance in one bucket and
     * rely on equals.
     */
    @Override
    public int hashCode() {
        return 0;
    }

    /**
     * Compares field by field in id order, 1 to 13. Each field is compared first by presence,
     * where Boolean ordering puts unset (false) before set (true), then by value when both are
     * set; the first difference decides. Example: if a has id "a" and b has a null id,
     * Boolean.TRUE.compareTo(false) is 1, so a sorts after b.
     */
    public int compareTo(LShortcut other) {
        // The parameter type is LShortcut, so the classes differ only when a subclass is involved;
        // such pairs are then ordered by class name.
        if (!getClass().equals(other.getClass())) {
            return getClass().getName().compareTo(other.getClass().getName());
        }

        int lastComparison = 0;
        LShortcut typedOther = other;

        lastComparison = Boolean.valueOf(isSetId()).compareTo(typedOther.isSetId());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetId()) {
            // For strings, TBaseHelper.compareTo defers to String.compareTo, giving lexicographic
            // order by UTF-16 char values.
            lastComparison = TBaseHelper.compareTo(this.id, typedOther.id);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFriendlyName()).compareTo(typedOther.isSetFriendlyName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFriendlyName()) {
            lastComparison = TBaseHelper.compareTo(this.friendlyName, typedOther.friendlyName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetImageUri()).compareTo(typedOther.isSetImageUri());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetImageUri()) {
            lastComparison = TBaseHelper.compareTo(this.imageUri, typedOther.imageUri);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // Unlike equals, ordering does take pinned's presence bit into account.
        lastComparison = Boolean.valueOf(isSetPinned()).compareTo(typedOther.isSetPinned());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetPinned()) {
            // Boolean ordering puts false before true, so an unpinned shortcut sorts before a
            // pinned one when all earlier fields match.
            lastComparison = TBaseHelper.compareTo(this.pinned, typedOther.pinned);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLastAccessDate()).compareTo(typedOther.isSetLastAccessDate());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLastAccessDate()) {
            // Longs compare numerically, so a smaller lastAccessDate sorts first when all earlier
            // fields match.
            lastComparison = TBaseHelper.compareTo(this.lastAccessDate, typedOther.lastAccessDate);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsInstalled()).compareTo(typedOther.isSetIsInstalled());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsInstalled()) {
            lastComparison = TBaseHelper.compareTo(this.isInstalled, typedOther.isInstalled);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsAdultAsin()).compareTo(typedOther.isSetIsAdultAsin());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsAdultAsin()) {
            lastComparison = TBaseHelper.compareTo(this.isAdultAsin, typedOther.isAdultAsin);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsFavorite()).compareTo(typedOther.isSetIsFavorite());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsFavorite()) {
            lastComparison = TBaseHelper.compareTo(this.isFavorite, typedOther.isFavorite);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetIsSideloaded()).compareTo(typedOther.isSetIsSideloaded());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetIsSideloaded()) {
            lastComparison = TBaseHelper.compareTo(this.isSideloaded, typedOther.isSideloaded);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetLastUpdateTime()).compareTo(typedOther.isSetLastUpdateTime());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetLastUpdateTime()) {
            lastComparison = TBaseHelper.compareTo(this.lastUpdateTime, typedOther.lastUpdateTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetFirstInstallTime()).compareTo(typedOther.isSetFirstInstallTime());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetFirstInstallTime()) {
            lastComparison = TBaseHelper.compareTo(this.firstInstallTime, typedOther.firstInstallTime);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetVersionCode()).compareTo(typedOther.isSetVersionCode());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersionCode()) {
            lastComparison = TBaseHelper.compareTo(this.versionCode, typedOther.versionCode);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        lastComparison = Boolean.valueOf(isSetVersionName()).compareTo(typedOther.isSetVersionName());
        if (lastComparison != 0) {
            return lastComparison;
        }
        if (isSetVersionName()) {
            lastComparison = TBaseHelper.compareTo(this.versionName, typedOther.versionName);
            if (lastComparison != 0) {
                return lastComparison;
            }
        }
        // All thirteen fields match in both presence and value.
        return 0;
    }

    /**
     * Returns null for any id outside 1 to 13.
     */
    public LShortcut._Fields fieldForId(int fieldId) {
        return LShortcut._Fields.findByThriftId(fieldId);
    }

    /**
     * Chooses the codec from the protocol's scheme class: tuple protocols get the positional
     * LShortcutTupleScheme, and the rest get the tagged standard scheme. The factory builds a new
     * scheme object for each call.
     */
    public void read(TProtocol iprot) throws TException {
        schemes.get(iprot.getScheme()).getScheme().read(iprot, this);
    }

    /**
     * Uses the same lookup as read, so a struct written by one kind of protocol must be read back
     * by the same kind.
     */
    public void write(TProtocol oprot) throws TException {
        schemes.get(oprot.getScheme()).getScheme().write(oprot, this);
    }

    /**
     * Always prints the four required fields, with a null string shown as "null", then only the
     * optional fields that are set. Example: new LShortcut("x", "Name", "u", true) prints as
     * LShortcut(id:x, friendlyName:Name, imageUri:u, pinned:true).
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("LShortcut(");
        boolean first = true;

        sb.append("id:");
        if (this.id == null) {
            sb.append("null");
        } else {
            sb.append(this.id);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("friendlyName:");
        if (this.friendlyName == null) {
            sb.append("null");
        } else {
            sb.append(this.friendlyName);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("imageUri:");
        if (this.imageUri == null) {
            sb.append("null");
        } else {
            sb.append(this.imageUri);
        }
        first = false;
        if (!first) sb.append(", ");
        sb.append("pinned:");
        sb.append(this.pinned);
        first = false;
        if (isSetLastAccessDate()) {
            if (!first) sb.append(", ");
            sb.append("lastAccessDate:");
            sb.append(this.lastAccessDate);
            first = false;
        }
        if (isSetIsInstalled()) {
            if (!first) sb.append(", ");
            sb.append("isInstalled:");
            sb.append(this.isInstalled);
            first = false;
        }
        if (isSetIsAdultAsin()) {
            if (!first) sb.append(", ");
            sb.append("isAdultAsin:");
            sb.append(this.isAdultAsin);
            first = false;
        }
        if (isSetIsFavorite()) {
            if (!first) sb.append(", ");
            sb.append("isFavorite:");
            sb.append(this.isFavorite);
            first = false;
        }
        if (isSetIsSideloaded()) {
            if (!first) sb.append(", ");
            sb.append("isSideloaded:");
            sb.append(this.isSideloaded);
            first = false;
        }
        if (isSetLastUpdateTime()) {
            if (!first) sb.append(", ");
            sb.append("lastUpdateTime:");
            sb.append(this.lastUpdateTime);
            first = false;
        }
        if (isSetFirstInstallTime()) {
            if (!first) sb.append(", ");
            sb.append("firstInstallTime:");
            sb.append(this.firstInstallTime);
            first = false;
        }
        if (isSetVersionCode()) {
            if (!first) sb.append(", ");
            sb.append("versionCode:");
            sb.append(this.versionCode);
            first = false;
        }
        if (isSetVersionName()) {
            if (!first) sb.append(", ");
            sb.append("versionName:");
            if (this.versionName == null) {
                sb.append("null");
            } else {
                sb.append(this.versionName);
            }
            first = false;
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Checks only the three required strings. pinned is a primitive and cannot be null, so its
     * requirement is enforced by the standard read through its presence bit. This method runs
     * before each standard-scheme write and after each standard-scheme read.
     */
    public void validate() throws TException {
        // check for required fields
        if (id == null) {
            // The message includes the whole struct through toString to show which values were
            // present.
            throw new TProtocolException("Required field 'id' was not present! Struct: " + toString());
        }
        if (friendlyName == null) {
            throw new TProtocolException("Required field 'friendlyName' was not present! Struct: " + toString());
        }
        if (imageUri == null) {
            throw new TProtocolException("Required field 'imageUri' was not present! Struct: " + toString());
        }
    }

    /**
     * Replaces default Java serialization: the object is written as Thrift compact bytes onto the
     * stream, and any TException is rethrown as IOException, as the Serializable hooks require.
     * TCompactProtocol reports StandardScheme, so the write passes through validate, and an object
     * with a null required string cannot be serialized.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            write(new TCompactProtocol(new TIOStreamTransport(out)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            // java serialization doesn't call the default constructor, so reset the isset flags here.
            __isset_bitfield = 0;
            // Reads with the standard scheme. A missing pinned field or required string throws a
            // TException, which reaches the caller as an IOException.
            read(new TCompactProtocol(new TIOStreamTransport(in)));
        } catch (TException te) {
            throw new IOException(te);
        }
    }

    /**
     * Lists the thirteen fields with their Thrift ids and names. The constants key metaDataMap and
     * select a field in the generic getFieldValue, setFieldValue and isSet.
     */
    public static enum _Fields implements TFieldIdEnum {
        ID((short) 1, "id"),
        FRIENDLY_NAME((short) 2, "friendlyName"),
        IMAGE_URI((short) 3, "imageUri"),
        PINNED((short) 4, "pinned"),
        LAST_ACCESS_DATE((short) 5, "lastAccessDate"),
        IS_INSTALLED((short) 6, "isInstalled"),
        IS_ADULT_ASIN((short) 7, "isAdultAsin"),
        IS_FAVORITE((short) 8, "isFavorite"),
        IS_SIDELOADED((short) 9, "isSideloaded"),
        LAST_UPDATE_TIME((short) 10, "lastUpdateTime"),
        FIRST_INSTALL_TIME((short) 11, "firstInstallTime"),
        VERSION_CODE((short) 12, "versionCode"),
        VERSION_NAME((short) 13, "versionName");

        /**
         * Filled once in the static block from every constant and keyed by the field name string,
         * for example "versionCode" to VERSION_CODE. Lookup is case-sensitive.
         */
        private static final Map<String, LShortcut._Fields> byName = new HashMap<String, LShortcut._Fields>();

        static {
            for (LShortcut._Fields field : EnumSet.allOf(LShortcut._Fields.class)) {
                byName.put(field.getFieldName(), field);
            }
        }

        private final short _thriftId;
        private final String _fieldName;

        _Fields(short thriftId, String fieldName) {
            _thriftId = thriftId;
            _fieldName = fieldName;
        }

        /**
         * Find the _Fields constant that matches fieldId, or null if its not found.
         */
        public static LShortcut._Fields findByThriftId(int fieldId) {
            // Maps ids through a switch instead of scanning values(). These cases must match the
            // ids passed to the constructors above.
            switch (fieldId) {
                case 1: // ID
                    return ID;
                case 2: // FRIENDLY_NAME
                    return FRIENDLY_NAME;
                case 3: // IMAGE_URI
                    return IMAGE_URI;
                case 4: // PINNED
                    return PINNED;
                case 5: // LAST_ACCESS_DATE
                    return LAST_ACCESS_DATE;
                case 6: // IS_INSTALLED
                    return IS_INSTALLED;
                case 7: // IS_ADULT_ASIN
                    return IS_ADULT_ASIN;
                case 8: // IS_FAVORITE
                    return IS_FAVORITE;
                case 9: // IS_SIDELOADED
                    return IS_SIDELOADED;
                case 10: // LAST_UPDATE_TIME
                    return LAST_UPDATE_TIME;
                case 11: // FIRST_INSTALL_TIME
                    return FIRST_INSTALL_TIME;
                case 12: // VERSION_CODE
                    return VERSION_CODE;
                case 13: // VERSION_NAME
                    return VERSION_NAME;
                default:
                    // Unknown ids give null here; the standard scheme skips such fields on its own
                    // without using this lookup.
                    return null;
            }
        }

        /**
         * Find the _Fields constant that matches fieldId, throwing an exception
         * if it is not found.
         */
        public static LShortcut._Fields findByThriftIdOrThrow(int fieldId) {
            // Example: findByThriftIdOrThrow(14) throws IllegalArgumentException with "Field 14
            // doesn't exist!".
            LShortcut._Fields fields = findByThriftId(fieldId);
            if (fields == null) throw new IllegalArgumentException("Field " + fieldId + " doesn't exist!");
            return fields;
        }

        /**
         * Find the _Fields constant that matches name, or null if its not found.
         */
        public static LShortcut._Fields findByName(String name) {
            // Returns null for an unknown or null name, since HashMap.get accepts a null key.
            return byName.get(name);
        }

        /**
         * Returns the same id that the matching TField descriptor writes on the wire.
         */
        public short getThriftFieldId() {
            return _thriftId;
        }

        public String getFieldName() {
            return _fieldName;
        }
    }

    /**
     * Each getScheme call returns a new scheme object, which holds no state of its own.
     */
    private static class LShortcutStandardSchemeFactory implements SchemeFactory {
        public LShortcutStandardScheme getScheme() {
            return new LShortcutStandardScheme();
        }
    }

    private static class LShortcutStandardScheme extends StandardScheme<LShortcut> {

        /**
         * Reads tagged fields until STOP, in whatever order the sender wrote them. A field with an
         * unknown id, or with a wire type other than the expected one, is skipped with
         * TProtocolUtil.skip instead of failing, so data with extra or retyped fields still loads.
         * Fields set on the struct before read and absent from the stream keep their old values.
         */
        public void read(TProtocol iprot, LShortcut struct) throws TException {
            TField schemeField;
            iprot.readStructBegin();
            while (true) {
                schemeField = iprot.readFieldBegin();
                // STOP marks the end of the struct's field list; apart from an exception, it is
                // the loop's only exit.
                if (schemeField.type == TType.STOP) {
                    break;
                }
                switch (schemeField.id) {
                    case 1: // ID
                        if (schemeField.type == TType.STRING) {
                            struct.id = iprot.readString();
                            // Has no effect for string fields, whose presence already follows from
                            // the non-null value just read.
                            struct.setIdIsSet(true);
                        } else {
                            // A string field sent with another type is consumed and dropped, so id
                            // stays as it was and validate may reject the struct below.
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 2: // FRIENDLY_NAME
                        if (schemeField.type == TType.STRING) {
                            struct.friendlyName = iprot.readString();
                            struct.setFriendlyNameIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 3: // IMAGE_URI
                        if (schemeField.type == TType.STRING) {
                            struct.imageUri = iprot.readString();
                            struct.setImageUriIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 4: // PINNED
                        if (schemeField.type == TType.BOOL) {
                            struct.pinned = iprot.readBool();
                            struct.setPinnedIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 5: // LAST_ACCESS_DATE
                        if (schemeField.type == TType.I64) {
                            struct.lastAccessDate = iprot.readI64();
                            struct.setLastAccessDateIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 6: // IS_INSTALLED
                        if (schemeField.type == TType.BOOL) {
                            struct.isInstalled = iprot.readBool();
                            struct.setIsInstalledIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 7: // IS_ADULT_ASIN
                        if (schemeField.type == TType.BOOL) {
                            struct.isAdultAsin = iprot.readBool();
                            struct.setIsAdultAsinIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 8: // IS_FAVORITE
                        if (schemeField.type == TType.BOOL) {
                            struct.isFavorite = iprot.readBool();
                            struct.setIsFavoriteIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 9: // IS_SIDELOADED
                        if (schemeField.type == TType.BOOL) {
                            struct.isSideloaded = iprot.readBool();
                            struct.setIsSideloadedIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 10: // LAST_UPDATE_TIME
                        if (schemeField.type == TType.I64) {
                            struct.lastUpdateTime = iprot.readI64();
                            struct.setLastUpdateTimeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 11: // FIRST_INSTALL_TIME
                        if (schemeField.type == TType.I64) {
                            struct.firstInstallTime = iprot.readI64();
                            struct.setFirstInstallTimeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 12: // VERSION_CODE
                        if (schemeField.type == TType.I32) {
                            struct.versionCode = iprot.readI32();
                            struct.setVersionCodeIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    case 13: // VERSION_NAME
                        if (schemeField.type == TType.STRING) {
                            struct.versionName = iprot.readString();
                            struct.setVersionNameIsSet(true);
                        } else {
                            TProtocolUtil.skip(iprot, schemeField.type);
                        }
                        break;
                    default:
                        // Consumes the whole value of the unknown field, nested structs included,
                        // so the next readFieldBegin starts at a field boundary.
                        TProtocolUtil.skip(iprot, schemeField.type);
                }
                iprot.readFieldEnd();
            }
            iprot.readStructEnd();

            // pinned is a primitive, so its requirement is checked through the bit raised when
            // field 4 was read. A stream without field 4 is rejected here even though the struct
            // holds a default false, unless the bit was already set before read.
            if (!struct.isSetPinned()) {
                throw new TProtocolException("Required field 'pinned' was not found in serialized data! Struct: " + struct.toString());
            }
            // Then rejects a null id, friendlyName or imageUri.
            struct.validate();
        }

        /**
         * Validates first, so nothing is written for a struct missing a required string. Fields go
         * out in id order: strings only when non-null, pinned always, other primitives only when
         * their bit is set, and a STOP field closes the struct.
         */
        public void write(TProtocol oprot, LShortcut struct) throws TException {
            struct.validate();

            oprot.writeStructBegin(STRUCT_DESC);
            if (struct.id != null) {
                oprot.writeFieldBegin(ID_FIELD_DESC);
                oprot.writeString(struct.id);
                oprot.writeFieldEnd();
            }
            if (struct.friendlyName != null) {
                oprot.writeFieldBegin(FRIENDLY_NAME_FIELD_DESC);
                oprot.writeString(struct.friendlyName);
                oprot.writeFieldEnd();
            }
            if (struct.imageUri != null) {
                oprot.writeFieldBegin(IMAGE_URI_FIELD_DESC);
                oprot.writeString(struct.imageUri);
                oprot.writeFieldEnd();
            }
            // pinned is written whether or not its bit is set, so a never-set pinned goes out as
            // false.
            oprot.writeFieldBegin(PINNED_FIELD_DESC);
            oprot.writeBool(struct.pinned);
            oprot.writeFieldEnd();
            // Optional primitives are left out entirely when unset, which the reader reports as an
            // unset bit rather than a 0 or false.
            if (struct.isSetLastAccessDate()) {
                oprot.writeFieldBegin(LAST_ACCESS_DATE_FIELD_DESC);
                oprot.writeI64(struct.lastAccessDate);
                oprot.writeFieldEnd();
            }
            if (struct.isSetIsInstalled()) {
                oprot.writeFieldBegin(IS_INSTALLED_FIELD_DESC);
                oprot.writeBool(struct.isInstalled);
                oprot.writeFieldEnd();
            }
            if (struct.isSetIsAdultAsin()) {
                oprot.writeFieldBegin(IS_ADULT_ASIN_FIELD_DESC);
                oprot.writeBool(struct.isAdultAsin);
                oprot.writeFieldEnd();
            }
            if (struct.isSetIsFavorite()) {
                oprot.writeFieldBegin(IS_FAVORITE_FIELD_DESC);
                oprot.writeBool(struct.isFavorite);
                oprot.writeFieldEnd();
            }
            if (struct.isSetIsSideloaded()) {
                oprot.writeFieldBegin(IS_SIDELOADED_FIELD_DESC);
                oprot.writeBool(struct.isSideloaded);
                oprot.writeFieldEnd();
            }
            if (struct.isSetLastUpdateTime()) {
                oprot.writeFieldBegin(LAST_UPDATE_TIME_FIELD_DESC);
                oprot.writeI64(struct.lastUpdateTime);
                oprot.writeFieldEnd();
            }
            if (struct.isSetFirstInstallTime()) {
                oprot.writeFieldBegin(FIRST_INSTALL_TIME_FIELD_DESC);
                oprot.writeI64(struct.firstInstallTime);
                oprot.writeFieldEnd();
            }
            if (struct.isSetVersionCode()) {
                oprot.writeFieldBegin(VERSION_CODE_FIELD_DESC);
                oprot.writeI32(struct.versionCode);
                oprot.writeFieldEnd();
            }
            // Both conditions test the same non-null state of versionName.
            if (struct.versionName != null) {
                if (struct.isSetVersionName()) {
                    oprot.writeFieldBegin(VERSION_NAME_FIELD_DESC);
                    oprot.writeString(struct.versionName);
                    oprot.writeFieldEnd();
                }
            }
            // This STOP marker is what ends the reader's loop.
            oprot.writeFieldStop();
            oprot.writeStructEnd();
        }

    }

    private static class LShortcutTupleSchemeFactory implements SchemeFactory {
        public LShortcutTupleScheme getScheme() {
            return new LShortcutTupleScheme();
        }
    }

    /**
     * Positional codec for TTupleProtocol: no field ids or types go on the wire, so writer and
     * reader must agree exactly on field order and on the nine-bit mask for the optional fields.
     * Neither method in this scheme calls validate.
     */
    private static class LShortcutTupleScheme extends TupleScheme<LShortcut> {

        @Override
        public void write(TProtocol prot, LShortcut struct) throws TException {
            // This scheme is chosen only for protocols that report TupleScheme, so the cast
            // matches the protocol passed in.
            TTupleProtocol oprot = (TTupleProtocol) prot;
            // The four required fields come first, in id order, with no presence marker.
            oprot.writeString(struct.id);
            oprot.writeString(struct.friendlyName);
            oprot.writeString(struct.imageUri);
            oprot.writeBool(struct.pinned);
            // Bit i marks the i-th optional field (ids 5 to 13) as present. Example: with only
            // lastAccessDate and versionName set, bits 0 and 8 are on.
            BitSet optionals = new BitSet();
            if (struct.isSetLastAccessDate()) {
                optionals.set(0);
            }
            if (struct.isSetIsInstalled()) {
                optionals.set(1);
            }
            if (struct.isSetIsAdultAsin()) {
                optionals.set(2);
            }
            if (struct.isSetIsFavorite()) {
                optionals.set(3);
            }
            if (struct.isSetIsSideloaded()) {
                optionals.set(4);
            }
            if (struct.isSetLastUpdateTime()) {
                optionals.set(5);
            }
            if (struct.isSetFirstInstallTime()) {
                optionals.set(6);
            }
            if (struct.isSetVersionCode()) {
                optionals.set(7);
            }
            if (struct.isSetVersionName()) {
                optionals.set(8);
            }
            // Writes the nine bits as a fixed-width prefix ahead of the optional values.
            // TTupleProtocol packs them into whole bytes, two here, since nine bits overflow one
            // byte.
            oprot.writeBitSet(optionals, 9);
            // Values follow in the same order as the bits and only for bits that are on, so the
            // reader knows exactly which values to expect.
            if (struct.isSetLastAccessDate()) {
                oprot.writeI64(struct.lastAccessDate);
            }
            if (struct.isSetIsInstalled()) {
                oprot.writeBool(struct.isInstalled);
            }
            if (struct.isSetIsAdultAsin()) {
                oprot.writeBool(struct.isAdultAsin);
            }
            if (struct.isSetIsFavorite()) {
                oprot.writeBool(struct.isFavorite);
            }
            if (struct.isSetIsSideloaded()) {
                oprot.writeBool(struct.isSideloaded);
            }
            if (struct.isSetLastUpdateTime()) {
                oprot.writeI64(struct.lastUpdateTime);
            }
            if (struct.isSetFirstInstallTime()) {
                oprot.writeI64(struct.firstInstallTime);
            }
            if (struct.isSetVersionCode()) {
                oprot.writeI32(struct.versionCode);
            }
            if (struct.isSetVersionName()) {
                oprot.writeString(struct.versionName);
            }
        }

        @Override
        public void read(TProtocol prot, LShortcut struct) throws TException {
            TTupleProtocol iprot = (TTupleProtocol) prot;
            // A required string is read without any presence marker, relying on the writer having
            // put it first.
            struct.id = iprot.readString();
            struct.setIdIsSet(true);
            struct.friendlyName = iprot.readString();
            struct.setFriendlyNameIsSet(true);
            struct.imageUri = iprot.readString();
            struct.setImageUriIsSet(true);
            struct.pinned = iprot.readBool();
            struct.setPinnedIsSet(true);
            // The width must be 9 to match the writer; a different width would misalign every
            // value that follows.
            BitSet incoming = iprot.readBitSet(9);
            if (incoming.get(0)) {
                struct.lastAccessDate = iprot.readI64();
                struct.setLastAccessDateIsSet(true);
            }
            if (incoming.get(1)) {
                struct.isInstalled = iprot.readBool();
                struct.setIsInstalledIsSet(true);
            }
            if (incoming.get(2)) {
                struct.isAdultAsin = iprot.readBool();
                struct.setIsAdultAsinIsSet(true);
            }
            if (incoming.get(3)) {
                struct.isFavorite = iprot.readBool();
                struct.setIsFavoriteIsSet(true);
            }
            if (incoming.get(4)) {
                struct.isSideloaded = iprot.readBool();
                struct.setIsSideloadedIsSet(true);
            }
            if (incoming.get(5)) {
                struct.lastUpdateTime = iprot.readI64();
                struct.setLastUpdateTimeIsSet(true);
            }
            if (incoming.get(6)) {
                struct.firstInstallTime = iprot.readI64();
                struct.setFirstInstallTimeIsSet(true);
            }
            if (incoming.get(7)) {
                struct.versionCode = iprot.readI32();
                struct.setVersionCodeIsSet(true);
            }
            if (incoming.get(8)) {
                // Bit 8 is last, matching the writer's last optional value, so the stream ends
                // exactly after this string when the bit is on.
                struct.versionName = iprot.readString();
                struct.setVersionNameIsSet(true);
            }
        }
    }

}
