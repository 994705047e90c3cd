package com.evvetia.tradehawk.skin.th_dark;

import com.alee.managers.icon.LazyIcon;

/**
 * Default {@link Icon}s container.
 *
 */
public final class DefaultIcons
{
    /**
     * Default icon containers.
     */

    public static final LazyIcon info14 = new LazyIcon("info14");
}
