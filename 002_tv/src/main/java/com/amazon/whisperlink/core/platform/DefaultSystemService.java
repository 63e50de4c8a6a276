/*
 * Base class for system services that supply their own description and register through the
 * platform instead of a caller-supplied registrar. The constructor passes a null description up,
 * then sets it from the subclass's getSystemServiceDescription. register later sends that
 * description to the platform registrar. Channels with id "cache" are allowed outright, and
 * connections use a fixed timeout.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Description;
import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.DefaultService;
import com.amazon.whisperlink.services.WPProcessor;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.thrift.TException;

/**
 * This class is used for system services that use PlatformCoreManager, therefore this class should
 * also use PlatformCoreManager for the methods below.
 */
public abstract class DefaultSystemService extends DefaultService {
  /**
   * Ten seconds in milliseconds, so 10000.
   */
  private static final int DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS =
      (int) TimeUnit.SECONDS.toMillis(10);

  protected DefaultSystemService() {
    super((Description) null);
    description = getSystemServiceDescription();
  }

  public abstract Description getSystemServiceDescription();

  @Override
  public WPProcessor.TransportPermission allowTransport(TInternalCommunicationChannelFactory intent) {
    // Only the exact id "cache" gets ALLOW; every other id returns DEFAULT.
    if (intent.getCommunicationChannelId().equals("cache")) {
      return WPProcessor.TransportPermission.ALLOW;
    }
    return WPProcessor.TransportPermission.DEFAULT;
  }

  public void initialize(Object config) {}

  @Override
  public void register(Registrar.Iface registrar, List<String> supportedTypesOfCommChannelFactories)
      throws TException {
    // The registrar argument is not used; the description set in the constructor goes to the
    // registrar held by PlatformCoreManager.
    PlatformCoreManager.getPlatform()
        .getRegistrar()
        .registerSystemService(description, supportedTypesOfCommChannelFactories);
  }

  @Override
  public int getConnectionTimeout() {
    return DEFAULT_SYSTEM_SERVICE_TIMEOUT_IN_MILLIS;
  }
}
