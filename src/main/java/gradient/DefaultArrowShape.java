package gradient;

/** The plain head; SegmentedSelector draws it smaller than the others. */
public class DefaultArrowShape extends ArrowShape {
}
