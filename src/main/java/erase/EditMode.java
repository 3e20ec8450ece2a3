/*
 * Two editing modes of the eraser: erasing or selecting.
 */
package erase;

public enum EditMode {
    erase, select
}
