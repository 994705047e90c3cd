/*
 * Skin whose styles are defined in the DefaultSkin.xml resource, which is located through this
 * class.
 */
package com.evvetia.tradehawk.skin.defaultskin;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

final public class DefaultSkin extends XmlSkin
{
		/**
		 * Constructor.
		 */
		public DefaultSkin ()
		{
			super ( new ClassResource ( DefaultSkin.class, "resources/DefaultSkin.xml" ) );
		}
}
