// Stand-in for install4j's API type com.install4j.api.formcomponents.FormComponent, written from the scripts'
// calls; they take it as a parameter and call nothing on it.
package com.install4j.api.formcomponents;

/** A component on a form screen. */
public interface FormComponent {
}
