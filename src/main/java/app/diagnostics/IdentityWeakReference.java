/*
 * Makes weak references usable as hash keys: two are equal when they wrap the same object, and the
 * hash is captured at construction so it stays fixed after the referent is collected.
 */
package app.diagnostics;

import java.lang.ref.WeakReference;

/** Weak reference that compares by the identity of its referent. */
public class IdentityWeakReference<T> extends WeakReference<T> {
    public final int identityHash;

    public IdentityWeakReference(T target) {
        super(target);
        this.identityHash = System.identityHashCode(target);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof IdentityWeakReference)) {
            return false;
        }
        boolean sameHash;
        IdentityWeakReference<?> that = (IdentityWeakReference) other;
        if (this.identityHash == that.identityHash) {
            sameHash = true;
        } else {
            sameHash = false;
        }
        // After collection both get() calls return null, so cleared references with equal stored
        // hashes compare equal.
        if (sameHash && get() == that.get()) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return this.identityHash;
    }
}
