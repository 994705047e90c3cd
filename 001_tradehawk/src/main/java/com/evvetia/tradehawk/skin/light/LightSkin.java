/*
 * Skin whose styles come from the LightSkin.xml resource, located relative to this class.
 */
package com.evvetia.tradehawk.skin.light;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

public final class LightSkin extends XmlSkin
{
		public LightSkin ()
		{
			super ( new ClassResource ( LightSkin.class, "resources/LightSkin.xml" ) );
		}
}
