// Stand-in for install4j's API type com.install4j.api.context.ProgressInterface (the type the context hands out
// as its progress display), written from the scripts' calls; they only test its kind.
package com.install4j.api.context;

/** The progress display of a run. */
public interface ProgressInterface {
}
