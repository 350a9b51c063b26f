package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * What React Native's autolinking generates at build time for this app: React Native's own
 * MainReactPackage and the packages of the autolinked libraries whose Java code is here
 * (react-native-video). The list is new on every call, so callers may add their own packages.
 */
public class PackageList {

  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new com.brentvatne.react.ReactVideoPackage()
    ));
  }
}
