/*
 * Turns a tap on the picker's first entry into a popup listing every ShapeType. The picked type is
 * set on the choice view and passed to that view's change listener, if it has one.
 */
package element;

import android.content.Context;
import android.view.View;
import android.widget.PopupMenu;

import com.sk.businesscardmaker.editor.model.ShapeChoiceId;

/** Taps of the shape picker, by index: 0 drops down every shape type to pick from. */
public class ShapeClickListener implements View.OnClickListener {
    public final int type;
    public final ShapeChoiceId choice;
    public final Context context;

    public ShapeClickListener(int type, ShapeChoiceId choice, Context context) {
        this.type = type;
        this.choice = choice;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Only index 0 opens the menu; a tap at any other index does nothing.
        if (type != 0) return;
        ShapeType[] types = ShapeType.values();
        PopupMenu popup = new PopupMenu(context, choice);
        // Each item's id is the type's position in values(), so the click handler maps the id
        // straight back to the type.
        for (int i = 0; i < types.length; i++) popup.getMenu().add(0, i, i, types[i].name());
        popup.setOnMenuItemClickListener(item -> {
            ShapeType picked = types[item.getItemId()];
            choice.setCurrShape(picked);
            if (choice.changeListener != null) choice.changeListener.onShapeChanged(picked);
            return true;
        });
        popup.show();
    }
}
