/*
 * Boots the Host and drives the survey panel through PFSurveyManagerAndroid calls and page
 * JavaScript lines. The first test makes a completion post fail so that it lands as one file in
 * the pollfish_queue cache directory. It then resends with QueueSendTask before and after the
 * server knows the survey, and finally clears the queue. The second test runs QueueCleanupTask and
 * IndicatorCacheCleanTask directly and checks which files survive under each flag.
 */
package com.pollfish.queue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import stubservers.SurveyServer;

/** The post queue and the cache cleaning rules of the survey panel. */
@RunWith(RobolectricTestRunner.class)
public class SurveyQueueTest {

  /**
   * This page JavaScript line posts completion of survey 4217-q2 with a trailing "true" argument;
   * replacing q2 in it changes the survey id.
   */
  private static final String POST_UNKNOWN_SURVEY = "page js Pollfish.sendJsonRequest \"/v2/device/set/survey/completed\" \"{\\\"survey_id\\\":\\\"4217-q2\\\"}\" \"true\"";

  @Test
  public void failedPostIsQueuedThenSentAndRemovedOrDeleted() throws Exception {
    Host host = new Host().boot();
    host.run("call PFSurveyManagerAndroid.setTargeting {\"userId\":\"q1\"}");
    host.run("wait 2000");
    // the server does not know survey 4217-q2 yet
    host.run(POST_UNKNOWN_SURVEY);
    host.run("wait 1000");
    File queue = new File(host.top().getCacheDir(), "pollfish_queue");
    assertEquals(1, queue.listFiles().length);
    // The queued entry stores the full server URL, with slashes JSON-escaped, which the resend
    // later uses.
    assertTrue(new String(Files.readAllBytes(queue.listFiles()[0].toPath())).contains("\"serverUrl\":\"http:\\/\\/127.0.0.1:18090\\/v2\\/device\\/set\\/survey\\/completed\""));
    // a resend that fails again keeps the one entry
    new QueueSendTask(null, null, null, host.top()).executeTask(new Void[0]);
    host.run("wait 1000");
    assertEquals(1, queue.listFiles().length);
    // Targeting the user q2 is what precedes the server accepting survey 4217-q2 on the next
    // resend.
    host.run("call PFSurveyManagerAndroid.setTargeting {\"userId\":\"q2\"}");
    host.run("wait 1000");
    new QueueSendTask(null, null, null, host.top()).executeTask(new Void[0]);
    host.run("wait 1000");
    // The successful resend deleted the queue file, and the server recorded the completion.
    assertEquals(0, queue.listFiles().length);
    assertTrue(SurveyServer.posts.contains("completed 4217-q2"));
    // This posts survey 4217-q3, which is unknown, so a new entry is queued for clearQueue to
    // remove.
    host.run(POST_UNKNOWN_SURVEY.replace("q2", "q3"));
    host.run("wait 1000");
    // clearQueue removes the pollfish_queue directory itself, not just the files inside it.
    host.run("page js Pollfish.clearQueue");
    host.run("wait 1000");
    assertFalse(queue.exists());
  }

  @Test
  public void cleanupCompletesOnlyOnEmptyQueueAndCacheCleanSparesKeptFiles() throws Exception {
    Activity activity = new Host().boot().top();
    File queue = new File(activity.getCacheDir(), "pollfish_queue");
    queue.mkdirs();
    new File(queue, "a.json").createNewFile();
    new File(queue, "b.json").createNewFile();
    final int[] completions = {0};
    // Cleanup calls back only once the queue is empty. While b.json remains the count stays 0, and
    // it becomes 1 after b.json is cleaned.
    new QueueCleanupTask("a.json", activity, () -> completions[0]++).executeTask(new Void[0]).get();
    assertEquals(0, completions[0]);
    new QueueCleanupTask("b.json", activity, () -> completions[0]++).executeTask(new Void[0]).get();
    assertEquals(1, completions[0]);

    File cache = new File(activity.getCacheDir(), "pollfish_cache");
    File indicator = new File(cache, "pollfish_indicator/i.png");
    indicator.getParentFile().mkdirs();
    File kept = new File(cache, "kept.png");
    File other = new File(cache, "other.png");
    for (File file : new File[] {indicator, kept, other}) {
      file.createNewFile();
    }
    ArrayList keep = new ArrayList(Arrays.asList(kept.getAbsolutePath()));
    // With both flags false, files not listed in keep are deleted, while the pollfish_indicator
    // subdirectory and kept.png survive.
    new IndicatorCacheCleanTask(activity, null, keep, false, cache.getAbsolutePath(), false).execute(new Void[0]).get();
    assertTrue(indicator.exists() && kept.exists() && !other.exists());
    // With the fourth argument true, the indicator file is removed as well, yet its directory
    // stays.
    new IndicatorCacheCleanTask(activity, null, keep, true, cache.getAbsolutePath(), false).execute(new Void[0]).get();
    assertTrue(!indicator.exists() && kept.exists() && indicator.getParentFile().exists());
    // With the last argument true, the whole cache directory goes, kept files included.
    new IndicatorCacheCleanTask(activity, null, keep, false, cache.getAbsolutePath(), true).execute(new Void[0]).get();
    assertFalse(cache.exists());
  }
}
