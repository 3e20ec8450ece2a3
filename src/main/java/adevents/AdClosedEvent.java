package adevents;

/**
 * The rewarded ad was closed; the screens read nothing from it.
 */
public class AdClosedEvent {
}
