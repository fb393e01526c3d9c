/*
 * Runnable posted by SocialManager.login(int, int); it starts the agent's login overload that
 * takes a loginType and reports through LoginWithCallbackCallback.
 */
package com.brilavan.social;

public class LoginWithCallbackTask implements Runnable {
    public final int agentType;
    /**
     * Filled from the permissionType argument of SocialManager.login(int, int) and passed
     * unchanged to the agent.
     */
    public final int loginType;


    public LoginWithCallbackTask(SocialManager socialManager, int agentType, int loginType) {
        this.agentType = agentType;
        this.loginType = loginType;
    }


    @Override
    public void run() {
        BaseSocialAgent agent = SocialManager.getInstance().getAgent(agentType);
        if (agent != null) {
            agent.login(loginType, new LoginWithCallbackCallback(this));
        }
    }
}
