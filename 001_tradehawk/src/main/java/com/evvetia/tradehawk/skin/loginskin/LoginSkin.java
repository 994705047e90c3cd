package com.evvetia.tradehawk.skin.loginskin;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

/**
 * Login skin used for the application
 *
 */
public final class LoginSkin extends XmlSkin
{
			/**
			 * Constructor.
			 */
			public LoginSkin ()
			{
				// The login skin reads its own XML from this package's resources folder, separate
				// from the main skins.
				super ( new ClassResource ( LoginSkin.class, "resources/LoginSkin.xml" ) );
			}
}
