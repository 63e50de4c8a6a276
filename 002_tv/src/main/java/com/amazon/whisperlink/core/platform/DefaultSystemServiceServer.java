/*
 * Collects system services keyed by service id and runs them all in one WPServer named
 * "SystemServices" with a bounded worker pool. Both constructors fill the map, then init builds
 * the server with the given registrar. start and stop delegate to that server, and lookups read
 * the map.
 */
package com.amazon.whisperlink.core.platform;

import com.amazon.whisperlink.service.Registrar;
import com.amazon.whisperlink.services.WPServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TException;

/** Can be used to setup default system services directly. */
public class DefaultSystemServiceServer {
  private Map<String, DefaultSystemService> mServices;
  private WPServer mServer;

  public DefaultSystemServiceServer(
      Map<String, DefaultSystemService> services, int maxWorkerThreads, Registrar.Iface registrar) {
    mServices = services;
    init(maxWorkerThreads, registrar);
  }

  public DefaultSystemServiceServer(
      DefaultSystemService[] services, int maxWorkerThreads, Registrar.Iface registrar) {
    mServices = new HashMap<>();
    for (DefaultSystemService service : services) {
      // Services with the same sid overwrite earlier entries, so only the last one in the array is
      // kept and served.
      mServices.put(service.getSystemServiceDescription().getSid(), service);
    }
    init(maxWorkerThreads, registrar);
  }

  protected void init(int maxWorkerThreads, Registrar.Iface registrar) {
    // Only the map values are served; the keys are used only by exists and getService.
    ArrayList services = new ArrayList<>(mServices.values());
    WPServer.Args args =
        new WPServer.Args(services).maxWorkerThreads(maxWorkerThreads).name("SystemServices");
    mServer = new WPDirectRegistrarReferenceServer(args, registrar);
  }

  public boolean exists(String serviceId) {
    return mServices.containsKey(serviceId);
  }

  public DefaultSystemService getService(String serviceId) {
    return mServices.get(serviceId);
  }

  public void start() throws TException {
    mServer.start();
  }

  public void stop() {
    mServer.stop();
  }
}
