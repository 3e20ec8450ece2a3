/*
 * Builds the option menu fragment for an editor action code and attaches that code, a request
 * timestamp, the component type and optional string references as fragment arguments. A single
 * switch maps each supported code to one fragment class's newInstance factory, and unknown codes
 * fail with an IllegalArgumentException rather than returning null. The arguments are set after
 * construction, so every fragment receives the same argument keys whichever class it is.
 */
package com.sk.businesscardmaker.editor.tabs;

import android.os.Bundle;
import android.os.SystemClock;

import com.sk.businesscardmaker.editor.EditorActivity;
import com.sk.businesscardmaker.editor.fm.AlignmentMenuFragment;
import com.sk.businesscardmaker.editor.fm.ArrowOptionFragment;
import com.sk.businesscardmaker.editor.fm.BackgroundColorFragment;
import com.sk.businesscardmaker.editor.fm.FontMenuFragment;
import com.sk.businesscardmaker.editor.fm.BackgroundMenuFragment;
import com.sk.businesscardmaker.editor.fm.BezierMaskMenuFragment;
import com.sk.businesscardmaker.editor.fm.BezierMenuFragment;
import com.sk.businesscardmaker.editor.fm.ColorMenuFragment;
import com.sk.businesscardmaker.editor.fm.ControlMenuFragment;
import com.sk.businesscardmaker.editor.fm.CurveMenuFragment;
import com.sk.businesscardmaker.editor.fm.DrawMenuFragment;
import com.sk.businesscardmaker.editor.fm.EmbossMenuFragment;
import com.sk.businesscardmaker.editor.fm.FiltersMenuFragment;
import com.sk.businesscardmaker.editor.fm.FloorShadowMenuFragment;
// import com.sk.businesscardmaker.editor.fm.FontMenuFragment;
import com.sk.businesscardmaker.editor.fm.FrameOutlineMenuFragment;
import com.sk.businesscardmaker.editor.fm.InnerShadowMenuFragment;
import com.sk.businesscardmaker.editor.fm.InnerStickerShadowMenuFragment;
import com.sk.businesscardmaker.editor.fm.LetterSpacingMenuFragment;
import com.sk.businesscardmaker.editor.fm.LineSpacingMenuFragment;
import com.sk.businesscardmaker.editor.fm.OpacityMenuFragment;
import com.sk.businesscardmaker.editor.fm.PerspectiveFragment;
import com.sk.businesscardmaker.editor.fm.ReflectionShadowMenuFragment;
import com.sk.businesscardmaker.editor.fm.RelativePositionMenuFragment;
import com.sk.businesscardmaker.editor.fm.RemoveColorFragment;
import com.sk.businesscardmaker.editor.fm.RotationMenuFragment;
import com.sk.businesscardmaker.editor.fm.ShadowMenuFragment;
import com.sk.businesscardmaker.editor.fm.ShapeMenuFragment;
import com.sk.businesscardmaker.editor.fm.SizeMenuFragment;
import com.sk.businesscardmaker.editor.fm.StickerShadowMenuFragment;
import com.sk.businesscardmaker.editor.fm.StrokeMenuFragment;
import com.sk.businesscardmaker.editor.fm.StyleMenuFragment;
import com.sk.businesscardmaker.editor.fm.TextureMenuFragment;
import com.sk.businesscardmaker.editor.fm.ThreeDRotationMenuFragment;
import com.sk.businesscardmaker.editor.fm.ThreeDStickerMenuFragment;
import com.sk.businesscardmaker.editor.fm.ThreeDTextMenuFragment;

import java.util.ArrayList;

public class OptionFragmentFactory {

    private static final String PERF_TAG = "ColorMenuPerf";

    // Maps an editor action code to its option fragment.
    public static BaseOptionFragment createFragment(
            int action,
            EditorActivity.ComponentType type,
            ArrayList<String> references) {
        // Taken before the fragment is built and stored under perf_open_request_ts, so the
        // fragment can measure time from request to opening; elapsedRealtime is monotonic and
        // keeps counting in deep sleep, so wall-clock changes do not affect the difference.
        long requestTs = SystemClock.elapsedRealtime();
        // Assigned in every case below, and the default throws, so it is definitely set once the
        // switch ends.
        BaseOptionFragment fragment;

        // The codes are sparse and include negatives. Values between cases, such as 14 or 16, have
        // no fragment and fall through to the exception.
        // A menu's case is commented out until its fragment is in the build.
        switch (action) {
            // Negative and positive codes share one switch with no special handling for the sign,
            // so -84 is matched the same way as 4.
            case -84:
                fragment = ArrowOptionFragment.newInstance();
                break;
            case -82:
                fragment = BezierMenuFragment.newInstance();
                break;
            case -60:
                fragment = ShapeMenuFragment.newInstance();
                break;
            case -30:
                fragment = DrawMenuFragment.newInstance();
                break;
            case -16:
                fragment = BezierMaskMenuFragment.newInstance();
                break;
            case 4:
                fragment = ColorMenuFragment.newInstance();
                break;
            case 5:
                fragment = RotationMenuFragment.newInstance();
                break;
            case 6:
                fragment = SizeMenuFragment.newInstance();
                break;
            case 7:
                fragment = BackgroundMenuFragment.newInstance();
                break;
            case 8:
                fragment = FontMenuFragment.newInstance();
                break;
            case 9:
                fragment = AlignmentMenuFragment.newInstance();
                break;
            case 10:
                fragment = LetterSpacingMenuFragment.newInstance();
                break;
            case 11:
                fragment = StrokeMenuFragment.newInstance();
                break;
            case 12:
                fragment = ShadowMenuFragment.newInstance();
                break;
            case 13:
                fragment = InnerShadowMenuFragment.newInstance();
                break;
            case 15:
                fragment = ThreeDRotationMenuFragment.newInstance();
                break;
            case 17:
                fragment = ReflectionShadowMenuFragment.newInstance();
                break;
            case 18:
                fragment = StyleMenuFragment.newInstance();
                break;
            case 19:
                fragment = CurveMenuFragment.newInstance();
                break;
            case 20:
                fragment = LineSpacingMenuFragment.newInstance();
                break;
            case 27:
                fragment = StickerShadowMenuFragment.newInstance();
                break;
            case 33:
                fragment = BackgroundColorFragment.newInstance();
                break;
            case 36:
                fragment = ControlMenuFragment.newInstance();
                break;
            case 37:
                fragment = RelativePositionMenuFragment.newInstance();
                break;
            case 47:
                fragment = EmbossMenuFragment.newInstance();
                break;
            case 48:
                fragment = ThreeDTextMenuFragment.newInstance();
                break;
            case 49:
                fragment = TextureMenuFragment.newInstance();
                break;
            case 50:
                fragment = OpacityMenuFragment.newInstance();
                break;
            case 52:
                fragment = RemoveColorFragment.newInstance();
                break;
            case 62:
                fragment = InnerStickerShadowMenuFragment.newInstance();
                break;
            case 63:
                fragment = ThreeDStickerMenuFragment.newInstance();
                break;
            case 64:
                fragment = FloorShadowMenuFragment.newInstance();
                break;
            // Codes 70, 91 and 92 are the highest mapped; any code above 92 reaches the default.
            case 70:
                fragment = FrameOutlineMenuFragment.newInstance();
                break;
            case 91:
                fragment = FiltersMenuFragment.newInstance();
                break;
            case 92:
                fragment = PerspectiveFragment.newInstance();
                break;
            // StickerTab's quick-action codes 0, 14, 26 and 44 have no case here, so any of them
            // passed to this factory would raise this exception.
            default:
                throw new IllegalArgumentException("No fragment defined for action: " + action);
        }

        // Trace for action 4 with type STICKER and null references: a ColorMenuFragment gets a
        // bundle holding action 4, perf_open_request_ts and type, while the references key is left
        // out.
        Bundle args = new Bundle();
        args.putInt("action", action);
        args.putLong("perf_open_request_ts", requestTs);
        // A null type or null list is not stored, so the fragment finds the key absent; type goes
        // in through putSerializable because ComponentType is an enum, and enums are Serializable.
        if (type != null) {
            args.putSerializable("type", type);
        }
        if (references != null) {
            args.putStringArrayList("references", references);
        }
        // setArguments throws once the fragment's state has been saved, so it is done here, before
        // the caller adds the fragment; any bundle that newInstance may have set is replaced by
        // this one.
        fragment.setArguments(args);

        return fragment;
    }
}
