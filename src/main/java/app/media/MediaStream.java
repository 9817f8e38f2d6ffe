/*
 * Holds the list of groups that makes up one stream; the reference is final, and the list is
 * stored as the caller passed it.
 */
package app.media;

import java.util.Collections;
import java.util.List;

public class MediaStream {

    public final List<Group> groups;

    public List<Group> getGroups() {
        return groups;
    }

    public MediaStream() {
        this(Collections.<Group>emptyList());
    }

    /**
     * Rejects a null list with NullPointerException; the no-argument constructor passes the
     * immutable empty list.
     */
    public MediaStream(final List<Group> groups) {
        if (groups == null) {
            throw new NullPointerException("Argument could not be null.");
        }

        this.groups = groups;
    }

    @Override
    public String toString() {
        return "[MediaStream " + this.hashCode() + " " + this.groups + "]";
    }
}
