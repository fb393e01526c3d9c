/*
 * Stand-in for the app-log SDK's init configuration, under the name the code uses (the SDK is not
 * served here): app id, channel, URI region, play switch and logger.
 */
package f.h.b;

public class l_2 {
    public final String appId, channel;
    public int uriConfig;
    public boolean enablePlay;
    public g_2 logger;

    public l_2(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void X(int uriConfig) { this.uriConfig = uriConfig; }

    public void U(boolean enablePlay) { this.enablePlay = enablePlay; }

    public void V(g_2 logger) { this.logger = logger; }
}
