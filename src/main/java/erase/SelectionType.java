/*
 * Shapes a selection can take: freehand, square or circle.
 */
package erase;

public enum SelectionType {
    free, square, circle
}
