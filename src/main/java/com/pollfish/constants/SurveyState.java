/*
 * Three plain constants, with no fields or behaviour of their own.
 */
package com.pollfish.constants;

/**
 * The panel's state: nothing shown, the invite indicator shown, or the survey open.
 */
public enum SurveyState {
    IDLE, INVITE_SHOWN, OPEN
}
