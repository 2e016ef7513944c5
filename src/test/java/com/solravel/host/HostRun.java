/*
 * Runs under Robolectric: boots a Host with the host.launch property, then passes each line of the
 * host.script file to it in file order.
 */
package com.solravel.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start: boots the app and plays the host script named by -Dhost.script (README).
 */
@RunWith(RobolectricTestRunner.class)
public class HostRun {
  @Test
  public void run() throws Exception {
    Host.echo = true;
    Host host = new Host().boot(System.getProperty("host.launch"));
    for (String line : Files.readAllLines(Paths.get(System.getProperty("host.script")))) {
      if (!line.trim().isEmpty()) {
        System.out.println("> " + line);
      }
      // Blank lines still go to the host; only the echo skips them.
      host.run(line);
    }
  }
}
