package element;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import org.json.JSONObject;

/**
 * What an option menu found on the selected element when it opened, so Cancel can put it back:
 * P1 is the kind (1 text, 2 sticker, 3 frame) and state the element's saved form.
 */
public class ColorChangeListener {

    public int P1;
    public int elementId;
    public JSONObject state;
    // a text's chosen font ranges, which its saved form doesn't hold
    public String intentionalRanges;

    /** The element's state now; null for no element. */
    public static ColorChangeListener capture(EditorElement e) {
        if (e == null) return null;
        ColorChangeListener s = new ColorChangeListener();
        s.P1 = e instanceof TextElement ? 1 : e instanceof StickerElement ? 2 : 3;
        s.elementId = e.id;
        s.state = LogoEditorView.elementToJson(e);
        if (e instanceof TextElement) s.intentionalRanges = ((TextElement) e).intentionalRanges;
        return s;
    }

    /**
     * Puts the captured values back into the element when it is the one captured; its bitmaps
     * stay as they are.
     */
    public boolean restore(EditorElement e) {
        if (e == null || state == null || e.id != elementId) return false;
        if (e instanceof TextElement && P1 == 1) {
            TextElement from = TextElement.fromJson(state);
            from.intentionalRanges = intentionalRanges;
            copyText(from, (TextElement) e);
        } else if (e instanceof StickerElement && P1 == 2) {
            StickerElement from = StickerElement.fromJson(state);
            from.bitmap = ((StickerElement) e).bitmap;
            copyFields(from, e);
        } else if (e instanceof FrameElement && P1 == 3) {
            FrameElement from = FrameElement.fromJson(state);
            FrameElement to = (FrameElement) e;
            from.frameBitmap = to.frameBitmap;
            from.maskBitmap = to.maskBitmap;
            from.content = to.content;
            from.slots = to.slots;
            copyFields(from, e);
        } else {
            return false;
        }
        return true;
    }

    private static void copyText(TextElement from, TextElement to) {
        copyFields(from, to);
        to.invalidateLayout();
    }

    /** Copies every field of the element's class chain (the saved form's copy into the live one). */
    private static void copyFields(Object from, Object to) {
        for (Class<?> c = to.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                int mod = f.getModifiers();
                if (java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isFinal(mod)) continue;
                if (f.getName().equals("editorElement") || f.getName().equals("element")
                        || f.getName().equals("anchor") || f.getName().equals("frame")
                        || f.getName().equals("selected")) continue;
                try {
                    f.setAccessible(true);
                    f.set(to, f.get(from));
                } catch (IllegalAccessException ignored) {
                    // every field of the model is accessible here
                }
            }
        }
    }
}
