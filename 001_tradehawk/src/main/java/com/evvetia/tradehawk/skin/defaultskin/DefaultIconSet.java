/*
 * Icon set read, when constructed, from the Default-icon-set.xml resource, with the relative path
 * located through this class.
 */
package com.evvetia.tradehawk.skin.defaultskin;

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
