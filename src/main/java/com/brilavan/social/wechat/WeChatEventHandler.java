/*
 * Receives WeChat SDK callbacks and turns each response into a result for WeChatApi. onResp maps
 * errCode to a SocialDef return code and a readable reason, then logs both. It builds a
 * WeChatLoginResult from an auth response, or a WeChatShareResult from a send-message response,
 * and passes it to the matching method of the WeChatApi singleton. Incoming requests are only
 * logged.
 */
package com.brilavan.social.wechat;

import com.brilavan.core.common.utils.LogUtil;
import com.brilavan.social.SocialDef;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * Turns WeChat's answers, as WXEntryActivity receives them, into the pending login and share
 * results of WeChatApi. errCode 0 is success, -2 (the user went back) cancel, anything else
 * failure.
 */
public class WeChatEventHandler implements IWXAPIEventHandler {
    @Override
    public void onReq(BaseReq req) {
        LogUtil.i("WeChatEventHandler", "onReq type " + req.getType());
    }

    @Override
    public void onResp(BaseResp resp) {
        int retCode = resp.errCode == BaseResp.ErrCode.ERR_OK ? SocialDef.RetCode_Success
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? SocialDef.RetCode_Cancel : SocialDef.RetCode_Fail;
        // Failure reasons carry the raw code and errStr when it is present, so errCode -1 with a
        // null errStr gives "失败 errCode=-1".
        String reason = retCode == SocialDef.RetCode_Success ? "成功" : retCode == SocialDef.RetCode_Cancel ? "用户取消"
                : "失败 errCode=" + resp.errCode + (resp.errStr == null ? "" : " " + resp.errStr);
        LogUtil.i("WeChatEventHandler", "onResp type " + resp.getType() + ": " + reason);
        // Any other response type stops at the log line above and is not forwarded.
        if (resp instanceof SendAuth.Resp) {
            SendAuth.Resp auth = (SendAuth.Resp) resp;
            WeChatLoginResult result = new WeChatLoginResult();
            result.setLoginType(SocialDef.TYPE_WX);
            result.setRetCode(retCode);
            result.setReason(reason);
            // The outcome is also copied onto the nested authResult, so code that reads either
            // object sees the same retCode and reason.
            result.authResult.setRetCode(retCode);
            result.authResult.setReason(reason);
            // Null auth fields become empty strings, so consumers of authResult never get null
            // from these five fields.
            result.authResult.code = auth.code == null ? "" : auth.code;
            result.authResult.state = auth.state == null ? "" : auth.state;
            result.authResult.url = auth.url == null ? "" : auth.url;
            result.authResult.lang = auth.lang == null ? "" : auth.lang;
            result.authResult.country = auth.country == null ? "" : auth.country;
            WeChatApi.getInstance().onLoginAuth(result);
        } else if (resp instanceof SendMessageToWX.Resp) {
            WeChatShareResult result = new WeChatShareResult();
            result.setRetCode(retCode);
            result.setReason(reason);
            WeChatApi.getInstance().onShareResult(result);
        }
    }
}
