// Stand-in for install4j's type com.install4j.runtime.installer.frontend.SplashProgressInterface, written from
// the scripts' calls; they only test whether the progress display is one.
package com.install4j.runtime.installer.frontend;

import com.install4j.api.context.ProgressInterface;

/** A progress display shown as a splash window (unattended runs with a splash). */
public interface SplashProgressInterface extends ProgressInterface {
}
