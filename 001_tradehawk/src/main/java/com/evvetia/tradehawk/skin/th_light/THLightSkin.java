/*
 * Skin loaded from the DefaultSkin.xml resource, whose path is resolved against this class.
 */
package com.evvetia.tradehawk.skin.th_light;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

public final class THLightSkin extends XmlSkin
{
		public THLightSkin ()
		{
			super ( new ClassResource ( THLightSkin.class, "resources/DefaultSkin.xml" ) );
		}
}
