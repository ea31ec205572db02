/*
 * Turns a speed level into a status-bar drawable by a plain array lookup: the level is used
 * directly as the index, so no search or arithmetic is involved. The table and the level range
 * must agree entry for entry, and callers must keep the level inside that range before asking for
 * an icon.
 */
package com.melmevo.liuliang.liuliang;

import com.melmevo.liulianglib.R;

/**
 * The status-bar icons for the speed levels 0 to 118 that Show.zhuanhua returns.
 */
public class LiuliangID {
    /**
     * Position i holds liuliang_speed_i, so the 119 entries cover levels 0 to 118 in order. A new
     * level must be appended at the end; reordering or skipping an entry would shift every later
     * level onto the wrong icon. Example: level 5 reads IDS[5], which is liuliang_speed_5.
     */
    private static final int[] IDS = new int[]{
            R.drawable.liuliang_speed_0, R.drawable.liuliang_speed_1, R.drawable.liuliang_speed_2, R.drawable.liuliang_speed_3,
            R.drawable.liuliang_speed_4, R.drawable.liuliang_speed_5, R.drawable.liuliang_speed_6, R.drawable.liuliang_speed_7,
            R.drawable.liuliang_speed_8, R.drawable.liuliang_speed_9, R.drawable.liuliang_speed_10, R.drawable.liuliang_speed_11,
            R.drawable.liuliang_speed_12, R.drawable.liuliang_speed_13, R.drawable.liuliang_speed_14, R.drawable.liuliang_speed_15,
            R.drawable.liuliang_speed_16, R.drawable.liuliang_speed_17, R.drawable.liuliang_speed_18, R.drawable.liuliang_speed_19,
            R.drawable.liuliang_speed_20, R.drawable.liuliang_speed_21, R.drawable.liuliang_speed_22, R.drawable.liuliang_speed_23,
            R.drawable.liuliang_speed_24, R.drawable.liuliang_speed_25, R.drawable.liuliang_speed_26, R.drawable.liuliang_speed_27,
            R.drawable.liuliang_speed_28, R.drawable.liuliang_speed_29, R.drawable.liuliang_speed_30, R.drawable.liuliang_speed_31,
            R.drawable.liuliang_speed_32, R.drawable.liuliang_speed_33, R.drawable.liuliang_speed_34, R.drawable.liuliang_speed_35,
            R.drawable.liuliang_speed_36, R.drawable.liuliang_speed_37, R.drawable.liuliang_speed_38, R.drawable.liuliang_speed_39,
            R.drawable.liuliang_speed_40, R.drawable.liuliang_speed_41, R.drawable.liuliang_speed_42, R.drawable.liuliang_speed_43,
            R.drawable.liuliang_speed_44, R.drawable.liuliang_speed_45, R.drawable.liuliang_speed_46, R.drawable.liuliang_speed_47,
            R.drawable.liuliang_speed_48, R.drawable.liuliang_speed_49, R.drawable.liuliang_speed_50, R.drawable.liuliang_speed_51,
            R.drawable.liuliang_speed_52, R.drawable.liuliang_speed_53, R.drawable.liuliang_speed_54, R.drawable.liuliang_speed_55,
            R.drawable.liuliang_speed_56, R.drawable.liuliang_speed_57, R.drawable.liuliang_speed_58, R.drawable.liuliang_speed_59,
            R.drawable.liuliang_speed_60, R.drawable.liuliang_speed_61, R.drawable.liuliang_speed_62, R.drawable.liuliang_speed_63,
            R.drawable.liuliang_speed_64, R.drawable.liuliang_speed_65, R.drawable.liuliang_speed_66, R.drawable.liuliang_speed_67,
            R.drawable.liuliang_speed_68, R.drawable.liuliang_speed_69, R.drawable.liuliang_speed_70, R.drawable.liuliang_speed_71,
            R.drawable.liuliang_speed_72, R.drawable.liuliang_speed_73, R.drawable.liuliang_speed_74, R.drawable.liuliang_speed_75,
            R.drawable.liuliang_speed_76, R.drawable.liuliang_speed_77, R.drawable.liuliang_speed_78, R.drawable.liuliang_speed_79,
            R.drawable.liuliang_speed_80, R.drawable.liuliang_speed_81, R.drawable.liuliang_speed_82, R.drawable.liuliang_speed_83,
            R.drawable.liuliang_speed_84, R.drawable.liuliang_speed_85, R.drawable.liuliang_speed_86, R.drawable.liuliang_speed_87,
            R.drawable.liuliang_speed_88, R.drawable.liuliang_speed_89, R.drawable.liuliang_speed_90, R.drawable.liuliang_speed_91,
            R.drawable.liuliang_speed_92, R.drawable.liuliang_speed_93, R.drawable.liuliang_speed_94, R.drawable.liuliang_speed_95,
            R.drawable.liuliang_speed_96, R.drawable.liuliang_speed_97, R.drawable.liuliang_speed_98, R.drawable.liuliang_speed_99,
            R.drawable.liuliang_speed_100, R.drawable.liuliang_speed_101, R.drawable.liuliang_speed_102, R.drawable.liuliang_speed_103,
            R.drawable.liuliang_speed_104, R.drawable.liuliang_speed_105, R.drawable.liuliang_speed_106, R.drawable.liuliang_speed_107,
            R.drawable.liuliang_speed_108, R.drawable.liuliang_speed_109, R.drawable.liuliang_speed_110, R.drawable.liuliang_speed_111,
            R.drawable.liuliang_speed_112, R.drawable.liuliang_speed_113, R.drawable.liuliang_speed_114, R.drawable.liuliang_speed_115,
            R.drawable.liuliang_speed_116, R.drawable.liuliang_speed_117, R.drawable.liuliang_speed_118
    };

    /**
     * Returns IDS[level] unchanged. The precondition is 0 ≤ level ≤ 118: a negative level, or one
     * of 119 or more, makes the array access throw ArrayIndexOutOfBoundsException instead of
     * falling back to some default icon. Any code that produces levels must therefore clamp them
     * to this range before calling.
     */
    public static int getID(int level) {
        return IDS[level];
    }
}
