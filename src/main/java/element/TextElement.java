/*
 * Holds a text box's content, typography, span lists and effect settings, lays the text out as a
 * StaticLayout and draws it with its background, stroke, shadows, fill, curve and mask-based
 * effects. Setters that change glyph shapes or positions call invalidateLayout, which drops the
 * cached layout; the others call invalidateCache, which only clears cacheReady. Both set dirty.
 * getLayout rebuilds the layout lazily from createPaint and getStyledText. drawContent draws in a
 * fixed order: background, then the floor shadow, reflection and extrusion cut from a glyph mask,
 * then stroke, then fill, then inner shadow and emboss, and finally marks the cache ready.
 * fromJson rebuilds an element from the saved keys.
 */
package element;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

import gradient.Gradient;
import media.ImageSource;
import textstyle.ColorStopList;
import textstyle.FontSpan;

import org.json.JSONObject;

/**
 * A text element: its content, font, size, colour or gradient fill, alignment, spacing and the
 * style/colour/font spans, drawn into its box; plus the effect settings the option menus keep
 * (stroke, shadows, 3D, emboss, reflection, background box, texture, curve). The public fields
 * are the saved state (LogoEditorState writes them key by key).
 */
public class TextElement extends EditorElement {

    /**
     * buildLayout maps ALIGN_LEFT to ALIGN_NORMAL and ALIGN_RIGHT to ALIGN_OPPOSITE; every other
     * value, including ALIGN_CENTER and any unknown number, falls through to centred text.
     */
    public static final int ALIGN_LEFT = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_RIGHT = 2;

    public final Object lock = new Object();

    /**
     * The string that layout and drawing read. setText keeps it equal to text and turns null into
     * an empty string, so getDisplayText never meets null.
     */
    public String content = "";
    // the same text under the name the menus read
    public String text = "";
    /**
     * Font path handed to Fonts.get in createPaint; a font span can override it for a range.
     */
    public String fontFamily = "fonts/Basic/ABeeZee-Regular.otf";
    public int color = Color.BLACK;
    public int alignment = ALIGN_CENTER;
    public boolean justified;
    public boolean allCaps;
    public boolean bold;
    public boolean italic;
    public boolean underline;
    /**
     * setTextSize and onResized both keep this at 1 or more; fromJson assigns it directly without
     * that floor.
     */
    public float textSize = 60f;
    /**
     * Hundredths of an em: createPaint passes letterSpacing / 100, so 10 gives 0.1 em of extra
     * space per character.
     */
    public float letterSpacing;
    /**
     * Extra line height in percent: buildLayout uses a spacing multiplier of 1 + lineSpacing /
     * 100, so 20 gives 1.2 and -20 gives 0.8.
     */
    public float lineSpacing;
    public boolean spaceWords;
    public String intentionalRanges;

    /**
     * These lists stay null until a getter lazily creates an empty one or fromJson reads one.
     * getStyledText skips a null list, so an absent list and an empty list draw the same.
     */
    public ColorStopList boldSpans;
    public ColorStopList italicSpans;
    public ColorStopList underlineSpans;
    public ColorStopList colorSpans;
    public ColorStopList fontSpans;

    // 1 solid colour, 2 gradient, 3 texture
    public int fillType = 1;
    /**
     * Used for the fill only while fillType is 2; a fillType of 2 with a null gradient draws in
     * the solid colour.
     */
    public Gradient textGradient;
    /**
     * The stroke gets strokeGradient as a shader only when this is 2 and the gradient is non-null;
     * otherwise it is drawn in strokeColor.
     */
    public int strokeFillType = 1;
    public Gradient strokeGradient;
    public boolean strokeEnabled;
    public int strokeColor = Color.BLACK;
    public float strokeWidth = 2f;
    /**
     * setCurve clamps this to -100..100. Any value with a magnitude of 1 or more switches drawing
     * and masking to drawCurved.
     */
    public float textCurve;

    public boolean shadowEnabled;
    /**
     * drawContent checks shadowEnabled, not this flag. setShadow copies outer into both, and
     * isOuterShadow needs both true.
     */
    public boolean outerShadow = true;
    /**
     * Glow draws the same shadow layer with zero offsets, so it spreads evenly round the glyphs.
     */
    public boolean glow;
    public float shadowOffsetX = 4f;
    public float shadowOffsetY = 4f;
    public float shadowBlur = 8f;
    public int shadowColor = Color.BLACK;
    /**
     * Percent turned into the shadow alpha: 50 gives Math.round(127.5) = 128, and 100 gives 255.
     * The alpha of shadowColor itself is discarded.
     */
    public int shadowOpacity = 50;

    public boolean innerShadowEnabled;
    public float innerShadowRadius = 4f;
    public float innerShadowDx = 2f;
    public float innerShadowDy = 2f;
    public int innerShadowColor = Color.BLACK;

    /**
     * The extrusion is drawn only when this is on and threeDDepth is above 0; its slices come from
     * the glyph mask in drawBehind.
     */
    public boolean threeDEnabled;
    public int threeDDepth = 25;
    public int threeDRotationX;
    public int threeDRotationY;
    /**
     * View type 3 aims the extrusion along threeDObliqueAngle; every other value derives the
     * direction from the two tilt rotations.
     */
    public int threeDViewType = 1;
    public int threeDObliqueAngle = 45;
    /**
     * Percent darkening towards black at the far end of the extrusion; nearer slices get less (see
     * drawBehind).
     */
    public int threeDDepthDarken = 30;
    public int threeDQuality;
    public boolean threeDStrokeInclude;
    public int threeDDepthFillType = 1;
    public int threeDDepthColorFill = Color.BLUE;
    /**
     * While true, the extrusion starts from the text colour; setThreeDDepthColorFill clears it so
     * that threeDDepthColorFill is used instead.
     */
    public boolean threeDDepthColorAutomatic = true;
    public Gradient threeDDepthGradient;
    public boolean threeDLightingEnabled;
    /**
     * Shared by emboss and 3D lighting: applyEmboss, setLightAngle and getLightAngle all read or
     * write this one angle.
     */
    public int embossLightAngle = 90;
    /**
     * The lighting intensity and shadow strength are each divided by 200 and scaled by the light
     * factor before blending a slice towards white or black.
     */
    public int threeDLightingIntensity = 80;
    public int threeDLightingShadow = 40;
    public int threeDLightingSpecularHardness = 50;

    public boolean shadow3dEnabled;
    public int shadow3dColor = Color.BLACK;
    /**
     * Percent turned into the floor shadow alpha through 2.55 × value, so 100 gives 255.
     */
    public int shadow3dTransparency = 50;
    public int shadow3dRadius = 10;
    /**
     * Widens the floor shadow horizontally by a factor of 1 + expand / 40: 0 keeps the width, 20
     * gives 1.5 and 40 doubles it.
     */
    public int shadow3dExpand;

    public boolean embossEnabled;
    public int embossIntensity = 50;
    public int embossAmbient = 50;
    public int embossHardness = 50;
    public int embossBevel = 50;
    public boolean embossIncludeStroke;

    public boolean reflectionEnabled;
    public int reflectionDy;
    /**
     * Clamped to 0..100 and turned into the fill alpha, so 50 gives 128. The stroke pass keeps
     * strokeColor's own alpha.
     */
    public int textOpacity = 100;
    public boolean opacityIncludeShadow;

    /**
     * With the background on, the side paddings narrow the layout width (innerWidth) and the top
     * and bottom paddings count against the height in updateBounds and fitTextSizeToBox.
     */
    public boolean backgroundEnabled;
    public int backgroundFillType = 1;
    public int backgroundColor = 0xB4000000;
    public Gradient backgroundGradient;
    public float backgroundPaddingLeft = 10f;
    public float backgroundPaddingRight = 10f;
    public float backgroundPaddingTop = 10f;
    public float backgroundPaddingBottom = 10f;
    public int backgroundBorderRadius;

    public boolean autoWrapEnabled;
    public float autoWrapWidth = -1f;
    public float maxAutoWrapWidth = -1f;

    /**
     * Never null after construction, clearTexture or fromJson. setTexture assigns its argument as
     * given.
     */
    public ImageSource texture = new ImageSource();
    public String textureSrcJson;
    // x10 %, as the texture menu's scale slider (1..17)
    public int textureScale = 10;
    public boolean maintainAspect = true;
    /**
     * Portion rectangle handed to the texture shader. The defaults span 0 to 100 on both axes.
     */
    public float texturePortionLeft;
    public float texturePortionTop;
    public float texturePortionRight = 100f;
    public float texturePortionBottom = 100f;
    public int textureInRot;
    public boolean textureFlipH;
    public boolean textureFlipV;

    /**
     * cacheReady goes false on either invalidator and true at the end of drawContent. dirty is set
     * by both invalidators and cleared by drawContent.
     */
    public boolean cacheEnabled;
    public boolean cacheReady;
    public boolean dirty;
    public boolean spansDirty;
    /**
     * Starts as the element itself.
     */
    public EditorElement frame = this;

    /**
     * Lazily built by getLayout and dropped by invalidateLayout. drawContent changes its paint, so
     * every draw pass resets the paint state it uses.
     */
    private StaticLayout layout;
    /**
     * Set only by redrawCachedFill, even to null, and returned by getCachedBitmap.
     */
    private Bitmap cachedBitmap;

    /**
     * The base class receives the type name "text"; fromJson sets the type again after readBase.
     */
    public TextElement() {
        super("text");
    }

    /**
     * Goes through setText so that a null argument becomes an empty string and text mirrors
     * content.
     */
    public TextElement(String content) {
        this();
        setText(content);
    }

    public String getText() { return content; }

    /**
     * Both the content and text fields receive the value. The layout is dropped because line
     * breaks depend on the characters.
     */
    public void setText(String value) {
        content = value == null ? "" : value;
        text = content;
        invalidateLayout();
    }

    public String getFontFamily() { return fontFamily; }
    public String getFontPath() { return fontFamily; }
    public void setFontFamily(String font) { fontFamily = font; invalidateLayout(); }
    public float getFontSize() { return textSize; }
    /**
     * Floors the size at 1, so 0 or a negative value gives 1.
     */
    public void setTextSize(float size) { textSize = Math.max(1f, size); invalidateLayout(); }
    public int getTextColor() { return color; }
    /**
     * Picking a solid colour also switches fillType back to 1, replacing any gradient or texture
     * fill. The layout is kept because only paint colour changes.
     */
    public void setTextColor(int c) { color = c; fillType = 1; invalidateCache(); }
    public int getAlignment() { return alignment; }
    public void setAlignment(int a) { alignment = a; invalidateLayout(); }
    /** The value the text editor hands on with a confirmed text is the chosen alignment. */
    public void applyAction(int a) { setAlignment(a); }
    public void setTextureResourceId(int a) { setAlignment(a); }
    public boolean isJustified() { return justified; }
    public void setJustified(boolean j) { justified = j; invalidateLayout(); }
    public void setAllCaps(boolean caps) { allCaps = caps; invalidateLayout(); }
    /**
     * Rounds the stored float, so 2.5 reads as 3. getSpacingFactor returns the same value.
     */
    public int getLetterSpacing() { return Math.round(letterSpacing); }
    public void setLetterSpacing(int s) { letterSpacing = s; invalidateLayout(); }
    public int getSpacingFactor() { return Math.round(letterSpacing); }
    public int getLineSpacing() { return Math.round(lineSpacing); }
    public void setLineSpacing(int s) { lineSpacing = s; invalidateLayout(); }
    public boolean isSpaceWords() { return spaceWords; }
    public void setSpaceWords(boolean s) { spaceWords = s; invalidateLayout(); }
    public void applySpacing() { invalidateLayout(); }
    public String getIntentionalRanges() { return intentionalRanges; }
    public void setIntentionalRanges(String r) { intentionalRanges = r; }
    /**
     * Stores the string form of any object; null stays null rather than becoming "null".
     */
    public void setIntentionalRanges(Object r) { intentionalRanges = r == null ? null : String.valueOf(r); }

    public ColorStopList getFontSpans() {
        // The text entry reads and copies the spans of a text that has none yet
        if (fontSpans == null) fontSpans = new ColorStopList();
        return fontSpans;
    }
    public void setFontSpans(ColorStopList spans) { fontSpans = spans; invalidateLayout(); }
    /**
     * These three accessors all read or replace the font span list, not colorSpans.
     */
    public ColorStopList getColorStops() { return getFontSpans(); }
    public void setColorStops(ColorStopList spans) { setFontSpans(spans); }
    public void setGradientStops(ColorStopList spans) { setFontSpans(spans); }
    /**
     * Lazily creates an empty list, like getFontSpans, so callers can add spans to a text that has
     * none.
     */
    public ColorStopList getColorSpans() {
        if (colorSpans == null) colorSpans = new ColorStopList();
        return colorSpans;
    }
    public ColorStopList getBoldSpans() {
        if (boldSpans == null) boldSpans = new ColorStopList();
        return boldSpans;
    }
    public ColorStopList getItalicSpans() {
        if (italicSpans == null) italicSpans = new ColorStopList();
        return italicSpans;
    }
    public ColorStopList getUnderlineSpans() {
        if (underlineSpans == null) underlineSpans = new ColorStopList();
        return underlineSpans;
    }

    public int getFillType() { return fillType; }
    /**
     * Only the fill changes, so the layout is kept and only the cache is cleared.
     */
    public void applyFillType(int type) { fillType = type; invalidateCache(); }
    public Gradient getGradient() { return textGradient; }
    /**
     * Setting a gradient always selects the gradient fill (type 2).
     */
    public void setTextGradient(Gradient g) { textGradient = g; fillType = 2; invalidateCache(); }
    /**
     * True only when both the type and the gradient are present; a type 2 without a gradient
     * counts as no gradient.
     */
    public boolean isGradientFill() { return fillType == 2 && textGradient != null; }
    public boolean isRadialGradient() { return isGradientFill() && textGradient.type == Gradient.TYPE_RADIAL; }
    public Bitmap getCachedBitmap() { return cachedBitmap; }

    /** Takes a new fill: colour (1), gradient (2) or the texture bitmap (3). */
    public void redrawCachedFill(int type, int c, Gradient g, Bitmap bitmap) {
        // The colour is replaced only for type 1. A null gradient keeps the current textGradient.
        // The bitmap is always replaced, even with null.
        fillType = type;
        if (type == 1) color = c;
        if (g != null) textGradient = g;
        cachedBitmap = bitmap;
        invalidateCache();
    }

    /**
     * Any argument that is not a Gradient becomes null, which keeps the current text gradient.
     */
    public void redrawCachedFill(int type, int c, Object g, Bitmap bitmap) {
        redrawCachedFill(type, c, g instanceof Gradient ? (Gradient) g : null, bitmap);
    }

    /**
     * A null portion keeps the previous bounds. fillType switches to texture (3) only when the
     * source is non-null and isValid; otherwise the previous fill stays.
     */
    public void setTexture(ImageSource source, int scale, RectF portion, boolean maintainAspect, boolean isGradients) {
        texture = source;
        textureSrcJson = source != null ? source.toJson() : null;
        textureScale = scale;
        if (portion != null) {
            texturePortionLeft = portion.left;
            texturePortionTop = portion.top;
            texturePortionRight = portion.right;
            texturePortionBottom = portion.bottom;
        }
        this.maintainAspect = maintainAspect;
        fillType = source != null && source.isValid() ? 3 : fillType;
        invalidateCache();
    }

    /**
     * Falls back to the solid fill only if the texture was the current fill; a gradient fill stays
     * as it is.
     */
    public void clearTexture() {
        texture = new ImageSource();
        textureSrcJson = null;
        if (fillType == 3) fillType = 1;
        invalidateCache();
    }

    public float getCurve() { return textCurve; }
    /**
     * Clamps to -100..100, so 150 becomes 100 and -300 becomes -100. Drops the layout because
     * curving changes where glyphs go.
     */
    public void setCurve(float curve) { textCurve = Math.max(-100f, Math.min(100f, curve)); invalidateLayout(); }

    public boolean isStrokeEnabled() { return strokeEnabled; }
    public boolean hasStroke() { return strokeEnabled; }
    public void setStrokeEnabled(boolean e) { strokeEnabled = e; invalidateCache(); }
    public int getStrokeColor() { return strokeColor; }
    public void setStrokeColor(int c) { strokeColor = c; invalidateCache(); }
    public int getStrokeWidth() { return Math.round(strokeWidth); }
    public void setStrokeWidth(float w) { strokeWidth = w; invalidateCache(); }
    public int getStrokeFillType() { return strokeFillType; }
    public void setStrokeFillType(int t) { strokeFillType = t; invalidateCache(); }
    public Gradient getStrokeGradient() { return strokeGradient; }
    public void setStrokeGradient(Gradient g) { strokeGradient = g; invalidateCache(); }
    public void setStrokeGradient(Object g) { setStrokeGradient(g instanceof Gradient ? (Gradient) g : null); }

    // outer shadow / glow
    public boolean isOuterShadow() { return shadowEnabled && outerShadow; }
    /**
     * These getters report the outer shadow. isOuterShadow above needs both shadowEnabled and
     * outerShadow.
     */
    public int getOuterShadowColor() { return shadowColor; }
    public boolean isGlow() { return glow; }
    public int getBlur() { return Math.round(shadowBlur); }
    public int getOffsetX() { return Math.round(shadowOffsetX); }
    public int getOffsetY() { return Math.round(shadowOffsetY); }
    public int getOpacity() { return shadowOpacity; }
    public void setShadowOpacity(int o) { shadowOpacity = o; invalidateCache(); }

    /**
     * shadowEnabled follows outer. Passing false therefore also stops a glow from drawing, because
     * drawContent applies the shadow layer only under shadowEnabled.
     */
    public void setShadow(boolean outer, boolean glow, float blur, float dx, float dy, int c) {
        this.outerShadow = outer;
        this.glow = glow;
        this.shadowBlur = blur;
        this.shadowOffsetX = dx;
        this.shadowOffsetY = dy;
        this.shadowColor = c;
        this.shadowEnabled = outer;
        invalidateCache();
    }

    // inner shadow
    public boolean isShadowEnabled() { return innerShadowEnabled; }
    /**
     * Despite their generic names, isShadowEnabled above and these getters report the inner shadow
     * fields, not the outer shadow.
     */
    public int getShadowColor() { return innerShadowColor; }
    public int getShadowBlur() { return Math.round(innerShadowRadius); }
    public int getShadowOffsetX() { return Math.round(innerShadowDx); }
    public int getShadowOffsetY() { return Math.round(innerShadowDy); }

    /**
     * Inner shadow setter; it is told apart from the outer setShadow only by its parameter list.
     */
    public void setShadow(float blur, float dx, float dy, int c, boolean enabled) {
        innerShadowRadius = blur;
        innerShadowDx = dx;
        innerShadowDy = dy;
        innerShadowColor = c;
        innerShadowEnabled = enabled;
        invalidateCache();
    }

    // floor (3D) shadow
    public boolean isShadow3DEnabled() { return shadow3dEnabled; }
    public int getShadow3DColor() { return shadow3dColor; }
    public int getShadow3DBlur() { return shadow3dRadius; }
    /**
     * getShadowOpacity returns the floor shadow's transparency, while getOpacity above returns the
     * outer shadow's opacity.
     */
    public int getShadowOpacity() { return shadow3dTransparency; }
    public int getShadowExpand() { return shadow3dExpand; }

    /**
     * Floor shadow settings used in the first step of drawBehind.
     */
    public void applyShadow(boolean enabled, int c, int opacity, int blur, int expand) {
        shadow3dEnabled = enabled;
        shadow3dColor = c;
        shadow3dTransparency = opacity;
        shadow3dRadius = blur;
        shadow3dExpand = expand;
        invalidateCache();
    }

    /**
     * The angle goes into embossLightAngle, so it also moves the 3D lighting direction.
     */
    public void applyEmboss(int angle, int intensity, boolean enabled, int ambient, int hardness, int bevel) {
        embossEnabled = enabled;
        embossIntensity = intensity;
        embossAmbient = ambient;
        embossHardness = hardness;
        embossBevel = bevel;
        embossLightAngle = angle;
        invalidateCache();
    }

    public boolean isEmbossEnabled() { return embossEnabled; }
    public int getEmbossIntensity() { return embossIntensity; }
    public int getEmbossAmbient() { return embossAmbient; }
    public int getEmbossHardness() { return embossHardness; }
    public int getEmbossBevel() { return embossBevel; }
    public int getEmbossAngle() { return embossLightAngle; }

    public boolean isReflectionEnabled() { return reflectionEnabled; }
    public int getReflectionOffset() { return reflectionDy; }
    public void setReflection(int dy, boolean enabled) { reflectionDy = dy; reflectionEnabled = enabled; invalidateCache(); }

    public boolean isThreeDEnabled() { return threeDEnabled; }
    public void setThreeDEnabled(boolean e) { threeDEnabled = e; invalidateCache(); }
    public int getThreeDDepth() { return threeDDepth; }
    public void setThreeDDepth(int d) { threeDDepth = d; invalidateCache(); }
    public int getThreeDViewType() { return threeDViewType; }
    public void setThreeDViewType(int t) { threeDViewType = t; invalidateCache(); }
    public int getThreeDObliqueAngle() { return threeDObliqueAngle; }
    public void setThreeDObliqueAngle(int a) { threeDObliqueAngle = a; invalidateCache(); }
    public int getThreeDDepthDarken() { return threeDDepthDarken; }
    public void setThreeDDepthDarken(int d) { threeDDepthDarken = d; invalidateCache(); }
    public int getThreeDDepthFillType() { return threeDDepthFillType; }
    public void setThreeDDepthFillType(int t) { threeDDepthFillType = t; invalidateCache(); }
    public int getThreeDDepthColorFill() { return threeDDepthColorFill; }
    /**
     * Choosing an explicit depth colour turns off the automatic text-coloured extrusion.
     */
    public void setThreeDDepthColorFill(int c) { threeDDepthColorFill = c; threeDDepthColorAutomatic = false; invalidateCache(); }
    public Gradient getThreeDDepthGradientFill() { return threeDDepthGradient; }
    public void setThreeDDepthGradientFill(Gradient g) { threeDDepthGradient = g; invalidateCache(); }
    public boolean isThreeDDepthColorAutomatic() { return threeDDepthColorAutomatic; }
    public boolean isThreeDStrokeInclude() { return threeDStrokeInclude; }
    public void setThreeDStrokeInclude(boolean b) { threeDStrokeInclude = b; invalidateCache(); }
    public boolean isThreeDLightingEnabled() { return threeDLightingEnabled; }
    public void setThreeDLightingEnabled(boolean b) { threeDLightingEnabled = b; invalidateCache(); }
    public int getLightAngle() { return embossLightAngle; }
    public void setLightAngle(int a) { embossLightAngle = a; invalidateCache(); }
    public int getThreeDLightingIntensity() { return threeDLightingIntensity; }
    public void setThreeDLightingIntensity(int v) { threeDLightingIntensity = v; invalidateCache(); }
    public int getThreeDLightingShadow() { return threeDLightingShadow; }
    public void setThreeDLightingShadow(int v) { threeDLightingShadow = v; invalidateCache(); }
    public int getThreeDLightingSpecularHardness() { return threeDLightingSpecularHardness; }
    public void setThreeDLightingSpecularHardness(int v) { threeDLightingSpecularHardness = v; invalidateCache(); }
    public int getTextRotationX() { return threeDRotationX; }
    public void setTextRotationX(int r) { threeDRotationX = r; invalidateCache(); }
    public int getTextRotationY() { return threeDRotationY; }
    public void setTextRotationY(int r) { threeDRotationY = r; invalidateCache(); }
    /** The 3D menu's Z rotation turns the element itself. */
    public void setTextRotation(int z) { setRotation(z); }
    public int getRotateX() { return threeDRotationX; }
    public int getRotateY() { return threeDRotationY; }
    /**
     * The two-argument form changes only the 3D tilt, unlike setTextRotation, which turns the
     * element.
     */
    public void setRotation(int rx, int ry) { threeDRotationX = rx; threeDRotationY = ry; invalidateCache(); }

    /**
     * drawContent builds a glyph mask only when the tertiary or quaternary group, or the inner
     * shadow, is on. Stroke and outer shadow never need one.
     */
    public boolean hasPrimaryEffect() { return strokeEnabled; }
    public boolean hasSecondaryEffect() { return shadowEnabled || innerShadowEnabled; }
    public boolean hasTertiaryEffect() { return threeDEnabled || shadow3dEnabled; }
    public boolean hasQuaternaryEffect() { return embossEnabled || reflectionEnabled; }

    public boolean isBackgroundEnabled() { return backgroundEnabled; }
    public int getBackgroundFillType() { return backgroundFillType; }
    public int getBackgroundColor() { return backgroundColor; }
    public Gradient getBackgroundGradient() { return backgroundGradient; }
    public int getBackgroundRadius() { return backgroundBorderRadius; }

    /**
     * The gradient is used only when type is 2 and the gradient is non-null; otherwise the colour
     * fills the rounded box.
     */
    public void setBackgroundOptions(boolean enabled, int type, int c, Gradient g, float padL, float padR,
                                     float padT, float padB, int radius) {
        backgroundEnabled = enabled;
        backgroundFillType = type;
        backgroundColor = c;
        backgroundGradient = g;
        backgroundPaddingLeft = padL;
        backgroundPaddingRight = padR;
        backgroundPaddingTop = padT;
        backgroundPaddingBottom = padB;
        backgroundBorderRadius = radius;
        invalidateCache();
    }

    /**
     * Adds to the base class's mask offsets instead of replacing them, so repeated drags
     * accumulate.
     */
    public void offsetTextMask(float dx, float dy) {
        maskOffsetX += dx;
        maskOffsetY += dy;
    }

    // Layout upkeep: every change drops the cached layout, the next draw builds it again.
    public void invalidateLayout() { layout = null; dirty = true; }
    /**
     * Clears only the cache flag, for changes that leave glyph positions alone; the layout is
     * reused on the next draw.
     */
    public void invalidateCache() { cacheReady = false; dirty = true; }
    /**
     * Every one of these aliases drops the layout the same way.
     */
    public void rebuildLayout() { invalidateLayout(); }
    public void rebuildText() { invalidateLayout(); }
    public void recalculateLayout() { invalidateLayout(); }
    public void relayout() { invalidateLayout(); }
    public void refreshLayout() { invalidateLayout(); }
    public void updateLayout() { invalidateLayout(); }
    public void applyChanges() { invalidateLayout(); }

    /**
     * A refresh from the base class drops the layout, so the next draw rebuilds it.
     */
    @Override
    public void refresh() { invalidateLayout(); }

    /** Grows the box to hold the whole text (wrapped at the box width). */
    public void updateBounds() {
        // Keeps the centre fixed and never shrinks. For height 100 at y 50 (centre 100) needing
        // 140, y becomes 30.
        StaticLayout l = getLayout();
        float needed = l.getHeight() + backgroundPaddingTopBottom();
        if (needed > height) {
            float cy = getCenterY();
            height = needed;
            y = cy - height / 2f;
        }
    }

    /**
     * Vertical padding counts only while the background is drawn.
     */
    private float backgroundPaddingTopBottom() {
        return backgroundEnabled ? backgroundPaddingTop + backgroundPaddingBottom : 0f;
    }

    /**
     * A resize scales the font instead of re-wrapping it: a factor of 1.5 turns 60 into 90. The
     * floor of 1 survives tiny factors.
     */
    @Override
    protected void onResized(float factor) {
        textSize = Math.max(1f, textSize * factor);
        invalidateLayout();
    }

    /**
     * toUpperCase with no argument uses the default locale. Span ranges index this string, and
     * getStyledText clamps their ends to its length.
     */
    public String getDisplayText() {
        return allCaps ? content.toUpperCase() : content;
    }

    /**
     * Builds a new paint on each call. The whole-text bold and italic flags derive a styled
     * typeface; without them the font's own typeface is used.
     */
    public TextPaint createPaint() {
        TextPaint p = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface tf = Fonts.get(fontFamily);
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        p.setTypeface(style != 0 ? Typeface.create(tf, style) : tf);
        p.setTextSize(textSize);
        p.setUnderlineText(underline);
        p.setColor(color);
        p.setLetterSpacing(letterSpacing / 100f);
        return p;
    }

    /** The text with its colour, style and font spans. */
    public CharSequence getStyledText() {
        // Span ends past the text are clamped: a span 3..10 on a 5-character text covers 3..5. A
        // span starting at 5 or later, or an empty one, is skipped. Later spans are added after
        // earlier ones, and the style spans come last.
        SpannableStringBuilder sb = new SpannableStringBuilder(getDisplayText());
        int n = sb.length();
        if (fontSpans != null) {
            for (FontSpan s : fontSpans.spans) {
                if (s.font == null || !inRange(s, n)) continue;
                // A span's own loaded typeface wins; otherwise the span's path is resolved like
                // the element font.
                Typeface tf = s.font.typeface != null ? s.font.typeface : Fonts.get(s.font.path);
                sb.setSpan(new TypefaceRangeSpan(tf), s.range.start, Math.min(n, s.range.end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (colorSpans != null) {
            for (FontSpan s : colorSpans.spans) {
                if (s.color == null || !inRange(s, n)) continue;
                sb.setSpan(new ForegroundColorSpan(s.color), s.range.start, Math.min(n, s.range.end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        addStyle(sb, boldSpans, new int[]{Typeface.BOLD}, n);
        addStyle(sb, italicSpans, new int[]{Typeface.ITALIC}, n);
        if (underlineSpans != null) {
            for (FontSpan s : underlineSpans.spans) {
                if (inRange(s, n)) sb.setSpan(new UnderlineSpan(), s.range.start, Math.min(n, s.range.end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return sb;
    }

    /**
     * The start must lie inside the text and the end must come after it. The end is not checked
     * against n, so every caller clamps it with Math.min.
     */
    private static boolean inRange(FontSpan s, int n) {
        return s.range.start >= 0 && s.range.start < n && s.range.end > s.range.start;
    }

    /**
     * Only the first element of the style array is read.
     */
    private static void addStyle(SpannableStringBuilder sb, ColorStopList list, int[] style, int n) {
        if (list == null) return;
        for (FontSpan s : list.spans) {
            if (inRange(s, n)) sb.setSpan(new StyleSpan(style[0]), s.range.start, Math.min(n, s.range.end), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Subtracts the side paddings while the background is on, floored at 1 px. A width of 15 with
     * 10 + 10 padding still gives 1.
     */
    private float innerWidth() {
        float pad = backgroundEnabled ? backgroundPaddingLeft + backgroundPaddingRight : 0f;
        return Math.max(1f, width - pad);
    }

    public StaticLayout getLayout() {
        // The width is rounded up, so 180.2 lays out in 181 px and a line that just fits does not
        // wrap.
        if (layout == null) layout = buildLayout(createPaint(), (int) Math.ceil(innerWidth()));
        return layout;
    }

    private StaticLayout buildLayout(TextPaint paint, int w) {
        Layout.Alignment align = alignment == ALIGN_LEFT ? Layout.Alignment.ALIGN_NORMAL
                : alignment == ALIGN_RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        CharSequence styled = getStyledText();
        // Spacing adds no fixed extra, only the multiplier. Include-pad is off, so the layout
        // height is the line boxes alone and centring in drawContent is tight.
        StaticLayout.Builder b = StaticLayout.Builder.obtain(styled, 0, styled.length(), paint, Math.max(1, w))
                .setAlignment(align)
                .setLineSpacing(0f, 1f + lineSpacing / 100f)
                .setIncludePad(false);
        // Only inter-word justification is requested, and only while justified is set.
        if (justified) b.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        return b.build();
    }

    /** Width of the widest line when nothing wraps. */
    public float measureNaturalWidth() {
        // A 100000 px width means only explicit newlines break lines. The cached layout is
        // untouched, and the side paddings are added back to the widest line.
        TextPaint paint = createPaint();
        StaticLayout l = buildLayout(paint, 100000);
        float max = 0f;
        for (int i = 0; i < l.getLineCount(); i++) max = Math.max(max, l.getLineWidth(i));
        return max + (backgroundEnabled ? backgroundPaddingLeft + backgroundPaddingRight : 0f);
    }

    /** Picks the largest font size at which the text fits the box (template boxes give the size). */
    public void fitTextSizeToBox() {
        // Bisection over 20 rounds between 2 and twice the box height (at least 4). For height 100
        // the search starts at 101 and ends within 198 / 2^20 of the largest size that fits. If
        // even 2 fails, lo stays 2.
        float lo = 2f;
        float hi = Math.max(4f, height * 2f);
        for (int i = 0; i < 20; i++) {
            float mid = (lo + hi) / 2f;
            textSize = mid;
            // The layout is cleared directly so getLayout wraps at the trial size without touching
            // dirty.
            layout = null;
            float natural = measureNaturalWidth();
            StaticLayout l = getLayout();
            // A size fits only if the unwrapped width fits the inner width and the wrapped height
            // fits the box less its vertical padding, each with 0.5 px slack.
            if (natural <= innerWidth() + 0.5f && l.getHeight() <= height - backgroundPaddingTopBottom() + 0.5f) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        textSize = lo;
        // Leaves the final size unbuilt, so the next draw lays out at lo.
        invalidateLayout();
    }

    /**
     * Background, tilt and text share one saved canvas state, so the tilt moves them together. The
     * first save is restored last.
     */
    @Override
    protected void drawContent(Canvas canvas, Paint unused) {
        StaticLayout l = getLayout();
        int tilt = canvas.save();
        // The tilt gets the box centre as its pivot.
        Effects.tilt(canvas, threeDRotationX, threeDRotationY, width / 2f, height / 2f);
        if (backgroundEnabled) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            RectF box = new RectF(0, 0, width, height);
            if (backgroundFillType == 2 && backgroundGradient != null) bg.setShader(backgroundGradient.createShader(box));
            else bg.setColor(backgroundColor);
            canvas.drawRoundRect(box, backgroundBorderRadius, backgroundBorderRadius, bg);
        }
        float left = backgroundEnabled ? backgroundPaddingLeft : 0f;
        // Vertical centring ignores the top padding: height 200 with a 120 px layout gives top 40.
        float top = (height - l.getHeight()) / 2f;
        int save = canvas.save();
        boolean curved = Math.abs(textCurve) >= 1f;
        // curved text is drawn in the box's own coordinates
        if (!curved) canvas.translate(left, top);
        TextPaint paint = l.getPaint();
        // The opacity is clamped to 0..100 before scaling, so 150 acts as 100 and gives 255.
        int textAlpha = Math.round(255 * Math.max(0, Math.min(100, textOpacity)) / 100f);
        // The mask is built before any pass so the behind-effects sit under both stroke and fill.
        Bitmap mask = hasTertiaryEffect() || hasQuaternaryEffect() || innerShadowEnabled ? textMask(l) : null;
        if (mask != null) drawBehind(canvas, mask);
        // The stroke is drawn before the fill, so the fill covers its inner half. It gets no
        // shadow layer, because that is set afterwards.
        if (strokeEnabled && strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setColor(strokeColor);
            if (strokeFillType == 2 && strokeGradient != null) paint.setShader(strokeGradient.createShader(new RectF(0, 0, l.getWidth(), l.getHeight())));
            if (curved) drawCurved(canvas, paint); else l.draw(canvas);
            // Shader and style are reset because the layout reuses this paint for the fill pass.
            paint.setShader(null);
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(color);
        // setColor also replaces the alpha, so the opacity must be applied after it.
        paint.setAlpha(textAlpha);
        if (shadowEnabled) {
            int sc = Color.argb(Math.round(255 * shadowOpacity / 100f), Color.red(shadowColor), Color.green(shadowColor), Color.blue(shadowColor));
            // The blur is kept at 0.1 or more because a zero radius would remove the shadow layer.
            paint.setShadowLayer(Math.max(0.1f, shadowBlur), glow ? 0 : shadowOffsetX, glow ? 0 : shadowOffsetY, sc);
        }
        // The texture shader is sized to the layout box, as the gradient shader is.
        if (fillType == 2 && textGradient != null) {
            paint.setShader(textGradient.createShader(new RectF(0, 0, l.getWidth(), l.getHeight())));
        } else if (fillType == 3) {
            paint.setShader(Effects.textureShader(texture, new RectF(texturePortionLeft, texturePortionTop, texturePortionRight, texturePortionBottom), textureScale, maintainAspect, l.getWidth(), l.getHeight()));
        }
        if (curved) {
            // Curved text is drawn in box coordinates, so the state is restored before drawing
            // along the arc.
            canvas.restoreToCount(save);
            drawCurved(canvas, paint);
        } else {
            l.draw(canvas);
        }
        paint.setShader(null);
        // Clearing the shadow layer and shader keeps them off the next pass, which draws with this
        // same layout paint.
        paint.clearShadowLayer();
        // Inner shadow and emboss go over the fill so they land inside the glyphs.
        if (mask != null) drawOnTop(canvas, mask);
        canvas.restoreToCount(save);
        canvas.restoreToCount(tilt);
        cacheReady = true;
        dirty = false;
    }

    /** The glyphs as an ALPHA_8 mask of the layout's box. */
    private Bitmap textMask(StaticLayout l) {
        // Curved text spans the whole box, so its mask is box-sized. Flat text uses the layout
        // size, which lines up with the canvas translated by left and top.
        boolean curved = Math.abs(textCurve) >= 1f;
        Bitmap mask = curved ? Effects.newMask((int) Math.ceil(width), (int) Math.ceil(height))
                : Effects.newMask(l.getWidth(), l.getHeight());
        TextPaint paint = l.getPaint();
        // Only coverage counts in the mask, so the colour is fixed to black.
        paint.setColor(Color.BLACK);
        if (threeDEnabled && threeDStrokeInclude && strokeEnabled && strokeWidth > 0) {
            // the extrusion takes the outline's width too
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        if (curved) drawCurved(new Canvas(mask), paint); else l.draw(new Canvas(mask));
        // Resets the style left on the shared layout paint; drawContent sets colour and alpha
        // afterwards.
        paint.setStyle(Paint.Style.FILL);
        return mask;
    }

    /** Floor shadow, reflection and 3D extrusion, under the text. */
    private void drawBehind(Canvas canvas, Bitmap mask) {
        // Drawn in this order so that later effects cover earlier ones: floor shadow, then
        // reflection, then extrusion, and the text itself goes on top afterwards.
        float w = mask.getWidth();
        float h = mask.getHeight();
        if (shadow3dEnabled) {
            // laid on the floor behind the text: squashed towards its foot and leaning back
            int s = canvas.save();
            // The transform pivots on the bottom centre (w/2, h), so the foot of the text stays
            // put while the shadow is flattened to 35 % height and slanted.
            canvas.translate(w / 2f, h);
            canvas.skew(-0.8f, 0f);
            canvas.scale(1f + shadow3dExpand / 40f, 0.35f);
            canvas.translate(-w / 2f, -h);
            int c = shadow3dColor;
            Effects.drawMask(canvas, mask, Color.argb(Math.round(2.55f * shadow3dTransparency), Color.red(c), Color.green(c), Color.blue(c)), shadow3dRadius);
            canvas.restoreToCount(s);
        }
        if (reflectionEnabled) {
            int s = canvas.save();
            // Flipping after a shift of 2h + dy maps a row y to 2h + dy - y, so the mask's bottom
            // edge lands at h + dy and the mirror hangs just below the text.
            canvas.translate(0f, 2f * h + reflectionDy);
            canvas.scale(1f, -1f);
            // The reflection uses the text colour at alpha 90 with no blur.
            Effects.drawMask(canvas, mask, Color.argb(90, Color.red(color), Color.green(color), Color.blue(color)), 0f);
            canvas.restoreToCount(s);
        }
        if (threeDEnabled && threeDDepth > 0) {
            // Direction in canvas space, where y points down. With both rotations 0, atan2(45, 45)
            // is 45°, so each slice steps down and right by about 0.707 px per unit.
            double dir = threeDViewType == 3 ? Math.toRadians(threeDObliqueAngle)
                    : Math.atan2(45 + threeDRotationX, 45 - threeDRotationY);
            float dx = (float) Math.cos(dir);
            float dy = (float) Math.sin(dir);
            int base = threeDDepthColorAutomatic ? color : threeDDepthColorFill;
            double light = Math.cos(Math.toRadians(embossLightAngle) + dir);
            // Capped at 150 slices, and the step grows to keep the full offset equal to the depth:
            // a depth of 300 gives 150 slices 2 px apart.
            int steps = Math.min(threeDDepth, 150);
            float step = threeDDepth / (float) steps;
            // Slices are drawn from the farthest to the nearest, so nearer slices cover farther
            // ones.
            for (int i = steps; i >= 1; i--) {
                // the far end of the depth is the darkest
                float dark = threeDDepthDarken / 100f * (0.4f + 0.6f * i / steps);
                int c = blend(base, Color.BLACK, dark);
                if (threeDLightingEnabled) {
                    // With light at 90° and direction at 45°, light is cos(135°) ≈ -0.707. The
                    // default shadow strength of 40 then adds about 0.141 towards black.
                    c = light > 0 ? blend(c, Color.WHITE, (float) light * threeDLightingIntensity / 200f)
                            : blend(c, Color.BLACK, (float) -light * threeDLightingShadow / 200f);
                }
                int s = canvas.save();
                canvas.translate(dx * step * i, dy * step * i);
                Effects.drawMask(canvas, mask, c, 0f);
                canvas.restoreToCount(s);
            }
        }
    }

    /** Inner shadow and emboss, inside the glyphs. */
    private void drawOnTop(Canvas canvas, Bitmap mask) {
        // Drawn after the fill so both effects sit inside the glyphs: the inner shadow first, then
        // emboss over it.
        if (innerShadowEnabled) {
            Effects.innerEdge(canvas, mask, innerShadowColor, innerShadowRadius, innerShadowDx, innerShadowDy);
        }
        if (embossEnabled) {
            Effects.emboss(canvas, mask, embossLightAngle, embossIntensity, embossAmbient, embossHardness, embossBevel);
        }
    }

    private static int blend(int from, int to, float f) {
        // Blends each RGB channel linearly with f clamped to 0..1, and the result is opaque. Pure
        // red blended halfway to black gives red 128.
        f = Math.max(0f, Math.min(1f, f));
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * f),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * f),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
    }

    /**
     * Curved text: the text runs along an arc through the box's middle; curve 100 bends it
     * round a whole circle, plus bends upwards and minus downwards.
     */
    private void drawCurved(Canvas canvas, TextPaint source) {
        // Works on a copy so the alignment change doesn't leak into the layout's paint. Spans and
        // the layout's alignment do not apply on the arc.
        TextPaint paint = new TextPaint(source);
        paint.setTextAlign(Paint.Align.LEFT);
        // The arc carries one line, so newlines become spaces.
        String line = getDisplayText().replace('\n', ' ');
        float length = Math.max(1f, paint.measureText(line));
        // The sweep is 3.6° per curve unit, capped at 359° so the ends never meet. Curve 50 gives
        // 180°, and a 314 px text then gets a radius of 314 / π ≈ 100.
        float sweep = Math.min(359f, Math.abs(textCurve) * 3.6f);
        float radius = (float) (length / Math.toRadians(sweep));
        float cx = width / 2f;
        // The baseline sits a third of the text size below the box middle, which roughly centres
        // the glyphs vertically.
        float baseline = height / 2f + paint.getTextSize() / 3f;
        android.graphics.Path path = new android.graphics.Path();
        if (textCurve > 0) {
            // For a positive curve, the circle hangs below the baseline with its top at the
            // baseline. The arc is centred on the top point (-90°), so the text bows upwards.
            RectF circle = new RectF(cx - radius, baseline, cx + radius, baseline + 2 * radius);
            path.addArc(circle, -90f - sweep / 2f, sweep);
        } else {
            RectF circle = new RectF(cx - radius, baseline - 2 * radius, cx + radius, baseline);
            // For a negative curve, the circle sits above the baseline. The arc runs from 90 +
            // sweep/2 with a negative sweep, passing through the bottom point from left to right,
            // so the text sags and still reads left to right.
            path.addArc(circle, 90f + sweep / 2f, -sweep);
        }
        // the arc is as long as the text
        canvas.drawTextOnPath(line, path, 0f, 0f, paint);
    }

    /** Reads the keys LogoEditorState writes for a text. */
    public static TextElement fromJson(JSONObject o) {
        // Fields are assigned directly, so setter rules such as the size floor of 1 and the ±100
        // curve clamp do not run here. Each default matches the field's initial value.
        TextElement t = new TextElement();
        t.readBase(o);
        t.type = "text";
        // setText keeps content and text in step and turns a missing key into an empty text.
        t.setText(o.optString("text", ""));
        t.fontFamily = o.optString("font_family", t.fontFamily);
        t.justified = o.optBoolean("justified");
        t.spaceWords = o.optBoolean("space_words");
        t.outerShadow = o.optBoolean("outer_shadow", true);
        t.glow = o.optBoolean("glow");
        t.color = o.optInt("color", Color.BLACK);
        t.alignment = o.optInt("alignment", ALIGN_CENTER);
        t.allCaps = o.optBoolean("all_caps");
        t.bold = o.optBoolean("bold");
        t.italic = o.optBoolean("italic");
        t.underline = o.optBoolean("underline");
        t.textSize = (float) o.optDouble("text_size", 60);
        t.letterSpacing = (float) o.optDouble("letter_spacing", 0);
        t.lineSpacing = (float) o.optDouble("line_spacing", 0);
        t.strokeEnabled = o.optBoolean("stroke_enabled");
        t.strokeColor = o.optInt("stroke_color", Color.BLACK);
        t.strokeWidth = (float) o.optDouble("stroke_width", 2);
        t.textCurve = (float) o.optDouble("text_curve", 0);
        t.shadowEnabled = o.optBoolean("shadow_enabled");
        t.shadowOffsetX = (float) o.optDouble("shadow_offset_x", 4);
        t.shadowOffsetY = (float) o.optDouble("shadow_offset_y", 4);
        t.shadowBlur = (float) o.optDouble("shadow_blur", 8);
        t.shadowColor = o.optInt("shadow_color", Color.BLACK);
        t.shadowOpacity = o.optInt("shadow_opacity", 50);
        t.innerShadowEnabled = o.optBoolean("inner_shadow_enabled");
        t.innerShadowRadius = (float) o.optDouble("inner_shadow_radius", 4);
        t.innerShadowDx = (float) o.optDouble("inner_shadow_dx", 2);
        t.innerShadowDy = (float) o.optDouble("inner_shadow_dy", 2);
        t.innerShadowColor = o.optInt("inner_shadow_color", Color.BLACK);
        // The status becomes null when the key is absent.
        t.status = o.has("status") ? o.optString("status", null) : null;
        t.boldSpans = ColorStopList.fromJson(o.optString("bold_spans", null));
        t.italicSpans = ColorStopList.fromJson(o.optString("italic_spans", null));
        t.underlineSpans = ColorStopList.fromJson(o.optString("underline_spans", null));
        t.colorSpans = ColorStopList.fromJson(o.optString("color_spans", null));
        t.fontSpans = ColorStopList.fromJson(o.optString("font_spans", null));
        t.intentionalRanges = o.optString("intentional_ranges", null);
        t.fillType = o.optInt("fill_type", 1);
        t.strokeFillType = o.optInt("stroke_fill_type", 1);
        t.textGradient = gradientOf(o, "text_gradient");
        t.strokeGradient = gradientOf(o, "stroke_gradient");
        t.bezierMaskEnabled = o.optBoolean("bezier_mask_enabled");
        t.bezierMaskIn = o.optBoolean("bezier_mask_in", true);
        t.bezierMaskPaths = o.has("bezier_mask_paths") ? o.optString("bezier_mask_paths") : null;
        t.bezierMaskBoundsLeft = (float) o.optDouble("bezier_mask_bounds_left", 0);
        t.bezierMaskBoundsTop = (float) o.optDouble("bezier_mask_bounds_top", 0);
        t.bezierMaskBoundsRight = (float) o.optDouble("bezier_mask_bounds_right", 0);
        t.bezierMaskBoundsBottom = (float) o.optDouble("bezier_mask_bounds_bottom", 0);
        t.threeDEnabled = o.optBoolean("three_d_enabled");
        t.threeDDepth = o.optInt("three_d_depth", 25);
        t.threeDRotationX = o.optInt("three_d_rotation_x");
        t.threeDRotationY = o.optInt("three_d_rotation_y");
        t.threeDViewType = o.optInt("three_d_view_type", 1);
        t.threeDObliqueAngle = o.optInt("three_d_oblique_angle", 45);
        t.embossEnabled = o.optBoolean("emboss_enabled");
        t.reflectionEnabled = o.optBoolean("reflection_enabled");
        t.threeDDepthDarken = o.optInt("three_d_depth_darken", 30);
        t.threeDQuality = o.optInt("three_d_quality");
        t.threeDStrokeInclude = o.optBoolean("three_d_stroke_include");
        t.threeDDepthFillType = o.optInt("three_d_depth_fill_type", 1);
        t.threeDDepthColorFill = o.optInt("three_d_depth_color_fill", Color.BLUE);
        t.threeDDepthColorAutomatic = o.optBoolean("three_d_depth_color_automatic", true);
        t.threeDDepthGradient = gradientOf(o, "three_d_depth_gradient");
        t.threeDLightingEnabled = o.optBoolean("three_d_lighting_enabled");
        t.embossLightAngle = o.optInt("emboss_light_angle", 90);
        t.threeDLightingIntensity = o.optInt("three_d_lighting_intensity", 80);
        t.threeDLightingShadow = o.optInt("three_d_lighting_shadow", 40);
        t.threeDLightingSpecularHardness = o.optInt("three_d_lighting_specular_hardness", 50);
        t.shadow3dEnabled = o.optBoolean("shadow_3d_enabled");
        t.shadow3dColor = o.optInt("shadow_3d_color", Color.BLACK);
        t.shadow3dTransparency = o.optInt("shadow_3d_transparency", 50);
        t.shadow3dRadius = o.optInt("shadow_3d_radius", 10);
        t.shadow3dExpand = o.optInt("shadow_3d_expand");
        t.embossIntensity = o.optInt("emboss_intensity", 50);
        t.embossAmbient = o.optInt("emboss_ambient", 50);
        t.embossHardness = o.optInt("emboss_hardness", 50);
        t.embossBevel = o.optInt("emboss_bevel", 50);
        t.embossIncludeStroke = o.optBoolean("emboss_include_stroke");
        t.textOpacity = o.optInt("text_opacity", 100);
        t.opacityIncludeShadow = o.optBoolean("opacity_include_shadow");
        t.reflectionDy = o.optInt("reflection_dy");
        t.backgroundEnabled = o.optBoolean("background_enabled");
        t.backgroundFillType = o.optInt("background_fill_type", 1);
        t.backgroundColor = o.optInt("background_color", 0xB4000000);
        t.backgroundGradient = gradientOf(o, "background_gradient");
        t.backgroundPaddingLeft = (float) o.optDouble("background_padding_left", 10);
        t.backgroundPaddingRight = (float) o.optDouble("background_padding_right", 10);
        t.backgroundPaddingTop = (float) o.optDouble("background_padding_top", 10);
        t.backgroundPaddingBottom = (float) o.optDouble("background_padding_bottom", 10);
        t.backgroundBorderRadius = o.optInt("background_border_radius");
        t.autoWrapEnabled = o.optBoolean("auto_wrap_enabled");
        t.autoWrapWidth = (float) o.optDouble("auto_wrap_width", -1);
        t.maxAutoWrapWidth = (float) o.optDouble("max_auto_wrap_width", -1);
        t.textureSrcJson = o.has("texture_src_json") ? o.optString("texture_src_json") : null;
        // If the texture JSON is missing or unreadable and the parser returns null, an empty
        // source is used, so texture is never null.
        ImageSource texture = ImageSource.fromJson(t.textureSrcJson);
        t.texture = texture != null ? texture : new ImageSource();
        t.textureScale = o.optInt("texture_scale", 10);
        t.maintainAspect = o.optBoolean("texture_maintain_aspect", true);
        t.texturePortionLeft = (float) o.optDouble("texture_portion_left", 0);
        t.texturePortionTop = (float) o.optDouble("texture_portion_top", 0);
        t.texturePortionRight = (float) o.optDouble("texture_portion_right", 100);
        t.texturePortionBottom = (float) o.optDouble("texture_portion_bottom", 100);
        t.textureInRot = o.optInt("texture_in_rot");
        t.textureFlipH = o.optBoolean("texture_flip_h");
        t.textureFlipV = o.optBoolean("texture_flip_v");
        return t;
    }

    static Gradient gradientOf(JSONObject o, String key) {
        // A missing or empty key gives null, which the drawing code treats as no gradient; any
        // other string is parsed into a Gradient.
        String s = o.optString(key, "");
        return s.isEmpty() ? null : new Gradient(s);
    }

    /** A MetricAffectingSpan with a typeface (android.text.style.TypefaceSpan(Typeface) needs API 28). */
    static class TypefaceRangeSpan extends MetricAffectingSpan {
        /**
         * The same typeface is applied both when measuring and when drawing, so line breaks match
         * the drawn glyph widths.
         */
        private final Typeface typeface;

        TypefaceRangeSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            paint.setTypeface(typeface);
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setTypeface(typeface);
        }
    }
}
