// Stand-in for install4j's API type com.install4j.api.formcomponents.FormEnvironment, written from the scripts'
// calls; they take it as a parameter and call nothing on it.
package com.install4j.api.formcomponents;

/** The form a component lives on. */
public interface FormEnvironment {
}
