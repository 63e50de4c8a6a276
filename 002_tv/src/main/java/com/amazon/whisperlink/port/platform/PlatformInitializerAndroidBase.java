/*
 * Holds the plug-in registry and feature table for the Android platform and fills them from a
 * fixed list of plug-in configuration classes. activatePlugIns loads each listed class and
 * initialises it with the application context. It adds the factories each one returns to the
 * static PlugInStore. loadPluginFeatures and the two create...PluginChannels methods then read
 * factories of a given type back from that store, so they find nothing until activatePlugIns has
 * run. Features land in mDynamicFeatures keyed by class, which supportsFeature and getFeature
 * query; channel factories land in maps the caller supplies, keyed by channel id.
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
    * Prefix shared by the listed plug-in class names; loadPlugins builds names from it to decide
    * which class loader to use.
    */
   private final static String PLUGIN_PACKAGE = "com.amazon.whisperlink.plugin.config.";

   /**
    * Static, so every instance and subclass shares one store, and activatePlugIns on any instance
    * fills it for all of them.
    */
   protected static PlugInStore mPlugIns = new PlugInStore();

   private RemoteSettingsMonitor remoteSettingsMonitor = new RemoteSettingsMonitorImpl();

   /**
    * Keys are the exact feature classes the plug-in factories chose, so a lookup must use that
    * same Class object; a superclass or interface of the feature misses.
    */
   protected Map<Class<? extends PlatformFeature>, PlatformFeature> mDynamicFeatures = new HashMap<Class<? extends PlatformFeature>, PlatformFeature>();

   public PlugInStore getPlugInStore() {
      return mPlugIns;
   }

   /**
    * True only after loadPluginFeatures has let some factory store an entry under this exact
    * class.
    */
   public <F extends PlatformFeature> boolean supportsFeature(Class<F> featureClazz) {
      return isDynamicFeatureSupported(featureClazz);
   }

   /**
    * Returns null when no plug-in registered this class, so callers should check supportsFeature
    * or test the result.
    */
   @SuppressWarnings({"unchecked"})
   public <F extends PlatformFeature> F getFeature(Class<F> featureClazz) {
      return (F) mDynamicFeatures.get(featureClazz);
   }

   private <F extends PlatformFeature> boolean isDynamicFeatureSupported(Class<F> featureClazz) {
      return mDynamicFeatures.containsKey(featureClazz);
   }

   // Load features from Plugins
   @SuppressWarnings("unchecked")
   protected void loadPluginFeatures() {
      // Factories are handed the live map rather than returning features, so whatever each one
      // stores is visible at once to supportsFeature and getFeature.
      List<PluginFeatureFactory> features = (List<PluginFeatureFactory>) mPlugIns
            .getFactories(PluginFeatureFactory.class);
      if (features != null) {
         for (PluginFeatureFactory factory : features) {
            factory.createFeatures(mDynamicFeatures);
         }
      }
   }

   // Plug Ins
   protected void addInternalChannel(
           Map<String, TInternalCommunicationChannelFactory> internalChannels,
           TInternalCommunicationChannelFactory newChannel) {

      // A factory whose id is already in the map replaces the earlier one. Unlike
      // addExternalChannel, an exception here propagates to the caller.
      internalChannels.put(newChannel.getCommunicationChannelId(), newChannel);
   }

   protected void addExternalChannel(
           Map<String, TExternalCommunicationChannelFactory> externalChannels,
           TExternalCommunicationChannelFactory newChannelFactory) {
      // A failure while getting the id or storing the factory is only logged, so one faulty
      // external transport does not stop the others from being added.
      try {
         externalChannels.put(newChannelFactory.getCommunicationChannelId(), newChannelFactory);
      } catch (Exception e) {
         Log.warning(TAG, "Failed to load external transport: " + newChannelFactory + "message="
               + e.getMessage());
      }
   }

   /**
    * Calls createFactories afresh on every plug-in factory, keeps only the internal channel
    * factories from each returned array and ignores the rest; a null array is skipped.
    */
   @SuppressWarnings("unchecked")
   protected void createInternalPluginChannels(
           Map<String, TInternalCommunicationChannelFactory> internalChannels) {
      List<ComChannelFactoryFactory> factories = (List<ComChannelFactoryFactory>) mPlugIns
            .getFactories(ComChannelFactoryFactory.class);
      if (factories != null) {
         for (ComChannelFactoryFactory f : factories) {
            TCommunicationChannelFactory[] channelFactories = f.createFactories();
            if (channelFactories != null) {
               for (TCommunicationChannelFactory fact : channelFactories) {
                  if (fact instanceof TInternalCommunicationChannelFactory) {
                     addInternalChannel(internalChannels,
                           (TInternalCommunicationChannelFactory) fact);
                  }
               }
            }
         }
      }
   }

   /**
    * Mirrors createInternalPluginChannels: the plug-in factories are asked again via a new
    * createFactories call, and only external channel factories are kept.
    */
   @SuppressWarnings("unchecked")
   protected void createExternalPluginChannels(
           Map<String, TExternalCommunicationChannelFactory> externalChannels) {
      List<ComChannelFactoryFactory> factories = (List<ComChannelFactoryFactory>) mPlugIns
            .getFactories(ComChannelFactoryFactory.class);
      if (factories != null) {
         for (ComChannelFactoryFactory f : factories) {
            TCommunicationChannelFactory[] newFactories = f.createFactories();
            if (newFactories != null) {
               for (TCommunicationChannelFactory fact : newFactories) {
                  if (fact instanceof TExternalCommunicationChannelFactory) {
                     addExternalChannel(externalChannels,
                           (TExternalCommunicationChannelFactory) fact);
                  }
               }
            }
         }
      }
   }

   /**
    * Must run before loadPluginFeatures and the channel methods, since they only see what this
    * call puts into mPlugIns.
    */
   protected void activatePlugIns(Context context) {
      PluginResolver.activatePlugins(context, mPlugIns);
   }


   public RemoteSettingsMonitor getRemoteSettingsMonitor() {
      return remoteSettingsMonitor;
   }

   static class PluginResolver {
      private static final String TAG = "PluginResolver";

      /**
       * Loaded in this order; a name whose class is absent at run time is skipped, so the list can
       * name plug-ins a build does not include.
       */
      private final static List<String> plugins = Arrays.asList(
              "com.amazon.whisperlink.plugin.config.CloudTransportConfig",
              "com.amazon.whisperlink.plugin.config.SecurityConfig",
              "com.amazon.whisperlink.plugin.config.CloudExplorerConfig",
              "com.amazon.whisperlink.plugin.config.CoreExtendedWpConfig",
              "com.amazon.whisperlink.plugin.config.CoreSecurityConfig"
      );

      static void activatePlugins(Context ctx, PlugInStore store) {
         Log.debug(TAG, "ENTER Activate Plugins");

         // Plug-ins are initialised with the application context rather than the context passed
         // in.
         loadPlugins(ctx.getApplicationContext(), plugins, store);

         Log.debug(TAG, "EXIT Activate Plugins");
      }

      // load each plugin class and register the factories it provides
      private static void loadPlugins(Context androidContext, List<String> plugins, PlugInStore store) {
         for (String p : plugins) {
            try {
               Log.debug(TAG, "Loading class:" + p);
               Object plugIn;
               // The first two names are resolved by Class.forName, that is by this class's own
               // loader; every other name goes through the application context's class loader.
               if (p.equals(PLUGIN_PACKAGE + "CloudTransportConfig")
                       || p.equals(PLUGIN_PACKAGE + "SecurityConfig")) {
                  plugIn = Class.forName(p).newInstance();
               } else {
                  plugIn = androidContext.getClassLoader().loadClass(p).newInstance();
               }
               // A loaded class that is not a PlugInConfiguration raises a RuntimeException, which
               // the last catch below logs, so the loop moves on to the next name.
               if (plugIn instanceof PlugInConfiguration) {
                  PlugInConfiguration blitzPlugin = (PlugInConfiguration) plugIn;
                  // The factories initPlugin returns go into the store, where getFactories later
                  // finds them by type.
                  store.addFactories(blitzPlugin.initPlugin(androidContext));
                  Log.debug(TAG, p + " Loaded and configured");
               } else {
                  Log.error(TAG, "Not a Plug In:" + p);
                  throw new RuntimeException("Not a Plugin:" + p);
               }
            } catch (ClassNotFoundException e) {
               // A missing class is logged only at info level. Every other failure is logged as an
               // error, and the loop still carries on with the remaining names.
               Log.info(TAG,  "Plugin ClassNotFoundException; ignore; class=" + p);
            } catch (InstantiationException e) {
               Log.error(TAG, "Cannot create plugin.", e);
            } catch (IllegalAccessException e) {
               Log.error(TAG, "Exception loading plugin.", e);
            } catch (Exception e) {
               Log.error(TAG, "Exception configuring plugin.", e);
            }
         }
      }
   }
}
