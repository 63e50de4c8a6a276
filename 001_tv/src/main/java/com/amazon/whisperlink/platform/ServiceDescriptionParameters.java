package com.amazon.whisperlink.platform;

import android.content.Context;

import com.amazon.whisperlink.service.AccessLevel;
import com.amazon.whisperlink.service.Flags;
import com.amazon.whisperlink.service.Security;

import java.util.ArrayList;
import java.util.List;

/** What the whisperplay XML of an application says of one service, for a DescriptionFactory. */
public class ServiceDescriptionParameters {
    public Context baseContext;
    public String targetPackage;
    public String sid;
    public final List<AccessLevel> accessLevels = new ArrayList<AccessLevel>();
    public final List<Security> security = new ArrayList<Security>();
    public final List<Flags> flags = new ArrayList<Flags>();
    public Short version;
    public String appData;
    /** Activity class (in targetPackage) that starts the service, or null. */
    public String action;
    /** Android service class (in targetPackage) that starts the service, or null. */
    public String service;
}
