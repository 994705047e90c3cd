// Stand-in for install4j's API type com.install4j.api.context.ControlButtonType, written from the scripts' calls.
package com.install4j.api.context;

/** The wizard's control buttons the scripts show or hide. */
public enum ControlButtonType {
    PREVIOUS, NEXT, CANCEL
}
