package templates;

import java.util.regex.Pattern;

/** The brand roles a template text can carry in its brand_tag, matched to the brand kit's fonts. */
public final class BrandKitPatterns {

    public static final Pattern PATTERN = Pattern.compile("(?i)^\\s*(heading|body|accent)\\s*$");

    private BrandKitPatterns() {
    }
}
