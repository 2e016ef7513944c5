/*
 * Launches the app. Before the activity's own setup runs, it initialises every bundled SDK with
 * keys read from resources. It then records any link the app was opened with and asks the shared
 * React Native host for its context. The host lives in MainApplication, and onResume tells it this
 * activity is in front. Native modules reach this activity through
 * AffinityBaseModule.getMainActivity.
 */
package com.solravel;

import android.net.Uri;
import android.os.Bundle;

import com.dorvofen.advertising.PwAdvertisingModule;
import com.dorvofen.core.PwCoreSession;
import com.adcolony.sdk.AdColony;
import com.calsavex.ads.Controller;
import com.facebook.react.ReactNativeHost;
import com.helpshift.Core;
import com.nortafen.m2m.M2MBeaconMonitor;
import com.nortafen.m2m.internal.M2MServiceUtil;
import com.solravel.invite.Invite;
import com.solravel.kiip.KiipFragmentActivity;
import com.solravel.logging.LoggingConstants;
import com.solravel.logging.NativeLogger;

import me.lorlato.sdk.Kiip;
import me.lorlato.sdk.KiipFragment;

/**
 * The launcher activity: initialises the bundled SDKs, then hosts the React app.
 */
public class MainActivity extends KiipFragmentActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    NativeLogger.getInstance().log(LoggingConstants.MAIN_ACTIVITY_START, null);
    // The SDKs are set up before super.onCreate, so anything the parent creates during its setup
    // finds them ready.
    initLibraries();
    super.onCreate(savedInstanceState);

    // the URL the app was opened with, e.g. an invite link
    Uri data = getIntent().getData();
    if (data != null) {
      Invite.getInstance().setInviteUrl(data.toString());
    }

    NativeLogger.getInstance().log(LoggingConstants.MAIN_ACTIVITY_GET_REACT_NATIVE_HOST, null);
    // The return value is dropped; the call is made only for its effect on the host.
    getReactNativeHost().getReactApplicationContext();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The host is told only after the parent has finished resuming.
    getReactNativeHost().onHostResume(this);
  }

  public KiipFragment getKiipFragment() {
    // Gives null when no fragment with this tag has been added, and the cast fails if a fragment
    // of another type holds the tag.
    return (KiipFragment) getSupportFragmentManager().findFragmentByTag("kiip_fragment_tag");
  }

  private ReactNativeHost getReactNativeHost() {
    return ((MainApplication) getApplication()).getReactNativeHost();
  }

  private void initLibraries() {
    NativeLogger.getInstance().log(LoggingConstants.MAIN_ACTIVITY_INIT_LIBRARIES, null);
    Kiip.init(getApplication(), getString(R.string.kiip_app_key), getString(R.string.kiip_app_secret));
    initDorvofen();
    initAdColony();
    initDisplayio();
    initHelpshift();
    initInMarket();
  }

  /** Points the dorvofen ads at the app's ad server and starts its core session. */
  private void initDorvofen() {
    PwAdvertisingModule.getInstance().setAdserverURL(getString(R.string.dorvofen_adserver_url));
    PwCoreSession.getInstance().start(this, getString(R.string.dorvofen_app_id), getString(R.string.dorvofen_access_key),
        getString(R.string.dorvofen_signature_key), getString(R.string.dorvofen_core_url), PwAdvertisingModule.getInstance());
  }

  private void initAdColony() {
    AdColony.configure(this, getString(R.string.adcolony_app_id), getResources().getStringArray(R.array.adcolony_zone_ids));
  }

  private void initDisplayio() {
    Controller.getInstance().init(this, getString(R.string.displayio_app_id), getString(R.string.displayio_base_url));
  }

  private void initHelpshift() {
    Core.install(getApplication(), getString(R.string.helpshift_api_key), getString(R.string.helpshift_domain),
        getString(R.string.helpshift_app_id));
  }

  private void initInMarket() {
    // commit, unlike apply, writes before it returns, so the API host is stored before the beacon
    // monitor is initialised on the next line.
    M2MServiceUtil.getSharedPrefs(this).edit().putString("m2m-api-host", getString(R.string.inmarket_api_host)).commit();
    M2MBeaconMonitor.initApplication(getApplication(), getString(R.string.inmarket_app_uuid));
  }
}
