package element;

/**
 * The shapes the shape tool draws (names are saved with name()).
 */
public enum ShapeType {
    rect, oval, triangle, diamond, pentagon, hexagon, star, heart
}
