/*
 * An empty class with only a no-argument constructor; it keeps no state and has no behaviour.
 */
package ad.gdt.agent;

/**
 * Created by GDTAdapter and not used yet (暂时没用上).
 */
public class GdtExtraAgent {
    public GdtExtraAgent() {
    }
}
