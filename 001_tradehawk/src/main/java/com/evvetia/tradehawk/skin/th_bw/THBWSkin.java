/*
 * Skin defined by the DefaultSkin.xml resource, whose path is resolved against this class's
 * package.
 */
package com.evvetia.tradehawk.skin.th_bw;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

final public class THBWSkin extends XmlSkin
{
		/**
		 * Constructor.
		 */
		public THBWSkin ()
		{
			super ( new ClassResource ( THBWSkin.class, "resources/DefaultSkin.xml" ) );
		}
}
