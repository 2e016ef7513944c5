/*
 * Checks the core helpers one by one. The parameter builders fill ordered maps, and the JSON
 * mapper writes and reads the payload type. The job service, started while the device is locked,
 * reacts to unlock and screen-off broadcasts, which is checked through pending jobs and queued
 * tasks.
 */
package io.presage.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import io.presage.core.service.SMJobService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The request parameter builders, the JSON mapper, and the job service with its screen receiver. */
@RunWith(RobolectricTestRunner.class)
public class PresageCoreTest {
  /**
   * The Robolectric application, shared by every builder and service in this class.
   */
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void buildersFillTheirMapsInOrder() {
    LinkedHashMap<String, String> device = new LinkedHashMap<>();
    new DeviceParams().fillParams(device);
    // LinkedHashMap keeps insertion order, so keySet shows the order in which fillParams writes.
    assertEquals("[package, platform, sdk_version, os_version, app_version, device_model]", device.keySet().toString());
    assertTrue(device.get("device_model").matches("[+-]\\d\\d:\\d\\d"));

    LinkedHashMap<String, String> request = new LinkedHashMap<>();
    new ConfigContextParams(context, "key-1", "unit-2", 3).fillParams(request);
    assertEquals("unit-2", request.get("ad_unit_id"));
    assertEquals("key-1", request.get("app_key"));
    assertEquals("3", request.get("format"));
    // config and config_version must be the 13th and 14th keys; subList(12, 14) takes indices 12
    // and 13.
    assertEquals("[config, config_version]", new ArrayList<>(request.keySet()).subList(12, 14).toString());

    LinkedHashMap<String, String> extended = new LinkedHashMap<>();
    new ExtendedContextParams(context, "key-1", "unit-2", 3).fillParams(extended);
    assertEquals("extended", extended.get("context"));
    assertEquals("/ads/1.js", new MediaResource("http://cdn.example.org/ads/1.js", "script", null).getPath());
  }

  @Test
  public void jsonMapperWritesTypeThreeAndReadsTheType() throws Exception {
    JsonTypeMapper mapper = new JsonTypeMapper(context);
    JSONObject json = mapper.toJson(new RequestPayload(1, new JSONObject().put("k", "v")));
    // toJson writes type 3 although the payload was built with type 1, while fromJson reads the
    // type back as given, so a round trip does not return the same type.
    assertEquals(3, json.getInt("type"));
    RequestPayload payload = mapper.fromJson(json.put("type", 7));
    assertEquals(7, payload.getType());
    assertEquals("v", payload.getData().getString("k"));
  }

  @Test
  public void jobServiceRegistersTheScreenReceiver() {
    shadowOf((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
    SMJobService service = Robolectric.buildService(SMJobService.class).create().get();
    // The job argument is null here, and onStartJob still returns true.
    assertTrue(service.onStartJob(null));
    context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
    // Broadcasts are delivered on the main looper, so it is idled before checking.
    shadowOf(Looper.getMainLooper()).idle();
    List<Integer> jobs = new ArrayList<>();
    for (JobInfo job : ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs()) {
      jobs.add(job.getId());
    }
    // Pending jobs come in no set order, so the ids are sorted before comparing.
    assertEquals(List.of(400, 402), jobs.stream().sorted().toList());
    List<String> ran = new ArrayList<>();
    TaskRunnerHolder.getInstance(context).addTask(() -> ran.add("task"));
    context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
    shadowOf(Looper.getMainLooper()).idle();
    // The task queued on the shared runner runs when SCREEN_OFF is received.
    assertEquals(List.of("task"), ran);
  }
}
