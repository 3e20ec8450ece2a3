package element;

import com.sk.businesscardmaker.editor.stickerview.LogoEditorView;

import org.json.JSONObject;

import textstyle.ColorStopList;

/**
 * What an option menu found on the selected element when it opened, so Cancel can put it back:
 * P1 is the kind (1 text, 2 sticker, 3 frame) and state the element's saved form.
 */
public class ColorChangeListener {

    public int P1;
    public int elementId;
    public JSONObject state;

    /** The element's state now; null for no element. */
    public static ColorChangeListener capture(EditorElement e) {
        if (e == null) return null;
        ColorChangeListener s = new ColorChangeListener();
        s.P1 = e instanceof TextElement ? 1 : e instanceof StickerElement ? 2 : 3;
        s.elementId = e.id;
        s.state = LogoEditorView.elementToJson(e);
        return s;
    }

    /**
     * Puts the captured values back into the element when it is the one captured; its bitmaps
     * stay as they are.
     */
    public boolean restore(EditorElement e) {
        if (e == null || state == null || e.id != elementId) return false;
        if (e instanceof TextElement && P1 == 1) {
            copyText(TextElement.fromJson(state), (TextElement) e);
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
                    // a span list made since the capture (empty then) is emptied, not dropped, so the
                    // page equals the state the menu's undo step began with
                    f.set(to, f.get(from) == null && f.get(to) instanceof ColorStopList ? new ColorStopList() : f.get(from));
                } catch (IllegalAccessException ignored) {
                    // every field of the model is accessible here
                }
            }
        }
    }
}
