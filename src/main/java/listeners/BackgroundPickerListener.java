package listeners;

/** Item events of a picker list. */
public interface BackgroundPickerListener {

    void onItemAction(Object item, String value, int position);

    void onItemSelected(int position, Object item);
}
