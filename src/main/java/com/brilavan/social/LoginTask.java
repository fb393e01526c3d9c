/*
 * Runnable posted by SocialManager.login(int); when it runs, it finds the agent for agentType and
 * starts its login with a LoginCallback for this task. An unregistered type does nothing and
 * reports nothing.
 */
package com.brilavan.social;

public class LoginTask implements Runnable {
    public final int agentType;


    public LoginTask(SocialManager socialManager, int agentType) {
        this.agentType = agentType;
    }


    @Override
    public void run() {
        BaseSocialAgent agent = SocialManager.getInstance().getAgent(agentType);
        if (agent != null) {
            agent.login(new LoginCallback(this));
        }
    }
}
