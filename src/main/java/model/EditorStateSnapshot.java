/*
 * Plain data holder with public fields and no behaviour: canvas size, background settings, colour
 * effect levels and the page's text, sticker and frame elements. Each element list starts empty
 * rather than null, so a snapshot with no elements can be read without null checks.
 */
package model;

import element.FrameElement;
import element.StickerElement;
import element.TextElement;

import java.util.ArrayList;
import java.util.List;

/**
 * The values a LogoEditorState is made from: canvas, background and the page's elements.
 */
public class EditorStateSnapshot {

    public long timestamp;
    public String description;
    public int canvasWidth;
    public int canvasHeight;
    public String backgroundColor;
    public String backgroundImage;
    public int backgroundType;
    public String backgroundGradientJson;
    public int backgroundRotation;
    public String backgroundBitmapPortion;
    public boolean backgroundCircular;
    public boolean backgroundFlipH;
    public boolean backgroundFlipV;
    public int backgroundActualWidth;
    public int backgroundActualHeight;
    public boolean backgroundForcedDims;
    public int effectBrightness;
    public int effectContrast;
    public int effectSaturation;
    public int effectHue;
    public List<TextElement> texts = new ArrayList<>();
    public List<StickerElement> stickers = new ArrayList<>();
    public List<FrameElement> frames = new ArrayList<>();
    /**
     * The changed lists are separate from the full element lists above and also start empty.
     */
    public List<TextElement> changedTexts = new ArrayList<>();
    public List<StickerElement> changedStickers = new ArrayList<>();
    public List<FrameElement> changedFrames = new ArrayList<>();
}
