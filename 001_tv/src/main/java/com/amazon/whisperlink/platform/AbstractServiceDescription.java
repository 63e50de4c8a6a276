/*
 * Holds a service's fixed settings, taken from a ServiceDescriptionParameters object at
 * construction, and turns them into a Thrift Description on request. Subclasses reach the action,
 * service name, context and target package through protected fields. The other settings stay
 * private and reach callers only through getDescription, which builds a fresh Description on each
 * call. getId goes through that same builder, so the id it returns is the sid passed in the
 * parameters.
 */
package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.internal.LazyStartableServiceDescription;
import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;
import com.amazon.whisperlink.util.ThriftEnumBitFieldUtil;
import com.amazon.whisperlink.util.WhisperLinkUtil;

import java.util.List;

public abstract class AbstractServiceDescription implements
        LazyStartableServiceDescription {
    protected static final String TAG = "ServiceDescription";

    protected final String action;
    protected final String service;
    protected final Context baseContext;
    protected final String targetPackage;

    private final String sid;
    private final List<AccessLevel> accessLevels;
    private final List<Security> security;
    private final List<Flags> flags;
    private final Short version;
    private final String appData;

    public AbstractServiceDescription(ServiceDescriptionParameters params) {
        sid = params.sid;
        accessLevels = params.accessLevels;
        security = params.security;
        flags = params.flags;
        version = params.version;
        // App data is shortened once here by WhisperLinkUtil, so every Description built later
        // carries the shortened value rather than the raw parameter.
        appData = WhisperLinkUtil.truncateAppData(params.appData, TAG);
        action = params.action;
        service = params.service;
        baseContext = params.baseContext;
        targetPackage = params.targetPackage;
    }

    public String getApplicationId() {
        return targetPackage;
    }

    public String getId() {
        return getDescription().getSid();
    }

    /**
     * An empty list or a null version leaves the matching Description field unset rather than set
     * to zero. Each non-empty enum list is packed into one bit field by ThriftEnumBitFieldUtil, so
     * a list of two access levels becomes a single value with both bits set.
     */
    public Description getDescription() {
        Description oldSchool = new Description();
        oldSchool.setSid(sid);
        if (accessLevels.size() != 0) {
            oldSchool.setAccessLevel(ThriftEnumBitFieldUtil
                    .newBitfield(accessLevels
                            .toArray(new AccessLevel[accessLevels.size()])));
        }
        if (security.size() != 0) {
            oldSchool.setSecurity(ThriftEnumBitFieldUtil
                    .newBitfield(security.toArray(new Security[security
                            .size()])));
        }
        if (flags.size() != 0) {
            oldSchool.setFlags(ThriftEnumBitFieldUtil
                    .newBitfield(flags.toArray(new Flags[flags.size()])));
        }
        if (version != null) {
            oldSchool.setVersion(version);
        }
        oldSchool.setAppData(appData);
        return oldSchool;
    }
}
