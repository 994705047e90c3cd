/*
 * Constants for one WebLaF style id and four child style ids, each created once from its name. The
 * private constructor keeps the holder from being instantiated.
 */
package com.evvetia.tradehawk.examples.weblaftest;

import com.alee.managers.style.ChildStyleId;
import com.alee.managers.style.StyleId;

/**
 * Style ids used by the WebLaF layout demo TestPanel2.
 */
public final class ExampleStyles {

	public static final StyleId shaded = StyleId.of("shaded");
	public static final ChildStyleId title = ChildStyleId.of("title");
	public static final ChildStyleId line = ChildStyleId.of("line");
	public static final ChildStyleId scroll = ChildStyleId.of("scroll");
	public static final ChildStyleId text = ChildStyleId.of("text");

	private ExampleStyles() {
	}
}
