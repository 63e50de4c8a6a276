/*
 * Holds one peer's mDNS service-name record and converts between its four fields and a single
 * service-name string. compileAvahiServiceName joins sid, uuid, hash and sequence with DELIMITER.
 * getInstance splits such a name back into a record, rejecting names that lack exactly four
 * fields, that have an empty field, or whose sequence AndroidMdnsUtil.hasValidSequence refuses.
 * Field accessors are synchronized on the record, while the resolve state is read and written
 * without locking.
 */
package com.amazon.whisperlink.core.android.explorers;

import com.amazon.whisperlink.core.android.explorers.util.AndroidMdnsUtil;
import com.amazon.whisperlink.util.Log;
import com.amazon.whisperlink.util.StringUtil;

public class AndroidMdnsRecord {
    private static final String TAG = "AndroidMdnsRecord";
    public static final String DELIMITER = ":";
    /**
     * Positions of each field within the split service name; FIELDS_COUNT is the exact number of
     * parts a name must split into.
     */
    private static final int SID_INDEX = 0;
    private static final int UUID_INDEX = 1;
    private static final int HASH_INDEX = 2;
    private static final int SEQUENCE_INDEX = 3;
    private static final int FIELDS_COUNT = 4;

    private String avahiServiceName;
    private String sid;
    /**
     * Neither constructor sets this, so it starts false until setCompleted is called.
     */
    private boolean completed;
    private String uuid;
    private String hash;
    private int sequence;
    /**
     * Starts as COMPLETED for every record, whether parsed from a name or built from a sid alone.
     */
    private ResolveState resolveState = ResolveState.COMPLETED;

    private AndroidMdnsRecord(String sid, String uuid, String hash, int sequence,
            String avahiServiceName) {
        this.sid = sid;
        this.uuid = uuid;
        this.hash = hash;
        this.sequence = sequence;
        this.avahiServiceName = avahiServiceName;
    }

    public AndroidMdnsRecord(String sidKey) {
        // Builds a record that knows only its sid: uuid, hash and service name stay null and
        // sequence is -1.
        this(sidKey, null, null, -1, null);
    }

    /**
     * Parses Whisperlink avahi service name.
     * 
     * @param avahiServiceName
     *            must be the format given by
     *            <code>compileAvahiServiceName</code>, in which a few fields
     *            delimited by {@link #DELIMITER}.
     * @return the parsed record, or null if the name is not in that format.
     * @throws IllegalArgumentException
     *             if the service name is empty.
     */
    public static AndroidMdnsRecord getInstance(String avahiServiceName) {
        if (StringUtil.isEmpty(avahiServiceName)) {
            throw new IllegalArgumentException("Invalid avahi service name=" + avahiServiceName);
        }

        // String.split drops trailing empty strings, so "s:u:h:" yields three parts and is
        // rejected below. A field holding an extra delimiter yields five parts and is rejected
        // too.
        String[] parts = avahiServiceName.split(DELIMITER);
        if (parts == null || parts.length != FIELDS_COUNT) {
            return null;
        }

        String sequenceStr = parts[SEQUENCE_INDEX];
        // If the sequence text is not an integer, the error is logged and sequence stays -1,
        // leaving hasValidSequence below to decide whether the record is kept.
        int sequence = -1;
        try {
            sequence = Integer.parseInt(sequenceStr);
        } catch (NumberFormatException e) {
            Log.error(TAG, "Fail to parse version str=" + sequenceStr);
        }

        String sid = parts[SID_INDEX];
        String uuid = parts[UUID_INDEX];
        String hash = parts[HASH_INDEX];

        // Empty fields come from adjacent delimiters; for example "s::h:2" splits into four parts
        // with an empty uuid and is rejected.
        if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(uuid) || StringUtil.isEmpty(hash)
                || !AndroidMdnsUtil.hasValidSequence(sequence)) {
            return null;
        }

        // The name is kept exactly as given, so it can serve as the lookup key elsewhere.
        return new AndroidMdnsRecord(sid, uuid, hash, sequence, avahiServiceName);
    }

    public static String compileAvahiServiceName(String sid, String uuid, String hash, int sequence) {
        // Applies the same checks as getInstance, so a returned name whose fields contain no
        // DELIMITER parses back to the same values. For example, ("s","u","h",2) gives "s:u:h:2",
        // and null is returned instead of a malformed name.
        if (StringUtil.isEmpty(sid) || StringUtil.isEmpty(hash) || StringUtil.isEmpty(uuid)
                || !AndroidMdnsUtil.hasValidSequence(sequence)) {
            Log.debug(
                    TAG,
                    "Fail to compile avahi service name using:" + sid + "," + uuid + "," + hash
                            + "," + sequence);
            return null;
        }
        StringBuffer avahiServiceName = new StringBuffer();
        avahiServiceName.append(sid).append(DELIMITER).append(uuid).append(DELIMITER).append(hash)
                .append(DELIMITER).append(sequence);
        return avahiServiceName.toString();
    }

    public synchronized String getUuid() {
        return uuid;
    }

    public synchronized void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public synchronized boolean isCompleted() {
        return completed;
    }

    public synchronized void setCompleted(boolean completed) {
        this.completed = completed;
    }

    public synchronized String getSid() {
        return sid;
    }

    public synchronized void setSid(String sid) {
        this.sid = sid;
    }

    public synchronized String getHash() {
        return hash;
    }

    public synchronized void setHash(String hash) {
        this.hash = hash;
    }

    public synchronized int getSequence() {
        return sequence;
    }

    public synchronized void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public synchronized String getAvahiServiceName() {
        return avahiServiceName;
    }

    public synchronized void setAvahiServiceName(String avahiServiceName) {
        this.avahiServiceName = avahiServiceName;
    }

    public synchronized boolean hasDefaultSequence() {
        // Sequence 0 counts as the default; the -1 set by the sid-only constructor does not.
        return sequence == 0;
    }

    public ResolveState getResolveState() {
        return resolveState;
    }

    public void setResolveState(ResolveState resolveState) {
        this.resolveState = resolveState;
    }

    public enum ResolveState {
        COMPLETED, NEED_RESOLVE, NEED_CONNECT;
    }

    @Override
    public synchronized String toString() {
        return "avahi service name=" + this.avahiServiceName + " sid=" + this.sid + " uuid="
                + this.uuid + " hash=" + this.hash + " sequence=" + this.sequence + " completed="
                + this.completed;
    }
}
