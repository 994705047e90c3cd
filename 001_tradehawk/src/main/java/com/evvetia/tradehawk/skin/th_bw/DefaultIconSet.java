/*
 * Icon set read from the Default-icon-set.xml resource, whose relative path is resolved against
 * this class and its package.
 */
package com.evvetia.tradehawk.skin.th_bw;

import com.alee.api.resource.ClassResource;
import com.alee.managers.icon.set.XmlIconSet;

/**
 * Default {@link IconSet}
 *
 */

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
