/*
 * Update type values matched against UpdateInfo's flag: 0 shows no dialog, 1 is forced, 2 is
 * optional.
 */
package com.brilavan.core.kinetic.features.update;

public final class UpdateDef {
    public static final int UPDATE_TYPE_NONE = 0x00;

    /**
     * 强制更新.
     */
    public static final int UPDATE_TYPE_MUST = 0x01;

    /**
     * 可选更新.
     */
    public static final int UPDATE_TYPE_SELECT = 0x02;

    public static final int HANDLER_SHOW_ALEART_DIALOG = 0x01;
}
