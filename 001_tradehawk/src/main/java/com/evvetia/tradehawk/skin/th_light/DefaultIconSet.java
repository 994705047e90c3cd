/*
 * Icon set loaded from the Default-icon-set.xml resource, whose relative path is resolved through
 * this class's package.
 */
package com.evvetia.tradehawk.skin.th_light;

import com.alee.api.resource.ClassResource;
import com.alee.managers.icon.set.XmlIconSet;

public final class DefaultIconSet extends XmlIconSet
{
    /**
     * Default iconSetting creation method.
     */
    public DefaultIconSet ()
    {
        super ( new ClassResource ( DefaultIconSet.class, "resources/Default-icon-set.xml" ) );
    }
}
