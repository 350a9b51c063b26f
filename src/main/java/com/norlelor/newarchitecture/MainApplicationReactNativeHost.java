/*
 * Configures the React Native host for the new architecture. Packages come from the autolinked
 * PackageList, TurboModules are built through the app's own delegate builder, and a JSI package
 * supplies a Fabric UIManager. That UIManager's provider fills one ComponentFactory with the core
 * components and then the app's components. It also wraps the instance manager's view managers in
 * a registry and passes both to FabricJSIModuleProvider with the default config. The JS entry
 * module is "index", and developer support is turned off.
 */
package com.norlelor.newarchitecture;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactPackageTurboModuleManagerDelegate;
import com.facebook.react.bridge.JSIModulePackage;
import com.facebook.react.bridge.JSIModuleProvider;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JSIModuleType;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.UIManager;
import com.facebook.react.fabric.ComponentFactory;
import com.facebook.react.fabric.CoreComponentsRegistry;
import com.facebook.react.fabric.FabricJSIModuleProvider;
import com.facebook.react.fabric.ReactNativeConfig;
import com.facebook.react.uimanager.ViewManagerRegistry;
import com.norlelor.newarchitecture.components.MainComponentsRegistry;
import com.norlelor.newarchitecture.modules.MainApplicationTurboModuleManagerDelegate;

import java.util.ArrayList;
import java.util.List;

public class MainApplicationReactNativeHost extends ReactNativeHost {
  public MainApplicationReactNativeHost(Application application) {
    super(application);
  }

  @Override
  protected List<ReactPackage> getPackages() {
    @SuppressWarnings("UnnecessaryLocalVariable")
    List<ReactPackage> packages = new PackageList(this).getPackages();
    return packages;
  }

  @Override
  protected ReactPackageTurboModuleManagerDelegate.Builder getReactPackageTurboModuleManagerDelegateBuilder() {
    // This delegate's native half loads the app's module library, so TurboModules from the app's
    // packages can be resolved.
    return new MainApplicationTurboModuleManagerDelegate.Builder();
  }

  @Override
  protected JSIModulePackage getJSIModulePackage() {
    return new JSIModulePackage() {
        @Override
        public List<JSIModuleSpec> getJSIModules(
                final ReactApplicationContext reactApplicationContext,
                final JavaScriptContextHolder jsContext) {
          // Holds a single spec, of type UIManager, so this package supplies only the Fabric
          // UIManager.
          final List<JSIModuleSpec> specs = new ArrayList<>();

          // Here we provide a new JSIModuleSpec that will be responsible of providing the
          // custom Fabric UIManager
          specs.add(new JSIModuleSpec() {
            @Override
            public JSIModuleType getJSIModuleType() {
              return JSIModuleType.UIManager;
            }

            @Override
            public JSIModuleProvider<UIManager> getJSIModuleProvider() {
              // Core components are registered before the app's registry, and both go into the
              // same factory instance that Fabric receives.
              final ComponentFactory componentFactory = new ComponentFactory();
              CoreComponentsRegistry.register(componentFactory);

              // Here we register a Components Registry.
              MainComponentsRegistry.register(componentFactory);

              final ReactInstanceManager reactInstanceManager = getReactInstanceManager();

              // The view managers are created for this context from the host's packages, so the
              // Fabric provider can look them up by name.
              ViewManagerRegistry viewManagerRegistry =
                      new ViewManagerRegistry(
                              reactInstanceManager.getOrCreateViewManagers(reactApplicationContext));

              return new FabricJSIModuleProvider(
                      reactApplicationContext,
                      componentFactory,
                      ReactNativeConfig.DEFAULT_CONFIG,
                      viewManagerRegistry);
            }
          });
          return specs;
        }
    };
  }

  @Override
  protected String getJSMainModuleName() {
    return "index";
  }

  @Override
  public boolean getUseDeveloperSupport() {
    // Returning false keeps developer support off, so the host does not use the dev menu or load
    // JavaScript from a development server.
    return false;
  }
}
