package com.norlelor;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.norlelor.modules.androidutils.AndroidUtilsManager;
import com.norlelor.modules.momopayment.MomoSDKManager;

/**
 * The React Native activity's base: hands activity results, permission answers and the window's
 * navigation bar changes on to the modules that wait for them.
 */
public abstract class BaseActivity extends ReactActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    AndroidUtilsManager.getInstance().setNavigationBarListener();
  }

  /**
   * The MoMo payment promise settles only here.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    MomoSDKManager.getInstance().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * 1234 is the force update's permission request; the answer moves it on to the next permission,
   * then to the download.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 1234) {
      MainActivity.getInstance().requestUpdatePermission(MainActivity.getInstance()._type);
    }
  }
}
