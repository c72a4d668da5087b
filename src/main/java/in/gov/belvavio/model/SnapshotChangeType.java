/*
 * Lists three kinds of child change: added, changed or removed.
 */
package in.gov.belvavio.model;

public enum SnapshotChangeType {
    CHILD_ADDED, CHILD_CHANGED, CHILD_REMOVED
}
