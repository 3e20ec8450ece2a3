package element;

/** A shadow look a ShadowPreviewView is asked to show. */
public class ClickAction {
}
