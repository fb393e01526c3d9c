/*
 * Shared int codes used by the social code: platform type ids returned by getType and stored in
 * loginType, share kinds, update kinds and result codes. The groups overlap in value, so a number
 * means something only alongside the field or argument it is passed with.
 */
package com.brilavan.social;

public class SocialDef {
    /**
     * The default loginType of SocialLoginResult.
     */
    public static final int TYPE_NULL = 0;
    public static final int TYPE_WX = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_FACEBOOK = 3;
    public static final int TYPE_MSDK = 4;

    public static final int TYPE_AliGame = 5;
    public static final int TYPE_Downjoy = 6;
    public static final int TYPE_Vivo = 7;
    public static final int TYPE_AliPay = 8;

    public static final int TYPE_Common = 9;

    public static final int ShareTypeBigPicture = 0;
    public static final int ShareTypeJumpLink = 1;
    public static final int ShareTypeMiniProgram = 2;
    public static final int ShareTypeText = 3;

    public static final int ShareTypeVideo = 4;
    public static final int ShareTypeGIF= 5;

    public static final int UpdateTypeBaseInfo = 0;
    public static final int UpdateTypeInviteFriendInfo = 1;

    /// 0:fail 1:success 2:cancel
    public static final int RetCode_Fail = 0;
    public static final int RetCode_Success = 1;
    public static final int RetCode_Cancel = 2;
}
