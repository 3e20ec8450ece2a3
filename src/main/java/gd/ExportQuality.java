package gd;

/** Paper of a print sheet, in the order the sheet offers them; ORIGINAL is one card per page. */
public enum ExportQuality {
    A4, A3, A5, LETTER, ORIGINAL
}
