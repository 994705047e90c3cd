package com.evvetia.tradehawk.skin.dark;

import com.alee.api.resource.ClassResource;
import com.alee.managers.style.XmlSkin;

// Sets the skin for the application
public final class DarkSkin extends XmlSkin
{
    public DarkSkin ()
    {
        // The skin XML path is resolved relative to this class's package, so the file must sit in
        // a resources folder beside it.
        super ( new ClassResource ( DarkSkin.class, "resources/DarkSkin.xml" ) );
    }
}
