/*
 * Holds a plug-in store shared by all instances and a per-instance feature map, and builds both
 * from a fixed list of configuration classes. activatePlugIns loads each listed class by
 * reflection, and each one that is a PlugInConfiguration adds its factories to the store.
 * loadPluginFeatures then asks every PluginFeatureFactory in the store to fill the feature map,
 * which supportsFeature and getFeature read. The channel methods fill caller-supplied maps, keyed
 * by channel id, from the store's ComChannelFactoryFactory entries. They therefore see only what
 * activatePlugIns added beforehand.
 */
package com.amazon.whisperlink.port.platform;

import android.content.Context;

import com.amazon.whisperlink.platform.PlatformFeature;
import com.amazon.whisperlink.platform.PlugInStore;
import com.amazon.whisperlink.platform.PluginFeatureFactory;
import com.amazon.whisperlink.platform.RemoteSettingsMonitor;
import com.amazon.whisperlink.platform.plugin.PlugInConfiguration;
import com.amazon.whisperlink.transport.ComChannelFactoryFactory;
import com.amazon.whisperlink.transport.TCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TExternalCommunicationChannelFactory;
import com.amazon.whisperlink.transport.TInternalCommunicationChannelFactory;
import com.amazon.whisperlink.util.Log;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformInitializerAndroidBase {

  private static final String TAG = "PlatformInitializerAndroidBase";

    /**
     * package that all of the default plug-in configuration classes reside in.
     */
  private static final String PLUGIN_PACKAGE = "com.amazon.whisperlink.plugin.config.";

  /**
   * Static, so plugins activated through one instance are visible to every instance.
   */
  protected static PlugInStore mPlugIns = new PlugInStore();

  /**
   * Keyed by feature class. In this class only loadPluginFeatures fills it, so it stays empty
   * until that runs.
   */
  protected Map<Class<? extends PlatformFeature>, PlatformFeature> mDynamicFeatures = new HashMap<Class<? extends PlatformFeature>, PlatformFeature>();
  private RemoteSettingsMonitor remoteSettingsMonitor = new RemoteSettingsMonitorImpl();

  private <F extends PlatformFeature> boolean isDynamicFeatureSupported(Class<F> featureClazz) {
    return mDynamicFeatures.containsKey(featureClazz);
  }

  /**
   * Gets the plugin store for this platform.
   */
  public PlugInStore getPlugInStore() {
    return mPlugIns;
  }
  
  public  <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClass) {
    return isDynamicFeatureSupported(featureClass);
  }

  /**
   * Returns null when no factory registered the class. The unchecked cast relies on factories
   * storing each feature under its own class key.
   */
  public <F extends PlatformFeature> F getFeature(Class<F> featureClass) {
    @SuppressWarnings("unchecked")
    F feature = (F) mDynamicFeatures.get(featureClass);
    return feature;
  }

  protected void loadPluginFeatures() {

    // getFactories may return null, which is handled below. Each factory writes straight into
    // mDynamicFeatures, so a later factory replaces an earlier one's entry under the same class.
    List<PluginFeatureFactory> features = mPlugIns.getFactories(PluginFeatureFactory.class);

    if (features != null) {
      for(PluginFeatureFactory f :features) {
        f.createFeatures(mDynamicFeatures);
      }
    }
  }



  protected void addInternalChannel(Map<String, TInternalCommunicationChannelFactory> channels, TInternalCommunicationChannelFactory newChannel) {
    // Map.put replaces, so a second factory with the same id displaces the first.
    channels.put(newChannel.getCommunicationChannelId(), newChannel);
  }

  protected void addExternalChannel(Map<String, TExternalCommunicationChannelFactory> channels, TExternalCommunicationChannelFactory newChannel) {
    // A failure here, such as from getCommunicationChannelId, is logged and the channel is left
    // out. The caller's loop keeps going.
    try {
      channels.put(newChannel.getCommunicationChannelId(), newChannel);
    } catch (Exception e) {
      final String logMsg = "Failed to load external transport: "+ newChannel + "message="+e.getMessage();
      Log.warning(TAG, logMsg);
    }
  }
  
  protected void createInternalPluginChannels(Map<String, TInternalCommunicationChannelFactory> channels) {

    List<ComChannelFactoryFactory> channelFactories = mPlugIns.getFactories(ComChannelFactoryFactory.class);

    if (channelFactories != null) {
      for(ComChannelFactoryFactory factories : channelFactories) {
        // createExternalPluginChannels calls createFactories again, so each
        // ComChannelFactoryFactory builds its factories once per method. Only the internal ones
        // are kept here.
        TCommunicationChannelFactory[] channs = factories.createFactories();
        
        if (channs == null) {
            continue;
        }
        
        for(TCommunicationChannelFactory chan: channs) {
          if (chan instanceof TInternalCommunicationChannelFactory) {
            addInternalChannel(channels, (TInternalCommunicationChannelFactory) chan);
          }
        }
      }
    }
  }

  protected void createExternalPluginChannels(Map<String, TExternalCommunicationChannelFactory> channels) {
    List<ComChannelFactoryFactory> channelFactories = mPlugIns.getFactories(ComChannelFactoryFactory.class);
    
    if (channelFactories != null) {
      for (ComChannelFactoryFactory factories : channelFactories) {
        TCommunicationChannelFactory[] channs = factories.createFactories();
        
        if (channs == null) {
            continue;
        }
        
        for (TCommunicationChannelFactory chan: channs) {
          if (chan instanceof TExternalCommunicationChannelFactory) {
            addExternalChannel(channels, (TExternalCommunicationChannelFactory) chan);
          }
        }

      }
    }
  }

  protected void activatePlugIns(Context athenaContext) {

    // Must run before loadPluginFeatures and the channel methods, because they read what this adds
    // to the store.
    PluginResolver.activatePlugins(athenaContext, mPlugIns);

  }

  static class PluginResolver {

    /**
     * Loaded in this order, so an earlier entry's factories are added before a later entry's.
     */
    private static final List<String> plugins = Arrays.asList(
            PLUGIN_PACKAGE + "CloudTransportConfig",
            PLUGIN_PACKAGE + "SecurityConfig",
            PLUGIN_PACKAGE + "CloudExplorerConfig",
            PLUGIN_PACKAGE + "CoreExtendedWpConfig",
            PLUGIN_PACKAGE + "CoreSecurityConfig"
    );

    private static final String TAG = "PluginResolver";

    static void activatePlugins(Context athenaContext, PlugInStore plugInStore) {
      Log.debug(TAG, "ENTER Activate Plugins");
      // Passes the application context rather than the given one, so each configuration's
      // initPlugin receives that.
      loadPlugins(athenaContext.getApplicationContext(), plugins, plugInStore);
      Log.debug(TAG, "EXIT Activate Plugins");
    }

    private static void loadPlugins(Context athenaContext, List<String> tempPlugins, PlugInStore plugInStore) {

      final List<String> plugins = tempPlugins;
      for (String s : plugins) {
        try {
          final String className = s;
          
          Log.debug(TAG, "Loading class:" + className);

          Class<?> aClass;          

          // These two names are resolved with Class.forName, through this class's own loader. The
          // rest go through the application context's class loader.
          if (className.equals(PLUGIN_PACKAGE + "CloudTransportConfig")
 || className.equals(PLUGIN_PACKAGE + "SecurityConfig")) {
              aClass = Class.forName(className);
          } else {
              aClass = athenaContext.getClassLoader().loadClass(className);
          }
          // newInstance needs an accessible no-argument constructor. Otherwise
          // InstantiationException or IllegalAccessException is caught below.
          final Object o = aClass.newInstance();
          if (o instanceof PlugInConfiguration) {
            plugInStore.addFactories(((PlugInConfiguration) o).initPlugin(athenaContext));
            Log.debug(TAG, className + " Loaded and configured");

          } else {
            Log.error(TAG, "Not a Plug In:" + className);
            // The generic handler below catches this, so a class that is not a plugin is only
            // logged and loading moves on to the next name.
            throw new RuntimeException("Not a Plugin:" + className);
          }

        } catch (ClassNotFoundException e) {
          // this is OK, ignore
          Log.info(TAG, "Plugin ClassNotFoundException; ignore; class="+s);
            
        } catch (InstantiationException e) {
            
          // Each handler only logs, so one failing entry never stops the rest. A missing class is
          // logged at info level only.
          Log.error(TAG, "Cannot create plugin.", e);
            
        } catch (IllegalAccessException e) {
            
          Log.error(TAG, "Exception loading plugin.", e);
                        
        } catch (Exception e) {
            
          Log.error(TAG, "Exception configuring plugin.", e);
        }

      }
    }
  }

  public RemoteSettingsMonitor getRemoteSettingsMonitor() {
    return remoteSettingsMonitor;
  }
}
