/*
 * Runs the survey job through Host script commands and simulates the survey page's callbacks with
 * page js calls. It checks what the stub survey server received and the full ordered list of
 * survey events.
 */
package com.solravel.surveys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solravel.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubservers.SurveyServer;

/** The survey job, driven from the start as the host script drives it. */
@RunWith(RobolectricTestRunner.class)
public class PFSurveyManagerTest {

  @Test
  public void surveyIsReceivedOpenedCompletedAndDismissed() throws Exception {
    Host host = new Host().boot();
    host.run("call PFSurveyManagerAndroid.setTargeting {\"userId\":\"job\"}");
    host.run("wait 2000");
    host.run("page js Pollfish.onSurveyLoaded");
    host.run("click Survey");
    host.run("wait 1000");
    // The viewed report must name survey 4217-job, which is tied to user job.
    assertTrue(SurveyServer.posts.contains("viewed 4217-job"));
    // The Java escapes produce a script line whose second argument is JSON with escaped quotes;
    // this call marks the survey completed on the server.
    host.run("page js Pollfish.sendJsonRequest \"/v2/device/set/survey/completed\" \"{\\\"survey_id\\\":\\\"4217-job\\\"}\" \"false\"");
    host.run("page js Pollfish.onSurveyCompleted \"{}\"");
    host.run("page js Pollfish.closeSurvey");
    host.run("wait 1000");
    // the server has no survey left for a user who completed it
    host.run("call PFSurveyManagerAndroid.setTargeting {\"userId\":\"job\"}");
    host.run("wait 1000");
    host.run("page js Pollfish.onUserNotEligible");
    // A reward of 60 points appears only on the received and completed events. String.valueOf
    // renders the list as "[a, b]", which is why ", " comes before each later event.
    assertEquals("[event onSurveyReceived {\"amount\":60,\"surveyEvent\":\"onSurveyReceived\",\"surveyProduct\":\"pollfish\",\"currencyId\":\"points\"},"
        + " event onSurveyStarted {\"surveyEvent\":\"onSurveyStarted\",\"surveyProduct\":\"pollfish\"},"
        + " event onSurveyCompleted {\"amount\":60,\"surveyEvent\":\"onSurveyCompleted\",\"surveyProduct\":\"pollfish\",\"currencyId\":\"points\"},"
        + " event onSurveyDismissed {\"surveyEvent\":\"onSurveyDismissed\",\"surveyProduct\":\"pollfish\"},"
        + " event onSurveyNotReady {\"surveyEvent\":\"onSurveyNotReady\",\"surveyProduct\":\"pollfish\"},"
        + " event onSurveySkipped {\"surveyEvent\":\"onSurveySkipped\",\"surveyProduct\":\"pollfish\"}]",
        String.valueOf(host.lines("event")));
  }
}
