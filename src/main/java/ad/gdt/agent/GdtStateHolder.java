/*
 * Its constructor builds three empty SparseArray instances and keeps none.
 */
package ad.gdt.agent;

import android.util.SparseArray;

public class GdtStateHolder {
    public GdtStateHolder() {
        new SparseArray<>();
        new SparseArray<>();
        new SparseArray<>();
    }
}
