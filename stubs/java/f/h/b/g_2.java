/*
 * Stand-in for the app-log SDK's logger interface, under the name the code uses (the SDK is not
 * served here). The SDK stand-in (f.h.b.a) hands it its log lines.
 */
package f.h.b;

public interface g_2 {
    void a(String msg, Throwable t);
}
