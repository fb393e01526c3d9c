/*
 * Runnable posted by SocialManager.updateUserInfo(int, int); it finds the agent for agentType and
 * does nothing if none is registered.
 */
package com.brilavan.social;

public class UpdateUserInfoTask implements Runnable {
    public final int agentType;
    public final int infoType;


    public UpdateUserInfoTask(SocialManager socialManager, int agentType, int infoType) {
        this.agentType = agentType;
        this.infoType = infoType;
    }

    @Override
    public void run() {
        BaseSocialAgent agent = SocialManager.getInstance().getAgent(agentType);
        if (agent != null) {
            // SocialDef.UpdateTypeBaseInfo uses the one-argument update. Any other infoType goes
            // to the typed overload, and both report to the same native hook.
            if (infoType == SocialDef.UpdateTypeBaseInfo) {
                agent.updateUserInfo(new UpdateUserInfoCallback(this));
            } else {
                agent.updateUserInfo(new UpdateUserInfoTypedCallback(this), infoType);
            }
        }
    }
}
