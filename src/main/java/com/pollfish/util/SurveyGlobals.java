/*
 * A single static flag shared across the process, not tied to any instance.
 */
package com.pollfish.util;

public class SurveyGlobals {
    // set while the developer keeps the survey hidden
    public static boolean hiddenByDeveloper = false;
}
