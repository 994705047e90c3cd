/*
 * Skin built from the DefaultSkin.xml resource, whose relative path is resolved against this
 * class's package.
 */
package com.evvetia.tradehawk.skin.th_dark;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

final public class THDarkSkin extends XmlSkin
{
		/**
		 * Constructor.
		 */
		public THDarkSkin ()
		{
			super ( new ClassResource ( THDarkSkin.class, "resources/DefaultSkin.xml" ) );
		}
}
