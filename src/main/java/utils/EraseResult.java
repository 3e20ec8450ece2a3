package utils;

import java.util.ArrayList;

import paths.EraseMask;
import paths.MaskStack;

/** The eraser's mask stack as the dialog hands it on: entries is the same list as masks. */
public class EraseResult extends MaskStack {
    public ArrayList<EraseMask> entries = masks;
}
